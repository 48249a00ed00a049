/*
 * Scores a two-sided match under one of seven rule sets picked by the stored game type, keeping
 * all match state in static fields so it outlives this screen being recreated or left for the
 * halftime, intermission and other screens. onCreate loads the rule set, and on a match's first
 * creation it also resets timeouts and picks the first server. The Point and Side Out listeners
 * change the score or server through advanceScore, then checkGameEnd, determineServer and
 * checkMatchEnd in that order, and finish with updateScreen. When live updates are enabled,
 * updateScreen and the match-end path call updateData, which sends the score as a GET query. At
 * match end, a game with a match code also posts a JSON result. A light sensor switches the
 * receiver panel between normal and high-contrast colours.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instance fields hold only views, sensor handles and the codes read in updateData; scores,
 * timeouts, serve state and rules are static, so a new instance made by recreate() or a later
 * onCreate resumes the same match.
 */
public class play extends Activity implements SensorEventListener {

	private Button pointButton = null;
	private Button sideOutButton = null;
	private Button otherButton = null;
	private TextView serverName = null;
	private TextView serverScore = null;
	private TextView serverTimeouts = null;
	private TextView serverInjury = null;
	private TextView receiverName = null;
	private TextView receiverScore = null;
	private TextView receiverTimeouts = null;
	private TextView receiverInjury = null;
	private SensorManager mSensorManager;
	private Sensor mLightSensor;
	/**
	 * Last stored light reading, starting at 0 on every new instance; onSensorChanged updates it
	 * only when a reading crosses 10000, so repeated readings on the same side cause no redraw.
	 */
	private float illuminance;
	/**
	 * Copied from RemoteStart or BarcodeStart inside updateData; it stays empty for a match
	 * started by neither, and a non-empty value is what lets a match-over update also call
	 * sendMatchResult.
	 */
	private String matchCode = "";
	private String refereeCode = "";
	
