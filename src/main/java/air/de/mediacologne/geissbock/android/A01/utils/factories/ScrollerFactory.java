/*
 * Creates a new OverScroller for a given Context each time it is called, through an injectable
 * singleton factory.
 */
package air.de.mediacologne.geissbock.android.A01.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory {
	@Inject public ScrollerFactory() {}

	public OverScroller createOverScroller(Context context) {
		return new OverScroller(context);
	}
}
