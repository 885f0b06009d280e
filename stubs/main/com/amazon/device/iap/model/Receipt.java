// Stand-in for the Amazon in-app purchasing SDK, which fails the bytecode verifier here: the receipt of a purchased SKU.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String mReceiptId;
    private final String mSku;

    public Receipt(String receiptId, String sku) {
        mReceiptId = receiptId;
        mSku = sku;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }
}
