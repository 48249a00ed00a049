/*
 * Runs the break between games: it shows the finished game's score with the leader first, then
 * resets both scores in play to 0 and refills each player's timeouts for the next game. It then
 * counts down a break chosen by game type. When play.gameCount equals play.maxGames, both players
 * get tieBreakerTimeouts and the two racquetball types get a longer break. Names and scores are
 * captured at construction, before the reset, so the display shows the game just ended.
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

public class intermission extends Activity
{	
	/**
	 * Five minutes; this default stays for R48_PRELIM and any unmatched type.
	 */
	int timerValue = 300000;
	String name1 = play.p1Name;
	String name2 = play.p2Name;
	/**
	 * Copied before onCreate zeroes the scores in play, so these fields hold the game just
	 * finished.
	 */
	int score1 = play.p1Score;
	int score2 = play.p2Score;
	private CountDownTimer countdowntimer;
	private View.OnClickListener continueListener=new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    	finish();
	    }
	};
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intermission);
		TextView scoretv = (TextView)findViewById(R.id.IntermissionScore);
		// A tie lists player two first.
		if (score1>score2){scoretv.setText(name1 + " " + score1 +", " + name2 + " " + score2);}
		else{scoretv.setText(name2 + " " + score2 +", " + name1 + " " + score1);}
		// The reset comes after the display, so the next game starts at 0-0.
		play.p1Score = 0;
		play.p2Score = 0;
		// Equal counts take the tiebreaker timeout allotment; otherwise each player gets the
		// normal per-game count.
		if (play.gameCount==play.maxGames)
		{
			play.p1Timeouts = play.tieBreakerTimeouts;
			play.p2Timeouts = play.tieBreakerTimeouts;
		} else {
			play.p1Timeouts = play.timeouts;
			play.p2Timeouts = play.timeouts;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int gameType = Integer.parseInt(prefs.getString("gameType", "1"));
        // In this else-if chain the first match wins; for example, RACQUETBALL with gameCount
        // equal to maxGames gets 300000 ms, and 120000 ms otherwise.
        if(gameType == play.HANDBALL){timerValue = 300000;}
        else if(gameType == play.R48_FINALS){timerValue = 240000;}
        else if(gameType == play.RB_USAR_MENS_PRO){timerValue = 120000;}
        else if(gameType == play.RB_USAR_WOMENS_PRO)
        	{if (play.gameCount==play.maxGames){timerValue = 150000;}else{timerValue=90000;}}
        else if(gameType == play.RACQUETBALL)
        	{if (play.gameCount==play.maxGames){timerValue=300000;}else{timerValue=120000;}}
        else if(gameType == play.SQUASH){timerValue=90000;}
        final TextView timeoutTime = (TextView)findViewById(R.id.IntermissionTime);
        countdowntimer = new CountDownTimer(timerValue,1000) 
          {
            public void onTick(long millisUntilFinished)
            {
              // For example, 150000 ms shows "2:30".
              Long time = millisUntilFinished/1000;
              int timeMin = time.intValue()/60;
              int timeTemp = time.intValue()%60;
              String timeSec = String.format("%02d", timeTemp);
              timeoutTime.setText(timeMin+":"+timeSec);
            }
            public void onFinish() 
            {
              timeoutTime.setText("Time's Up!");
            }
          };
          countdowntimer.start();
          Button cont=(Button)findViewById(R.id.intermissionContinue);
          cont.setOnClickListener(continueListener); 
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops the ticks after the screen closes.
		countdowntimer.cancel();
		super.onDestroy();
	}
}
