package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link JavascriptEventToViewerGesture}.
 * Note that this isn't a traditional JIT binding; we inject the members of
 * an existing instance rather than delegating to  an {@code @Inject}
 * constructor.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture>
    implements MembersInjector<JavascriptEventToViewerGesture> {
  /**
   * Binding for the single injected field.
   */
  private Binding<FolioViewGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    // The null provider key means the graph never constructs this class, because its constructor
    // needs a DpsAbstractWebView. Only members injection is supported.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Resolved by fully qualified class name while the graph links.
    _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector", JavascriptEventToViewerGesture.class);
  }

  /**
   * Used internally to obtain dependencies for injectMembers
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_centralGestureDetector);
  }

  /**
   * Only inject members of an existing object
   */
  @Override public void injectMembers(JavascriptEventToViewerGesture object) {
    // Must run before any page event arrives, because the posted runnables read this field.
    object._centralGestureDetector = _centralGestureDetector.get();
  }
}
