// Stand-in for Facebook Conceal's SharedPrefsBackedKeyChain: an AES key made once with SecureRandom and kept, Base64, in the app's SharedPreferences.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

/**
 * Only the cipher key is offered; Conceal's key chain also gives a MAC key and new IVs and can
 * destroy its keys.
 */
public class SharedPrefsBackedKeyChain implements KeyChain {

    private static final String PREFS_NAME = "crypto";
    private static final String KEY_CIPHER = "cipher_key";
    private static final int KEY_LENGTH = 16;

    private final SharedPreferences mPrefs;

    public SharedPrefsBackedKeyChain(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public byte[] getCipherKey() throws KeyChainException {
        synchronized (SharedPrefsBackedKeyChain.class) {
            String stored = mPrefs.getString(KEY_CIPHER, null);
            if (stored == null) {
                byte[] key = new byte[KEY_LENGTH];
                new SecureRandom().nextBytes(key);
                if (!mPrefs.edit().putString(KEY_CIPHER, Base64.encodeToString(key, Base64.NO_WRAP)).commit()) {
                    throw new KeyChainException("Could not save the key");
                }
                return key;
            }
            byte[] key;
            try {
                key = Base64.decode(stored, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                throw new KeyChainException("Stored key is not Base64");
            }
            if (key.length != KEY_LENGTH) {
                throw new KeyChainException("Stored key has the wrong length");
            }
            return key;
        }
    }
}
