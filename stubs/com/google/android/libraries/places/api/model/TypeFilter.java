// Stands in for com.google.android.libraries.places.api.model.TypeFilter of Google Places.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    REGIONS
}
