/*
 * Configures a WebView for the viewer by turning on DOM storage, database storage and JavaScript.
 * Before API 19 it also points the database at an app-private directory. From API 19 it turns on
 * remote Chrome debugging when the app is debuggable.
 */
package air.de.mediacologne.geissbock.android.A01.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils {
    @Inject
    public WebViewUtils() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void applyViewerConfig(WebView webview) {
        webview.getSettings().setDomStorageEnabled(true);

        // Before API 19 the database path has to be set explicitly. From API 19 WebView manages
        // the path itself, and setting it has no effect.
        if (Build.VERSION.SDK_INT < 19) {
            // Use a database path per package

            File webdb = webview.getContext().getDir("webdb", Context.MODE_PRIVATE);
            webview.getSettings().setDatabasePath(webdb.getPath());
        }

        webview.getSettings().setDatabaseEnabled(true);

        webview.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= 19) {
            // Chrome debugger access in debuggable builds
            if ((webview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the
                // process, not just this one.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }
}
