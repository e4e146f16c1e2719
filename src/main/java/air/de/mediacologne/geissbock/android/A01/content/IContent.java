package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;

import android.view.View;

/**
 * Interface that defines a piece of content backed by a view.
 *
 */
public interface IContent {
    /**
     * Get the delegate responsible for handling much of the {@link IContent}s boilerplate code.
     *
     * @return The object's {@link IContentLifecycle} lifecycle delegate.
     */
    public IContentLifecycle getLifecycleDelegate();

    /**
     * Return the view represented by the content
     *
     * @return the view
     */
    public View getView();

    /**
     * Set the rendering layer type.
     *
     * @param layerType Specific layer type to set.
     * @return Whether the layer type was set successfully.
     */
    public boolean setLayerType(int layerType);

    /**
     * Get an estimate of the memory needed by this content.
     *
     * @param lifecycleState The lifecycle state of the content.
     * @return The estimated memory required.
     */
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);
}
