/*
 * Sets the static `DeviceUtils` field of `BitmapFactory`. `attach` resolves the `DeviceUtils`
 * binding through the linker, and `inject` must run after it. `inject` stores the binding's value
 * in the static field that every `BitmapFactory` instance shares.
 */
package air.de.mediacologne.geissbock.android.A01.image;

import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class BitmapFactory$$StaticInjection extends StaticInjection {
  private Binding<air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils> _deviceUtils;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class);
  }

  @Override
  public void inject() {
    air.de.mediacologne.geissbock.android.A01.image.BitmapFactory._deviceUtils = _deviceUtils.get();
  }
}
