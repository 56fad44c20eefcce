/*
 * Walks the sign-up and sign-in paths from StartActivity to the home menu: registration with code
 * verification and email sign-in, Google sign-in with a session that survives a relaunch, and
 * Facebook sign-in followed by logout. Each screen is launched by hand from the intent its
 * predecessor started, found with next. A result that finishes a screen is handed back to
 * StartActivity with receiveResult. Each test starts its own backend, and two of them read its
 * store to check the user it holds.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class StartWalkTest {

	/** Waits for the screen to start the given activity, passing over the others it started. */
	private static Intent next(Activity from, Class<?> screen) {
		ShadowActivity shadow = shadowOf(from);
		// The one-element array lets the lambda pass the match out and end both the loop and the
		// wait.
		Intent[] found = new Intent[1];
		Screens.await(() -> {
			// Takes started intents off the queue one by one. Those for other screens, or with no
			// component, are dropped for good, and taking stops at the first match, so later
			// intents stay queued.
			for (Intent intent; found[0] == null && (intent = shadow.getNextStartedActivity()) != null; ) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) found[0] = intent;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void registerVerifySignInAndReachTheHomeMenu() {
		StubBackend backend = StubBackend.start();
		StartActivity start = Screens.launch(StartActivity.class, null);

		start.onRegistrationClick(null);
		RegistrationActivity registration = Screens.launch(RegistrationActivity.class, next(start, RegistrationActivity.class));
		type(registration, R.id.edFirstName, "Meera");
		type(registration, R.id.edLastName, "Shah");
		type(registration, R.id.edEmail, "meera@sanand.online");
		type(registration, R.id.edMobileNumber, "9876543210");
		type(registration, R.id.edPassword, "meera123");
		type(registration, R.id.edConfirmPassword, "meera123");
		registration.onRegisterClick(null);

		CodeVerificationActivity verification = Screens.launch(CodeVerificationActivity.class, next(registration, CodeVerificationActivity.class));
		// The stored mobile is awaited first, which shows that the registration reached the
		// backend before its code is read.
		Screens.await(() -> "9876543210".equals(backend.store.findUser("meera@sanand.online").mobile));
		// The verification code is read from the stored user record.
		type(verification, R.id.edVerificationCode, backend.store.findUser("meera@sanand.online").code);
		verification.onVerifyCodeClick(null);
		// Success is shown in an AlertDialog. Its positive button is what closes the verification
		// screen.
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.await(verification::isFinishing);
		// The stored user must now be marked verified.
		assertTrue(backend.store.findUser("meera@sanand.online").verified);

		start.onSignInClick(null);
		SignInActivity signIn = Screens.launch(SignInActivity.class, next(start, SignInActivity.class));
		type(signIn, R.id.edEmail, "meera@sanand.online");
		type(signIn, R.id.edPassword, "meera123");
		signIn.onSignInClick(null);
		Screens.await(signIn::isFinishing);
		// The sign-in screen's result code and intent are delivered to StartActivity with
		// receiveResult, and only then is the home screen expected from it.
		shadowOf(start).receiveResult(new Intent(start, SignInActivity.class), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

		HomeActivity home = Screens.launch(HomeActivity.class, next(start, HomeActivity.class));
		// Tiles are awaited first. The temperature text with its degree sign is awaited on its
		// own, since it may appear later.
		Screens.await(() -> Screens.texts(home.getWindow().getDecorView()).contains("Birth certificate"));
		List<String> tiles = Screens.texts(home.getWindow().getDecorView());
		assertTrue(tiles.toString(), tiles.contains("Register complaint"));
		Screens.await(() -> Screens.texts(home.getWindow().getDecorView()).contains("28.5\u00B0C"));
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
	}

	@Test
	public void googleSignInReachesTheHomeMenuAndStaysSignedIn() {
		StubBackend backend = StubBackend.start();
		// Sets the account the Google sign-in screen returns. The test expects the first word of
		// its display name as the stored first name.
		SignInHubActivity.setAccount("Ravi Patel", "ravi@gmail.com");
		StartActivity start = Screens.launch(StartActivity.class, null);

		start.onGooglePlusLoginClick(null);
		SignInHubActivity google = Screens.launch(SignInHubActivity.class, next(start, SignInHubActivity.class));
		// As with email sign-in, the Google screen's result is handed to StartActivity by hand.
		shadowOf(start).receiveResult(new Intent(start, SignInHubActivity.class), shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
		next(start, HomeActivity.class);
		assertEquals("Ravi", backend.store.findUser("ravi@gmail.com").firstName);

		// A fresh StartActivity with no intent goes straight to the home screen and finishes,
		// because the session was kept.
		StartActivity relaunched = Screens.launch(StartActivity.class, null);
		next(relaunched, HomeActivity.class);
		assertTrue(relaunched.isFinishing());
	}

	@Test
	@Config(qualifiers = "h2000dp") // the Logout row comes after the city's pages
	public void facebookSignOutEndsTheFacebookSession() {
		StubBackend.start();
		// Sets the account that the Facebook login returns.
		LoginManager.setAccount("Nisha Desai", "nisha@fb.com");
		StartActivity start = Screens.launch(StartActivity.class, null);
		start.onFacebookLoginClick(null);
		HomeActivity home = Screens.launch(HomeActivity.class, next(start, HomeActivity.class));
		home.onProfileTabClick(null);
		// The profile tab's content is added after the click, so the edit button is awaited before
		// use.
		Screens.await(() -> home.findViewById(R.id.btnEditProfile) != null);
		home.findViewById(R.id.btnEditProfile).performClick();
		EditProfileActivity profile = Screens.launch(EditProfileActivity.class, next(home, EditProfileActivity.class));
		assertTrue(Screens.texts(profile.getWindow().getDecorView()).contains("Connected with Facebook"));

		home.onOtherTabClick(null);
		// The other tab's menu is awaited until it exists and lists Logout among its laid-out
		// rows.
		Screens.await(() -> home.findViewById(R.id.lvMenu) != null && Screens.texts(home.findViewById(R.id.lvMenu)).contains("Logout"));
		ListView menu = home.findViewById(R.id.lvMenu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// performItemClick needs the adapter position, which is the first visible position
			// plus the child index i.
			if (Screens.texts(menu.getChildAt(i)).contains("Logout")) menu.performItemClick(menu.getChildAt(i), menu.getFirstVisiblePosition() + i, 0);
		}
		StartActivity again = Screens.launch(StartActivity.class, next(home, StartActivity.class));
		again.onFacebookLoginClick(null);
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// After logout, a new Facebook login shows the cancelled-dialog message, and the app's
		// preferences no longer report a signed-in user.
		assertEquals("You have cancelled Facebook Dialog.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertFalse(UMApp.getInstance().getPrefs().isLoggedIn());
	}
}
