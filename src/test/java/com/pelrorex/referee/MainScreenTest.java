/*
 * Checks the main screen on first start and its location updates. The first test reads the flags
 * and the screen name that the first start writes to aceRefereePrefs, then opens Preferences from
 * the options menu. The second grants coarse location and expects exactly one location listener
 * while the activity lives and none after it is destroyed.
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen, and the registration of a screen name on the first start. */
public class MainScreenTest extends Screens {

	@Test
	public void firstStartRegistersAScreenNameAndOffersTheThreeJobs() throws Exception {
		AceReferee main = start(AceReferee.class);

		assertTrue(main.findViewById(R.id.NewMatch).isEnabled());
		assertTrue(main.findViewById(R.id.ResumeMatch).isEnabled());
		assertTrue(main.findViewById(R.id.ViewScores).isEnabled());
		SharedPreferences prefs = main.getSharedPreferences("aceRefereePrefs", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("screenNameRegistered", false));
		assertTrue(prefs.getBoolean("enableLive", false));
		assertTrue(prefs.getBoolean("screenLock", false));
		// The registered screen name is 12 characters long.
		assertEquals(12, prefs.getString("screenName", "").length());

		shadowOf(main).clickMenuItem(R.id.settings);
		follow(main, Preferences.class);
	}

	@Test
	public void locationUpdatesStopWhenTheMainScreenIsDestroyed() {
		// The permission is granted before the activity is built, so its setup can register a
		// location listener.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityController<AceReferee> main = Robolectric.buildActivity(AceReferee.class).setup();
		LocationManager location = (LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
		// The full lifecycle down to destroy must remove the listener.
		main.pause().stop().destroy();
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
	}
}
