/*
 * Renderer contract used by AssetView: the size, scale, viewport, justification and priority
 * settings shape the next render, renderAsync produces a reference-counted bitmap, and cancel and
 * unload stop and drop rendering work.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HorizontalJustification;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScalingBehavior;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VerticalJustification;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * What an AssetView asks of the renderer that draws its asset into bitmaps.
 */
public interface IAssetRenderer
{
	boolean isViewportScalable();
	void setScalingFactor(float scaleX, float scaleY);
	void setViewport(Rect viewport);
	Rect getViewport();
	void setContentDeclaredSize(Dimension declaredSize);
	void setScalingBehavior(ScalingBehavior scalingBehavior);
	void setWindowSize(Dimension windowSize);
	void setHorizontalJustification(HorizontalJustification justification);
	void setVerticalJustification(VerticalJustification justification);
	void unload();
	/**
	 * AssetView keeps the bitmap passed to onSuccess and releases it when it is replaced or
	 * unloaded; failures arrive through onFailure.
	 */
	ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> cb);
	void setLoadPriority(LoadPriority priority);
	void cancel();
}
