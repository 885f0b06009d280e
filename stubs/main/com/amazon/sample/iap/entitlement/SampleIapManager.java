// Stand-in for the Amazon IAP entitlement sample's manager, which isn't in the first commit: while
// active, unlocks the SKU of each successful purchase or update receipt in NewPhotoActivity and
// reports failed updates to it.
package com.amazon.sample.iap.entitlement;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import ly.appt.newphoto.NewPhotoActivity;

public class SampleIapManager {
    private final NewPhotoActivity activity;
    private boolean active;
    private String amazonUserId;

    public SampleIapManager(NewPhotoActivity activity) {
        this.activity = activity;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    void handleUserDataResponse(UserDataResponse response) {
        amazonUserId = response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL
                ? response.getUserData().getUserId() : null;
    }

    void handlePurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (!active) return;
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            for (Receipt receipt : response.getReceipts()) {
                unlock(receipt);
            }
        } else {
            activity.onPurchaseUpdatesResponseFailed(response.getRequestId().toString());
        }
    }

    void handlePurchaseResponse(PurchaseResponse response) {
        if (active && response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            unlock(response.getReceipt());
        }
    }

    private void unlock(Receipt receipt) {
        activity.unlockAmazonSku(receipt.getSku());
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }
}
