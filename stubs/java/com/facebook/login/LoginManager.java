// Stand-in for the Facebook SDK's LoginManager: nobody is ever signed in, so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logOut() {
    }
}
