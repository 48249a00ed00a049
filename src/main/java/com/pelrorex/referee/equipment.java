/*
 * Runs an equipment timeout screen: it shows the current score with the server listed first and
 * counts down a break whose length depends on the gameType preference. Names and scores are copied
 * from play when the activity object is built. The timer is cancelled in onDestroy so it stops
 * updating the view once the screen closes. Continue only finishes the activity.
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

public class equipment extends Activity
{
	/**
	 * Two minutes in milliseconds; this default stays for any game type not matched in onCreate,
	 * such as the R48 types.
	 */
	int timerValue = 120000;
	String name1 = play.p1Name;
	String name2 = play.p2Name;
	/**
	 * A snapshot taken at construction, so later changes in play do not show here.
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
		setContentView(R.layout.equipment);
		TextView scoretv = (TextView)findViewById(R.id.EquipmentScore);
        // The server comes first: with player two serving, players A at 7 and B at 4 read "B 4, A
        // 7".
        if(play.oneIsServing){scoretv.setText(name1 + " " + score1 +", " + name2 + " " + score2);}
        else{scoretv.setText(name2 + " " + score2 +", " + name1 + " " + score1);}
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int gameType = Integer.parseInt(prefs.getString("gameType", "1"));
        if(gameType == play.HANDBALL){timerValue = 120000;}
        if(gameType == play.RB_USAR_MENS_PRO){timerValue = 120000;}
        if(gameType == play.RB_USAR_WOMENS_PRO){timerValue = 20000;}
        if(gameType == play.RACQUETBALL){timerValue = 120000;}
        if(gameType == play.SQUASH){timerValue = 90000;}
        final TextView timeoutTime = (TextView)findViewById(R.id.EquipmentTime);
        // Ticks every 1000 ms, counting down from timerValue.
        countdowntimer = new CountDownTimer(timerValue,1000) 
          {
            public void onTick(long millisUntilFinished)
            {
              // For example, 95000 ms left is 95 s, shown as "1:35"; %02d pads the seconds so 65 s
              // reads "1:05".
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
          Button cont=(Button)findViewById(R.id.EquipmentContinue);
          cont.setOnClickListener(continueListener); 
	}

	@Override
	protected void onDestroy()
	{
		// Stops further ticks from writing into the view of a destroyed activity.
		countdowntimer.cancel();
		super.onDestroy();
	}
}
