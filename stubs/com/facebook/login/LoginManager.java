// Stands in for com.facebook.login.LoginManager of the Facebook SDK. A sign-in service stand-in:
// logging in opens no Facebook screen, and the answer that reaches the registered callback (through
// the activity's onActivityResult and the CallbackManager, as from the real login screen) is
// "cancelled", unless a test set the account (name, email) that logs in next: then that account's
// token becomes the current one and the answer is a success.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    /** CallbackManagerImpl.RequestCodeOffset.Login */
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private static String name, email;
    private CallbackManager callbackManager;

    /** For tests only: the account that the next login logs in. */
    public static void setAccount(String name, String email) {
        LoginManager.name = name;
        LoginManager.email = email;
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager manager = callbackManager;
        if (email != null) AccessToken.setCurrentAccessToken(new AccessToken(name, email, new HashSet<>(permissions)));
        final int resultCode = email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        name = email = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, null);
                }
            }
        });
    }

    public void logOut() {
        // Only the token is cleared here, whereas the SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
