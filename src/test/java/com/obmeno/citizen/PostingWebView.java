package com.obmeno.citizen;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView keeps no posted page; this one (robolectric.properties) keeps the last. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
	public static String url, form;

	@Implementation
	protected void postUrl(String url, byte[] form) {
		PostingWebView.url = url;
		PostingWebView.form = new String(form);
	}
}
