/*
 * Tests the live-scores screens: other referees' phones report matches to the live service, and
 * matches chosen in Find Matches go by referee id into the static FindMatches.watchList. Watched
 * matches fill frames FrameMatch01 to FrameMatch10 in list order, and a long press on one removes
 * it and moves the later ones up. Score changes reach an open screen as the main looper idles, so
 * the tests idle a second before checking them.
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Live scores of other referees' matches, the watch list sent to a Cast screen. */
public class ViewScoresTest extends Screens {

	/** Another referee's phone reporting its match to the live service (racquetball unless said). */
	static void report(String referee, String p1, String p2, int p1Score, int p1Wins) throws Exception {
		report(referee, p1, p2, p1Score, p1Wins, 3);
	}

	static void report(String referee, String p1, String p2, int p1Score, int p1Wins, int gameType) throws Exception {
		// Only the names, p1Score, p1Wins and game type vary; the second player always has 3
		// points and 2 wins, player one serves, and the match is in division Open on court 4.
		fetch("http://live.example/score.pl?id=phone-" + referee + "&screen=" + referee + "&p1Name=" + p1 + "&p2Name="
				+ p2 + "&p1Score=" + p1Score + "&p2Score=3&p1Timeouts=2&p2Timeouts=1&oneServing=true&p1Wins="
				+ p1Wins + "&p2Wins=2&division=Open&court=4&latitude=0&longitude=0&gameType=" + gameType);
	}

	static ActivityController<viewScoresCast> viewScores() {
		AceReferee main = start(AceReferee.class);
		click(main, R.id.ViewScores);
		return open(main, viewScoresCast.class);
	}

	/** Find Matches, a tap on the row-th live match, and back to the scores. */
	static String watch(ActivityController<viewScoresCast> view, int row) {
		click(view.get(), R.id.FindMatches);
		FindMatches find = follow(view.get(), FindMatches.class);
		ListView list = find.findViewById(R.id.findMatchesListView);
		// Rows read "p1 vs. p2 (referee)", and the text is taken before the tap.
		String shown = (String) list.getItemAtPosition(row);
		list.performItemClick(null, row, row);
		assertTrue(find.isFinishing());
		// Pausing and resuming plays the return from Find Matches; idleFor(0) then runs what is
		// due now.
		view.pause().resume();
		idleFor(0);
		return shown;
	}

	/** Find Matches and a tap on that referee's match, without returning to the scores yet. */
	static void pick(ActivityController<viewScoresCast> view, String referee) {
		click(view.get(), R.id.FindMatches);
		ListView list = follow(view.get(), FindMatches.class).findViewById(R.id.findMatchesListView);
		// Unlike watch, the scores screen is not resumed here, so the caller decides when the pick
		// shows.
		for (int row = 0; row < list.getCount(); row++)
			if (((String) list.getItemAtPosition(row)).endsWith("(" + referee + ")"))
				list.performItemClick(null, row, row);
	}

	@Test
	public void watchedMatchesShowLiveAndCanBeRemoved() throws Exception {
		chooseGameType("4");
		report("j17-a", "Pat", "Sam", 7, 1);
		report("j17-b", "Lu", "Mo", 2, 0);
		ActivityController<viewScoresCast> view = viewScores();
		viewScoresCast screen = view.get();
		assertFalse(shown(screen, R.id.FrameMatch01));

		assertEquals("Pat vs. Sam (j17-a)", watch(view, 0));
		assertTrue(shown(screen, R.id.FrameMatch01));
		assertFalse(shown(screen, R.id.FrameMatch02));
		assertEquals("Pat", text(screen, R.id.ServerMatch01));
		assertEquals("7", text(screen, R.id.ServerScoreMatch01));
		// Wins show as one star each: p1Wins 1 gives "*", and the fixed p2Wins 2 gives "**".
		assertEquals("*", text(screen, R.id.ServerWinsMatch01));
		assertEquals("Sam", text(screen, R.id.ReceiverMatch01));
		assertEquals("**", text(screen, R.id.ReceiverWinsMatch01));
		assertEquals("Open", text(screen, R.id.DivisionMatch01));
		assertEquals("Court 4", text(screen, R.id.CourtMatch01));

		// The new report reaches the open frame after one second of idling, with no return to Find
		// Matches.
		report("j17-a", "Pat", "Sam", 9, 1);
		idleFor(1);
		assertEquals("9", text(screen, R.id.ServerScoreMatch01));

		watch(view, 1);
		assertEquals("Lu", text(screen, R.id.ServerMatch02));
		click(screen, R.id.ButtonMatch01);
		assertEquals("Press and hold match to remove", toast());
		// A plain click only gives the hint; the long press removes match 01, so Lu moves up to
		// frame 01 and only j17-b stays watched.
		screen.findViewById(R.id.ButtonMatch01).performLongClick();
		assertFalse(shown(screen, R.id.FrameMatch02));
		assertEquals("Lu", text(screen, R.id.ServerMatch01));
		assertEquals(Collections.singletonList("j17-b"), FindMatches.watchList);
	}

