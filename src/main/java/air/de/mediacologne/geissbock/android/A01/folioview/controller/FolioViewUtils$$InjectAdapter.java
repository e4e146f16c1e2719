/*
 * Dagger binding that supplies FolioViewUtils; get() just calls the no-argument constructor,
 * because the only injected field is static and is filled separately.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FolioViewUtils$$InjectAdapter extends Binding<FolioViewUtils> implements Provider<FolioViewUtils> {

    public FolioViewUtils$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the class's @Singleton
        // annotation.
        super("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", "members/air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", true, FolioViewUtils.class);
    }

    @Override
    public FolioViewUtils get() {
        FolioViewUtils result = new FolioViewUtils();
        return result;
    }


}