	/**
	 * While false, the next onCreate resets both sides' timeouts and injury time, clears the
	 * doubles serve state and may pick the first server; it is set true there and nothing in this
	 * class sets it back.
	 */
	public static boolean initialized = false;
	public static boolean doubles = false;
	public static boolean pointPerRally = false;
	/**
	 * Game type code from 1 to 7, matching the constants below; updateData sends it as game minus
	 * one.
	 */
	public static int game;
	public static final int HANDBALL = 1;
	public static final int RB_USAR_MENS_PRO = 2;
	public static final int RB_USAR_WOMENS_PRO = 3;
	public static final int RACQUETBALL = 4;
	public static final int SQUASH = 5;
	public static final int R48_FINALS = 6;
	public static final int R48_PRELIM = 7;
	/**
	 * Non-zero only after an R48_PRELIM match is initialised (15); checkHalftime sets it back to 0
	 * once it fires, so halftime happens at most once.
	 */
	private static int halftimePoints = 0;
	/**
	 * Number of finished games, and also the slot in scores1 and scores2 where the game being
	 * played is stored; with 100 slots, the arrays hold up to 100 games.
	 */
	public static int gameCount = 0;
	public static int[] scores1 = new int[100];
	public static int[] scores2 = new int[100];
	public static int timeouts = 3;
	public static int tieBreakerTimeouts = 2;
	public static int p1Timeouts = 3;
	public static int p2Timeouts = 3;
	public static int p1Score = 0;
	public static int p2Score = 0;
	public static String p1Name;
	public static String p2Name;
	/**
	 * gameScore is the target for ordinary games and tieBreakerScore for the deciding game;
	 * onResume copies one of them into maxGameScore, which is the value advanceScore and
	 * checkGameEnd actually compare against.
	 */
	private static int gameScore = 4;
	private static int tieBreakerScore = 3;
	private static int maxGameScore = 4;
	/**
	 * Index of the deciding game, so a match is best of maxGames + 1: 2 gives best of three (2
	 * wins needed), 4 gives best of five (3 wins), and 0 gives a single game (1 win).
	 */
	public static int maxGames = 2;
	public static int p1Wins = 0;
	public static int p2Wins = 0;
	/**
	 * True while side one (p1) holds serve; updateScreen shows whichever side this selects in the
	 * server slots.
	 */
	public static boolean oneIsServing = true;
	/**
	 * True until a doubles team's first hand is lost in a game; updateScreen uses it to choose
	 * between a team's first and second server names, and checkGameEnd sets it back to true.
	 */
	private static boolean doublesOneServe;
	/**
	 * Doubles hand-out state: true after a side out hands serve to the other team's first server,
	 * and false again after the next Side Out press.
	 */
	private static boolean firstServer = false;
	static boolean winnerServes = false;
	static boolean winByTwo = false;
	/**
	 * Injury time in seconds; 900 is shown by updateScreen as 15:00 (900 / 60 = 15, 900 % 60 = 0).
	 */
	public static int p1Injury = 900;
	public static int p2Injury = 900;
	/**
	 * Passed to updateData: MATCH_OVER leaves out the live score fields and adds line scores.
	 */
	private static boolean MATCH_OVER = true;
	private static boolean MATCH_NOT_OVER = false;
	/**
	 * Comma-joined game scores built by checkMatchEnd, e.g. "21,10,11"; sent in match-over updates
	 * and the JSON result.
	 */
	public static String p1Scores;
	public static String p2Scores;
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);

		if (AceReferee.DEBUG)
			Log.d(this.toString(), "onCreate Called");

		// Get preferences saved from the settings menu
		SharedPreferences sharedPrefs = getSharedPreferences("aceRefereePrefs",Context.MODE_PRIVATE);
		
		// Keep the screen on or not
		boolean screenLock = sharedPrefs.getBoolean("screenLock", false);
		// The keep-screen-on flag is added only when the preference is set; with it off, nothing
		// in this method clears a flag left from earlier.
		if (screenLock)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        // Names are copied from players on every create, so they are also what updateData encodes
        // and sends.
        p1Name = players.p1String;
        p2Name = players.p2String;
         
		// Establish text views
		serverName = (TextView) findViewById(R.id.ServerName);
		receiverName = (TextView) findViewById(R.id.ReceiverName);
		serverScore = (TextView) findViewById(R.id.ServerScore);
		receiverScore = (TextView) findViewById(R.id.ReceiverScore);
		serverTimeouts = (TextView) findViewById(R.id.ServerTimeouts);
		receiverTimeouts = (TextView) findViewById(R.id.ReceiverTimeouts);
		serverInjury = (TextView) findViewById(R.id.ServerInjury);
		receiverInjury = (TextView) findViewById(R.id.ReceiverInjury);
		
	   	// Stays null for a barcode start, where game keeps whatever value it already has.
	   	String gameType = null;
	
	   	// A barcode start keeps the game type it was given
	   	if (!AceReferee.barcodeStart)
	   	{
	   		// Get game preferences
	   		gameType = sharedPrefs.getString("gameType", "1");
	   		// The preference is stored as a string; text that does not parse falls back to
	   		// HANDBALL, while a number matching none of the blocks below leaves the rule fields as
	   		// they were.
	   		try
	   		{
	   			game = Integer.parseInt(gameType);
	   		}
	   		catch (NumberFormatException nfe)
	   		{
	   			game = HANDBALL;
	   		}
	   	}

	   	// Read doubles flag for newly started matches -- not remote, no barcode
	   	if (!AceReferee.remoteStart && !AceReferee.barcodeStart)
	   	{
	   		// Remote and barcode starts keep the doubles value they already set.
	   		doubles = sharedPrefs.getBoolean("doubles", false);
	   	}
	   	
		if (AceReferee.DEBUG)
			Log.d(this.toString(), "Doubles: " + doubles);
	   		
		// Add one to game count to represent about to be played game (from zero)   		
		int tmpCount = gameCount + 1;
		
	   	// Each block below sets every rule field for one game type, and at most one block matches;
	   	// the toast numbers the game from 1, so gameCount 0 shows "Game: 1".
	   	if (game == HANDBALL)
	   	{
			if (AceReferee.DEBUG)
				Log.d(this.toString(), "Playing Handball.");

			Toast.makeText(getBaseContext(), "Handball - Game: " + tmpCount, Toast.LENGTH_SHORT).show();
	   		maxGames = 2;
	   		gameScore = 21;
	   		tieBreakerScore = 11;
			timeouts = 3;
			tieBreakerTimeouts = 2;
		   	winByTwo = false;
		   	pointPerRally = false;
		   	winnerServes = false;
	   	}
	   	
	   	if (game == R48_FINALS)
	   	{
			if (AceReferee.DEBUG)
				Log.d(this.toString(), "Handball - R48 Finals");

			Toast.makeText(getBaseContext(), "Handball R48 Final - Game: " + tmpCount, Toast.LENGTH_SHORT).show();
	   		maxGames = 2;
	   		gameScore = 15;
	   		tieBreakerScore = 15;
			timeouts = 2;
			tieBreakerTimeouts = 2;
		   	winByTwo = true;
		   	pointPerRally = false;
		   	winnerServes = false;
	   	}
	   	
	   	if (game == R48_PRELIM)
	   	{
			if (AceReferee.DEBUG)
				Log.d(this.toString(), "Playing Handball - R48 Prelim.");

			Toast.makeText(getBaseContext(), "Handball R48 Prelim - Game: " + tmpCount, Toast.LENGTH_SHORT).show();
	   		// maxGames 0 makes this a single game; because gameCount 0 equals maxGames, onResume
	   		// uses tieBreakerScore (25) from the start.
	   		maxGames = 0;
	   		gameScore = 25;
	   		tieBreakerScore = 25;
			timeouts = 3;
			tieBreakerTimeouts = 3;
		   	winByTwo = true;
		   	pointPerRally = false;
		   	winnerServes = false;
	   	}

	   	if (game == RB_USAR_MENS_PRO)
	   	{
			if (AceReferee.DEBUG)
				Log.d(this.toString(), "Playing USAR Mens's Pro.");

			Toast.makeText(getBaseContext(), "USAR Men's Pro - Game: " + tmpCount, Toast.LENGTH_SHORT).show();
	   		// Best of five to 11, win by two, one timeout per side.
	   		maxGames = 4;
	   		gameScore = 11;
	   		tieBreakerScore = 11;
			timeouts = 1;
			tieBreakerTimeouts = 1;
		   	winByTwo = true;
		   	pointPerRally = false;
		   	winnerServes = false;
	   	}
	   	
	   	if (game == RB_USAR_WOMENS_PRO)
	   	{
			if (AceReferee.DEBUG)
				Log.d(this.toString(), "Playing USAR Womens's Pro.");
			
			Toast.makeText(getBaseContext(), "USAR Women's Pro - Game: " + tmpCount, Toast.LENGTH_SHORT).show();
	   		maxGames = 4;
	   		gameScore = 11;
	   		tieBreakerScore = 11;
			timeouts = 2;
			tieBreakerTimeouts = 2;
		   	winByTwo = true;
		   	pointPerRally = false;
		   	winnerServes = false;
	   	}
	   	
	   	if (game == RACQUETBALL)
	   	{
			if (AceReferee.DEBUG)
				Log.d(this.toString(), "Playing Racquetball.");
			
			Toast.makeText(getBaseContext(), "Racquetball - Game: " + tmpCount, Toast.LENGTH_SHORT).show();
	   		maxGames = 2;
	   		gameScore = 15;
	   		tieBreakerScore = 11;
			timeouts = 3;
			tieBreakerTimeouts = 2;
		   	winByTwo = false;
		   	pointPerRally = false;
		   	winnerServes = false;
	   	}
	   	
	   	if (game == SQUASH)
	   	{
			if (AceReferee.DEBUG)
				Log.d(this.toString(), "Playing Squash.");

			Toast.makeText(getBaseContext(), "Squash - Game: " + tmpCount, Toast.LENGTH_SHORT).show();
	   		maxGames = 4;
	   		gameScore = 11;
	   		tieBreakerScore = 11;
			timeouts = 0;
			tieBreakerTimeouts = 0;
		   	winByTwo = true;
		   	// Rally scoring and winner serves: the Point and Side Out buttons score for p1 and p2,
		   	// and determineServer and the tie-break serve pick leave serve with the last rally
		   	// winner.
		   	pointPerRally = true;
		   	winnerServes = true;
	   	}
	   	
		if (AceReferee.DEBUG)
			Log.d(this.toString(), "Initialized: " + initialized);
		
		// Runs once per match start; later creates, such as returning from intermission, keep each
		// side's remaining timeouts and injury time.
		if (!initialized) {
			p1Timeouts = timeouts;
			p2Timeouts = timeouts;
			p1Injury = 900;
			p2Injury = 900;
			initialized = true;
			firstServer = false;
			doublesOneServe = true;

			// The first server comes from the server1 selection only before the first game; later
			// games get their server from determineServer and checkMatchEnd.
			if (gameCount == 0) {
				if (AceReferee.DEBUG)
					Log.d(this.toString(), "Setting Initial Server.");

				// Determine server
				if (server1.select1.isSelected())
					oneIsServing = true;
				else
					oneIsServing = false;
			}					
			
			// Handball is halftime at 15 points
			if (game == R48_PRELIM)
				halftimePoints = 15;
		}
		
		// In rally scoring the Point button scores for p1 and the Side Out button for p2, which
		// the labels set below show.
		pointButton = (Button) findViewById(R.id.Point);
		sideOutButton = (Button) findViewById(R.id.SideOut);
		otherButton = (Button) findViewById(R.id.Other);
		
		// Set button names if we are in point-per-rally
		if (pointPerRally)
		{
		   	pointButton.setText("Point\n" + p1Name);			// Point P1 button
		   	sideOutButton.setText("Point\n" + p2Name);			// Point P2 button
		}
		
		/**
		 * Register a callback to be invoked when the Point button is pressed.
		 */
		pointButton.setOnClickListener(pointListener);
			
		/**
		 * Register a callback to be invoked when the Side Out button is pressed.
		 */
		sideOutButton.setOnClickListener(sideOutListener);
		
		/**
		 * Register a callback to be invoked when the Other button is pressed.
		 */
		otherButton.setOnClickListener(otherListener);

		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Get an instance of the light sensor
		mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
	}
	
	/**
	 * updateScreen runs before maxGameScore is chosen, but only button presses read maxGameScore,
	 * and they can't happen until onResume returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateScreen();
		
		// Check if WiFi or mobile connection exists
		updateConnectedFlags();
		
		// Check the sensors
		mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_UI);
		
		// The deciding game uses the tie-breaker target: with handball (maxGames 2), the third
		// game has gameCount 2 and is played to 11 rather than 21.
		if (gameCount == maxGames)
			maxGameScore = tieBreakerScore;
		else
			maxGameScore = gameScore;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Uses a 10000 threshold on the reading: going dim after bright recreates the activity to
	 * restore the layout colours, and going bright after dim recolours the receiver panel once.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		// The light sensor returns a single value.
		if (event.values[0] < 10000)
		{
			// A dim reading after a dim one does nothing; since a new instance starts at 0, a
			// recreated screen only changes again after a bright reading.
			if (illuminance > 10000)
			{
				illuminance = event.values[0];

				// recreate() builds a new instance; match state survives in the static fields and
				// onResume redraws it.
				this.recreate();
			}
		}
		else
		{
			if (illuminance < 10000)
			{
				// Bright light: switch the receiver area to a high-contrast look
				LinearLayout llContainer = (LinearLayout) findViewById(R.id.LLReceiver);
				LinearLayout llScores = (LinearLayout) findViewById(R.id.LLReceiverSub1);
				LinearLayout llTimes = (LinearLayout) findViewById(R.id.LLReceiverTime);
				TextView tvReceiver = (TextView) findViewById(R.id.TVReceiver);
				
				llContainer.setBackgroundColor(getResources().getColor(R.color.SlateGray));
				llScores.setBackgroundColor(getResources().getColor(R.color.SlateGray));
				llTimes.setBackgroundColor(getResources().getColor(R.color.SlateGray));
				tvReceiver.setBackgroundColor(getResources().getColor(R.color.SlateGray));
				serverScore.setTextColor(getResources().getColor(R.color.Black));
				receiverName.setTextColor(getResources().getColor(R.color.White));
				receiverInjury.setTextColor(getResources().getColor(R.color.White));
				receiverTimeouts.setTextColor(getResources().getColor(R.color.White));
				
				// Stored only after the colours are applied, so later bright readings skip this
				// block.
				illuminance = event.values[0];
			}
		}
		
		Log.d(this.toString(), "Illuminance: " + illuminance);
	}

	/**
	 * The listener is removed here and registered again in onResume, so the sensor only reports
	 * while the screen is in the foreground.
	 */
	protected void onPause() {
		super.onPause();

		// Removes every sensor registration of this listener, which here is only the light sensor.
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Draws server and receiver from oneIsServing, then may replace the names with doubles players
	 * and, with live updates on, posts the score; each listener calls it after changing state.
	 */
	public void updateScreen()
	{
		if (oneIsServing) {
			// Set P1 server
			serverName.setText(p1Name);
			serverScore.setText(Integer.toString(p1Score));
			serverTimeouts.setText("Timeouts: " + Integer.toString(p1Timeouts));
			serverInjury.setText("Injury Time: " + Integer.toString(p1Injury));

			// Calculate the time in a more readable format
			int timeInMins = p1Injury / 60;
			// Converts seconds to m:ss, e.g. 75 gives 1 and 15, shown as "1:15".
			int timeInSecs = p1Injury % 60;
			// Add a leading zero
			String seconds = String.format("%02d", timeInSecs);
			serverInjury.setText("Injury Time: " + timeInMins + ":" + seconds);

			// P2 receiver
			receiverName.setText(p2Name);
			receiverScore.setText(Integer.toString(p2Score));
			receiverTimeouts.setText("Timeouts: " + Integer.toString(p2Timeouts));
			
			// Calculate the time in a more readable format
			timeInMins = p2Injury / 60;
			timeInSecs = p2Injury % 60;
			// Add a leading zero
			seconds = String.format("%02d", timeInSecs);
			receiverInjury.setText("Injury Time: " + timeInMins + ":" + seconds);
		} else {
			// P2 server
			serverName.setText(p2Name);
			serverScore.setText(Integer.toString(p2Score));
			serverTimeouts.setText("Timeouts: " + Integer.toString(p2Timeouts));

			// Calculate the time in a more readable format
			int timeInMins = p2Injury / 60;
			int timeInSecs = p2Injury % 60;
			// Add a leading zero
			String seconds = String.format("%02d", timeInSecs);
			serverInjury.setText("Injury Time: " + timeInMins + ":" + seconds);

			// P1 receiver
			receiverName.setText(p1Name);
			receiverScore.setText(Integer.toString(p1Score));
			receiverTimeouts.setText("Timeouts: " + Integer.toString(p1Timeouts));

			// Calculate the time in a more readable format
			timeInMins = p1Injury / 60;
			timeInSecs = p1Injury % 60;
			// Add a leading zero
			seconds = String.format("%02d", timeInSecs);
			receiverInjury.setText("Injury Time: " + timeInMins + ":" + seconds);
		}

		// Support doubles mode
		if (doubles && !pointPerRally)
		{
			// The team names drawn above are replaced by individual players from players2; the
			// receiver is always the other team's first player.
			sideOutButton = (Button) findViewById(R.id.SideOut);
			
			// After a side out: the new serving team's first player serves, and the button reads
			// "Hand Out" because the next press only passes serve to that team's second player.
			if (firstServer)
			{
				sideOutButton.setText("Hand\nOut");
	
				// Set P1 server
				if (oneIsServing)
				{
					serverName.setText(players2.t1First);
					receiverName.setText(players2.t2First);
				}
				else
				{
					serverName.setText(players2.t2First);
					receiverName.setText(players2.t1First);
				}
			}
			else
			{
				// At a game's start doublesOneServe is true and the serving team's first player
				// serves; after a hand out it is false and the second player serves.
				sideOutButton.setText("Side\nOut");
				
				// Set server/receiver sequence
				if (oneIsServing)
				{
					if (doublesOneServe)
					{
						serverName.setText(players2.t1First);
						receiverName.setText(players2.t2First);
					}
					else
					{
						serverName.setText(players2.t1Second);
						receiverName.setText(players2.t2First);
					}
				}
				else
				{
					if (doublesOneServe)
					{
						serverName.setText(players2.t2First);
						receiverName.setText(players2.t1First);
					}
					else
					{
						serverName.setText(players2.t2Second);
						receiverName.setText(players2.t1First);
					}
				}
			}
		}

		// Both this and updateData read the live setting, so turning it off stops posts from the
		// next refresh on.
		if (AceReferee.DEBUG)
			Log.d(this.toString(), "updateScreen Called");
		
		SharedPreferences sharedPrefs = getSharedPreferences("aceRefereePrefs",Context.MODE_PRIVATE);
		boolean liveEnabled = sharedPrefs.getBoolean("enableLive", false);
		
		// When live updates are on, every screen refresh sends an update, so each point, side out
		// and resume posts the current score. After match end the screen is finishing and the
		// match-over update stands.
		if (liveEnabled && !isFinishing())
		{
			updateData(MATCH_NOT_OVER);
		}
	}
 
	/**
	 * Point button listener
	 */
	private OnClickListener pointListener = new OnClickListener() {
		// p1 scores when serving; otherwise a rally-scoring press gives p1 serve and the point,
		// and a side-out-scoring press scores for p2 as the server.
		public void onClick(View v) {
			if (oneIsServing)
				advanceScore(1);
			else {
				if (pointPerRally) {
					// Switch server
					oneIsServing = true;
					advanceScore(1);
				} else
					advanceScore(2);
			}

			// Check for halftime
			if (halftimePoints > 0)
				checkHalftime();
						
			// The score is recorded only once the game has ended; the rest of the game-end
			// sequence happens inside this branch.
			if (checkGameEnd())
			{
				// Stored in the slot for the game just played, before checkMatchEnd increments
				// gameCount, because its line-score loop reads slots 0 to gameCount - 1.
				scores1[gameCount] = p1Score;
				scores2[gameCount] = p2Score;
				
				if (AceReferee.DEBUG)
					Log.d(this.toString(), "Game: " + gameCount + " Score: " + p1Score + " vs. " + p2Score);
				
				// determineServer must run first: in the deciding game checkMatchEnd overrides its
				// choice with the tie-break serve.
				determineServer();				
				checkMatchEnd();
			}
		    // If checkMatchEnd called finish(), isFinishing() is true here, so no second live
		    // update follows the match-over one.
		    updateScreen();
		}
	};
	
	/**
	 * SideOut button listener
	 */
	private OnClickListener sideOutListener = new OnClickListener() {
		// The same press scores for p2 in rally scoring, passes serve within or between doubles
		// teams, or swaps serve in singles.
		public void onClick(View v) {
			// oneIsServing is set false after the game-end checks, so p2, as the last rally
			// winner, also serves the next game.
			if (pointPerRally) {
				advanceScore(2);
				
				if (checkGameEnd())
				{
					scores1[gameCount] = p1Score;
					scores2[gameCount] = p2Score;
					
					determineServer();				
					checkMatchEnd();
				}
				// Switch server
				oneIsServing = false;
			}
			else if (doubles) {
				// Any doubles press ends the first hand of the game, so after this the second
				// server can be shown.
				doublesOneServe = false;
				
				// Presses alternate between a hand out, where serve stays with the team, and a
				// side out, where the other team gets serve and the first-server state.
				if (firstServer)
					firstServer = false;
				else {
					firstServer = true;
					if (oneIsServing)
						oneIsServing = false;
					else
						oneIsServing = true;
				}
			}
			else
			{
				// Singles: every side out simply swaps the serving side.
				if (oneIsServing)
					oneIsServing = false;
				else
					oneIsServing = true;
			}
			
		    updateScreen();
		}
	};
	
	/**
	 * Other button listener
	 */
	private OnClickListener otherListener = new OnClickListener() {
		public void onClick(View v) {
			// Opens the other screen; updateScreen below runs straight away, and onResume redraws
			// again on return with any changes made there.
			Intent i = new Intent();
			i.setClass(play.this, other.class);
			startActivity(i);
			updateScreen();
		}
	};
	
	/**
	 * Adds one point to p1 when player is 1, or to p2 for any other value, unless the game is
	 * already decided; the caller checks for game end afterwards.
	 */
	private void advanceScore(int player) {
		int deltaScore = 0;
		
		// Win by two: a side that has reached the target and is two or more points from the other
		// side gets no more points; e.g. with target 11, 10-10 can become 11-10 and then 12-10,
		// after which p1 presses are ignored.
		if (winByTwo)
		{
			deltaScore = Math.abs(p1Score - p2Score);
			
			if (player == 1) {
				if (p1Score >= maxGameScore && deltaScore > 1)
					return;
				p1Score++;
			}
			else {
				if (p2Score >= maxGameScore && deltaScore > 1)
					return;
				p2Score++;
			}
		}
		// Don't let the score creep past the max 
		else if (p1Score >= maxGameScore || p2Score >= maxGameScore)
			return;
		else {
			// Without win by two, no point is added once either side reaches the target, e.g. at
			// 21-15 in handball.
			if (player == 1)
			{
				p1Score++;
				
				if (AceReferee.DEBUG)
					Log.d(this.toString(), "P1 Score: " + p1Score + "Game: " + gameCount);
			}
			else
			{
				p2Score++;
				
				if (AceReferee.DEBUG)
					Log.d(this.toString(), "P2 Score: " + p2Score + "Game: " + gameCount);
			}
		}
	}
	
	/**
	 * Checks for exact equality, which works because scores only rise by one; on reaching the
	 * halftime score it gives serve to the side not chosen as first server and opens the halftime
	 * screen.
	 */
	private boolean checkHalftime()
	{
		// Either side reaching 15 triggers it, and zeroing the field stops it from firing again
		// for this match.
		if (p1Score == halftimePoints || p2Score == halftimePoints)
		{
			halftimePoints = 0;
			
			if (server1.select1.isSelected())
				oneIsServing = false;
			else
				oneIsServing = true;
	
			Intent i = new Intent();
			i.setClass(this, halftime.class);
			startActivity(i);

			return true;
		}
		
		return false;
	}
	
	/**
	 * A game ends once a side reaches maxGameScore and, with win by two, leads by at least two:
	 * 11-10 continues and 12-10 ends.
	 */
	private boolean checkGameEnd()
	{
		boolean gameOver = false;
		
		// Check for a win
		if (p1Score >= maxGameScore || p2Score >= maxGameScore) {
		
			if (winByTwo)
			{
				// Returns false early, so the doubles state below stays as it is while the game
				// goes on.
				if (!(p1Score >= p2Score + 2 || p2Score >= p1Score + 2))
					return(gameOver);
			}
				
			// Reset doubles first server state
			doublesOneServe = true;
			// Each new game starts with the serving team's first player and the "Side Out" label.
			firstServer = false;

			gameOver = true;
		}
		
		return(gameOver);
	}
	
	/**
	 * Counts the game just stored, rebuilds line scores and win totals from all games, then opens
	 * intermission, or the match-over screen with finish() once a side has enough wins.
	 */
	private void checkMatchEnd()
	{
		// Index of the game just finished; the early-game test and the tie-break test use this and
		// the incremented gameCount respectively.
		int tmpCount = gameCount;

		if (AceReferee.DEBUG)
			Log.d(this.toString(), "TmpCount: " + tmpCount + " MaxGames: " + maxGames);

		// Increment game count
		gameCount++;
	
		// Wins are counted again from the score arrays each time rather than added to; a game with
		// equal scores counts as a p2 win.
		int wins1 = 0;
		int wins2 = 0;
		
		StringBuffer score1Buf = new StringBuffer();
		StringBuffer score2Buf = new StringBuffer();
		
		// Create the score line
	    for (int i = 0; i < gameCount; i++) {
	    	// With games 21-15 and 10-21 the strings become "21,10" and "15,21", and each side has
	    	// one win.
	    	score1Buf.append(scores1[i]);
	    	score2Buf.append(scores2[i]);
	    	
	    	if (i != gameCount - 1)
	    	{
	    		score1Buf.append(",");
	    		score2Buf.append(",");
	    	}
	    	
	    	if (scores1[i] > scores2[i]) {
	    		wins1++;
	    		if (AceReferee.DEBUG)
	    			Log.d(this.toString(), "Wins1: " + wins1 + " i: " + i + " " + scores1[i] + " vs " + scores2[i]);
	    	}
	    	else {
	    		wins2++;	    		
	    		if (AceReferee.DEBUG)
	    			Log.d(this.toString(), "Wins2: " + wins2 + " i: " + i + " " + scores2[i] + " vs " + scores1[i]);
	    	}
	    }
	    	
	    // Stringify the linescores
		p1Scores = score1Buf.toString();
		p2Scores = score2Buf.toString();
		
		p1Wins = wins1;
		p2Wins = wins2;
		
	    // Check if this game is too early to decide the match
	    if (tmpCount < (maxGames + 1) / 2)
	    {
	    	// Handball (maxGames 2): after the first game tmpCount 0 is below (2 + 1) / 2 = 1, so
	    	// the match can't be decided yet.
	    	if (AceReferee.DEBUG)
	    		Log.d(this.toString(), "Game Over (no match winner yet): " + gameCount);

	    	Intent i = new Intent();
	    	i.setClass(this, intermission.class);
	    	startActivity(i);
	    }
	    else if (tmpCount >= (maxGames + 1) / 2)
	    {
	    	if (AceReferee.DEBUG)
	    		Log.d(this.toString(), "Game: " + gameCount);

	    	// Find out how many wins were needed to win the match
	    	int winsNeeded = ((maxGames + 1) / 2) + 1;
			
	    	// winsNeeded is (maxGames + 1) / 2 + 1, using integer division: 2 for maxGames 2, 3
	    	// for 4, 1 for 0.
	    	if (AceReferee.DEBUG)
	    		Log.d(this.toString(), "Needed wins: " + winsNeeded);
	    	
			// Someone won the match, print those results!
	    	if (p1Wins == winsNeeded || p2Wins == winsNeeded)
	    	{
	    		// Only an exact equality with winsNeeded ends the match here.
	    		Intent i = new Intent();
	    		i.setClass(this, matchOver.class);
	    		startActivity(i);
	    		
				SharedPreferences sharedPrefs = getSharedPreferences("aceRefereePrefs", Context.MODE_PRIVATE);
	    		boolean liveEnabled = sharedPrefs.getBoolean("enableLive", false);

	    		// The match-over update is sent before finish(), because updateScreen skips live
	    		// updates once the activity is finishing.
	    		if (liveEnabled)
	    		{
	    			updateData(MATCH_OVER);
	    		}
	    		
	    		// Ends this screen after starting the match-over screen, so Back does not return
	    		// to the finished match.
	    		finish();
	    	}
	    	else
	    	{
	    		if (AceReferee.DEBUG)
	    			Log.d(this.toString(), "No winner yet. Game: " + gameCount);

	    		// Applies only when the next game is the deciding one and the serve is not decided
	    		// by the last rally.
	    		if (gameCount == maxGames && !winnerServes)
	    		{
	    			// serverScore sums p1's points in games p1 lost and receiverScore sums p2's
	    			// points in games p2 lost; the side with the larger sum serves.
	    			int serverScore = 0;
	    			int receiverScore = 0;
	    			
	    			// Tie breaker serve goes to the side with more points in the games it lost
	    			for (int i = 0; i <= maxGames; i++) {	    				
	    				// The winner's points of each game are skipped. With handball games
	    				// of 21-15 and 10-21, P1 sums 10 and P2 sums 15, so P2 serves. An equal
	    				// sum also goes to P2.
	    				if (scores1[i] < scores2[i])
	    					serverScore += scores1[i];
	    				
	    				if (scores2[i] < scores1[i])
	    					receiverScore += scores2[i];
	    			}
					
	    			if (serverScore > receiverScore)
	    				oneIsServing = true;
	    			else
	    				oneIsServing = false;
					
	    			if (AceReferee.DEBUG)
	    				Log.d(this.toString(), "Tie breaker - Game: " + gameCount + "One is Serving: " + oneIsServing);
	    		}
	    		
	    		// Count up game and present scoreboard
	    		Intent i = new Intent();
	    		i.setClass(this, intermission.class);
	    		startActivity(i);
	    	} 		
	    }
	}
		
	/**
	 * Alternates the first serve between games relative to the server1 choice, using gameCount
	 * before checkMatchEnd increments it; with winnerServes it changes nothing.
	 */
	private void determineServer()
	{
		// Determine server
		if (!winnerServes)
		{
			// After game 0 (even) the side not selected serves game 2; after game 1 (odd) the
			// selected side serves game 3 again.
			if (gameCount % 2 == 1) {
				if (server1.select1.isSelected())
					oneIsServing = true;
				else
					oneIsServing = false;
				
				if (AceReferee.DEBUG)
					Log.d(this.toString(), "(Odd) One is Serving: " + oneIsServing + " Game: " + gameCount);
			}
			else {
				if (server1.select1.isSelected())
					oneIsServing = false;
				else
					oneIsServing = true;

				if (AceReferee.DEBUG)
					Log.d(this.toString(), "(Even) One is Serving: " + oneIsServing + " Game: " + gameCount);
			}
		}
	}
	
	/**
	 * Only the active connected network counts; both flags are false when there is none or it is
	 * not connected.
	 */
	private void updateConnectedFlags() {
	    ConnectivityManager connMgr = (ConnectivityManager) 
	        getSystemService(Activity.CONNECTIVITY_SERVICE);
	    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
	    if (activeInfo != null && activeInfo.isConnected()) {
	        wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
	        mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	    } else {
	        wifiConnected = false;
	        mobileConnected = false;
	    }
	}

	// Opens a connection to the given URL and closes the stream again.
	// Always returns null.
	private String loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
	    // The request is sent by connect() in downloadUrl; the body is not read, and an
	    // IOException there reaches DownloadXmlTask.
	    InputStream stream = null;
	 
	    try {
	        stream = downloadUrl(urlString);
	    } 
	    // Makes sure that the InputStream is closed after the app is
	    // finished using it.
	    finally {
	        if (stream != null) {
	            stream.close();
	        }
	    }

	    return null;
	}
	
	// Given a string representation of a URL, sets up a connection and gets
	// an input stream.
	private InputStream downloadUrl(String urlString) throws IOException {
	    // Read timeout 10 s, connect timeout 15 s; HttpURLConnection's getInputStream throws
	    // IOException for error status codes, which DownloadXmlTask turns into its error string.
	    URL url = new URL(urlString);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setReadTimeout(10000 /* milliseconds */);
	    conn.setConnectTimeout(15000 /* milliseconds */);
	    conn.setRequestMethod("GET");
	    conn.setDoInput(true);
	    
	    // Starts the query
	    conn.connect();
	    return conn.getInputStream();
	}

	/**
	 * Builds a GET query from the static match state and sends it on DownloadXmlTask; the address
	 * comes from default preferences, the screen name from aceRefereePrefs.
	 */
	public void updateData(boolean gameOver){
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences aceRefereePrefs = getSharedPreferences("aceRefereePrefs", Context.MODE_PRIVATE);
		String address = sharedPrefs.getString("postAddress", "");
		
		boolean builtIn = false;
		String screenName = aceRefereePrefs.getString("screenName", "").toLowerCase();
		boolean screenNameRegistered = aceRefereePrefs.getBoolean("screenNameRegistered", false);
		
		if (AceReferee.DEBUG)
			Log.d(this.toString(), "Post Address: " + address + " Registered: " + screenNameRegistered + " Screen Name: " + screenName);
				
		if (address.matches("http://") || address.matches(""))
		{
			// With no address of its own, a registered screen name falls back to the built-in
			// endpoint; otherwise nothing is sent.
			if (screenNameRegistered)
			{
				address = "http://live.example/score.pl";
				builtIn = true;
			}
			else {
				if (AceReferee.DEBUG)
					Log.d(this.toString(), "Not updating because no address defined.");
				return;
			}
		}

		// ANDROID_ID identifies the device in each update.
		String unique_id = Secure.getString(getContentResolver(),
                Secure.ANDROID_ID); 
		StringBuilder url = new StringBuilder(address);
		url.append("?id=" + unique_id);
		
		// The screen name is sent only to the built-in endpoint, after being lowercased above.
		if (builtIn)
			url.append("&screen=" + screenName);
		
		// Encode the player names to handle special characters like '#'
		String encoded1 = null;
		String encoded2 = null;
		String encoded3 = null;
		String encoded4 = null;
		
		// Each value is encoded separately with UTF-8, e.g. a space becomes "+" and '#' becomes
		// "%23".
		try {
			encoded1 = URLEncoder.encode(p1Name, "UTF-8");			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			encoded2 = URLEncoder.encode(p2Name, "UTF-8");			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			encoded3 = URLEncoder.encode(players.divisionName, "UTF-8");			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			encoded4 = URLEncoder.encode(players.court, "UTF-8");			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		url.append("&p1Name=" + encoded1);
		url.append("&p2Name=" + encoded2);

		// Don't send timeout or score if just game ended
		if (!gameOver) {
			// Live score, timeouts and serving side are sent only while the match is running;
			// match-over updates send wins and line scores instead.
			url.append("&p1Score=" + p1Score);
			url.append("&p2Score=" + p2Score);
			url.append("&p1Timeouts=" + p1Timeouts);
			url.append("&p2Timeouts=" + p2Timeouts);

			if (oneIsServing)
				url.append("&oneServing=true");
			else
				url.append("&oneServing=false");
		}
		
		url.append("&p1Wins=" + p1Wins);
		url.append("&p2Wins=" + p2Wins);
		url.append("&division=" + encoded3);
		url.append("&court=" + encoded4);
		url.append("&latitude=" + AceReferee.latitude);
		// Location comes from AceReferee; the gameType parameter appended below is the type code
		// minus one, so HANDBALL (1) is sent as 0.
		url.append("&longitude=" + AceReferee.longitude);
		
		// Append the game type
		url.append("&gameType=" + Integer.valueOf(game - 1).toString());

		// If remote, add the match and referee codes
		if (AceReferee.remoteStart)
		{
			// The codes are copied into instance fields because sendMatchResult reads them from
			// there.
			matchCode = RemoteStart.matchCode;
			refereeCode = RemoteStart.refereeCode;
			
			url.append("&matchCode=" + RemoteStart.matchCode);
			url.append("&refereeCode=" + RemoteStart.refereeCode);
		}
		// If barcode, add the match and referee codes
		if (AceReferee.barcodeStart)
		{
			// A barcode start's codes replace any remote codes in the fields; if both flags were
			// set, both pairs would be appended.
			matchCode = BarcodeStart.matchCode;
			refereeCode = BarcodeStart.refereeCode;
			
			url.append("&matchCode=" + BarcodeStart.matchCode);
			url.append("&refereeCode=" + BarcodeStart.refereeCode);
		}

		// Add line scores if game is over
		if (gameOver)
		{
			url.append("&p1Scores=" + p1Scores);
			url.append("&p2Scores=" + p2Scores);
			
			// Only matches with a match code post the JSON result; the GET update below is sent in
			// either case.
			if (matchCode.length() > 0)
			{
				sendMatchResult();
			}

		}
		
		// Runs the request off the main thread; this call returns before the request completes.
		new DownloadXmlTask().execute(url.toString());
	}
	
	// Sends the live update request in the background.
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
	    /**
	     * Any IOException or XmlPullParserException becomes a resource error string, so the task
	     * never throws.
	     */
	    @Override
	    protected String doInBackground(String... urls) {
	        try {
	            return loadXmlFromNetwork(urls[0]);
	        } catch (IOException e) {
	            return getResources().getString(R.string.ConnectionError);
	        } catch (XmlPullParserException e) {
	            return getResources().getString(R.string.XMLError);
	        }
	    }

	    /**
	     * Empty, so the result string and any error are discarded.
	     */
	    @Override
	    protected void onPostExecute(String result) {
	    }
	}	
	
    /**
     * Posts the match result as JSON on a new thread; the static scores and codes are read when
     * the thread runs, not when it is started.
     */
    public void sendMatchResult() {
        new Thread(
        		new Runnable() {
        			@Override
                    public void run() {
        				try {
                            URL obj = new URL("https://results.example/cgi-bin/resultHandler.pl");
                            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                            conn.setRequestProperty("Accept","application/json");
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            
                            // oneIsWinner is false when wins are equal, so a tie is reported as a
                            // p2 win.
                            boolean oneIsWinner = false;
                            if (p1Wins > p2Wins)
                            	oneIsWinner = true;

                            // Line score: loser's points, or the winner's own points in parentheses for lost games
                            StringBuffer lineScore = new StringBuffer();
                            // For each game this lists the loser's points, or the winner's own
                            // points in parentheses for games the winner lost: with p1 winning
                            // 21-15, 10-21, 11-5 it builds "15,(10),5".
                            for (int i = 0; i < gameCount; i++) {
	                            if (oneIsWinner)
	                            {
	                            	if (scores1[i] > scores2[i])
	                            		lineScore.append(scores2[i]);
	                            	else
	                            		lineScore.append("(" + scores1[i] + ")");
	                            }
	                            else
	                            {
	                            	if (scores2[i] > scores1[i])
	                            		lineScore.append(scores1[i]);
	                            	else
	                            		lineScore.append("(" + scores2[i] + ")");
	                            }
	                            
	                            if (i < gameCount - 1)
	                            	lineScore.append(",");
	                            	
                            }
                            
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("match_code", matchCode);
                            jsonParam.put("referee_code", refereeCode);
                            jsonParam.put("team1_scores", p1Scores);
                            jsonParam.put("team2_scores", p2Scores);
                            jsonParam.put("line_score", lineScore);
                            jsonParam.put("one_is_winner", oneIsWinner);
                            
                            // The request body is the JSON text; the stream is closed before the
                            // response is read.
                            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                            os.writeBytes(jsonParam.toString());
	                        
	                        os.flush();
	                        os.close();
	                        
		                    if (AceReferee.DEBUG) {
		                    	Log.i("JSON", jsonParam.toString());
		                    }
                            
                            // getResponseCode() waits for the server's reply; any exception in the
                            // thread is only printed and the post is not tried again.
                            Log.i("STATUS", String.valueOf(conn.getResponseCode()));
                            Log.i("MSG" , conn.getResponseMessage());
                            
                            conn.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }
    
}