	@Test
	public void aMatchPickedWhileAWatchedOneUpdatesJoinsOnReturnAndClosingStopsTheUpdates() throws Exception {
		chooseGameType("2");
		report("j17-d", "Ed", "Flo", 1, 0, 1);
		report("j17-e", "Gil", "Ho", 2, 0, 1);
		ActivityController<viewScoresCast> view = viewScores();
		pick(view, "j17-d");
		view.pause().resume();
		pick(view, "j17-e");
		// j17-d changes while j17-e is picked but not yet shown; after the resume, frame 01 shows
		// the new 4 and Gil joins frame 02.
		report("j17-d", "Ed", "Flo", 4, 0, 1);
		idleFor(1);
		view.pause().resume();
		idleFor(0);
		viewScoresCast screen = view.get();
		assertEquals("4", text(screen, R.id.ServerScoreMatch01));
		assertEquals("Gil", text(screen, R.id.ServerMatch02));

		screen.findViewById(R.id.ButtonMatch01).performLongClick();
		assertEquals("Gil", text(screen, R.id.ServerMatch01));
		// Once destroyed, the screen keeps 2 despite a new score of 9 and two seconds of idling,
		// so updates stop when it closes.
		view.pause().stop().destroy();
		report("j17-e", "Gil", "Ho", 9, 0, 1);
		idleFor(2);
		assertEquals("2", text(screen, R.id.ServerScoreMatch01));
	}

	@Test
	public void aWatchedMatchWithNoDataYetKeepsItsSlot() throws Exception {
		// Both scores screens go through the same case, and the ids carry the class name, so each
		// pass uses its own referees.
		for (Class<? extends Activity> kind : Arrays.asList(viewScoresCast.class, viewScores.class)) {
			String late = "late-" + kind.getSimpleName(), live = "live-" + kind.getSimpleName();
			report(live, "Ida", "Jo", 5, 0, 1);
			FindMatches.watchList = new ArrayList<>(Arrays.asList(late, live, "never-" + kind.getSimpleName()));
			Activity screen = Robolectric.buildActivity(kind).setup().get();
			idleFor(0);
			// live sits in frame 02 although late has no data yet, so late keeps frame 01 until
			// its report comes.
			assertEquals("Ida", text(screen, R.id.ServerMatch02));
			report(late, "Kim", "Lev", 3, 0, 1);
			idleFor(1);
			assertEquals("Kim", text(screen, R.id.ServerMatch01));
			// Removing frame 03 and then frame 01 leaves live alone, shifted up to frame 01.
			screen.findViewById(R.id.ButtonMatch03).performLongClick();
			screen.findViewById(R.id.ButtonMatch01).performLongClick();
			assertEquals("Ida", text(screen, R.id.ServerMatch01));
			assertEquals(Collections.singletonList(live), FindMatches.watchList);
		}
	}

	@Test
	public void findMatchesSaysWhenNoneAreLiveOrThereIsNoNetworkAndTenAreTheMost() throws Exception {
		chooseGameType("3");
		ActivityController<viewScoresCast> view = viewScores();
		assertEquals("No current matches.", watch(view, 0));
		assertTrue(FindMatches.watchList.isEmpty());

		// With no active network, Find Matches still opens, but it toasts and lists no rows.
		shadowOf((ConnectivityManager) view.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		click(view.get(), R.id.FindMatches);
		ListView none = follow(view.get(), FindMatches.class).findViewById(R.id.findMatchesListView);
		assertEquals("No Network Connectivity", toast());
		assertEquals(0, none.getCount());

		report("j17-c", "Ot", "Ry", 1, 0);
		// Ten copies of one id fill every frame through FrameMatch10, and a press on Find Matches
		// then toasts the limit.
		FindMatches.watchList = new ArrayList<>(Collections.nCopies(10, "j17-c"));
		view = viewScores();
		assertTrue(shown(view.get(), R.id.FrameMatch10));
		click(view.get(), R.id.FindMatches);
		assertEquals("Maximum number of matches reached.", toast());
	}

	@Test
	public void castingSendsTheWatchListToTheReceiver() throws Exception {
		chooseGameType("6");
		report("j18-a", "Vi", "Wu", 1, 0, 5);
		ActivityController<viewScoresCast> view = viewScores();
		pick(view, "j18-a");
		view.pause().resume();

		MenuBuilder menu = new MenuBuilder(view.get());
		view.get().onCreateOptionsMenu(menu);
		MediaRouteActionProvider cast = (MediaRouteActionProvider) MenuItemCompat
				.getActionProvider(menu.findItem(R.id.media_route_menu_item));
		cast.onCreateActionView().performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idleFor(0);

		// The receiver logs the namespace, a space, then the message: JSON naming this device's
		// screen name and the one watched id.
		String sent = "urn:x-cast:com.acereferee.custom { \"requestingDevice\":\"" + LiveTest.screenName()
				+ "\",\"matches\":[ \"j18-a\" ] }";
		assertTrue(ShadowLog.getLogsForTag("CastReceiver").stream().anyMatch(log -> log.msg.equals(sent)));
	}
}
