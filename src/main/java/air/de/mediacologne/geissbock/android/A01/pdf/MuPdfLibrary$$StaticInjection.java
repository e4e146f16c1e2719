/*
 * Dagger static injector for MuPdfLibrary. attach looks up the BitmapPool binding, and inject then
 * writes its instance into the static MuPdfLibrary._bitmapPool field, so attach must run first.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class MuPdfLibrary$$StaticInjection extends StaticInjection {
  private Binding<BitmapPool> _bitmapPool;

  @Override
  public void attach(Linker linker) {
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapPool", MuPdfLibrary.class);
  }

  @Override
  public void inject() {
    MuPdfLibrary._bitmapPool = _bitmapPool.get();
  }
}
