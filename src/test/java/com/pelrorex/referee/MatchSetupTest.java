/*
 * Walks through match set-up and a few in-match features: singles entry, doubles entry and serving
 * rotation, change servers, resume from the main screen, and the light sensor. newDoublesMatch is
 * shared by two tests and returns the running play controller with Al/Bo serving. What sub-screens
 * change reaches play through its static state and shows after game.pause().resume().
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Singles and doubles set-up, change servers, resume, bright light. */
public class MatchSetupTest extends Screens {

	@Test
	public void singlesSetUpNeedsBothNamesAndAServer() {
		AceReferee main = start(AceReferee.class);
		click(main, R.id.NewMatch);
		players names = follow(main, players.class);
		type(names, R.id.EditTextPlayer1, "Ann");
		// With only one name typed, Continue is refused with ErrPlayerMissing and the screen stays
		// open.
		click(names, R.id.PlayersContinue);
		assertEquals(names.getString(R.string.ErrPlayerMissing), toast());
		assertFalse(names.isFinishing());

		type(names, R.id.EditTextPlayer2, "Bob");
		type(names, R.id.EditTextDivision, "Open");
		((Spinner) names.findViewById(R.id.SpinnerCourt)).setSelection(3);
		// Spinner position 3 becomes court "3" only after the selection callback runs.
		idleFor(0);
		click(names, R.id.PlayersContinue);
		assertEquals("Open", players.divisionName);
		assertEquals("3", players.court);

		randomNumber random = follow(names, randomNumber.class);
		String number = text(random, R.id.RandomNumber);
		// The drawn number is 1 or 2.
		assertTrue(number.equals("1") || number.equals("2"));
		click(random, R.id.randomContinue);
		// Continue starts the screen's MediaPlayer before moving on.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(random.mp).getState());

		server1 choice = follow(random, server1.class);
		assertEquals("Ann", text(choice, R.id.RadioPlayer1));
		// Begin with no radio button chosen is refused. The clicks that follow pick Ann and then
		// Bob, and the last pick holds, so Bob serves.
		click(choice, R.id.ButtonBegin);
		assertEquals(choice.getString(R.string.ErrSelectServer), toast());
		click(choice, R.id.RadioPlayer1);
		click(choice, R.id.RadioPlayer2);
		click(choice, R.id.ButtonBegin);
		play screen = follow(choice, play.class);
		assertEquals("Bob", text(screen, R.id.ServerName));
		assertEquals("Ann", text(screen, R.id.ReceiverName));
	}

	static ActivityController<play> newDoublesMatch() {
		// Ticking doubles makes New Match open players2 instead of players.
		tick("doubles");
		AceReferee main = start(AceReferee.class);
		click(main, R.id.NewMatch);
		players2 names = follow(main, players2.class);
		type(names, R.id.EditTextTeam1Player1, "Al");
		type(names, R.id.EditTextTeam1Player2, "Bo");
		type(names, R.id.EditTextTeam2Player1, "Cy");
		click(names, R.id.PlayersContinue);
		assertEquals(names.getString(R.string.ErrPlayerMissing), toast());
		// The fourth name is the one whose absence the previous Continue reported.
		type(names, R.id.EditTextTeam2Player2, "Di");
		click(names, R.id.PlayersContinue);
		return serveFirst(follow(names, randomNumber.class), R.id.RadioPlayer1);
	}

	@Test
	public void doublesRotateHandOutThenSideOut() {
		play screen = newDoublesMatch().get();
		assertEquals("Al/Bo", text(screen, R.id.ServerName));
		assertEquals("Cy/Di", text(screen, R.id.ReceiverName));
		// The team that starts a game has one server; then each hand has two.
		String[][] rotation = { { "Cy/Di", "Hand\nOut" }, { "Di/Cy", "Side\nOut" }, { "Al/Bo", "Hand\nOut" },
				{ "Bo/Al", "Side\nOut" }, { "Cy/Di", "Hand\nOut" } };
		// The first click already passes the serve to Cy/Di. The label then shows the next change:
		// Hand Out while the first hand serves, and Side Out once the partner has taken over.
		for (String[] step : rotation) {
			click(screen, R.id.SideOut);
			assertEquals(step[0], text(screen, R.id.ServerName));
			assertEquals(step[1], text(screen, R.id.SideOut));
		}
	}

	@Test
	public void changeServersSetsEachTeamsServingOrder() {
		ActivityController<play> game = newDoublesMatch();
		play screen = game.get();
		other menu = otherMenu(screen);
		assertTrue(menu.findViewById(R.id.ChangeServers).isEnabled());
		click(menu, R.id.ChangeServers);
		changeServers order = follow(menu, changeServers.class);
		// Both Team 1 radio buttons are clicked but none for Team 2, so Resume is refused until a
		// Team 2 player is picked. Team 1's last pick, player 2, makes the server Bo/Al.
		click(order, R.id.RadioTeam1Player1);
		click(order, R.id.RadioTeam1Player2);
		click(order, R.id.ButtonResume);
		assertEquals(order.getString(R.string.ErrSelectServer), toast());
		click(order, R.id.RadioTeam2Player1);
		click(order, R.id.ButtonResume);
		assertTrue(order.isFinishing());
		game.pause().resume();
		assertEquals("Bo/Al", text(screen, R.id.ServerName));
	}

	@Test
	public void resumeMatchReturnsToTheMatchAsItWas() {
		play screen = newSinglesMatch("Ann", "Bob").get();
		points(screen, 1, 4);
		points(screen, 2, 2);
		// A fresh main screen's Resume Match brings back play with Bob serving at 2 and Ann
		// receiving at 4.
		AceReferee main = start(AceReferee.class);
		click(main, R.id.ResumeMatch);
		play resumed = follow(main, play.class);
		assertEquals("Bob", text(resumed, R.id.ServerName));
		assertEquals("2", text(resumed, R.id.ServerScore));
		assertEquals("4", text(resumed, R.id.ReceiverScore));
	}

	@Test
	public void brightLightTurnsTheReceiverAreaSlateGrayUntilItDims() {
		// A light sensor is added before the match starts, so play can register for it.
		Sensor lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		ShadowSensorManager shadowSensors = Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		shadowSensors.addSensor(lightSensor);
		ActivityController<play> game = newSinglesMatch("Ann", "Bob");
		int slate = game.get().getColor(R.color.SlateGray);

		// 20000 lux turns LLReceiver slate gray. At 500 lux the background is cleared to none.
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(lightSensor, new float[] { 20000 }).build());
		assertEquals(slate, ((ColorDrawable) game.get().findViewById(R.id.LLReceiver).getBackground()).getColor());

		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(lightSensor, new float[] { 500 }).build());
		idleFor(0);
		assertEquals(null, game.get().findViewById(R.id.LLReceiver).getBackground());
		// The light events leave the server unchanged.
		assertEquals("Ann", text(game.get(), R.id.ServerName));
	}
}
