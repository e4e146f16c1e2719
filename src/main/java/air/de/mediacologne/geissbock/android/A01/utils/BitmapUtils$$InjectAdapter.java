package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link BitmapUtils}
 */
public final class BitmapUtils$$InjectAdapter extends Binding<BitmapUtils>
						implements Provider<BitmapUtils> {
	
	/**
	 * The fully-qualified class name is used as the key.
	 */
	public BitmapUtils$$InjectAdapter() {
		// No attach or getDependencies override is needed because BitmapUtils has no dependencies.
		super("air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils",
					"members/air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils",
					/*singleton=*/true, BitmapUtils.class);
	}

	/**
	 * Creates a new instance.
	 */
	@Override
	public BitmapUtils get() {
		return new BitmapUtils(
		);
	}
}
