// Stands in for com.google.android.gms.common.api.Scope of Google Play services (an OAuth scope);
// the app only passes empty Scope arrays.
package com.google.android.gms.common.api;

public final class Scope {
    private Scope() {
    }
}
