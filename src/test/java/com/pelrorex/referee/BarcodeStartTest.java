/*
 * Drives the barcode path of a new match under Robolectric, from the players screen's barcode
 * button through ScannerActivity to BarcodeStart. BarcodeStart shows the match read for the
 * scanned code. The tests cover four outcomes: no network, a served code, a code the service
 * cannot serve, and how sport, best-of and points map to play.game. The chosen match reaches later
 * screens through static fields of play, BarcodeStart and players, so assertions read those fields
 * after each step.
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A match started from a scanned barcode, read from the tournament service. */
public class BarcodeStartTest extends Screens {

	/**
	 * Opens the main screen, presses New Match and returns the players screen that holds the
	 * barcode button.
	 */
	private static players newMatch() {
		AceReferee main = start(AceReferee.class);
		click(main, R.id.NewMatch);
		return follow(main, players.class);
	}

	@Test
	public void theBarcodeButtonNeedsANetwork() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the button is refused with a toast, and the players screen stays
		// open.
		shadowOf(network).setActiveNetworkInfo(null);
		players names = newMatch();
		click(names, R.id.barcodeButton);
		assertEquals("Networking must be enabled to use this feature.", toast());
		assertFalse(names.isFinishing());
	}

	@Test
	public void aScannedCodeStartsTheTournamentMatch() {
		// flash is ticked before the match, so the scanner intent's UseFlash extra can be checked
		// as true.
		tick("flash");
		players names = newMatch();
		click(names, R.id.barcodeButton);
		ScannerActivity scanner = follow(names, ScannerActivity.class);
		assertTrue(scanner.getIntent().getBooleanExtra(ScannerActivity.AutoFocus, false));
		assertTrue(scanner.getIntent().getBooleanExtra(ScannerActivity.UseFlash, false));

		// Calling handleResult directly replaces a camera scan. The digits after T, E and M in
		// T7-E5-M2 come back below as matchCode 7-5-2.
		scanner.handleResult(new Result("T7-E5-M2", null, null, BarcodeFormat.DATA_MATRIX));
		BarcodeStart match = follow(scanner, BarcodeStart.class);
		assertEquals("Open Doubles", text(match, R.id.divisionTextView));
		assertEquals("Ann Berg/Bea Cho", text(match, R.id.team1TextView));
		assertEquals("Cal Diaz/Dee Ely", text(match, R.id.team2TextView));
		assertEquals("Center", text(match, R.id.courtEditText));
		assertTrue(play.doubles);
		assertEquals(play.HANDBALL, play.game);
		assertEquals("7-5-2", BarcodeStart.matchCode);
		assertEquals("R-402", BarcodeStart.refereeCode);
		click(match, R.id.continueButton);
		assertEquals("Center", players.court);
		follow(match, randomNumber.class);
	}

	@Test
	public void aCodeTheTournamentServiceCannotServeClosesTheScreenWithAMessage() throws Exception {
		// BarcodeStart is built directly with the data extra; the test expects this code to fail
		// at the service.
		Intent scanned = new Intent().putExtra("data", "T0-E0-M0");
		BarcodeStart match = Robolectric.buildActivity(BarcodeStart.class, scanned).setup().get();
		assertTrue(match.isFinishing());
		// The toast comes from a request that finishes after setup. The loop waits up to 50 times
		// 100 ms, calling idleFor(0) between sleeps, before the final check.
		for (int i = 0; i < 50 && toast() == null; i++) {
			Thread.sleep(100);
			idleFor(0);
		}
		assertEquals(match.getString(R.string.ConnectionError), toast());
	}

	@Test
	public void sportBestOfAndPointsChooseTheGameType() {
		// Each pair is a scanned code and the play.game number expected for it. The expected
		// number is parsed to an int for comparison, and the code is the assertion message.
		String[][] cases = { { "T7-E3-M12", "4" }, { "T9-E4-M1", "2" }, { "T9-E1-M4", "5" }, { "T9-E2-M1", "7" },
				{ "T9-E3-M1", "6" }, { "T9-E5-M1", "1" } };
		for (String[] code : cases) {
			Intent scanned = new Intent().putExtra("data", code[0]);
			Robolectric.buildActivity(BarcodeStart.class, scanned).setup();
			assertEquals(code[0], Integer.parseInt(code[1]), play.game);
		}
		// Only the last case's doubles flag is checked, after the loop.
		assertFalse(play.doubles);
	}
}
