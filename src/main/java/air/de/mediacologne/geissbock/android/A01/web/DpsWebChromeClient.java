/*
 * A WebChromeClient that sends page console output to the app log, with the log level chosen by
 * message severity. It also confirms JavaScript alerts without showing them unless alerts are
 * switched on, and raises the Web SQL database quota when it runs out. The only state is the alert
 * flag, which setJsAlertsEnabled sets and each alert reads.
 */
package air.de.mediacologne.geissbock.android.A01.web;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class DpsWebChromeClient extends WebChromeClient
{
    /**
     * Off by default, so alerts are confirmed without any UI until setJsAlertsEnabled(true) is
     * called.
     */
    private boolean _jsAlertsEnabled = false;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        // Here you forward all the JS console.log/warn/etc messages to Logcat

        if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());

        } else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel())) {
            DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());

        } else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel())) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());

        } else {
            // TIP, DEBUG and any other level fall through to debug logging.
            DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }

        // Returning true marks the message as handled, so WebView does not log it again itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
        if (!_jsAlertsEnabled) {
            // confirm the alert right away without showing any UI
            result.confirm();
            return true;
        }
        // Returning false leaves the alert to WebView's default handling, which shows the dialog.
        return false;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
        // Double the database quota
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    public void setJsAlertsEnabled(boolean enabled)
    {
        _jsAlertsEnabled = enabled;
    }
}
