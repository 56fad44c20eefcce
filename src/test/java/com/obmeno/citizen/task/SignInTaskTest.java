/*
 * Runs the sign-in task against the stub backend under Robolectric and checks both a successful
 * sign-in and a refused one.
 */
package com.obmeno.citizen.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SignInTaskTest {

	/**
	 * outcome[0] records that the callback ran and outcome[1] the success flag it got; signIn
	 * resets both so each test sees only its own call.
	 */
	private final boolean[] outcome = new boolean[2];

	private SubmitTask2 signIn(String email, String password) {
		outcome[0] = false;
		outcome[1] = false;
		SubmitTask2 task = new SubmitTask2(RuntimeEnvironment.getApplication(), (success, cancelled) -> {
			outcome[0] = true;
			outcome[1] = success;
		}, "Signing in", false);
		task.setEmail(email);
		task.setPassword(password);
		task.execute();
		// Blocks until the callback has set outcome[0], so the assertions below read a finished
		// task and its result.
		Screens.await(() -> outcome[0]);
		return task;
	}

	@Test
	public void signInReturnsTheUserAndAppliesTheCityConfig() {
		StubBackend.start().store.addUser("asha@city.in", "secret1", "9000000001");
		SubmitTask2 task = signIn("asha@city.in", "secret1");
		assertTrue(outcome[1]);
		assertEquals("asha@city.in", task.getResult().getUser().getEmail());
		assertEquals("Sanand", UMApp.getInstance().getPrefs().getCityName());
	}

	@Test
	public void wrongPasswordComesBackAsAFailureWithItsMessage() {
		StubBackend.start().store.addUser("ravi@city.in", "secret2", "9000000002");
		// The user exists but the password differs, so the callback runs with success false while
		// the task's result still carries a status.
		SubmitTask2 task = signIn("ravi@city.in", "wrong");
		assertFalse(outcome[1]);
		assertEquals(301, task.getResult().getStatus().getCode());
	}
}
