/*
 * Lets the user pick which side a technical goes against, takes one point off that side's score in
 * play, and closes. The labels come from the names in players2 when the doubles preference is set,
 * and from the strings in players otherwise.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

public class technical extends Activity 
{
	private RadioButton technical1 = null;
	private RadioButton technical2 = null;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Set the layout
		setContentView(R.layout.technical);
		
		technical1 = (RadioButton) findViewById(R.id.TechnicalPlayer1);
		technical2 = (RadioButton) findViewById(R.id.TechnicalPlayer2);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean isDoubles = settings.getBoolean("doubles", false);
		
		// The preference defaults to false, so the second set of labels is used until doubles is
		// turned on.
		if (isDoubles) 
		{
			technical1.setText(players2.t1p1Name + "/" + players2.t1p2Name);
			technical2.setText(players2.t2p1Name + "/" + players2.t2p2Name);
		}
		else 
		{
			technical1.setText(players.p1String);
			technical2.setText(players.p2String);
		}
		
		technical1.setOnClickListener(select1Listener);
		technical2.setOnClickListener(select2Listener);
	}
	
	private View.OnClickListener select1Listener = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			// The shared score is changed directly and the screen closes straight away, with no
			// confirmation step.
			play.p1Score--;
			
			finish();
		}
	};
	
	private View.OnClickListener select2Listener = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			play.p2Score--;
			
			finish();
		}
	};
}
