// Stand-in for the Facebook SDK's AccessToken: the token a Facebook sign-in would give.
package com.facebook;

public final class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }
}
