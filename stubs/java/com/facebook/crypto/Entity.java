// Stand-in for Facebook Conceal's Entity: the name that binds encrypted data to what it is.
package com.facebook.crypto;

import java.nio.charset.Charset;

public class Entity {

    private final String mName;

    public Entity(String name) {
        mName = name;
    }

    byte[] getBytes() {
        return mName.getBytes(Charset.forName("UTF-8"));
    }
}
