package com.obmeno.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void applicationFromManifestSetsUpPreferencesDatabaseAndFonts() throws Exception {
		UMApp app = (UMApp) RuntimeEnvironment.getApplication();
		assertSame(app, UMApp.getInstance());
		assertNotNull(app.getPrefs());
		assertNotNull(app.getSearchFilter());
		assertTrue(app.getDbHelper().getWritableDatabase().isOpen());
		for (int style = 1; style <= 4; style++) {
			assertNotSame(Typeface.DEFAULT, app.getTypeface(style));
		}
	}

	@Test
	public void httpsRequestToAnAppHostReachesTheStandIn() throws Exception {
		StubBackend.start();
		HttpURLConnection connection = (HttpURLConnection) new URL("https://backend.example/api/v1/auth/getstaticdata").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write("platform_id=300".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(body);
		}
		assertTrue(body.toString("UTF-8").contains("\"success\":true"));
	}
}
