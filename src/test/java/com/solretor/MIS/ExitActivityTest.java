/*
 * Drives ExitActivity under Robolectric by setting up a fresh activity, clicking one button and
 * checking the intent it started, whether it finishes and what reached the default shared
 * preferences. Robolectric clears those preferences between tests, so each test starts with none
 * saved, while two clicks in one test share them.
 */
package com.solretor.MIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ExitActivity's three buttons, clicked in its layout. */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Each call sets up a new activity, so a second click sees only what earlier clicks saved, not
	 * the state of the earlier instance.
	 */
	private ExitActivity click(int button) {
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		exit.findViewById(button).performClick();
		return exit;
	}

	@Test
	public void rateNowOpensTheStorePageOnceAndSavesIt() {
		ExitActivity exit = click(R.id.bratenow);
		Intent store = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(ExitActivity.MoreApps_URL, store.getDataString());
		assertTrue(exit.isFinishing());
		assertTrue(prefs.getBoolean(ExitActivity.Pref_Rate, false));

		// With Pref_Rate already saved, the new activity neither opens the store nor finishes.
		exit = click(R.id.bratenow);
		assertNull(shadowOf(exit).getNextStartedActivity());
		assertFalse(exit.isFinishing());
	}

	@Test
	public void remindMeLaterClosesAndSavesNothing() {
		ExitActivity exit = click(R.id.bremindmelater);
		assertTrue(exit.isFinishing());
		// Empty means this button wrote no key at all to the default preferences.
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void neverRateSavesItAndCloses() {
		ExitActivity exit = click(R.id.bneverrate);
		assertTrue(exit.isFinishing());
		assertTrue(prefs.getBoolean(ExitActivity.Pref_NeverRate, false));
		assertNull(shadowOf(exit).getNextStartedActivity());
	}
}
