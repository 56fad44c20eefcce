// Stands in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode of Google Places.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
