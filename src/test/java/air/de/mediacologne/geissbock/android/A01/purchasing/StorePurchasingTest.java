package air.de.mediacologne.geissbock.android.A01.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.AppProcess;
import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioPurchase;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.PurchasingException;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.google.common.base.Strings;

import dagger.ObjectGraph;

import java.util.List;
import java.util.Map;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.analytics.AnalyticsBackend;

/**
 * Purchases, subscriptions and store receipts with the Google Play stand-in (stubs/), which
 * answers unpaid, and the entitlement server of stubs/server (which accepts no store receipt).
 */
@RunWith(RobolectricTestRunner.class)
public class StorePurchasingTest {

    private static final String PAID = "de.mediacologne.geissbock.sample.paid";

    private ObjectGraph _graph;
    private StandInBillingService _store;
    private LibraryModel _library;
    private LibraryActivity _activity;

    @Before
    public void setUp() {
        _graph = MainApplication.getApplication().getApplicationGraph();
        _store = StandInBillingService.getInstance();
        _store.clear();
        _library = _graph.get(LibraryModel.class);
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The billing service connects on the main thread.
        assertNotNull(_graph.get(PurchasingServiceFactory.class).getPurchasingService());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        AppProcess.end();
    }

    /**
     * Also: with the user's consent, the purchase start reaches the analytics backend.
     */
    @Test
    public void purchaseAnsweredUnpaidLeavesTheFolioUnentitled() throws Exception {
        _store.addProduct(PAID, "inapp", "2,99 €", 2990000L, "EUR", "Issue 2 in the store");
        Folio paid = syncLibrary();
        _graph.get(PreferencesService.class).setBoolean(R.string.pref_enable_usage_tracking_key, true);
        FolioPurchase purchase = startPurchase(paid);

        assertEquals(OperationState.FAILED, purchase.getState());
        assertTrue(purchase.getThrowable() instanceof PurchasingException);
        assertTrue(Strings.isNullOrEmpty(paid.getEntitlementType()));
        List<Map<String, String>> hits = _graph.get(AnalyticsBackend.class).getHits();
        assertEquals(1, hits.size());
        assertEquals("event6,purchase", hits.get(0).get("events"));
        assertEquals(PAID, hits.get(0).get("folioName"));
        assertEquals("single", hits.get(0).get("purchaseType"));
        assertEquals("2,99 €", hits.get(0).get("price"));
        assertEquals("EUR", hits.get(0).get("currencyCode"));
    }

    @Test
    public void subscriptionAnsweredUnpaidAddsNoSubscription() throws Exception {
        PurchasingService.PurchaseResponse response = _graph.get(PurchasingServiceFactory.class).getPurchasingService()
                .purchase(_activity, "de.mediacologne.geissbock.subscription", "");
        assertEquals(PurchasingService.Response.USER_CANCELLED, response.response);

        Operation<?> subscribe = AppProcess.await(_library.subscribe("de.mediacologne.geissbock.subscription", response));
        assertEquals(OperationState.FAILED, subscribe.getState());
        assertTrue(_library.getSubscriptions().isEmpty());
        assertFalse(_library.isCurrentlySubscribed());
    }

    /**
     * Prices come from the store's answer; a receipt that the user holds in the store goes to the
     * entitlement server, whose refusal leaves the folio unentitled (not "UNSYNCED", which would
     * mean the server was not reached) and reaches the user when buying.
     */
    @Test
    public void storePricesAndReceiptsReachTheLibrary() throws Exception {
        _store.addProduct(PAID, "inapp", "2,99 €", 2990000L, "EUR", "Issue 2 in the store");
        _store.addPurchase(_activity.getPackageName(), PAID, "token-1");

        Folio paid = syncLibrary();
        assertEquals("2,99 €", paid.getPrice());
        assertEquals("2990000", paid.getPriceAmountMicros());
        assertEquals("EUR", paid.getPriceCurrencyCode());
        assertEquals("Issue 2 in the store", paid.getStoreDescription());
        assertTrue(Strings.isNullOrEmpty(paid.getEntitlementType()));

        FolioPurchase purchase = startPurchase(paid);
        assertEquals(OperationState.FAILED, purchase.getState());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(_activity.getString(R.string.purchase_invalid),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(Strings.isNullOrEmpty(paid.getEntitlementType()));
    }

    private Folio syncLibrary() throws Exception {
        assertEquals(OperationState.COMPLETED, AppProcess.await(_library.update()).getState());
        for (Folio folio : _library.getFolios().values()) {
            if (PAID.equals(folio.getProductId())) {
                return folio;
            }
        }
        throw new AssertionError("the paid sample folio is not in the library");
    }

    private FolioPurchase startPurchase(Folio folio) throws Exception {
        FolioPurchase purchase = _graph.get(OperationFactory.class).createFolioPurchase(folio, _activity);
        purchase.start(_graph.get(BackgroundExecutor.class));
        return AppProcess.await(purchase);
    }
}
