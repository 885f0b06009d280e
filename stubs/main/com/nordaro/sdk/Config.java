// Stand-in for the Nordaro analytics SDK, which can't be had here: the account and secret it is set up with.
package com.nordaro.sdk;

public class Config {
    final String account;
    final String secret;

    public Config(String account, String secret) {
        this.account = account;
        this.secret = secret;
    }
}
