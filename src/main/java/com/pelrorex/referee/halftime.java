/*
 * Shows a halftime break: the score with the leader first, and a countdown of five minutes, or
 * four for the R48 preliminary type. Names and scores are copied from play when the activity is
 * constructed. The timer starts in onCreate and is cancelled in onDestroy, and Continue just
 * finishes the screen.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class halftime extends Activity
{
	/**
	 * 300000 ms is five minutes; only R48_PRELIM changes it.
	 */
	int timerValue = 300000;
	String name1 = play.p1Name;
	String name2 = play.p2Name;
	int score1 = play.p1Score;
	int score2 = play.p2Score;

	private CountDownTimer countdowntimer;
	private View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.halftime);
		TextView scoretv = (TextView) findViewById(R.id.IntermissionScore);
		// On a tie, player two is listed first, because only a strict lead puts player one ahead.
		if (score1 > score2) {
			scoretv.setText(name1 + " " + score1 + ", " + name2 + " " + score2);
		} else {
			scoretv.setText(name2 + " " + score2 + ", " + name1 + " " + score1);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int gameType = Integer.parseInt(prefs.getString("gameType", "1"));
		if (gameType == play.R48_PRELIM) {
			timerValue = 240000;
		}
		final TextView timeoutTime = (TextView) findViewById(R.id.IntermissionTime);
		countdowntimer = new CountDownTimer(timerValue, 1000) {
			public void onTick(long millisUntilFinished) {
				// For example, 240000 ms shows "4:00", and the next tick at 239 s shows "3:59".
				Long time = millisUntilFinished / 1000;
				int timeMin = time.intValue() / 60;
				int timeTemp = time.intValue() % 60;
				String timeSec = String.format("%02d", timeTemp);
				timeoutTime.setText(timeMin + ":" + timeSec);
			}

			public void onFinish() {
				timeoutTime.setText("Time's Up!");
			}
		};
		countdowntimer.start();
		Button cont = (Button) findViewById(R.id.intermissionContinue);
		cont.setOnClickListener(continueListener);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the ticks once the screen is gone.
		countdowntimer.cancel();
		super.onDestroy();
	}
}
