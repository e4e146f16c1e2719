/*
 * Shows the library of folios as a cover grid and keeps that grid, a progress bar, an optional
 * info view and the options menu in step with the LibraryModel, the network state and
 * authentication. Injection happens in the constructor, and the instance is retained across
 * configuration changes. Signal handlers are therefore attached once in onCreate and detached in
 * onDestroy, views are rebuilt in onCreateView, and the preview caching strategy lives only
 * between onStart and onStop. Library updates are started from onResume, network reconnects,
 * completed sign-ins and completed subscriptions, all through updateLibrary, which may first ask
 * before downloading over a metered connection. Handlers post their view changes through
 * ThreadUtils.runOnUiThread, and menu state is refreshed by invalidating the options menu.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils;
import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.auth.ISignInHandler;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.library.CoverAdapter;
import air.de.mediacologne.geissbock.android.A01.library.CoverGridView;
import air.de.mediacologne.geissbock.android.A01.library.LibraryInfoView;
import air.de.mediacologne.geissbock.android.A01.library.PreviewCachingStrategy;
import air.de.mediacologne.geissbock.android.A01.library.PreviewCachingStrategyFactory;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryViewModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.LibraryUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.library.operation.SignIn;
import air.de.mediacologne.geissbock.android.A01.library.operation.SignOut;
import air.de.mediacologne.geissbock.android.A01.library.operation.Subscribe;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.DistributionException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.PurchasingException;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.library.settings.SettingsActivity;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.placeholder.SdcardBrowserActivity;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingService;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PdfUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

/**
 * Serves as the ISignInHandler through signIn, which passes the credentials to the library model
 * and updates the library once the sign-in completes.
 */
public class NativeLibraryFragment extends Fragment implements ISignInHandler {
    /**
     * When true, onCreateOptionsMenu keeps the filter item and wires up its SearchView; when
     * false, the item is removed. It is assigned only in the constructor.
     */
    private final boolean _folioFilterOn;
    private CoverGridView _gridView;
    private ProgressBar _progressBar;
    private LibraryInfoView _libraryInfoView;
    /**
     * Created in onStart and cleared in onStop; while the fragment is started it observes the grid
     * adapter and the grid's scroll events.
     */
    private PreviewCachingStrategy _cachingStrategy = null;
    
    /**
     * Starts true and is set true again in each onStart; only a completed LibraryUpdate clears it,
     * and while it stays true a reconnecting network triggers another updateLibrary.
     */
    private boolean _libraryUpdateNeeded = true;
    /**
     * Set once onCreateOptionsMenu has run; workaroundMenuPrerendering does nothing before that.
     */
    private boolean _optionsMenuCreated = false;
    /**
     * Non-null while the metered-network prompt is showing, which keeps updateLibrary from opening
     * a second one; each of the prompt's three buttons clears it.
     */
    private AlertDialog _meteredAlertDialog = null;
    private MenuItem _searchItem;
    private SearchView _searchView;

    /**
     * Assigned by the application graph inside the constructor, so every injected service is
     * available from onCreate on.
     */
    @Inject LibraryModel _libraryModel;
    @Inject LibraryViewModel _libraryViewModel;
    @Inject FolioPreviewProvider _previewProvider;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject NetworkUtils _networkUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PreferencesService _preferencesService;
    @Inject SettingsService _settingsService;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject DeviceUtils _deviceUtils;
    @Inject BackgroundExecutor _executor;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject TrackerServiceUtils _trackerServiceUtils;
    @Inject AlertUtils _alertUtils;
    
    /**
     * Injects before anything else because onCreate, the views and the handlers all use the
     * injected services. setRetainInstance keeps this instance when the activity is recreated, so
     * a configuration change does not repeat onCreate and onDestroy.
     */
    public NativeLibraryFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        setRetainInstance(true);
        _folioFilterOn = false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without this call, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // are not called for this fragment.
        setHasOptionsMenu(true);
        
