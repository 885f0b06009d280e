// Stand-in for the Amazon in-app purchasing SDK, which fails the bytecode verifier here: a store that
// sells nothing. User data names a local user, updates carry no receipt, every purchase fails. Each
// answer reaches the registered listener on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.UUID;

public final class PurchasingService {
    private static final String USER_ID = "local-" + UUID.randomUUID();
    private static PurchasingListener sListener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static RequestId getUserData() {
        RequestId requestId = new RequestId();
        final UserDataResponse response = new UserDataResponse(requestId,
                UserDataResponse.RequestStatus.SUCCESSFUL, new UserData(USER_ID));
        final PurchasingListener listener = sListener;
        post(listener, new Runnable() {
            public void run() {
                listener.onUserDataResponse(response);
            }
        });
        return requestId;
    }

    /** The user holds no receipt, so whether to reset makes no difference. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>());
        final PurchasingListener listener = sListener;
        post(listener, new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(response);
            }
        });
        return requestId;
    }

    public static RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        final PurchaseResponse response = new PurchaseResponse(requestId,
                PurchaseResponse.RequestStatus.FAILED, null);
        final PurchasingListener listener = sListener;
        post(listener, new Runnable() {
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    /** The store never issues a receipt, so there is none to mark. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
    }

    /** With no listener registered the answer has nowhere to go. */
    private static void post(PurchasingListener listener, Runnable delivery) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }
}
