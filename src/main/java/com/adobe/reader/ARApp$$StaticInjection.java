/*
 * Dagger static injection for ARApp: attach asks the linker for the DeviceUtils and BitmapPool
 * bindings, keyed by their fully qualified class names and requested on behalf of ARApp, and
 * inject then assigns each binding's instance to the matching ARApp static field, so attach must
 * run before inject.
 */
package com.adobe.reader;

import air.de.mediacologne.geissbock.android.A01.image.BitmapPool;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code dagger.internal.StaticInjection} that fills the injected static
 * fields of {@link com.adobe.reader.ARApp}.
 */
public final class ARApp$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapPool> _bitmapPool;

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
        "air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", ARApp.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding(
        "air.de.mediacologne.geissbock.android.A01.image.BitmapPool", ARApp.class);
  }

  @Override public void inject() {
    ARApp._deviceUtils = _deviceUtils.get();
    ARApp._bitmapPool = _bitmapPool.get();
  }
}
