/*
 * Checks the settings screen. A chosen game type shows as its summary and is stored in
 * aceRefereePrefs. A free screen name is stored in lowercase with underscores, and its scoreboard
 * address is shown. A name that another device id already holds is refused and left unregistered.
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;

/** Settings, and a new screen name registered with the scoreboard. */
public class SettingsTest extends Screens {

	@Test
	public void gameTypeSummaryAndAFreeScreenNameRegisters() {
		chooseGameType("4");
		Preferences settings = start(Preferences.class);
		assertEquals("Racquetball", settings.findPreference("gameType").getSummary());
		assertEquals("4", settings.getSharedPreferences("aceRefereePrefs", Context.MODE_PRIVATE).getString("gameType", ""));

		settings = enter("screenName", "Court Side");
		assertEquals(settings.getString(R.string.ScreenNameRegistered), toast());
		assertEquals("See the score at: \nScoreboard.example/court_side.html",
				settings.findPreference("screenName").getSummary().toString());
		assertEquals("court_side", settings.getSharedPreferences("aceRefereePrefs", Context.MODE_PRIVATE)
				.getString("screenName", ""));
	}

	@Test
	public void aScreenNameAnotherDeviceHoldsIsRefused() throws Exception {
		// Registers taken_name under a different device id first, so the app's own request for the
		// same name finds it held.
		fetch("http://www.scoreboard.example/register.pl?id=another-device&screen=taken_name");
		Preferences settings = enter("screenName", "Taken Name");
		assertEquals(settings.getString(R.string.ScreenNameInUse), toast());
		assertEquals(settings.getString(R.string.Unregistered), settings.findPreference("screenName").getSummary());
	}
}
