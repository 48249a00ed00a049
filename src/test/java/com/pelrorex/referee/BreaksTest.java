/*
 * Exercises the breaks reached from the Other menu of a running singles match: timeouts, injury
 * time, equipment time, technicals, score edits and the prior-scores line. Each test starts a
 * match with newSinglesMatch, opens the menu through otherMenu and follows the activity it
 * launches. idleFor advances the countdown clocks. A change made on a break screen is read back on
 * the play screen only after game.pause().resume(), and some checks read play's static counters
 * directly.
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The Other menu's screens: timeout, injury, equipment, technical, edit score. */
public class BreaksTest extends Screens {

	/**
	 * Goes Other, TimeOut, then the side's button on whosetimeout; side is a view id such as
	 * R.id.TimePlayer2.
	 */
	private static timeout timeoutFor(play screen, int side) {
		other menu = otherMenu(screen);
		click(menu, R.id.TimeOut);
		whosetimeout who = follow(menu, whosetimeout.class);
		click(who, side);
		return follow(who, timeout.class);
	}

	@Test
	public void timeoutsCountDownAMinuteUntilNoneAreLeft() {
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		play screen = game.get();
		// Player 1 scores twice, so the timeout screen shows Ann 2, Bob 0.
		points(screen, 1, 2);

		timeout rest = timeoutFor(screen, R.id.TimePlayer2);
		assertEquals("Ann 2, Bob 0", text(rest, R.id.TimeoutScore));
		// After 15 s of the minute the clock reads 0:4x. Another 60 s takes it past zero to Time's
		// Up!.
		idleFor(15);
		assertTrue(text(rest, R.id.TimeoutTime).startsWith("0:4"));
		idleFor(60);
		assertEquals("Time's Up!", text(rest, R.id.TimeoutTime));
		click(rest, R.id.TimeoutContinue);
		// Pausing and resuming play refreshes its views from the changed counts: Bob, receiving,
		// drops from 3 to 2, and Ann keeps 3.
		game.pause().resume();
		assertEquals("Timeouts: 2", text(screen, R.id.ReceiverTimeouts));
		assertEquals("Timeouts: 3", text(screen, R.id.ServerTimeouts));

		// Two more timeouts take Bob from 2 to 0, so the fourth is refused with a toast and its
		// screen closes at once.
		timeoutFor(screen, R.id.TimePlayer2);
		timeoutFor(screen, R.id.TimePlayer2);
		timeout none = timeoutFor(screen, R.id.TimePlayer2);
		assertEquals(none.getString(R.string.ErrNoTimeouts), toast());
		assertTrue(none.isFinishing());
		assertEquals(0, play.p2Timeouts);
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive the injury screen's
	 * lifecycle itself.
	 */
	private static ActivityController<injury> injuryFor(play screen) {
		other menu = otherMenu(screen);
		click(menu, R.id.InjuryTimeout);
		whoseinjury who = follow(menu, whoseinjury.class);
		click(who, R.id.TimePlayer1);
		return open(who, injury.class);
	}

	@Test
	public void injuryTimeIsKeptBetweenInjuriesUntilUsedUp() {
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		play screen = game.get();
		injury first = injuryFor(screen).get();
		// The readings fit a 15:00 allowance: 75 s leaves 13:45, which starts with 13:4.
		idleFor(75);
		assertTrue(text(first, R.id.TimeoutTime).startsWith("13:4"));
		click(first, R.id.TimeoutContinue);
		// The 5 s spent after Continue must not come off the kept time, which still starts with
		// 13:4.
		idleFor(5);
		game.pause().resume();
		String left = text(screen, R.id.ServerInjury);
		assertTrue(left, left.startsWith("Injury Time: 13:4"));

		injury second = injuryFor(screen).get();
		// 900 s is more than the 13:45 left, so the clock runs out, p1Injury reaches 0 and a third
		// injury is refused.
		idleFor(900);
		assertEquals("Time's Up!", text(second, R.id.TimeoutTime));
		assertEquals(0, play.p1Injury);
		injury none = injuryFor(screen).get();
		assertEquals(none.getString(R.string.ErrNoInjuryTime), toast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void leavingAnInjuryByBackStopsItsClock() {
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		ActivityController<injury> rest = injuryFor(game.get());
		idleFor(10);
		// Back followed by a full teardown stops the clock after 10 s. The 60 idle seconds that
		// follow leave the kept time at 14:4x, not 13:5x.
		rest.get().onBackPressed();
		rest.pause().stop().destroy();
		idleFor(60);
		game.pause().resume();
		String left = text(game.get(), R.id.ServerInjury);
		assertTrue(left, left.startsWith("Injury Time: 14:4"));
	}

	@Test
	public void equipmentBreakLastsByGameType() {
		// Squash 1:30, USAR men's pro 2:00.
		String[][] cases = { { "5", "0:5" }, { "2", "1:2" } };
		// After 35 s, 1:30 shows 0:55 and 2:00 shows 1:25, the prefixes checked here. Another 90 s
		// passes both limits.
		for (String[] type : cases) {
			chooseGameType(type[0]);
			play screen = newSinglesMatch("Ann", "Bob").get();
			other menu = otherMenu(screen);
			click(menu, R.id.EquipmentTime);
			equipment rest = follow(menu, equipment.class);
			idleFor(35);
			assertTrue(type[0], text(rest, R.id.EquipmentTime).startsWith(type[1]));
			idleFor(90);
			assertEquals("Time's Up!", text(rest, R.id.EquipmentTime));
		}
	}

	@Test
	public void technicalTakesAPointFromTheChosenSide() {
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		play screen = game.get();
		points(screen, 1, 3);
		other menu = otherMenu(screen);
		// Change Servers stays disabled in a singles match.
		assertTrue(!menu.findViewById(R.id.ChangeServers).isEnabled());
		click(menu, R.id.Technical);
		technical penalty = follow(menu, technical.class);
		assertEquals("Ann", text(penalty, R.id.TechnicalPlayer1));
		// Ann has 3 from the points above; the technical against her leaves 2.
		click(penalty, R.id.TechnicalPlayer1);
		assertTrue(penalty.isFinishing());
		game.pause().resume();
		assertEquals("2", text(screen, R.id.ServerScore));
	}

	@Test
	public void editScoreSetsBothScores() {
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		play screen = game.get();
		points(screen, 1, 3);
		other menu = otherMenu(screen);
		click(menu, R.id.EditScore);
		editScore edit = follow(menu, editScore.class);
		Spinner first = edit.findViewById(R.id.SpinnerEdit01);
		// The first spinner opens on the current score 3 and has 22 entries. Positions equal
		// scores, so position 12 sets 12.
		assertEquals(3, first.getSelectedItemPosition());
		assertEquals(22, first.getCount());
		first.setSelection(12);
		((Spinner) edit.findViewById(R.id.SpinnerEdit02)).setSelection(9);
		// Lets the spinners' selection callbacks run before Continue reads the choices.
		idleFor(0);
		click(edit, R.id.EditContinue);
		game.pause().resume();
		assertEquals("12", text(screen, R.id.ServerScore));
		assertEquals("9", text(screen, R.id.ReceiverScore));
	}

	@Test
	public void otherListsThePriorGamesScores() {
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		play screen = game.get();
		// Ann's 21 end game 1, so the menu's prior-scores line reads 21-0.
		points(screen, 1, 21);
		betweenGames(game);
		assertEquals("Prior scores: 21-0", text(otherMenu(screen), R.id.Scores));
	}
}
