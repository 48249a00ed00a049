package com.pelrorex.referee;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class timeout extends Activity {
	int timerValue = 60000;
	
	/**
	 * Field initializers copy the play values when the activity is created, so later score changes
	 * do not appear here.
	 */
	String name1 = play.p1Name;
	String name2 = play.p2Name;
	
	// used only to display score
	int score1 = play.p1Score;
	int score2 = play.p2Score;
	private CountDownTimer timer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		
		// Set the layout
		setContentView(R.layout.timeout);
		TextView timeoutScores;
		TextView countdownTimer;
		
		// Check if the timeout was granted to a team (server or receiver)
		if (whosetimeout.timeout1.isSelected())
		{
			// If Player1s team gets the timeout, then check if they have any timeouts left, and if so, decrement the number. If not, finish without displaying this screen
			if (play.p1Timeouts > 0)
				play.p1Timeouts--;
			else {
				Toast noTimeouts = Toast.makeText(timeout.this, R.string.ErrNoTimeouts, Toast.LENGTH_SHORT);
                noTimeouts.show();
				// finish() only schedules closing. The setup below still runs, including starting
				// the timer, which onDestroy cancels.
				finish();
			}
		}
		else
		{		
			// Any case other than timeout1 being selected is charged to side two.
			if (play.p2Timeouts > 0)
				play.p2Timeouts--;
			else {
				Toast noTimeouts = Toast.makeText(timeout.this, R.string.ErrNoTimeouts, Toast.LENGTH_SHORT);
                noTimeouts.show();
				finish();
			}
		}
		
		// Display the current scores for each player
		timeoutScores = (TextView) findViewById(R.id.TimeoutScore);
		// The serving side is listed first.
		if(play.oneIsServing)
		  timeoutScores.setText(name1 + " " + score1 + ", " + name2 + " " + score2);
		else
		  timeoutScores.setText(name2 + " " + score2 + ", " + name1 + " " + score1);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String gameType = settings.getString("gameType", "1");
		
		// A gameType that is not a number throws here. Values outside 1 to 4 keep the 60000 ms
		// default.
		int num = Integer.parseInt(gameType);
		// Decide what time period the timer should count down from (based on the chosen game type)
		if(num == play.HANDBALL) 
			timerValue = 1*60*1000;
		if(num == play.RB_USAR_MENS_PRO) 
			timerValue = 1*60*1000;
		if(num == play.RB_USAR_WOMENS_PRO) 
			timerValue = 45*1000;
		if(num == play.RACQUETBALL) 
			timerValue = 30*1000;
		 
		// initialize and start the timer appropriately
		countdownTimer = (TextView) findViewById(R.id.TimeoutTime);
		// Ticks once per second.
		timer = new CountDownTimer(timerValue, 1000) {
			
			public void onTick(long millisUntilFinished) {
				/*
				 * Format the display of the time to have a colon after the minutes place and
				 * a fixed 2 digit width for the seconds place
				 */
				Long timeLeft = millisUntilFinished/1000;
				
				// For example, 75400 ms left gives 75 s, which displays as "1:15".
				int mins = timeLeft.intValue() / 60;
				int secs = timeLeft.intValue() % 60;

				String secString = String.format("%02d", secs);
			    countdownTimer.setText(mins + ":" + secString);
			}

			public void onFinish() {
				countdownTimer.setText("Time's Up!");
			}
		};
		timer.start();
		
		Button continueToPlay = (Button) findViewById(R.id.TimeoutContinue);
		continueToPlay.setOnClickListener(continueListener);

	}

	private View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View view) 
		{
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
