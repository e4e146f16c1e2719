package air.de.mediacologne.geissbock.android.A01.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public class UiUtils
{
	/**
	 * Works out which part of a child is visible: the child's bounds (in its parent's coordinates)
	 * clipped to the parent's visible viewport, in the child's own coordinates. A null parent
	 * viewport means the whole child is visible; no overlap gives an empty rect.
	 */
	public static void setChildViewportRectRelativeToParentViewportRect(Rect childBoundsInParent, Rect parentViewport, Rect outChildViewport)
	{
		outChildViewport.set(childBoundsInParent);
		if (parentViewport != null && !outChildViewport.intersect(parentViewport))
		{
			outChildViewport.setEmpty();
			return;
		}
		outChildViewport.offset(-childBoundsInParent.left, -childBoundsInParent.top);
	}

	/**
	 * Invalidates on the next animation frame where the platform has it (API 16), else on the next
	 * loop.
	 */
	public static void postInvalidateWithCompatibility(View view)
	{
		if (Build.VERSION.SDK_INT >= 16)
		{
			view.postInvalidateOnAnimation();
		}
		else
		{
			view.postInvalidate();
		}
	}
}
