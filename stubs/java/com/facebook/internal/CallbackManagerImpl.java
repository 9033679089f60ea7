// Stand-in for the Facebook SDK's CallbackManagerImpl: request codes and the callbacks registered for them.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    private final Map<Integer, FacebookCallback<?>> mCallbacks = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        mCallbacks.put(requestCode, callback);
    }

    /**
     * No Facebook screen can return a result here: a result for a registered code ends the
     * sign-in as cancelled (RESULT_CANCELED) or failed. Other codes are not Facebook's.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook sign-in is not available"));
        }
        return true;
    }

    public enum RequestCodeOffset {
        Login(0);

        private static final int BASE = 0x7a00;

        private final int mOffset;

        RequestCodeOffset(int offset) {
            mOffset = offset;
        }

        public int toRequestCode() {
            return BASE + mOffset;
        }
    }
}
