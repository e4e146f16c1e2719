/*
 * JavaScript bridge mediator for the library web view: it keys eight API services into the
 * inherited _services map by the name each one reports, and it names the event types used to
 * announce readiness and to carry actions.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class LibraryApiMediator extends JsApiMediator
{
    @Inject
    AuthenticationApi _authenticationApi;

    @Inject
    LibraryApi _libraryApi;

    @Inject
    TransactionApi _transactionApi;

    @Inject
    DialogApi _dialogApi;

    @Inject
    DeviceApi _deviceApi;

    @Inject
    ConfigurationApi _configurationApi;

    @Inject
    AnalyticsApi _analyticsApi;

    @Inject
    SettingsApi _settingsApi;

    public LibraryApiMediator(WebView webView)
    {
        // The WebView goes to JsApiMediator before any registration; each service is keyed by its
        // getName() value, so the settings API, for example, is stored under "settingsService".
        super(webView);

        // Register services by name
        _services.put(_authenticationApi.getName(), _authenticationApi);
        _services.put(_libraryApi.getName(), _libraryApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_settingsApi.getName(), _settingsApi);
    }

    @Override
    protected String getJsApiReadyEventType()
    {
        // These event names keep library events apart from the reading mediator's
        // "ReadingAPIReady" and "ReadingAPIActions".
        return "LibraryAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "LibraryAPIActions";
    }
}
