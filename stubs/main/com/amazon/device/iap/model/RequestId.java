// Stand-in for the Amazon in-app purchasing SDK, which fails the bytecode verifier here: the id of one request.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String mId = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return mId;
    }
}
