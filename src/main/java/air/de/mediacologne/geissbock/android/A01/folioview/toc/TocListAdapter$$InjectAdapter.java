/*
 * Injects a ThreadUtils instance into a TocListAdapter's field for the Dagger object graph. attach
 * resolves the ThreadUtils binding through the linker, and getDependencies reports that binding so
 * the graph can link it. injectMembers then copies the binding's value into the adapter. attach
 * must run before injectMembers, because the binding field stays null until then.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.toc;

import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object that can have its members injected.
 */
public final class TocListAdapter$$InjectAdapter extends Binding<TocListAdapter> implements MembersInjector<TocListAdapter> {
  private Binding<ThreadUtils> _threadUtils;

  public TocListAdapter$$InjectAdapter() {
    super(null, "members/air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListAdapter", false, TocListAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", TocListAdapter.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencies) {
    dependencies.add(_threadUtils);
  }

  @Override
  public void injectMembers(TocListAdapter object) {
    object._threadUtils = _threadUtils.get();
  }

}
