// Stands in for com.facebook.internal.CallbackManagerImpl of the Facebook SDK: hands activity results
// for a registered request code to its callback. The login stand-in answers "cancelled", or "OK" for
// an account a test set, which is a LoginResult; any other result is reported as an error.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            ((FacebookCallback<LoginResult>) callback).onSuccess(new LoginResult());
        } else {
            callback.onError(new FacebookException("Facebook login is not available"));
        }
        return true;
    }
}
