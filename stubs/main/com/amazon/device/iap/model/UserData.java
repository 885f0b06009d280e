// Stand-in for the Amazon in-app purchasing SDK, which fails the bytecode verifier here: the signed-in store user.
package com.amazon.device.iap.model;

public final class UserData {
    private final String mUserId;

    public UserData(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
