// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Play services
// auth: its sign-in intent opens the SignInHubActivity stand-in, which answers "cancelled" unless a
// test set an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        // This clears nothing and succeeds at once, whereas Play services drops the stored
        // sign-in.
        return Tasks.forResult(null);
    }
}
