/*
 * Mediator for the reading web view: it registers seven services in the inherited map under their
 * getName() values and names the reading-specific ready and actions event types.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator
{

    @Inject
    ReadingApi _readingApi;

    @Inject
    FolioDataApi _folioDataApi;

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

    public ReadingApiMediator(WebView webView)
    {
        // The WebView goes to JsApiMediator first; _readingApi is then stored under
        // "readingService".
        super(webView);

        // Register services by name
        _services.put(_readingApi.getName(), _readingApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_folioDataApi.getName(), _folioDataApi);
    }

    @Override
    protected String getJsApiReadyEventType()
    {
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "ReadingAPIActions";
    }
}
