package air.de.mediacologne.geissbock.android.A01.folioview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container of one article in the folio scroll view: its info view or its content.
 */
public class ArticleView extends FrameLayout
{
	public ArticleView(Context context)
	{
		super(context);
	}
}
