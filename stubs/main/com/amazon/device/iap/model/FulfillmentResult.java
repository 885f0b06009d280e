// Stand-in for the Amazon in-app purchasing SDK, which fails the bytecode verifier here: what the app did with a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
