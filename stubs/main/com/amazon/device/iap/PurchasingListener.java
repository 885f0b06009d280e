// Stand-in for the Amazon in-app purchasing SDK, which fails the bytecode verifier here: receives the store's answers.
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
    void onUserDataResponse(UserDataResponse response);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);

    void onPurchaseResponse(PurchaseResponse response);
}
