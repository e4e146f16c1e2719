/*
 * Injects a BitmapFactory instance into a TocListItemView's field for the Dagger object graph.
 * attach resolves the BitmapFactory binding through the linker, and getDependencies reports that
 * binding so the graph can link it. injectMembers then copies the binding's value into the view.
 * attach must run before injectMembers, because the binding field stays null until then.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.toc;

import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object that can have its members injected.
 */
public final class TocListItemView$$InjectAdapter extends Binding<TocListItemView> implements MembersInjector<TocListItemView> {
  private Binding<BitmapFactory> _bitmapFactory;

  public TocListItemView$$InjectAdapter() {
    super(null, "members/air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListItemView", false, TocListItemView.class);
  }

  @Override
  public void attach(Linker linker) {
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", TocListItemView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencies) {
    dependencies.add(_bitmapFactory);
  }

  @Override
  public void injectMembers(TocListItemView object) {
    object._bitmapFactory = _bitmapFactory.get();
  }

}
