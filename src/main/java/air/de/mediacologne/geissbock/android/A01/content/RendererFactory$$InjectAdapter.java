/*
 * Dagger binding that builds and injects RendererFactory. attach() asks the linker for one binding
 * per dependency, keyed by fully qualified type name, and getDependencies() reports them. get()
 * then constructs the factory and fills its fields. The BackgroundExecutor goes to the constructor
 * and is listed as a get binding; the other five are field dependencies listed as member-injection
 * bindings.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfManager;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BackgroundExecutor> executor;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FileUtils> _fileUtils;

  public RendererFactory$$InjectAdapter() {
    // Passes the provide key, the members key, true to mark the binding as a singleton, matching
    // the factory's @Singleton annotation, and the class that requires it.
    super("air.de.mediacologne.geissbock.android.A01.content.RendererFactory", "members/air.de.mediacologne.geissbock.android.A01.content.RendererFactory", true, RendererFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", RendererFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.pdf.PdfManager", RendererFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", RendererFactory.class);

    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", RendererFactory.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", RendererFactory.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", RendererFactory.class);
  }

  /**
   * Used internally to collect dependencies for bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the executor is a constructor argument, so it alone goes into getBindings.
    getBindings.add(executor);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewUtils);

    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public RendererFactory get() {
    // Constructs first and injects fields second; the factory's fields stay null until
    // injectMembers has run.
    RendererFactory result = new RendererFactory(executor.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RendererFactory object) {
    // Each dependency is fetched from its binding at injection time, and the assignments do not
    // depend on one another.
    object._pdfManager = _pdfManager.get();
    object._folioViewUtils = _folioViewUtils.get();

    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._fileUtils = _fileUtils.get();
  }

}
