// Stands in for com.facebook.login.LoginManager of the Facebook SDK. A sign-in service stand-in:
// logging in opens no Facebook screen, and the answer that reaches the registered callback (through
// the activity's onActivityResult and the CallbackManager, as from the real login screen) is
// "cancelled".
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    /** CallbackManagerImpl.RequestCodeOffset.Login */
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
                }
            }
        });
    }

    public void logOut() {
    }
}
