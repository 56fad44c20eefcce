// Stands in for com.crashreport.client.MintClient, the app's in-house crash-report client (no
// registry serves it). It records nothing: a run sends no crash reports.
package com.crashreport.client;

import android.content.Context;

public final class MintClient {
    private MintClient() {
    }

    public static void initSession(Context context, String apiKey) {
    }
}
