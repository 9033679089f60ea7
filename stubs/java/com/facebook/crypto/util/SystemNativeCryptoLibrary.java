// Stand-in for Facebook Conceal's SystemNativeCryptoLibrary: checks that javax.crypto offers AES-GCM instead of loading native code.
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class SystemNativeCryptoLibrary implements NativeCryptoLibrary {

    public static final String TRANSFORMATION = "AES/GCM/NoPadding";

    public SystemNativeCryptoLibrary() {
    }

    @Override
    public void ensureCryptoLoaded() throws CryptoInitializationException {
        try {
            Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }
}
