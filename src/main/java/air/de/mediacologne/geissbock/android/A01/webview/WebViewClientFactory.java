/*
 * Application-wide singleton, built by Dagger through its @Inject constructor, that returns a new
 * InAppBrowserClient on each call.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewClientFactory {
    
    // Public constructor for Dagger
    @Inject public WebViewClientFactory() { }
    
    public InAppBrowserClient createInAppBrowserClient() {
        return new InAppBrowserClient();
    }
    
}
