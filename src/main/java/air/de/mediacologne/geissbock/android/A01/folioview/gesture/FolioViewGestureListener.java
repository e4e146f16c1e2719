/*
 * Routes the folio's touch gestures to the views under the finger. A down event runs a hit test
 * from the root and fixes, for the rest of that gesture, the path of views under the point,
 * innermost first. Scroll distance is passed outwards along that path, each listener taking a
 * share. Flings, taps and double taps stop at the first listener that reports them handled;
 * unhandled double-tap callbacks fall to the listener set by setUnhandledOnDoubleTapListener.
 * Pinches scale the innermost ScrollView2D with scaling on, and when a pinch ends every listener
 * on the path is cancelled.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.gesture;

import air.de.mediacologne.geissbock.android.A01.folioview.view.ScrollView2D;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands the folio's gestures to the views under the finger, innermost first: scrolls go from
 * the innermost view outwards, each view taking what it can; flings and taps go to the first view
 * that handles them; taps nobody handles go to the activity's listener. Pinches scale the
 * innermost scroll view that allows scaling.
 */
@Singleton
public class FolioViewGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener
{
	/**
	 * Null until setRoot; with no root, no view is hit and only the unhandled double-tap listener
	 * can act.
	 */
	private View _root;
	private GestureDetector.OnDoubleTapListener _unhandledOnDoubleTapListener;

	/**
	 * The views under the finger since the last down event, innermost first.
	 */
	private final List<View> _touchedViews = new ArrayList<View>();

	@Inject
	public FolioViewGestureListener() { }


	public void setRoot(View root)
	{
		_root = root;
		// Drops views of the old root, so callbacks before the next down reach none.
		_touchedViews.clear();
	}

