// Stand-in for the Amazon in-app purchasing SDK, which fails the bytecode verifier here: the answer to purchase.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestId mRequestId;
    private final RequestStatus mStatus;
    private final Receipt mReceipt;

    /** The receipt is null unless the purchase succeeded. */
    public PurchaseResponse(RequestId requestId, RequestStatus status, Receipt receipt) {
        mRequestId = requestId;
        mStatus = status;
        mReceipt = receipt;
    }

    public RequestId getRequestId() {
        return mRequestId;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
