// Stand-in for the Amazon IAP entitlement sample's listener, which isn't in the first commit:
// hands each store answer to the SampleIapManager.
package com.amazon.sample.iap.entitlement;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public class SamplePurchasingListener implements PurchasingListener {
    private final SampleIapManager iapManager;

    public SamplePurchasingListener(SampleIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        iapManager.handleUserDataResponse(response);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        iapManager.handlePurchaseUpdatesResponse(response);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        iapManager.handlePurchaseResponse(response);
    }
}