	public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener)
	{
		_unhandledOnDoubleTapListener = listener;
	}


	/*
	 * Hit test
	 */

	private void collectTouchedViews(MotionEvent e)
	{
		_touchedViews.clear();
		if (_root != null)
		{
			int[] window = new int[2];
			_root.getRootView().getLocationOnScreen(window);
			// The raw screen point is shifted by the window's screen origin to match
			// getGlobalVisibleRect; for example, raw 500,800 in a window at 0,75 tests 500,725.
			collect(_root, Math.round(e.getRawX()) - window[0], Math.round(e.getRawY()) - window[1]);
		}
	}

	/**
	 * Walks down the topmost visible child under the point (in window coordinates, as the views
	 * are drawn: scaled and clipped) and adds the views on that path, innermost first. Returns
	 * whether the view is under the point.
	 */
	private boolean collect(View view, int x, int y)
	{
		// A VisibilityOverrider decides for itself whether it counts as visible to the hit test.
		boolean visible = view instanceof VisibilityOverrider ? ((VisibilityOverrider) view).actingVisible() : view.getVisibility() == View.VISIBLE;
		Rect bounds = new Rect();
		if (!visible || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y))
		{
			return false;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			// Children are tried last to first, topmost drawn first, and the first hit stops the
			// search, so overlapped siblings below it are skipped.
			for (int i = group.getChildCount() - 1; i >= 0; i--)
			{
				if (collect(group.getChildAt(i), x, y))
				{
					break;
				}
			}
		}
		// Added after its children, which puts the innermost view first and the root last.
		_touchedViews.add(view);
		return true;
	}


	/*
	 * OnGestureListener
	 */

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Every listener on the path sees the down, whatever it returns.
		collectTouchedViews(e);
		for (OnGestureListener listener : gestureListeners())
		{
			listener.onDown(e);
		}
		// The down event is always taken so that the rest of the gesture comes here.
		return true;
	}

	/**
	 * All listeners get the up; the result is true if any handled it.
	 */
	public boolean onUp(MotionEvent e)
	{
		boolean handled = false;
		for (OnGestureListener listener : gestureListeners())
		{
			handled |= listener.onUp(e);
		}
		return handled;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Distances are rounded to whole pixels, so moves under half a pixel on an axis are
		// dropped.
		OnGestureListener.Vector2D remaining = new OnGestureListener.Vector2D(Math.round(distanceX), Math.round(distanceY));
		boolean handled = false;
		for (OnGestureListener listener : gestureListeners())
		{
			// Stops once nothing is left, so outer views stay put.
			if (remaining.x == 0 && remaining.y == 0)
			{
				break;
			}
			// allowScroll limits the vector and canScroll reports what would be consumed. Only a
			// nonzero consumption scrolls the view and is subtracted; for example, 30,10 with an
			// inner view taking 0,10 leaves 30,0 for the next one.
			OnGestureListener.Vector2D allowed = listener.allowScroll(new OnGestureListener.Vector2D(remaining));
			OnGestureListener.ScrollDescriptor descriptor = allowed == null ? null : listener.canScroll(allowed);
			if (descriptor != null && (descriptor.consumed.x != 0 || descriptor.consumed.y != 0))
			{
				listener.doScroll(new OnGestureListener.Vector2D(0, 0), remaining, descriptor);
				remaining = new OnGestureListener.Vector2D(remaining.x - descriptor.consumed.x, remaining.y - descriptor.consumed.y);
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		for (OnGestureListener listener : gestureListeners())
		{
			// Outer listeners are not asked once an inner one takes the fling.
			if (listener.onFling(e1, e2, velocityX, velocityY))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		for (OnGestureListener listener : gestureListeners())
		{
			listener.onShowPress(e);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		for (OnGestureListener listener : gestureListeners())
		{
			if (listener.onSingleTapUp(e))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		for (OnGestureListener listener : gestureListeners())
		{
			listener.onLongPress(e);
		}
	}

	/**
	 * Rebuilt on each call from the views collected at the last down.
	 */
	private List<OnGestureListener> gestureListeners()
	{
		List<OnGestureListener> listeners = new ArrayList<OnGestureListener>();
		for (View view : _touchedViews)
		{
			if (view instanceof HasOnGestureListener && ((HasOnGestureListener) view).getOnGestureListener() != null)
			{
				listeners.add(((HasOnGestureListener) view).getOnGestureListener());
			}
		}
		return listeners;
	}


	/*
	 * OnDoubleTapListener
	 */

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		for (GestureDetector.OnDoubleTapListener listener : doubleTapListeners())
		{
			if (listener.onSingleTapConfirmed(e))
			{
				return true;
			}
		}
		// The activity's listener is asked only when no view on the path handled the tap.
		return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		for (GestureDetector.OnDoubleTapListener listener : doubleTapListeners())
		{
			if (listener.onDoubleTap(e))
			{
				return true;
			}
		}
		return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		for (GestureDetector.OnDoubleTapListener listener : doubleTapListeners())
		{
			if (listener.onDoubleTapEvent(e))
			{
				return true;
			}
		}
		return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTapEvent(e);
	}

	private List<GestureDetector.OnDoubleTapListener> doubleTapListeners()
	{
		List<GestureDetector.OnDoubleTapListener> listeners = new ArrayList<GestureDetector.OnDoubleTapListener>();
		for (View view : _touchedViews)
		{
			if (view instanceof HasOnDoubleTapListener && ((HasOnDoubleTapListener) view).getOnDoubleTapListener() != null)
			{
				listeners.add(((HasOnDoubleTapListener) view).getOnDoubleTapListener());
			}
		}
		return listeners;
	}


	/*
	 * OnScaleGestureListener
	 */

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// The pinch goes ahead only when some view on the path can scale.
		return scalableView() != null;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		ScrollView2D view = scalableView();
		if (view == null)
		{
			return false;
		}
		// The focus point is made relative to the view's screen origin, so the view scales about
		// the point between the fingers in its own coordinates.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		view.scaleBy(detector.getScaleFactor(), detector.getFocusX() - location[0], detector.getFocusY() - location[1]);
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		// Every listener on the path is told to cancel when the pinch ends.
		for (OnGestureListener listener : gestureListeners())
		{
			listener.onCancel();
		}
	}

	private ScrollView2D scalableView()
	{
		// Innermost first, so a nested scalable view wins over scalable views around it.
		for (View view : _touchedViews)
		{
			if (view instanceof ScrollView2D && ((ScrollView2D) view).isScalingEnabled())
			{
				return (ScrollView2D) view;
			}
		}
		return null;
	}
}
