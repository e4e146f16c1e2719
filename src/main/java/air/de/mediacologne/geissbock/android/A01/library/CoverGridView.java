/*
 * A ListView showing the library's cover rows, with an optional web entitlement banner and a
 * spacer as header views. The constructors inject dependencies, read spacing and banner settings,
 * and add the headers. setAdapter passes the spacing to the CoverAdapter, and each measure pass
 * converts the width to density-independent units and picks a column count by orientation. While
 * attached, it listens to the library model and shows or hides the banner when the sign-in state
 * changes.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.AssetUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView {

    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    AssetUtils _assetUtils;

    private CoverAdapter _adapter;

    /**
     * Pixels per density-independent unit along x: xdpi over the 160 dpi baseline, so an xdpi of
     * 240 gives 1.5.
     */
    private float _dpiMultiplier;

    private int _verticalSpacing = 0;

    private int _horizontalSpacing = 0;

    private boolean _bannerAvailable = false;
    private Boolean _bannerAutoHide;

    private EntitlementBannerView _entitlementBanner;

    private Context _context;
    private AttributeSet _attrs;

    public CoverGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        // Injection runs first because processAttributes reads _settingsService and _assetUtils.
        _context = context;
        _attrs = attrs;
        processAttributes();

        this._dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160.0f;
    }

    public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        _context = context;
        _attrs = attrs;
        processAttributes();

        this._dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160.0f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        _libraryModel.getChangedSignal().add(_changeHandler);
        // Brings the banner in line with a sign-in change that happened while the view was
        // detached and not listening.
        if (canShowEntitlementBanner() != isShowingEntitlementBanner()) {
            _entitlementBanner.setVisibility(isShowingEntitlementBanner() ? GONE : VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the add in onAttachedToWindow so a detached view receives no model changes.
        _libraryModel.getChangedSignal().remove(_changeHandler);
        super.onDetachedFromWindow();
    }

    private void processAttributes() {
        // These flags must be set before addHeaders, because addEntitlementBanner and
        // canShowEntitlementBanner read them.
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();

        // Parse attributes
        TypedArray a = _context.obtainStyledAttributes(_attrs,
                R.styleable.CoverGridView);
        // Index 0 is horizontal and 1 vertical spacing, both defaulting to 0; they are read before
        // addHeaders since the spacer header takes its height from _verticalSpacing.
        _horizontalSpacing = a.getDimensionPixelOffset(0, 0);
        _verticalSpacing = a.getDimensionPixelOffset(1, 0);
        addHeaders();
        a.recycle();

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Adapters other than CoverAdapter are ignored and never reach the ListView.
        if (adapter instanceof CoverAdapter) {
            ((CoverAdapter) adapter).setSpacing(_horizontalSpacing,
                    _verticalSpacing);
            super.setAdapter(adapter);
            _adapter = (CoverAdapter) adapter;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 600-pixel width at multiplier 1.5 gives 400, which selects 2 columns in portrait
        // (below 512) and 3 in landscape (400 up to 499).
        float width = (float) getMeasuredWidth() / this._dpiMultiplier;
        if (this._adapter != null) {
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
                if (width < 300) {
                    _adapter.setNumColumns(1);
                } else if (width < 512) {
                    _adapter.setNumColumns(2);
                } else if (width < 1024) {
                    _adapter.setNumColumns(3);
                } else {
                    _adapter.setNumColumns(4);
                }
            } else {
                if (width < 400) {
                    _adapter.setNumColumns(2);
                } else if (width < 500) {
                    _adapter.setNumColumns(3);
                } else if (width < 700) {
                    _adapter.setNumColumns(4);
                } else if (width < 1024) {
                    _adapter.setNumColumns(5);
                } else {
                    _adapter.setNumColumns(6);
                }
            }
        }
    }

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<LibraryModel>> properties) {
            for (PropertyChange<LibraryModel> property : properties) {
                // Only "isSignedIn" changes matter, and only when wanted and actual banner
                // visibility differ; the toggle is posted so the visibility change runs on the UI
                // thread.
                if (property.getPropertyName().equals("isSignedIn")
                        && (canShowEntitlementBanner() != isShowingEntitlementBanner())) {
                    CoverGridView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // Inverting the current state equals applying what
                            // canShowEntitlementBanner allowed, given the check above.
                            if (isShowingEntitlementBanner()) {
                                _entitlementBanner.setVisibility(GONE);
                            } else {
                                _entitlementBanner.setVisibility(VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    };

    private void addHeaders() {
        addEntitlementBanner();

        // Added after the banner, so this spacer sits between the banner and the first cover row.
        View spaceView = new View(getContext());
        spaceView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _verticalSpacing));
        this.addHeaderView(spaceView);
    }

    private void addEntitlementBanner() {
        // The banner view is created only when configured, so _entitlementBanner stays null
        // otherwise.
        if (entitlementBannerConfigured()) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = layoutInflater.inflate(
                    R.layout.entitlementbanner_container, null);

            _entitlementBanner = (EntitlementBannerView) container
                    .findViewById(R.id.entitlementbanner);

            _entitlementBanner.setVisibility(View.GONE);

            this.addHeaderView(container);

            if (canShowEntitlementBanner()) {
                _entitlementBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean canShowEntitlementBanner() {
        // True when configured and the user is signed out, or auto-hide is unset or false; a
        // signed-in user loses the banner only with auto-hide set to true.
        return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide);
    }

    private boolean entitlementBannerConfigured() {
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }

    private boolean isShowingEntitlementBanner() {
        // Checking the configuration first short-circuits before _entitlementBanner is touched,
        // since it exists only when configured.
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
    }

}
