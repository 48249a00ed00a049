package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Plays Android's part between the app's screens: each started intent opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

	@Before
	public void freshProcess() {
		// A new process starts with the app's static state as the class files declare it.
		AceReferee.remoteStart = false;
		AceReferee.barcodeStart = false;
		FindMatches.watchList = null;
		// The phone plays the raw sounds, as a 0.2 s clip each.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(from, expected).get();
	}

	/** Main screen, New Match, players, randomNumber, server1 (player 1 serves), play. */
	static ActivityController<play> newSinglesMatch(String p1, String p2) {
		AceReferee main = start(AceReferee.class);
		click(main, R.id.NewMatch);
		players names = follow(main, players.class);
		type(names, R.id.EditTextPlayer1, p1);
		type(names, R.id.EditTextPlayer2, p2);
		click(names, R.id.PlayersContinue);
		return serveFirst(follow(names, randomNumber.class), R.id.RadioPlayer1);
	}

	static ActivityController<play> serveFirst(randomNumber random, int server) {
		click(random, R.id.randomContinue);
		server1 choice = follow(random, server1.class);
		click(choice, server);
		click(choice, R.id.ButtonBegin);
		return open(choice, play.class);
	}

	/** Serve scoring: a side out first if the other side serves, then n points. */
	static void points(play screen, int side, int n) {
		if ((side == 1) != play.oneIsServing)
			click(screen, R.id.SideOut);
		for (int i = 0; i < n; i++)
			click(screen, R.id.Point);
	}

	/** The intermission after a game: shown, continued, and play resumed. */
	static String betweenGames(ActivityController<play> game) {
		intermission pause = follow(game.get(), intermission.class);
		String score = text(pause, R.id.IntermissionScore);
		click(pause, R.id.intermissionContinue);
		game.pause().resume();
		return score;
	}

	/** play's Other button opens the in-game menu. */
	static other otherMenu(play screen) {
		click(screen, R.id.Other);
		other menu = follow(screen, other.class);
		assertFalse(menu.isFinishing());
		return menu;
	}

	/** Settings: the game type chosen in the list. */
	static void chooseGameType(String value) {
		Preferences settings = start(Preferences.class);
		((ListPreference) settings.findPreference("gameType")).setValue(value);
	}

	/** Settings: a text typed into a preference's dialog and confirmed. */
	static Preferences enter(String key, String value) {
		Preferences settings = start(Preferences.class);
		EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
		preference.performClick(settings.getPreferenceScreen());
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		return settings;
	}

	/** Settings: a check box clicked as the user would. */
	static void tick(String key) {
		Preferences settings = start(Preferences.class);
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Reads what the stand-in server holds, as another client of it would. */
	static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
