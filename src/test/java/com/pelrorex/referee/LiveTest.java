/*
 * Checks what the app sends over the network during and after a match. It covers the live score
 * nodes read back from a realtime JSON endpoint, the getMatches list, a post address set in
 * Preferences, a remote start from another app's intent and the posted match result. These effects
 * happen off the test thread, so node and the result loop poll their endpoints every 100 ms for
 * about 5 s. The live node is looked up by the screen name stored in aceRefereePrefs.
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Live score updates, the match result, remote start. */
public class LiveTest extends Screens {

	/** The stand-in's realtime node for a live match, once it satisfies the check (5 s at most). */
	static JSONObject node(String name, String key, int value) throws Exception {
		// Fetches up to 50 times, 100 ms apart. A reply of null is skipped before JSON parsing,
		// and optInt's -1 default keeps a missing key from matching.
		for (int i = 0; i < 50; i++) {
			String json = fetch("http://realtime-db.example/matches/" + name + ".json");
			if (!json.equals("null") && new JSONObject(json).optInt(key, -1) == value)
				return new JSONObject(json);
			Thread.sleep(100);
		}
		throw new AssertionError("no live state with " + key + "=" + value + " for " + name);
	}

	static String screenName() {
		// Reads the screen name that the app stored in aceRefereePrefs.
		return RuntimeEnvironment.getApplication().getSharedPreferences("aceRefereePrefs", Context.MODE_PRIVATE)
				.getString("screenName", "");
	}

	@Test
	public void eachPointReachesTheLiveServiceAndMatchEndTakesTheMatchOffTheList() throws Exception {
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		play screen = game.get();
		// Ann scores 2, then Bob scores 3 and serves, which the node must show as serverScore 3
		// and receiverScore 2.
		points(screen, 1, 2);
		points(screen, 2, 3);
		String name = screenName();
		JSONObject live = node(name, "serverScore", 3);
		assertEquals("Bob", live.getString("serverName"));
		assertEquals(2, live.getInt("receiverScore"));
		// While the match runs, its screen name appears in the getMatches list.
		assertTrue(fetch("http://www.scoring-service.example/getMatches.pl?gameType=0").contains(name));

		// Ann's 19 more make 21 and end game 1. She then wins game 2 21-0, and the node's
		// serverWins reaching 2 confirms the match end was sent.
		points(screen, 1, 19);
		betweenGames(game);
		points(screen, 1, 21);
		follow(screen, matchOver.class);
		node(name, "serverWins", 2);
		// Polls until the name leaves the list, then asserts that it is gone.
		for (int i = 0; i < 50 && fetch("http://www.scoring-service.example/getMatches.pl?gameType=0").contains(name); i++)
			Thread.sleep(100);
		assertFalse(fetch("http://www.scoring-service.example/getMatches.pl?gameType=0").contains(name));
	}

	@Test
	public void aPostAddressFromSettingsReplacesTheLiveService() throws Exception {
		// Setting ANDROID_ID fixes the device id that the node is looked up under below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-13");
		// The value is entered on the Preferences screen; the assertion confirms it was stored in
		// aceRefereePrefs.
		Preferences settings = enter("postAddress", "http://www.scoreboard.example/score.pl");
		assertEquals("http://www.scoreboard.example/score.pl",
				settings.getSharedPreferences("aceRefereePrefs", Context.MODE_PRIVATE).getString("postAddress", ""));
		play screen = newSinglesMatch("Cy", "Di").get();
		points(screen, 1, 3);
		// Sent without the screen name, so the stand-in keeps it under the device id.
		assertEquals("Cy", node("device-13", "serverScore", 3).getString("serverName"));
	}

	/**
	 * Builds the extras an outside app sends. With null partners the match is singles.
	 * tournamentId, eventId and matchCode combine into a code such as 7-3-12.
	 */
	static Intent fromAnotherApp(int tournament, String partner1, String partner2) {
		return new Intent(Intent.ACTION_MAIN).putExtra("player1", "Pat").putExtra("player1Partner", partner1)
				.putExtra("player2", "Sam").putExtra("player2Partner", partner2).putExtra("division", "Open")
				.putExtra("court", "5").putExtra("tournamentId", tournament).putExtra("eventId", 3)
				.putExtra("matchCode", 12);
	}

	@Test
	public void remoteStartShowsTheMatchAndLeadsToTheRandomNumber() {
		AceReferee main = Robolectric.buildActivity(AceReferee.class, fromAnotherApp(7, "Lu", "Mo"))
				.setup().get();
		RemoteStart remote = follow(main, RemoteStart.class);
		assertEquals("Open", text(remote, R.id.divisionTextView));
		assertEquals("Pat/Lu", text(remote, R.id.team1TextView));
		assertEquals("Sam/Mo", text(remote, R.id.team2TextView));
		assertEquals("5", text(remote, R.id.courtEditText));
		assertTrue(play.doubles);
		type(remote, R.id.refereeCodeEditText, "R-7");
		click(remote, R.id.continueButton);
		follow(remote, randomNumber.class);
		// The match code joins the tournament, event and match numbers with dashes, and the
		// referee code is what was typed.
		assertEquals("7-3-12", RemoteStart.matchCode);
		assertEquals("R-7", RemoteStart.refereeCode);

		// A second launch without partners shows Pat alone and turns doubles off.
		main = Robolectric.buildActivity(AceReferee.class, fromAnotherApp(8, null, null)).setup().get();
		remote = follow(main, RemoteStart.class);
		assertEquals("Pat", text(remote, R.id.team1TextView));
		assertFalse(play.doubles);
	}

	@Test
	public void aRemoteStartedMatchPostsItsResultAtMatchEnd() throws Exception {
		AceReferee main = Robolectric.buildActivity(AceReferee.class, fromAnotherApp(14, null, null))
				.setup().get();
		RemoteStart remote = follow(main, RemoteStart.class);
		type(remote, R.id.refereeCodeEditText, "R-14");
		click(remote, R.id.continueButton);
		// Sam serves first and wins game 1 21-0. Game 2 ends 21-4 to Sam.
		ActivityController<play> game = serveFirst(follow(remote, randomNumber.class), R.id.RadioPlayer2);
		play screen = game.get();
		points(screen, 2, 21);
		betweenGames(game);
		points(screen, 1, 4);
		points(screen, 2, 21);
		matchOver result = follow(screen, matchOver.class);
		assertEquals("Sam defeats Pat", text(result, R.id.TVWinner));

		// Finds this match among all posted results by match_code, polling for about 5 s. team1 is
		// Pat and team2 is Sam, so one_is_winner is false.
		for (int i = 0; i < 50; i++) {
			JSONArray results = new JSONArray(fetch("https://results.example/cgi-bin/resultHandler.pl"));
			for (int r = 0; r < results.length(); r++) {
				JSONObject posted = results.getJSONObject(r);
				if (posted.getString("match_code").equals("14-3-12")) {
					assertEquals("R-14", posted.getString("referee_code"));
					assertEquals("0,4", posted.getString("team1_scores"));
					assertEquals("21,21", posted.getString("team2_scores"));
					assertEquals("0,4", posted.getString("line_score"));
					assertFalse(posted.getBoolean("one_is_winner"));
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no result posted");
	}
}
