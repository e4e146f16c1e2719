/*
 * Fills FolioViewUtils' static DeviceUtils field through Dagger: attach() must run first to
 * resolve the DeviceUtils binding from the linker, and inject() then writes that binding's
 * instance into the static field.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class FolioViewUtils$$StaticInjection extends StaticInjection {

    private Binding<DeviceUtils> _deviceUtils;

    @Override
    public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", FolioViewUtils.class);
    }

    @Override
    public void inject() {
        FolioViewUtils._deviceUtils = _deviceUtils.get();
    }
}