        // Each add has a matching remove in onDestroy, which stops these signals from dispatching
        // to a destroyed fragment; the model's change signal carries two handlers, one following
        // the current operation and one following subscription changes.
        this._libraryModel.getChangedSignal().add(this._libraryChangeHandler);
        this._networkUtils.getNetworkChangedSignal().add(this._networkChangeHandler);
        this._authenticationProvider.getAuthenticationChangedSignal().add(this._authChangeHandler);
        this._libraryModel.getChangedSignal().add(this._subscribedChangeHandler);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        this._libraryModel.getChangedSignal().remove( this._libraryChangeHandler);
        this._networkUtils.getNetworkChangedSignal().remove(this._networkChangeHandler);
        this._authenticationProvider.getAuthenticationChangedSignal().remove(this._authChangeHandler);
        this._libraryModel.getChangedSignal().remove(this._subscribedChangeHandler);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_native_library, container, false);
        
        /* progressBar */
        {
            this._progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            
            // Indeterminate because the operation handlers only toggle the bar's visibility and
            // never report an amount of progress.
            this._progressBar.setIndeterminate(true);
        }
        
        /* gridView */
        {
            this._gridView = (CoverGridView) view.findViewById(R.id.gridView);
        }
        
        // Only this setting adds the info view; setupLibraryInfoView and the link listener depend
        // on _libraryInfoView, and it is assigned nowhere else.
        if (this._settingsService.isAdobeContentViewer()) {
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.folioView);
            inflater.inflate(R.layout.fragment_library_advanced_view, frameLayout);

            this._libraryInfoView = (LibraryInfoView)view.findViewById(R.id.libraryInfoView);
            this._libraryInfoView.setOnLinkClickListener(this._onLinkClickListener);
            
            this.setupLibraryInfoView();
        }
        
        // The adapter starts from the currently displayable folios, and an asynchronous refresh of
        // that list is requested before the adapter is attached to the grid.
        CoverAdapter coverAdapter = new CoverAdapter(
                this.getActivity(),
                this._libraryViewModel,
                this._previewProvider,
                this._libraryViewModel.getDisplayableFolios());
        
        this._libraryViewModel.updateDisplayableFoliosAsync();
        this._gridView.setAdapter(coverAdapter);
        
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Re-armed on every start so that a network change can trigger an update again after the
        // fragment returns to the foreground.
        this._libraryUpdateNeeded = true;
        
        // A new strategy is built for the current grid on each start and serves as both data-set
        // observer and scroll listener; onCreateView has already assigned _gridView by this point
        // in the lifecycle.
        this._cachingStrategy = this._cachingStrategyFactory.create(this._gridView);
        
        this._gridView.getAdapter().registerDataSetObserver(this._cachingStrategy);
        this._gridView.setOnScrollListener(this._cachingStrategy);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The prompt appears only when this setting is present and true and the tracking
        // preference has never been stored, for example setting true and preference null; a stored
        // true or false suppresses it. Checking for null first avoids unboxing a null Boolean.
        Boolean boolShowAnalyticsOptinDialog = this._settingsService.getBoolean("Analytics/ShowOptInDialog");
        if (boolShowAnalyticsOptinDialog != null && (boolean) boolShowAnalyticsOptinDialog) {
            Boolean boolAllowUsageTracking = this._preferencesService.getBoolean(R.string.pref_allow_usage_tracking);
            if (boolAllowUsageTracking == null) {
                this._trackerServiceUtils.showEnableUsageTrackerPrompt(this.getActivity());
            }
        }
        
        // Runs on every resume, so returning to the fragment always decides again whether to
        // update or to ask about metered data.
        this.updateLibrary();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // Undoes both registrations from onStart before the strategy is dropped, so the old
        // strategy receives no adapter or scroll events after the stop.
        this._gridView.getAdapter().unregisterDataSetObserver(this._cachingStrategy);
        this._gridView.setOnScrollListener(null);
        
        this._cachingStrategy = null;
        
        // Stops preview caching, clears the in-memory preview cache and releases bitmap resources,
        // so covers are not held while the fragment is stopped.
        this._previewProvider.stopCachingAndClearMemoryCache();
        this._bitmapFactory.releaseResources(false);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
         
        inflater.inflate(R.menu.fragment_native_library, menu);

        // Sign-in is removed only when IntegratorId is null or empty and AccountId is set; for
        // example, an empty IntegratorId with a non-empty AccountId removes it, while both empty
        // keeps it.
        if (Strings.isNullOrEmpty(this._settingsService.getString("IntegratorId"))
        && (!Strings.isNullOrEmpty(this._settingsService.getString("AccountId")))) {
            menu.removeItem(R.id.menu_signin);
        }
        
        // With no default subscription product configured there is nothing to buy, so the
        // subscription item is dropped.
        if (Strings.isNullOrEmpty(this._settingsService.getString("Marketplace/Amazon/DefaultSubscription"))) {
            menu.removeItem(R.id.menu_subscription);
        }
        
        String privacyPolicyUrl = this._settingsService.getString("PrivacyPolicyUrl");
        // Kept only when UriUtils.isUriValid accepts the URL and isFileUriValid rejects it.
        if ((!UriUtils.isUriValid(privacyPolicyUrl)) || UriUtils.isFileUriValid(privacyPolicyUrl)) {
            menu.removeItem(R.id.menu_privacy_policy);
        }
        
        menu.removeItem(R.id.menu_sdcard);
        menu.removeItem(R.id.menu_refresh);
        menu.removeItem(R.id.menu_engraveRenderedDuration);
        menu.removeItem(R.id.menu_enableMuPDF);
        
        if (this._folioFilterOn) {
            this._searchItem = menu.findItem(R.id.menu_filter_folios);
            this.setupSearchView();
        } else {
            menu.removeItem(R.id.menu_filter_folios);
        }
        // Marks the menu as built so that later authentication and subscription changes may
        // invalidate it.
        this._optionsMenuCreated = true;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        // Either item may already have been removed in onCreateOptionsMenu, hence the null checks;
        // the sign-in title follows the current state, so a signed-in user sees the sign-out text.
        MenuItem signItem = menu.findItem(R.id.menu_signin);
        if (signItem != null) {
            if (this._libraryModel.isSignedIn()) {
                signItem.setTitle(this.getResources().getString(R.string.signout));
            } else {
                signItem.setTitle(this.getResources().getString(R.string.signin));
            }
        }
        
        // Hidden while subscribed and shown otherwise; this runs again after
        // workaroundMenuPrerendering invalidates the menu.
        MenuItem subscribeItem = menu.findItem(R.id.menu_subscription);
        if (subscribeItem != null) {
            if (this._libraryModel.isCurrentlySubscribed()) {
                subscribeItem.setVisible(false);
            } else {
                subscribeItem.setVisible(true);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sign-in item toggles: a signed-in user is signed out directly, otherwise the host
        // activity shows its authentication UI.
        if (item.getItemId() == R.id.menu_signin) {
            if (this._libraryModel.isSignedIn()) {
                this._libraryModel.signOut();
            } else {
                this.showAuthentication();
            }
            
        } else if (item.getItemId() == R.id.menu_subscription) {
            this.showSubscription();
            
        } else if (item.getItemId() == R.id.menu_privacy_policy) {
            Uri uri = Uri.parse(this._settingsService.getString("PrivacyPolicyUrl"));
            this._externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
            
        } else if (item.getItemId() == R.id.menu_about) {
            this.showAboutDialog();
            
        } else if (item.getItemId() == R.id.menu_sdcard) {
            startActivityForResult(new Intent(this.getActivity(), SdcardBrowserActivity.class), 0);
            
        } else if (item.getItemId() == R.id.menu_refresh) {
            this.updateLibrary();
            
        } else if (item.getItemId() == R.id.menu_engraveRenderedDuration) {
            // Flips a static PdfUtils flag, so the setting is process-wide rather than held by
            // this fragment.
            PdfUtils.engraveRenderedDuration = !PdfUtils.engraveRenderedDuration;
            
        } else if (item.getItemId() == R.id.menu_enableMuPDF) {
            PdfUtils.enableMuPDF = !PdfUtils.enableMuPDF;
            
        } else if (item.getItemId() == R.id.menu_settings) {
            Intent intent = new Intent(this.getActivity(), SettingsActivity.class);
            // REORDER_TO_FRONT brings an existing SettingsActivity instance forward instead of
            // stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 0);
        }
        
        // Returns the superclass result for every item, whether or not a branch above handled it.
        return super.onOptionsItemSelected(item);
    }
    
    public void showAuthentication() {
        // Does nothing when the host activity is not a LibraryActivity.
        if (this.getActivity() instanceof LibraryActivity) {
            ((LibraryActivity)this.getActivity()).showAuthentication();
        }
    }
    
    public void showSubscription() {
        // The activity is captured before the task is queued, so the purchase uses the host that
        // was present at click time.
        final LibraryActivity activity = ((LibraryActivity)this.getActivity());
        // purchase returns its response directly, so the call runs on the background executor to
        // keep it off the calling thread.
        this._executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String productId = NativeLibraryFragment.this._settingsService.getString("Marketplace/Amazon/DefaultSubscription");
                    PurchasingService.PurchaseResponse purchaseResponse = NativeLibraryFragment.this._purchasingServiceFactory.getPurchasingService().purchase(activity, productId, "");

                    // An ERROR response is only logged; any other response is passed with the
                    // product id to subscribe, which asks the library model for a Subscribe
                    // operation.
                    if (purchaseResponse.response == PurchasingService.Response.ERROR) {
                        DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
                    } else {
                        NativeLibraryFragment.this.subscribe(productId, purchaseResponse);
                    }
                } catch (Exception e) {
                    // Any exception thrown during purchase or subscribe is logged and swallowed,
                    // so it never escapes the background task.
                    DpsLog.i(DpsLogCategory.PURCHASING, e, "[%s] Something went wrong while purchasing a subscription %s", NativeLibraryFragment.this._settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
                }
            }
        });
    }
    
    private void showAboutDialog() {
        // The text is the app name, a blank line, the marketing version if there is one, then the
        // client version in parentheses; when the client version is empty, the viewer version with
        // a v prefix takes its place. For example, marketing version 2.1 and an empty client
        // version give the name, 2.1 and then the v-prefixed viewer version.
        String message = this.getResources().getString(R.string.app_name) + "\n\n";
        String marketingVersion = this._deviceUtils.getMarketingVersion();
        if (!Strings.isNullOrEmpty(marketingVersion)) {
            message += marketingVersion;
        }
        String version = this._deviceUtils.getClientVersion();
        if(!version.isEmpty()) {
            message += "\n(" + version + ")";
        } else {
            message += "\n(v" + MainApplication.VIEWER_VERSION.toCompactString() + ")";
        }
        
        if(this._settingsService.isAdobeContentViewer()) {
            message += "\n\n";
            message += this.getResources().getString(R.string.text_library_info);
        }
        
        // Uses the application's current activity rather than getActivity, and only logs an error
        // when there is none.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(currentActivity);
            AlertDialogBuilder.setMessage(message).setPositiveButton(R.string.ok, null).show();
        }
        else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
        }
    }
    
    /**
     * A message id of 0 means there is no message, so no dialog is shown; the activity is read on
     * the calling thread before the work is posted to the UI thread.
     */
    private void alert(final int messageId) {
        final Activity activity = this.getActivity();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageId != 0) {
                    new AlertDialog.Builder(activity).setMessage(messageId).setPositiveButton(R.string.ok, null).show();
                }
            }
        });
    }
    
    /**
     * Invalidating the options menu makes the system call onPrepareOptionsMenu again, which
     * refreshes the sign-in title and subscription visibility. The activity null check covers a
     * fragment that is detached by the time the runnable runs.
     */
    private void workaroundMenuPrerendering() {
        if (this._optionsMenuCreated) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NativeLibraryFragment.this.getActivity() != null) {
                        NativeLibraryFragment.this.getActivity().invalidateOptionsMenu();
                    }
                }
            });
        }
    }
    
    /**
     * Repeats the content-viewer check because _libraryInfoView exists only in that mode. The view
     * is visible only when the user is not authenticated and the library has no folios, so signed
     * out with zero folios shows it and signed out with one folio hides it; INVISIBLE keeps its
     * layout space.
     */
    private void setupLibraryInfoView() {
        if (this._settingsService.isAdobeContentViewer()) {
            if (this._authenticationProvider.isAuthenticated() || !this._libraryModel.getFolios().isEmpty()) {
                this._libraryInfoView.setVisibility(View.INVISIBLE);
            } else {
                this._libraryInfoView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void runOnUiThread(Runnable runnable) {
        this._threadUtils.runOnUiThread(runnable);
    }
    
    /**
     * Updates directly unless all three conditions hold: no folios yet, a metered network, and
     * metered downloads not allowed. A missing preference counts as not allowed, so an empty
     * library on a metered network with no stored choice gets the prompt instead of an update.
     */
    private void updateLibrary() {
        Boolean downloadOnMetered = this._preferencesService.getBoolean(R.string.pref_download_on_metered);
        boolean downloadOnMeteredAllowed = downloadOnMetered == null ? false : downloadOnMetered; // unbox
        
        if (this._libraryModel.getFolios().size() == 0 && this._networkUtils.isNetworkMetered() && !downloadOnMeteredAllowed) {
            // Only one prompt at a time; while it is open, further calls do nothing.
            if (this._meteredAlertDialog == null) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NativeLibraryFragment.this.getActivity());
                        builder.setTitle(R.string.network_metered_title);
                        builder.setMessage(R.string.network_metered_message);
                        // Not cancelable, so the user must pick a button, and each button clears
                        // _meteredAlertDialog before dismissing.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NativeLibraryFragment.this._libraryModel.update();
                                NativeLibraryFragment.this._meteredAlertDialog = null;
                                dialog.dismiss();
                            }
                        });
                        // Always allow stores the preference, so later calls under the same
                        // conditions update without asking.
                        builder.setNeutralButton(R.string.always_allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NativeLibraryFragment.this._preferencesService.setBoolean(R.string.pref_download_on_metered, true);
                                NativeLibraryFragment.this._libraryModel.update();
                                NativeLibraryFragment.this._meteredAlertDialog = null;
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NativeLibraryFragment.this._meteredAlertDialog = null;
                                dialog.dismiss();
                            }
                        });
                        // show returns the displayed dialog, and storing it tells updateLibrary
                        // that a prompt is open.
                        NativeLibraryFragment.this._meteredAlertDialog = builder.show();
                    }
                });
            }
        } else {
            this._libraryModel.update();
        }
    }
    
    /**
     * The action view may be absent, and in that case no listeners are attached.
     */
    private void setupSearchView() {
        this._searchView = (SearchView)this._searchItem.getActionView();
        
        if (this._searchView != null) {
            this._searchView.setOnQueryTextFocusChangeListener(new SearchView.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                   // Losing focus with an empty or null query collapses the search item and resets
                   // the query; a non-empty query keeps the filter in place.
                   if(!hasFocus) {
                       if (NativeLibraryFragment.this._searchView.getQuery() == null || NativeLibraryFragment.this._searchView.getQuery().length() == 0) {
                           NativeLibraryFragment.this._searchItem.collapseActionView();
                           NativeLibraryFragment.this._searchView.setQuery("", false);
                       }
                   }
                }
            });
       
            this._searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
               @Override
               public boolean onQueryTextChange(String newText) {
                   // Each text change refilters the grid, and returning true marks the event as
                   // handled.
                   NativeLibraryFragment.this.informAdapterToProcessFilter(newText);
                   return true;
               }
   
               @Override
               public boolean onQueryTextSubmit(String query) {
                   NativeLibraryFragment.this.informAdapterToProcessFilter(query);

                   // Submitting also hides the soft keyboard for the search view's window.
                   InputMethodManager mgr = (InputMethodManager)MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                   mgr.hideSoftInputFromWindow(NativeLibraryFragment.this._searchView.getWindowToken(), 0);
                   return true;
               }
            });
        }
    }
    
    /**
     * Stores the constraint in the view model and asks the CoverAdapter's filter to apply it. When
     * the grid's adapter is a HeaderViewListAdapter, the CoverAdapter is reached through
     * getWrappedAdapter; any other adapter type is left unfiltered.
     */
    private void informAdapterToProcessFilter(String query) {
        this._libraryViewModel.setFilterConstraint(query);
        
        ListAdapter sourceAdapter = this._gridView.getAdapter();
        if(sourceAdapter instanceof HeaderViewListAdapter) {
            sourceAdapter = ((HeaderViewListAdapter)sourceAdapter).getWrappedAdapter();
        }
        
        if (sourceAdapter instanceof CoverAdapter) {
            ((CoverAdapter) sourceAdapter).getFilter().filter(query);
        }
    }

    /**
     * Reacts when the model's current state-changing operation changes. For LibraryUpdate, SignOut
     * and Subscribe it adds _libraryOperationDoneHandler once to the work-done signal and shows
     * the progress bar, and a Subscribe also gets _subscribeExceptionHandler; a null operation
     * matches none of the instanceof checks. A change to isCurrentlySubscribed refreshes the menu.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> signalArgument) {
            for (PropertyChange<LibraryModel> libraryModelPropertyChange : signalArgument) {
                if (libraryModelPropertyChange.getPropertyName().equals("currentStateChangingOperation")) {
                    Operation operation = NativeLibraryFragment.this._libraryModel.getCurrentStateChangingOperation();
                    if (operation instanceof LibraryUpdate || operation instanceof SignOut || operation instanceof Subscribe) {
                        operation.getWorkDoneSignal().addOnce(NativeLibraryFragment.this._libraryOperationDoneHandler);
                        NativeLibraryFragment.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeLibraryFragment.this._progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    if (operation instanceof Subscribe) {
                        ((Subscribe)operation).getWorkDoneSignal().addOnce(NativeLibraryFragment.this._subscribeExceptionHandler);
                    }
                }
                if (libraryModelPropertyChange.getPropertyName().equals("isCurrentlySubscribed")) {
                    NativeLibraryFragment.this.workaroundMenuPrerendering();
                }
            }
        }
    };

    /**
     * Runs once when a tracked operation finishes. A completed LibraryUpdate clears
     * _libraryUpdateNeeded, and a LibraryUpdate that failed with a DistributionException coded
     * INVALID_TICKET calls signOut on the model. For every operation, the progress bar is hidden
     * and the info view refreshed on the UI thread.
     */
    private final Signal.Handler<Operation<Void>> _libraryOperationDoneHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> libraryModelOperation) {
            if (libraryModelOperation instanceof LibraryUpdate) {
                if (libraryModelOperation.getState() == OperationState.COMPLETED) {
                    NativeLibraryFragment.this._libraryUpdateNeeded = false;
                } else if (libraryModelOperation.getThrowable() instanceof DistributionException &&
                        ((DistributionException)libraryModelOperation.getThrowable()).getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
                    NativeLibraryFragment.this._libraryModel.signOut();
                }
            }
            NativeLibraryFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NativeLibraryFragment.this._progressBar.setVisibility(View.INVISIBLE);
                    NativeLibraryFragment.this.setupLibraryInfoView();
                }
            });
        }
    };

    /**
     * Only a PurchasingException produces an alert, using the message id it carries; any other
     * outcome is ignored here.
     */
    private final Signal.Handler<Operation<Void>> _subscribeExceptionHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation) {
            Throwable ex = operation.getThrowable();

            if (ex instanceof PurchasingException) {
                NativeLibraryFragment.this.alert( ((PurchasingException)ex).getAlertMessageId() );
            }
        }
    };
    
    /**
     * Starts an update only when one is still needed, the network info is non-null and connected,
     * and no state-changing operation is running, so a reconnect during an update does not start a
     * second one.
     */
    private final Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
        @Override
        public void onDispatch(NetworkInfo signalArgument) {
            if (NativeLibraryFragment.this._libraryUpdateNeeded && signalArgument != null && signalArgument.isConnected()) {
                if (NativeLibraryFragment.this._libraryModel.getCurrentStateChangingOperation() == null) {
                    NativeLibraryFragment.this.updateLibrary();
                }
            }
        }
    };

    /**
     * Any authentication change refreshes the menu and the info view's visibility; the Boolean
     * argument is not read.
     */
    private Signal.Handler<Boolean> _authChangeHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean authenticationChanged) {
            NativeLibraryFragment.this.workaroundMenuPrerendering();
            NativeLibraryFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NativeLibraryFragment.this.setupLibraryInfoView();
                }
            });
        }
    };
    
    private Signal.Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> signalArgument) {
            for (PropertyChange<LibraryModel> libraryModelPropertyChange : signalArgument) {
                if (libraryModelPropertyChange.getPropertyName().equals("isCurrentlySubscribed")) {
                    NativeLibraryFragment.this.workaroundMenuPrerendering();
                }
            }
        }
    };
    
    /**
     * Added once by signIn to the operation's removed signal; only a COMPLETED sign-in triggers
     * updateLibrary.
     */
    private Signal.Handler<Operation<Void>> _signInFinishedHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation) {
            if (OperationState.COMPLETED.equals(operation.getState())) {
                NativeLibraryFragment.this.updateLibrary();
            }
        }
    };

    /**
     * Added once by subscribe to the operation's removed signal; only a COMPLETED subscription
     * triggers updateLibrary.
     */
    private Signal.Handler<Operation<Void>> _subscribeFinishedHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation) {
            if (OperationState.COMPLETED.equals(operation.getState())) {
                NativeLibraryFragment.this.updateLibrary();
            }
        }
    };
    
    private LibraryInfoView.OnLinkClickListener _onLinkClickListener = new LibraryInfoView.OnLinkClickListener() {
        @Override
        public void onClick(final String url) {
            // The acv:signIn link opens authentication; any other URL is handed to the system as
            // an ACTION_VIEW intent.
            if (url.equals("acv:signIn")) {
                NativeLibraryFragment.this.showAuthentication();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                NativeLibraryFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Returns the model's SignIn operation, or null when the model does not start one, in which
     * case no finish handler is attached.
     */
    @Override
    public SignIn signIn(String username, String password) {
        SignIn operation = this._libraryModel.signIn(username, password);

        if (operation != null) {
            operation.getRemovedSignal().addOnce(this._signInFinishedHandler);
        }

        return operation;
    }

    /**
     * Returns null when the model does not start a Subscribe. The retry is tied to the running
     * operation's removal and calls this method again, so it can wait once more if yet another
     * operation is running by then.
     */
    private Subscribe subscribe(final String productId, final PurchasingService.PurchaseResponse response) {
        Subscribe operation = this._libraryModel.subscribe(productId, response);

        if (operation != null) {
            operation.getRemovedSignal().addOnce(this._subscribeFinishedHandler);
        } else {
            // Another operation is running; retry once it has been removed
            this._libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce(new Signal.Handler() {
                @Override
                public void onDispatch(Object signalArgument) { NativeLibraryFragment.this.subscribe(productId, response); }
            });
        }

        return operation;
    }
}
