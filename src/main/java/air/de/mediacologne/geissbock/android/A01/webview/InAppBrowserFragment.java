/*
 * Shows one URL, read from the hosting activity's intent extra "url", in an embedded zoomable
 * WebView, and replaces the action bar with a custom view holding back, forward, stop/refresh and
 * open-externally buttons. Dependencies are injected in the constructor, so they exist before
 * onCreateView runs. The inflated container and WebView are kept on the fragment: later
 * onCreateView calls reattach that same container and rebuild only the action bar, so the page is
 * not reloaded. Progress reports from the chrome client drive the progress bar, the stop/refresh
 * icon and the enabled state of the navigation buttons, and the WebView is paused, resumed and
 * blanked along with the fragment lifecycle.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.web.WebViewUtils;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adobe.widget.ProgressBar;

import javax.inject.Inject;

public class InAppBrowserFragment extends Fragment {
    @Inject
    WebViewUtils _webViewUtils;
    
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    
    @Inject
    WebViewClientFactory _webViewClientFactory;
    
    private ViewGroup _containerView = null;
    private WebView _webView = null;
    private ProgressBar _progressBar = null;
    private ImageButton _backButton = null;
    private ImageButton _forwardButton = null;
    private ImageButton _cancelRefreshButton = null;
    private ImageButton _externalButton = null;
    private String _url = null;
    
    public InAppBrowserFragment() {
        super();
        // The three @Inject fields stay null until this call returns.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    
    private final View.OnClickListener _cancelRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Progress 100 means loading has finished, so the button reloads; any lower value
            // means a load is running, so it stops it.
            if ( 100 == _webView.getProgress() )
                _webView.reload();
            else
                _webView.stopLoading();
        }
    };
    
    private final View.OnClickListener _goBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _webView.goBack();
            // canGoBack and canGoForward may change after navigating, so the button states are
            // refreshed at once.
            updateNavigationButtons();
        }
    };
    
    private final View.OnClickListener _goForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _webView.goForward();
            updateNavigationButtons();
        }
    };
    
    private final View.OnClickListener _openExternalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the URL currently shown, which can differ from the starting _url after in-page
            // navigation.
            _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
        }
    };
    
    private final WebChromeClient _webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Runs on every progress report, so the buttons follow each page load as it goes.
            updateProgress(progress);
            updateNavigationButtons();
        }
    };
    
    @Override
    public void onDestroy() {
        if (_webView != null) {
            // Replacing the page with about:blank halts the current page's content before the
            // fragment goes away.
            _webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null container means the view was already built on this instance, so it is reused
        // instead of inflating and loading again.
        if ( null != _containerView ) {
            // reuse the existing view, detaching it from its previous parent first
            if(_containerView.getParent() instanceof ViewGroup)
                ((ViewGroup)_containerView.getParent()).removeView(_containerView);            
            updateActionBar(inflater);
            return _containerView;
        }
        
        // Inflated without a parent so that it can later be detached and handed back on
        // recreation.
        _containerView = (ViewGroup)inflater.inflate(R.layout.fragment_inappbrowser, null);
        _webView = (WebView)_containerView.findViewById(R.id.in_app_web_view);
        _progressBar = (ProgressBar)_containerView.findViewById(R.id.progress_bar);
        
        // Has to run after _webView is assigned, because updateActionBar reads the WebView's
        // progress and history.
        updateActionBar(inflater);
        
        _webViewUtils.applyViewerConfig(_webView);
        
        _webView.getSettings().setLoadWithOverviewMode(true);
        _webView.getSettings().setUseWideViewPort(true);
        _webView.getSettings().setSupportZoom(true);
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setDisplayZoomControls(false);
        
        _webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient());
        _webView.setWebChromeClient(_webChromeClient);
        
        // Requires the activity's intent to carry extras; if the "url" key is absent, the value
        // passed to loadUrl is null.
        _url = getActivity().getIntent().getExtras().getString("url");
        _webView.loadUrl(_url);
        
        return _containerView;
    }
    
    private void updateActionBar(LayoutInflater inflater) {
        final ActionBar actionBar = getActivity().getActionBar();
        
        // The mask argument limits each call to one flag, so these two calls clear home and title
        // and leave the custom view as the action bar's content.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowCustomEnabled(true);
        
        // A new custom view is inflated on each call, so the button fields always point at the
        // buttons now shown.
        View tabCustomView = inflater.inflate(R.layout.view_inappbrowser_abv, null);
        actionBar.setCustomView(tabCustomView);
        
        _backButton = (ImageButton)tabCustomView.findViewById(R.id.button_nav_back);
        _backButton.setOnClickListener(_goBackClickListener);
        
        _forwardButton = (ImageButton)tabCustomView.findViewById(R.id.button_nav_forward);
        _forwardButton.setOnClickListener(_goForwardClickListener);
        // Only valid here, after both navigation buttons are assigned, because
        // updateNavigationButtons dereferences both.
        updateNavigationButtons();
        
        _cancelRefreshButton = (ImageButton)tabCustomView.findViewById(R.id.button_cancel_refresh);
        _cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
        // Syncs the icon with the current load; for a reused view whose page is complete, progress
        // 100 shows refresh.
        updateProgress(_webView.getProgress());
        
        _externalButton = (ImageButton)tabCustomView.findViewById(R.id.button_open_external);
        _externalButton.setOnClickListener(_openExternalClickListener);
    }
    
    private void updateNavigationButtons() {
        _backButton.setEnabled( _webView.canGoBack() );
        _forwardButton.setEnabled( _webView.canGoForward() );
    }
    
    private void updateProgress(int progress) {
        // Progress callbacks can still arrive once the fragment is detached, and getResources
        // below needs an attached fragment.
        if ( !this.isAdded() )
            return;
        
        // Acts only on the switch from hidden, so a load reporting 10 then 50 shows the bar and
        // the stop icon once.
        if ( progress < 100 && _progressBar.getVisibility() == ProgressBar.GONE ) {
            _progressBar.setVisibility(ProgressBar.VISIBLE);
            _cancelRefreshButton.setImageResource(R.drawable.ic_action_stop);
            _cancelRefreshButton.setContentDescription(getResources().getString(R.string.stop));
        }
        
        _progressBar.setProgress(progress);
        
        // Completion hides the bar and turns the button into refresh; the next report below 100
        // shows the bar again.
        if ( 100 == progress ) {
            _progressBar.setVisibility(ProgressBar.GONE);
            _cancelRefreshButton.setImageResource(R.drawable.ic_action_refresh);
            _cancelRefreshButton.setContentDescription(getResources().getString(R.string.refresh));
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (_webView != null) {
            // The null check covers a pause that comes before any view has been created.
            _webView.onPause();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (_webView != null) {
            _webView.onResume();
        }
    }
}
