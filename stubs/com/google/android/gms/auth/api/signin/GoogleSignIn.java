// Stands in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services auth. A
// sign-in service stand-in: nobody is signed in, and a sign-in comes back cancelled unless the
// SignInHubActivity stand-in answered with the account a test set (its id is its email).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra("email") != null) {
            String name = data.getStringExtra("name"), email = data.getStringExtra("email");
            int space = name.indexOf(' ') < 0 ? name.length() : name.indexOf(' ');
            // The id token is a random UUID even when the options never asked for one, where Play
            // services gives null unless requestIdToken was set.
            return Tasks.forResult(new GoogleSignInAccount(email, UUID.randomUUID().toString(), email,
                    name.substring(0, space), name.substring(space).trim(), null));
        }
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
    }
}
