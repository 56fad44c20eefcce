// Stands in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity of Google Play
// services auth (the Google sign-in screen): it answers at once that the sign-in was cancelled.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
