/*
 * Shows a 1 or a 2 taken from the current time's millisecond field. On continue it plays the
 * matching sound clip if the enableSound preference allows, then moves on to server1. The clip's
 * MediaPlayer is started just before this activity finishes, and releaseListener frees it when
 * playback ends, so the sound carries over onto the next screen.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.GregorianCalendar;

public class randomNumber extends Activity 
{
	int num = 0;
	MediaPlayer mp = null;
	private boolean soundPlayed = false;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the layout
		setContentView(R.layout.random);
		
		// Get the number to display
		GregorianCalendar cal = new GregorianCalendar();
		// The millisecond field runs from 0 to 999 and its parity picks the value: 437 % 2 = 1,
		// plus 1, gives 2, while 436 gives 1.
		num = (cal.get(GregorianCalendar.MILLISECOND) % 2) + 1;
		TextView randomNumber = (TextView) findViewById(R.id.RandomNumber);
		randomNumber.setText(Integer.toString(num));
		
		Button continueToServ1 = (Button) findViewById(R.id.randomContinue);
		continueToServ1.setOnClickListener(continueListener);		
	}
	
	// Frees the player once its clip has played, after this screen has closed.
	private MediaPlayer.OnCompletionListener releaseListener = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer player)
		{
			player.release();
		}
	};
	
	private View.OnClickListener continueListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (AceReferee.DEBUG)
			{
				Log.d(this.toString(), "Attempting to play audio " + num);
			}
			// Get the shared preferences to see if we should play sound
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			// When the preference has never been set, sound is on.
			boolean enableSound = settings.getBoolean("enableSound", true);
			
			if (enableSound)
			{
				// Depending on which number is randomly generated from above, select a sound clip to play following this action
				if (num == 1)
				{
					mp = MediaPlayer.create(getBaseContext(), R.raw.one);
					if (AceReferee.DEBUG)
					{
						Log.d(this.toString(), "Audio created.");
					}
					try
					{
						// If create failed and returned null, this call throws inside the try, the
						// stack trace is printed and the navigation below still goes ahead.
						mp.start();
						// The listener is attached after start and releases the player once the
						// clip completes; neither onDestroy nor any other code here frees it.
						mp.setOnCompletionListener(releaseListener);
						soundPlayed = true;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					mp = MediaPlayer.create(getBaseContext(), R.raw.two);
					if (AceReferee.DEBUG)
					{
						Log.d(this.toString(), "Audio created.");
					}
					try
					{
						mp.start();
						mp.setOnCompletionListener(releaseListener);
						soundPlayed = true;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// This is reached whether or not a clip played, so the sound setting never stops the
			// move to server1.
			Intent myIntent2 = new Intent();
			myIntent2.setClass(randomNumber.this, server1.class);
			startActivity(myIntent2);
			finish();
		}
	};
	
	public void onDestroy()
	{
		super.onDestroy();
		
		if (AceReferee.DEBUG)
		{
			Log.d(this.toString(), "Destroying randomNumber.");
		}
	}
}
