// Stand-in for the Facebook SDK's AccessToken: the token a Facebook sign-in would give; none is given here.
package com.facebook;

public final class AccessToken {
}
