// Stand-in for Firebase's FirebaseInstanceId: a token made once on the device and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new FirebaseInstanceId(application);
        }
        return sInstance;
    }

    /**
     * Returns null when no application is running.
     */
    public String getToken() {
        if (mContext == null) {
            return null;
        }
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                // A random UUID, unlike Firebase, whose getToken gives a registration token from
                // its servers and may be null until one is fetched.
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
