/*
 * Displays one asset as a bitmap that an IAssetRenderer produces asynchronously and that is
 * stretched to the view's bounds. The lifecycle delegate drives loading: near or in view calls
 * load, which starts a render, and far, outside or exit-far calls unload, which cancels the
 * renderer and releases every bitmap. A finished render is posted to the UI thread into
 * _postedBitmap and moved to _canvasBitmap at the next onDraw, with the hand-over guarded by the
 * view's own monitor. Scaling calls pass the new scale and visible viewport to the renderer and
 * re-render when it supports viewports.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Shows one asset as a bitmap drawn by its renderer. The bitmap is rendered while the content is
 * near or in view and released when it moves farther away; it is drawn stretched over the view.
 */
public class AssetView extends View implements IContent, IScalableContent
{
	protected final Asset _asset;
	protected final IAssetRenderer _renderer;

	/**
	 * The last rendered bitmap, handed over to the UI thread and swapped into _canvasBitmap on
	 * the next draw.
	 */
	protected RefCountedBitmap _postedBitmap;
	/**
	 * The bitmap that onDraw draws; it is replaced only in onDraw and cleared in unload, and each
	 * replacement releases the previous reference.
	 */
	protected RefCountedBitmap _canvasBitmap;

	protected float _scalingFactor = 1f;
	protected float _anchorScalingFactor = 1f;
	/**
	 * Multiplies every viewport scale before use; at its default of 1 the scale passes through
	 * unchanged.
	 */
	protected float _scalingFactorAdjuster = 1f;
	protected final Rect _canvasBitmapRect = new Rect();
	protected Rect _currentViewport;

	private final ContentLifecycleDelegate _lifecycleDelegate;
	private boolean _hasAnchorScale = false;
	/**
	 * True from the moment a render is requested until unload, a failure or a viewport change; it
	 * prevents a second render when near or in-view callbacks repeat.
	 */
	private boolean _loaded = false;

	public AssetView(Context context, Asset asset, IAssetRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory)
	{
		super(context);
		if (asset == null || renderer == null)
		{
			throw new IllegalArgumentException("Asset and renderer must not be null");
		}
		_asset = asset;
		_renderer = renderer;
		// The declared size is passed only when the asset has one.
		if (asset.size != null)
		{
			_renderer.setContentDeclaredSize(asset.size);
		}
		_lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				load();
			}

			@Override
			public void onNear(int loadPriority, WindowLocation location)
			{
				super.onNear(loadPriority, location);
				load();
			}

			@Override
			public void onFar(int loadPriority, WindowLocation location)
			{
				super.onFar(loadPriority, location);
				unload();
			}

			@Override
			public void onOutside()
			{
				super.onOutside();
				unload();
			}

