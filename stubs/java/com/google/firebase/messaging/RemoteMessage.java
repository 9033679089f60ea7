// Stand-in for Firebase's RemoteMessage: a push message read from the extras of the intent that starts the messaging service.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Extras: "from" is the sender, "notification.body" the notification payload's body, every other
 * string extra whose key does not start with "notification." is a data pair.
 */
public class RemoteMessage {

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTIFICATION_BODY = "notification.body";

    private final String mFrom;
    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras != null ? extras : new Bundle();
        mFrom = bundle.getString(EXTRA_FROM);
        for (String key : bundle.keySet()) {
            if (key.equals(EXTRA_FROM) || key.startsWith("notification.")) {
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof String) {
                mData.put(key, (String) value);
            }
        }
        String body = bundle.getString(EXTRA_NOTIFICATION_BODY);
        mNotification = body != null ? new Notification(body) : null;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(mData);
    }

    /**
     * Null when the message carries no notification payload.
     */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
