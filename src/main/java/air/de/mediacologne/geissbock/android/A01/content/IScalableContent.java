package air.de.mediacologne.geissbock.android.A01.content;

import android.graphics.Rect;

/**
 * Interface for content that can be scaled.
 *
 */
public interface IScalableContent {
    /**
     * Set scaling factor of content and visible viewport.
     *
     * @param contentScale The scale of the content.
     * @param viewportScale The scale of the detail viewport.
     * @param visibleViewport Visible viewport if this has a viewport view within it.
     * @param force If true will force scaling the contents.
     */
    public void setScalingFactor(final float contentScale, final float viewportScale,
            final Rect visibleViewport, final boolean force);

    /**
     * Set the visible viewport while the content is scaled.
     *
     * @param viewportRect This is the intersection of the viewport (screen) and the content. This
     *            should be used if the target can be represented as a viewport.
     * @param force If true will force updating the contents.
     */
    public void setViewportWhenScaled(final Rect viewportRect, final boolean force);
}
