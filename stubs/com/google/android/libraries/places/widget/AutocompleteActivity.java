// Stands in for com.google.android.libraries.places.widget.AutocompleteActivity of Google Places (the
// place search screen). The Places stand-in has no places to offer: the screen closes at once as
// if the user had backed out (RESULT_CANCELED).
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
