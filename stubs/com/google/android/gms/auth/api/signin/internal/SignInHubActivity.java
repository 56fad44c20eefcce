// Stands in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity of Google Play
// services auth (the Google sign-in screen): it answers at once that the sign-in was cancelled, unless
// a test has set the account (name, email) that the user picks; then it answers that account, once.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    private static String name, email;

    /** For tests only: the account the user picks when the sign-in screen next opens. */
    public static void setAccount(String name, String email) {
        SignInHubActivity.name = name;
        SignInHubActivity.email = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(email == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("name", name).putExtra("email", email));
        name = email = null;
        finish();
    }
}
