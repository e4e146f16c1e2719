package air.de.mediacologne.geissbock.android.A01.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content area of the folio drawer; it tells its controller about size changes so the folio
 * can be fitted to it.
 */
public class FolioView extends FrameLayout
{
	public interface OnSizeChangedListener
	{
		void onSizeChanged(int newWidth, int newHeight);
	}

	private OnSizeChangedListener _onSizeChangedListener;

	public FolioView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener)
	{
		_onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (_onSizeChangedListener != null && w > 0 && h > 0)
		{
			_onSizeChangedListener.onSizeChanged(w, h);
		}
	}
}
