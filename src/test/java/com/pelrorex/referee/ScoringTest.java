/*
 * Plays whole matches through the play screen for several game types chosen with chooseGameType.
 * The tests check scores, who serves each game, the tie-breaker and the matchOver summary. points
 * adds points for player 1 or 2, and betweenGames moves past a game break and returns the score
 * line it shows. TVScores lists each game's loser's points, bracketed when the match loser won
 * that game; for example, 5,(18),0 has the match loser losing games 1 and 3 and winning game 2, in
 * which the winner scored 18.
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Scoring by the game types' rules, from the first point to matchOver. */
public class ScoringTest extends Screens {

	@Test
	public void handballMatchGoesThroughIntermissionToMatchOver() {
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		play screen = game.get();
		assertEquals("Ann", text(screen, R.id.ServerName));

		points(screen, 1, 3);
		points(screen, 2, 18);
		// After Bob's 18 he serves, so ServerScore shows his 18 and ReceiverScore Ann's 3. Ann's
		// 18 more then make 21-18.
		assertEquals("18", text(screen, R.id.ServerScore));
		assertEquals("3", text(screen, R.id.ReceiverScore));
		points(screen, 1, 18);
		assertEquals("Ann 21, Bob 18", betweenGames(game));
		assertEquals("0", text(screen, R.id.ServerScore));
		// Timeouts are back to 3 in the new game.
		assertEquals("Timeouts: 3", text(screen, R.id.ServerTimeouts));
		// Game 2 is served by the side that did not serve first.
		assertEquals("Bob", text(screen, R.id.ServerName));

		// Ann wins game 2 21-0, which ends the match.
		points(screen, 1, 21);
		matchOver result = follow(screen, matchOver.class);
		assertTrue(screen.isFinishing());
		assertEquals("Ann defeats Bob", text(result, R.id.TVWinner));
		// Bob lost with 18, then with 0.
		assertEquals("18,0", text(result, R.id.TVScores));
	}

	@Test
	public void squashRallyScoringWinsByTwoAndTheWinnerServes() {
		chooseGameType("5");
		ActivityController<play> game = newSinglesMatch("Cy", "Di");
		play screen = game.get();
		// In this game type both buttons score: Point for Cy, SideOut for Di.
		assertEquals("Point\nCy", text(screen, R.id.Point));
		assertEquals("Point\nDi", text(screen, R.id.SideOut));

		// Ten alternations reach 10-10, and Cy then leads 11-10. 11 does not end the game without
		// a two-point lead, and Di's three points make 13-11.
		for (int i = 0; i < 10; i++) {
			click(screen, R.id.Point);
			click(screen, R.id.SideOut);
		}
		click(screen, R.id.Point);
		assertEquals("11", text(screen, R.id.ServerScore));
		assertEquals("10", text(screen, R.id.ReceiverScore));
		click(screen, R.id.SideOut);
		click(screen, R.id.SideOut);
		click(screen, R.id.SideOut);
		assertEquals("Di 13, Cy 11", betweenGames(game));
		assertEquals("Di", text(screen, R.id.ServerName));

		// Di then wins two games 11-0, and the last one ends the match without a break.
		for (int game2 = 0; game2 < 2; game2++) {
			for (int i = 0; i < 11; i++)
				click(screen, R.id.SideOut);
			if (game2 == 0)
				betweenGames(game);
		}
		matchOver result = follow(screen, matchOver.class);
		assertEquals("Di defeats Cy", text(result, R.id.TVWinner));
		assertEquals("11,0,0", text(result, R.id.TVScores));
	}

	@Test
	public void r48PrelimHasHalftimeAtFifteenAndIsOneGame() {
		chooseGameType("7");
		ActivityController<play> game = newSinglesMatch("Ed", "Flo");
		play screen = game.get();

		// At Flo 15, Ed 0 the halftime screen opens.
		points(screen, 2, 15);
		halftime half = follow(screen, halftime.class);
		assertEquals("Flo 15, Ed 0", text(half, R.id.IntermissionScore));
		idleFor(60);
		assertTrue(text(half, R.id.IntermissionTime).startsWith("2:5"));
		click(half, R.id.intermissionContinue);
		game.pause().resume();
		// After halftime the side that did not serve first serves.
		assertEquals("Flo", text(screen, R.id.ServerName));

		// Flo's 10 more end the single game, and Ed's 0 is the only score listed.
		points(screen, 2, 10);
		matchOver result = follow(screen, matchOver.class);
		assertEquals("Flo defeats Ed", text(result, R.id.TVWinner));
		assertEquals("0", text(result, R.id.TVScores));
	}

	@Test
	public void tieBreakerServeGoesToTheSideWithMorePointsInGamesItLost() {
		ActivityController<play> game = newSinglesMatch("Gus", "Hal");
		play screen = game.get();
		// Game 1 goes to Gus 21-5. In game 2 Gus scores 18 and Hal wins with 21.
		points(screen, 2, 5);
		points(screen, 1, 21);
		betweenGames(game);
		points(screen, 1, 18);
		points(screen, 2, 21);
		betweenGames(game);
		// Gus sums 18 in the game he lost, Hal 5: Gus serves the tie-breaker.
		assertTrue(play.oneIsServing);
		assertEquals("Gus", text(screen, R.id.ServerName));
		assertEquals("Timeouts: 2", text(screen, R.id.ServerTimeouts));

		// The tie-breaker is played to 11, and no point goes past it.
		points(screen, 1, 11);
		assertEquals(11, play.p1Score);
		matchOver result = follow(screen, matchOver.class);
		assertEquals("Gus defeats Hal", text(result, R.id.TVWinner));
		// Hal lost with 5, Gus lost with 18 (bracketed) and Hal lost the tie-breaker with 0.
		assertEquals("5,(18),0", text(result, R.id.TVScores));
	}

	@Test
	public void winByTwoGamesLeaveTheWinnersPointsOutOfTheTieBreakerSum() {
		chooseGameType("6");
		ActivityController<play> game = newSinglesMatch("Gus", "Hal");
		play screen = game.get();
		// Scoring 14-14, then 1-1, reaches 15-15. Gus's two more make 17-15, a game won by two.
		points(screen, 1, 14);
		points(screen, 2, 14);
		points(screen, 1, 1);
		points(screen, 2, 1);
		points(screen, 1, 2);
		assertEquals("Gus 17, Hal 15", betweenGames(game));
		// Game 2 goes to Hal 15-10.
		points(screen, 1, 10);
		points(screen, 2, 15);
		betweenGames(game);
		// Gus lost a game with 10 points, Hal one with 15: Hal serves the tie-breaker.
		assertEquals("Hal", text(screen, R.id.ServerName));
	}

	@Test
	public void matchNeedsAMajorityOfWinsInBestOfFive() {
		chooseGameType("2");
		ActivityController<play> game = newSinglesMatch("Kai", "Lee");
		play screen = game.get();
		// The players alternate 11-0 game wins, leaving two wins each after four games.
		for (int g = 0; g < 4; g++) {
			points(screen, g % 2 == 0 ? 1 : 2, 11);
			betweenGames(game);
		}
		assertEquals(2, play.p1Wins);
		assertEquals(2, play.p2Wins);
		points(screen, 1, 11);
		matchOver result = follow(screen, matchOver.class);
		assertEquals("Kai defeats Lee", text(result, R.id.TVWinner));
		// Each game was lost with 0, and the two games Kai lost are bracketed.
		assertEquals("0,(0),0,(0),0", text(result, R.id.TVScores));
	}
}
