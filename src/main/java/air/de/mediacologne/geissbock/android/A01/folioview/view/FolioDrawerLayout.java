package air.de.mediacologne.geissbock.android.A01.folioview.view;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * Drawer layout that reacts to a swipe only when it starts at the left edge or while the left
 * drawer is visible. All other touches are left to the children.
 */
public class FolioDrawerLayout extends DrawerLayout
{
	//touches starting closer than this to the left edge of the screen open the drawer
	private final static int SWIPE_OPEN_THRESHOLD = Math.round(MainApplication.getAppContext().getResources().getDimension(R.dimen.margin_nav_drawer_swipe_open));

	/**
	 * Stays null until setDrawerListener is called. openDrawer dereferences it, and any listener
	 * that is not a DpsDrawerListener fails the cast.
	 */
	private DpsDrawerListener _drawerListener = null;

	//
	//a gesture starting at the left edge is recorded and kept from the child views:
	//_forceConsumeGesture keeps returning handled until the next up or cancel motion.
	//
	private boolean _forceConsumeGesture = false;

	public FolioDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void openDrawer(int gravity)
	{
		super.openDrawer(gravity);
		//		notify the drawer listener that the drawer is opening
		_drawerListener.onDrawerOpening(gravity);
	}

	@Override
	public void setDrawerListener(DrawerListener listener)
	{
		super.setDrawerListener(listener);
		_drawerListener = (DpsDrawerListener)listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Raw X is measured in screen coordinates, not relative to this view.
			if(event.getRawX() < SWIPE_OPEN_THRESHOLD)
				_forceConsumeGesture = true;
		}

		if(_forceConsumeGesture || isDrawerVisible(Gravity.LEFT))
		{
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				_forceConsumeGesture = false;
			}
			else
			{
				// While the drawer is visible, the gesture stays claimed even if the drawer closes
				// during it.
				_forceConsumeGesture = true;
			}
			super.onTouchEvent(event);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// A gesture starting at the left edge is claimed at once so the children never see it.
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getRawX() < SWIPE_OPEN_THRESHOLD)
			return true;

		// Otherwise the layout intercepts only while the drawer shows.
		if(isDrawerVisible(Gravity.LEFT))
			return super.onInterceptTouchEvent(event);

		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//		measure exactly at the given width and height
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

		// DrawerLayout rejects measure specs that are not EXACTLY, so this also lets the layout
		// sit in wrap_content parents.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Adds a callback fired on every openDrawer call, right after the open starts.
	 */
	static public abstract class DpsDrawerListener extends SimpleDrawerListener
	{
		abstract public void onDrawerOpening(int direction);
	}
}
