// Stand-in for the Amazon in-app purchasing SDK, which fails the bytecode verifier here: the answer to
// getPurchaseUpdates, the receipts the user holds.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestId mRequestId;
    private final RequestStatus mStatus;
    private final List<Receipt> mReceipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus status, List<Receipt> receipts) {
        mRequestId = requestId;
        mStatus = status;
        mReceipts = receipts;
    }

    public RequestId getRequestId() {
        return mRequestId;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public List<Receipt> getReceipts() {
        return mReceipts;
    }
}
