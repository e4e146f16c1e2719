package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the {@link javax.inject.Inject} fields of an {@link EntitlementBannerView}.
 */
public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView>
        implements MembersInjector<EntitlementBannerView> {
    private Binding<WebViewUtils> _webViewUtils;

    public EntitlementBannerView$$InjectAdapter() {
        // There is no provide key, so this binding only injects members. The key must match the
        // class's fully qualified name.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.library.EntitlementBannerView", false, EntitlementBannerView.class);
    }

    @Override
    public void attach(Linker linker) {
        // The key must equal the fully qualified name of WebViewUtils.
        _webViewUtils = (Binding<WebViewUtils>) linker
                .requestBinding("air.de.mediacologne.geissbock.android.A01.web.WebViewUtils", EntitlementBannerView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectedBindings) {
    	injectedBindings.add(_webViewUtils);
    }

    /**
     * Injects any {@code @Inject} fields in the given instance with the
     * corresponding values from this binding's keys.
     */
    @Override
    public void injectMembers(EntitlementBannerView object) {
		// Direct field write, so _webViewUtils must stay non-private and in this package.
		object._webViewUtils = _webViewUtils.get();
    }
}
