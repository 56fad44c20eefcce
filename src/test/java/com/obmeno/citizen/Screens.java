package com.obmeno.citizen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: launch a screen, wait for its background task, read what it shows. */
public final class Screens {

	private Screens() {
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (a task's result came back), at most 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting for the screen", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs step with the stand-in backend out of reach, as when the network drops. */
	public static void offline(Runnable step) {
		String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
		try (ServerSocket nobody = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(nobody.getLocalPort()));
			System.setProperty("https.proxyPort", String.valueOf(nobody.getLocalPort()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", http);
			System.setProperty("https.proxyPort", https);
		}
	}

	/** The bytes an address serves (through the JVM's proxy, the stand-in backend). */
	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Storage as on a device, for the camera: the public Pictures folder lies in the external storage,
	 * where the app's FileProvider looks. Robolectric gives each test new folders while FileProvider
	 * keeps the roots it first found, so those are forgotten.
	 */
	public static void deviceStorage() throws Exception {
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** The texts of the visible TextViews under view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
