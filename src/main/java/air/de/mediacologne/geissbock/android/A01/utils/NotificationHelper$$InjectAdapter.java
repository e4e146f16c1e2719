/*
 * Supplies the singleton NotificationHelper to the Dagger graph. The constructor takes no
 * arguments, so there is nothing to link and get simply calls it.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding of {@link NotificationHelper}s constructor.
 */
public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {

	public NotificationHelper$$InjectAdapter() {
		super("air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper", "members/air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper", true, air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper.class);
	}

	/**
	 * Returns a new instance.
	 */
	@Override
	public NotificationHelper get() {
		NotificationHelper result = new NotificationHelper();
		return result;
	}
}
