// Stand-in for Facebook Conceal's NativeCryptoLibrary: the cipher implementation Crypto relies on.
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

public interface NativeCryptoLibrary {

    void ensureCryptoLoaded() throws CryptoInitializationException;
}
