/*
 * A Dagger binding that builds DpsWebViewClient and fills its @Inject fields. attach looks up the
 * NetworkUtils and NavigationController bindings by key, and getDependencies reports them. get
 * constructs the client and then calls injectMembers, which copies one instance from each binding
 * into the matching field. attach must run before get or injectMembers, because both binding
 * fields stay null until then.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.webview.DpsWebViewClient}
 */
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<NavigationController> _navigationController;

  public DpsWebViewClient$$InjectAdapter() {
    // false means not a singleton, so each get() returns a new client.
    super("air.de.mediacologne.geissbock.android.A01.webview.DpsWebViewClient", "members/air.de.mediacologne.geissbock.android.A01.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", DpsWebViewClient.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController", DpsWebViewClient.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as members-injection dependencies because they are fields, not constructor arguments.
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_navigationController);
  }

  @Override public DpsWebViewClient get() {
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DpsWebViewClient object) {
    object._networkUtils = _networkUtils.get();
    object._navigationController = _navigationController.get();
  }

}
