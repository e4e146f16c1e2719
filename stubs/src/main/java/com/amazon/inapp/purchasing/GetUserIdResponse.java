// Stand-in (stubs/) for the Amazon in-app purchasing SDK v1 class GetUserIdResponse (not on Maven Central): only the members the app calls.
package com.amazon.inapp.purchasing;

/**
 * STAND-IN (stubs/) for the class of the same name in the Amazon in-app purchasing SDK (v1), which
 * is not on Maven Central: only the members the app calls.
 */
public class GetUserIdResponse {

    public enum GetUserIdRequestStatus {
        SUCCESSFUL, FAILED
    }

    private final String _requestId;
    private final GetUserIdRequestStatus _status;
    private final String _userId;

    GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId) {
        _requestId = requestId;
        _status = status;
        _userId = userId;
    }

    public String getRequestId() {
        return _requestId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return _status;
    }

    public String getUserId() {
        return _userId;
    }
}