			@Override
			public void onExitFar()
			{
				// Unlike the other transitions, this unloads before the base handling runs.
				unload();
				super.onExitFar();
			}
		};
	}


	/*
	 * Loading
	 */

	private synchronized void load()
	{
		// The priority is passed on even when already loaded, so the renderer gets the new
		// priority for a render already under way.
		_renderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
		if (_loaded)
		{
			return;
		}
		_loaded = true;
		// PARTIAL marks a render in progress; showBitmap raises it to FULL and unload drops it to
		// NONE.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
		_renderer.renderAsync(new FutureCallback<RefCountedBitmap>()
		{
			@Override
			public void onSuccess(final RefCountedBitmap bitmap)
			{
				// post runs showBitmap on the UI thread, whichever thread delivers the result.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						showBitmap(bitmap);
					}
				});
			}

			@Override
			public void onFailure(Throwable thrown)
			{
				synchronized (AssetView.this)
				{
					// Clearing the flag lets the next near or in-view callback try again.
					_loaded = false;
				}
				// Out-of-memory failures go to the MemoryManager with the current lifecycle state,
				// cancellations are ignored, and any other failure is logged.
				if (thrown instanceof OutOfMemoryError)
				{
					MainApplication.getApplication().getApplicationGraph().get(MemoryManager.class).onOutOfMemory(AssetView.this, _lifecycleDelegate.getLifecycleState());
				}
				else if (!(thrown instanceof java.util.concurrent.CancellationException))
				{
					DpsLog.e(DpsLogCategory.FOLIO_VIEW, thrown, "Rendering %s failed", _asset.uri);
				}
			}
		});
	}

	private synchronized void showBitmap(RefCountedBitmap bitmap)
	{
		if (bitmap == null)
		{
			return;
		}
		// If an unload ran while the bitmap was in flight, _loaded is false and the result is
		// released instead of kept.
		if (!_loaded)
		{
			bitmap.release();
			return;
		}
		if (_postedBitmap != null)
		{
			// A posted bitmap not yet drawn is released when a newer one replaces it.
			_postedBitmap.release();
		}
		_postedBitmap = bitmap;
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
		invalidate();
	}

	private synchronized void unload()
	{
		// With nothing loaded and no bitmap held there is nothing to release.
		if (!_loaded && _postedBitmap == null && _canvasBitmap == null)
		{
			return;
		}
		_loaded = false;
		// Cancelling stops a pending render; if one still completes, showBitmap finds _loaded
		// false and releases its bitmap.
		_renderer.cancel();
		_renderer.unload();
		if (_postedBitmap != null)
		{
			_postedBitmap.release();
			_postedBitmap = null;
		}
		if (_canvasBitmap != null)
		{
			_canvasBitmap.release();
			_canvasBitmap = null;
		}
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
		// postInvalidate, unlike invalidate, may be called from any thread.
		postInvalidate();
	}


	/*
	 * Drawing
	 */

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The renderer learns the view size on every size change.
		_renderer.setWindowSize(new Dimension(w, h));
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// The hand-over uses the lock shared with showBitmap and unload, and the previous canvas
		// bitmap is released as it is replaced.
		synchronized (this)
		{
			if (_postedBitmap != null)
			{
				if (_canvasBitmap != null)
				{
					_canvasBitmap.release();
				}
				_canvasBitmap = _postedBitmap;
				_postedBitmap = null;
			}
		}
		if (_canvasBitmap != null && _canvasBitmap.getBitmap() != null)
		{
			_canvasBitmapRect.set(0, 0, getWidth(), getHeight());
			// A null source rectangle draws the whole bitmap scaled to the view; a 512×384 bitmap
			// in a 1024×768 view is drawn at double size.
			canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
		}
	}


	/*
	 * IScalableContent
	 */

	/**
	 * The first scale set is the anchor (the fitted scale); a renderer that renders viewports
	 * renders the visible part again at a new scale.
	 */
	@Override
	public void setScalingFactor(float contentScale, float viewportScale, Rect visibleViewport, boolean force)
	{
		// Example with adjuster 1: a first call with viewportScale 0.5 sets anchor and scale to
		// 0.5, a repeat with 0.5 returns early unless forced, and 1.0 rescales the renderer and,
		// for viewport renderers, sends the new viewport.
		float scale = viewportScale * _scalingFactorAdjuster;
		if (!_hasAnchorScale)
		{
			_anchorScalingFactor = scale;
			_hasAnchorScale = true;
		}
		if (!force && scale == _scalingFactor)
		{
			return;
		}
		_scalingFactor = scale;
		_renderer.setScalingFactor(scale, scale);
		if (_renderer.isViewportScalable())
		{
			setViewportWhenScaled(visibleViewport, force);
		}
	}

	@Override
	public void setViewportWhenScaled(Rect viewportRect, boolean force)
	{
		if (!_renderer.isViewportScalable() || viewportRect == null || (!force && viewportRect.equals(_currentViewport)))
		{
			return;
		}
		// A copy is stored, so later changes to the caller's rect do not alter the stored
		// viewport.
		_currentViewport = new Rect(viewportRect);
		_renderer.setViewport(_currentViewport);
		synchronized (this)
		{
			// A loaded view restarts its render for the new viewport, while an unloaded one uses
			// the viewport at its next load; load is entered while this lock is held, which Java's
			// reentrant monitors allow.
			if (_loaded)
			{
				_renderer.cancel();
				_loaded = false;
				load();
			}
		}
	}


	/*
	 * IContent
	 */

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public View getView()
	{
		return this;
	}

	/**
	 * Bitmaps exist only near or in view; their size is that of the asset.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		if (_asset.size == null || (lifecycleState != IContentLifecycle.LifecycleState.IN_VIEW && lifecycleState != IContentLifecycle.LifecycleState.NEAR))
		{
			return 0;
		}
		// Width and height come from the asset's declared size, not from the view.
		return MainApplication.getApplication().getApplicationGraph().get(BitmapUtils.class).getEstimatedBitmapSizeInBytes(_asset.size.width, _asset.size.height);
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		// Always reports success.
		setLayerType(layerType, null);
		return true;
	}
}
