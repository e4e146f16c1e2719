/*
 * Sets the app's marketplace setting to Amazon, signs in, adds a subscription receipt to
 * PurchasingManager and records the same token at the local server. A library update must then
 * complete and leave exactly one subscription, keyed by product and start date, that counts as
 * current.
 */
package air.de.mediacologne.geissbock.android.A01.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.TestDevice;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.model.Subscription;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import dagger.ObjectGraph;

import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * With the Amazon marketplace (its stand-in in stubs/), a subscription receipt that the store and the
 * server's record of purchases hold becomes a Subscription at library sync.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonSubscriptionReceiptTest {

    private static final String SUBSCRIPTION = "de.mediacologne.geissbock.subscription";

    @After
    public void forgetPurchases() throws Exception {
        // Both records are cleared after each test so that receipts do not carry over.
        // recordAtServer sends DELETE with an empty form, so the request has no body.
        PurchasingManager.clear();
        StorePurchasingTest.recordAtServer("DELETE", "");
    }

    @Test
    public void aRecordedSubscriptionReceiptBecomesASubscriptionAtLibrarySync() throws Exception {
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        // Edits the service's private settings map in place; the rest of the test relies on the
        // marketplace reading Amazon.
        Map<String, Object> settings = ReflectionHelpers.getField(graph.get(SettingsService.class), "_settings");
        settings.put("Marketplace", "Amazon");
        LibraryModel library = graph.get(LibraryModel.class);
        assertNull(TestDevice.await(library.signIn("guest@example.com", "guest-pass")).getThrowable());
        // The period starts 86,400,000 ms (24 hours) ago and has a null end date.
        // isCurrentlySubscribed is expected to be true for it.
        Date start = new Date(System.currentTimeMillis() - 86400000L);
        PurchasingManager.addReceipt(new Receipt(SUBSCRIPTION, Item.ItemType.SUBSCRIPTION, "amazon-token-1",
                new SubscriptionPeriod(start, null)));
        // The server accepts a receipt only for a purchase that a test recorded there, so the
        // token here must match the receipt's token.
        StorePurchasingTest.recordAtServer("POST", "productId=" + SUBSCRIPTION + "&purchaseToken=amazon-token-1");

        assertEquals(OperationState.COMPLETED, TestDevice.await(library.update()).getState());
        assertEquals(1, library.getSubscriptions().size());
        // The key is built from the same product id and the same Date start the receipt carries.
        assertTrue(library.getSubscriptions().containsKey(new Subscription.SubscriptionHashKey(SUBSCRIPTION, start)));
        assertTrue(library.isCurrentlySubscribed());
    }
}
