/*
 * Wraps the Amazon in-app purchasing SDK as blocking calls. Each public method starts a request,
 * gets its request id and waits in await. The SDK later calls one of the on...Response observers,
 * which hands the answer to deliver under the same id. _responses is the only state the two sides
 * share: a one-slot queue per pending request id, created by whichever side gets there first.
 * Answers reach this object only because the constructor registers it as the SDK's observer.
 */
package air.de.mediacologne.geissbock.android.A01.purchasing;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Turns the Amazon SDK's asynchronous requests and observer callbacks into blocking calls: each
 * call starts a request and waits for the answer with its request id. A call that gets no answer
 * in time returns null.
 */
public class AmazonPurchasingManager extends BasePurchasingObserver {

    /**
     * Upper bound for each wait. In getReceipts it applies per page, so a listing of n pages may
     * wait up to n times this.
     */
    private static final long RESPONSE_TIMEOUT_SECONDS = 60;

    /**
     * Keyed by request id; await removes an entry once it stops waiting.
     */
    private final ConcurrentHashMap<String, BlockingQueue<Object>> _responses = new ConcurrentHashMap<String, BlockingQueue<Object>>();

    public AmazonPurchasingManager() {
        super(MainApplication.getAppContext());
        PurchasingManager.registerObserver(this);
    }

    public String getUserId() throws InterruptedException {
        GetUserIdResponse response = await(PurchasingManager.initiateGetUserIdRequest());
        // A timeout or any status other than SUCCESSFUL gives null.
        if (response == null || response.getUserIdRequestStatus() != GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            return null;
        }
        return response.getUserId();
    }

    public Map<String, Item> getItemData(Set<String> skus) throws InterruptedException {
        ItemDataResponse response = await(PurchasingManager.initiateItemDataRequest(skus));
        // Only FAILED or a timeout gives null; any other status returns the item data as the store
        // gave it.
        if (response == null || response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) {
            return null;
        }
        return response.getItemData();
    }

    public PurchaseResponse purchase(String sku) throws InterruptedException {
        return await(PurchasingManager.initiatePurchaseRequest(sku));
    }

    /**
     * All receipts of the user, page by page.
     */
    public List<com.amazon.inapp.purchasing.Receipt> getReceipts() throws InterruptedException {
        List<com.amazon.inapp.purchasing.Receipt> receipts = new ArrayList<com.amazon.inapp.purchasing.Receipt>();
        Offset offset = Offset.BEGINNING;
        PurchaseUpdatesResponse response;
        do {
            response = await(PurchasingManager.initiatePurchaseUpdatesRequest(offset));
            if (response == null
                    || response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
                // A failed or missing page drops the receipts of the earlier pages as well.
                return null;
            }
            receipts.addAll(response.getReceipts());
            // The offset from each answer asks for the next page. With two pages, the first answer
            // has isMore true and its offset fetches the second, whose isMore false ends the loop.
            offset = response.getOffset();
        } while (response.isMore());
        return receipts;
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse response) {
        deliver(response.getRequestId(), response);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse response) {
        deliver(response.getRequestId(), response);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        deliver(response.getRequestId(), response);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        deliver(response.getRequestId(), response);
    }

    private BlockingQueue<Object> queueFor(String requestId) {
        BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(1);
        // putIfAbsent makes the creation atomic. If the answer came before await started, await
        // finds the queue already holding it; if await came first, deliver fills the queue await
        // is polling.
        BlockingQueue<Object> existing = _responses.putIfAbsent(requestId, queue);
        return existing != null ? existing : queue;
    }

    private void deliver(String requestId, Object response) {
        // offer does not block. On the full one-slot queue, a second answer for the same id is
        // dropped.
        queueFor(requestId).offer(response);
    }

    @SuppressWarnings("unchecked")
    private <T> T await(String requestId) throws InterruptedException {
        Object response = queueFor(requestId).poll(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // Removed after every wait, answered or not.
        _responses.remove(requestId);
        if (response == null) {
            DpsLog.w(DpsLogCategory.PURCHASING, "No answer from the Amazon store for request %s", requestId);
        }
        return (T) response;
    }
}
