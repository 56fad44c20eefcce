/*
 * Inflates every app layout in R.layout inside a freshly set-up AppCompatActivity and collects
 * each RuntimeException. It then fails once with all messages joined, so a single run reports
 * every broken layout.
 */
package com.obmeno.citizen;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.obmeno.sanand.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflatesWithTheAppTheme() throws Exception {
		List<String> failed = new ArrayList<>();
		for (Field layout : R.layout.class.getFields()) {
			// The path is relative to the module directory the tests run from.
			if (!new File("src/main/res/layout", layout.getName() + ".xml").exists()) continue; // the support library's own
			AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
			try {
				// A parent is passed with attachToRoot false, so the root's layout parameters are
				// resolved without attaching the root to it.
				activity.getLayoutInflater().inflate(layout.getInt(null), new FrameLayout(activity), false);
			} catch (RuntimeException e) {
				failed.add(layout.getName() + ": " + e);
			}
		}
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}
}
