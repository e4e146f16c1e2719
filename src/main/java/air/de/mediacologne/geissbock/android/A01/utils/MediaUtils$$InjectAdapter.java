/*
 * Supplies MediaUtils to the Dagger graph. The key and members key name the class, and the true
 * flag marks it singleton. It has no dependencies to link, so get simply calls the no-argument
 * constructor.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding of {@link MediaUtils}s constructor.
 */
public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils> {

	public MediaUtils$$InjectAdapter() {
		super("air.de.mediacologne.geissbock.android.A01.utils.MediaUtils", "members/air.de.mediacologne.geissbock.android.A01.utils.MediaUtils", true, air.de.mediacologne.geissbock.android.A01.utils.MediaUtils.class);
	}

	/**
	 * Returns a new instance.
	 */
	@Override
	public MediaUtils get() {
		MediaUtils result = new MediaUtils();
		return result;
	}
}
