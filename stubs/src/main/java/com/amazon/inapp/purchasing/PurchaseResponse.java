// Stand-in (stubs/) for the Amazon in-app purchasing SDK v1 class PurchaseResponse (not on Maven Central): only the members the app calls.
package com.amazon.inapp.purchasing;

/**
 * STAND-IN (stubs/) for the class of the same name in the Amazon in-app purchasing SDK (v1), which
 * is not on Maven Central: only the members the app calls.
 */
public class PurchaseResponse {

    public enum PurchaseRequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
    }

    private final String _requestId;
    private final PurchaseRequestStatus _status;
    private final Receipt _receipt;
    private final String _userId;

    PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt, String userId) {
        _requestId = requestId;
        _status = status;
        _receipt = receipt;
        _userId = userId;
    }

    public String getRequestId() {
        return _requestId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return _status;
    }

    public Receipt getReceipt() {
        return _receipt;
    }

    public String getUserId() {
        return _userId;
    }
}
