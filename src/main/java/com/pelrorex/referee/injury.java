/*
 * Runs an injury timeout for whichever player is selected on the whoseinjury screen, counting down
 * that player's remaining injury seconds from play. Each tick writes the time left back into play,
 * so a later injury timeout resumes where this one stopped. The timer object is local to onCreate,
 * so Continue and onDestroy set the cancelTimer flag instead, and the next tick cancels the timer.
 * When time runs out, that player's stored time becomes 0.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class injury extends Activity
{	
	/**
	 * Milliseconds, derived in onCreate from the seconds stored in play.
	 */
	int timerValue = 0;
	String name1 = play.p1Name;
	String name2 = play.p2Name;
	int score1 = play.p1Score;
	int score2 = play.p2Score;
	/**
	 * Shared by the click handler, onDestroy and the timer, which reads it on each tick.
	 */
	boolean cancelTimer = false;
	private View.OnClickListener continueListener=new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    	cancelTimer = true;
	    	finish();
	    }
	};
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeout);
		// If whoseinjury.timeout1 is selected, player one is charged; otherwise player two.
		if (whoseinjury.timeout1.isSelected()) {
			// play stores seconds, hence the factor of 1000: 90 s becomes 90000 ms.
			timerValue = play.p1Injury*1000;    
		} else {
			timerValue = play.p2Injury*1000;
		}
		
		// Zero or less means the chosen player has no injury time left.
		if (timerValue <=0) {
			Toast.makeText(injury.this, R.string.ErrNoInjuryTime, Toast.LENGTH_SHORT).show();
			finish();
		}
		TextView scoretv = (TextView)findViewById(R.id.TimeoutScore);
        if(play.oneIsServing){scoretv.setText(name1 + " " + score1 +", " + name2 + " " + score2);}
        else{scoretv.setText(name2 + " " + score2 +", " + name1 + " " + score1);}
        final TextView timeoutTime = (TextView)findViewById(R.id.TimeoutTime);
        CountDownTimer countdowntimer = new CountDownTimer(timerValue,1000) 
          {
            public void onTick(long millisUntilFinished)
            {
				// A stop request takes effect at the next tick, up to a second later, and play
				// keeps the last value written.
				if (cancelTimer) {
					this.cancel();
					return;
				}
              Long time = millisUntilFinished/1000;
              int timeMin = time.intValue()/60;
              int timeTemp = time.intValue()%60;
              String timeSec = String.format("%02d", timeTemp);
              timeoutTime.setText(timeMin+":"+timeSec);
              if (whoseinjury.timeout1.isSelected()) {
            	  // Stores whole seconds left: 45999 ms stores 45, so reopening starts from 45 s.
            	  play.p1Injury = time.intValue();
              } else {
            	  play.p2Injury = time.intValue();
              }
            }
            public void onFinish() 
            {
              timeoutTime.setText("Time\'s Up!");
              // Uses the same selection test as onCreate, so the same player's time is zeroed.
              if (whoseinjury.timeout1.isSelected()) {
            	  play.p1Injury = 0;
              } else {
            	  play.p2Injury = 0;
              }
            }
          };
          countdowntimer.start();
          Button cont=(Button)findViewById(R.id.TimeoutContinue);
          cont.setOnClickListener(continueListener); 
	}

	@Override
	protected void onDestroy()
	{
		// Leaving by Back stops the timer too, so the stored time stops dropping.
		cancelTimer = true;
		super.onDestroy();
	}
}
