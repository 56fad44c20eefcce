/*
 * The launcher class is found from the package manager's launch intent and loaded by name, so this
 * test compiles even when the class is absent. setup() takes the activity through create, start
 * and resume. The main looper is then idled before the decor view is read and drawn.
 */
package com.obmeno.citizen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import backend.StubBackend;

/**
 * The app's start under Robolectric (its host here): runs the stand-in backend, launches the
 * launcher activity that the manifest names, under the manifest's Application, prints what the
 * screen shows and saves a screenshot to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubBackend.start();
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + context.getClass().getName());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher;
		try {
			// asSubclass throws ClassCastException when the named class is not an Activity; that
			// fails the test instead of taking the early return.
			launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("The launcher " + launch.getComponent().getClassName() + " is not built yet (see README).");
			return;
		}
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling runs the messages queued during startup, such as posted view work, before the
		// screen is read.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + launcher.getSimpleName() + " - " + activity.getTitle());
		printTexts(root);
		// createBitmap rejects zero sizes, so a view that was never measured still gets a 1x1
		// bitmap.
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist
		// for FileOutputStream to open the file.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped along with all its children; texts print in
		// depth-first layout order.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
