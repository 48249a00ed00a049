/*
 * Asks which side serves first, labelling two radio buttons with the team strings held in players,
 * and opens play once one side has been chosen. The two click listeners keep the buttons' selected
 * states exclusive, and beginListener checks those states before moving on.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

public class server1 extends Activity {
	
	/**
	 * This field is public static, so other classes can reach it after onCreate assigns it, while
	 * select2 belongs to the instance.
	 */
	public static RadioButton select1 = null;
	private RadioButton select2 = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the layout
		setContentView(R.layout.server1);
		
		select1 = (RadioButton) findViewById(R.id.RadioPlayer1);
		select2 = (RadioButton) findViewById(R.id.RadioPlayer2);
		
		
		// Both labels come from players, which players2 fills before this screen is reached.
		select1.setText(players.p1String);
		select2.setText(players.p2String);

		
		Button continueToPlay = (Button) findViewById(R.id.ButtonBegin);
		continueToPlay.setOnClickListener(beginListener);	
		
		
		select1.setOnClickListener(select1Listener);
		select2.setOnClickListener(select2Listener);
	}
	
	/**
	 * setSelected sets the View's selected state, which is separate from the RadioButton's checked
	 * state. beginListener reads only isSelected, so a server counts only once its button has been
	 * clicked, and a click clears the other button's selected state.
	 */
	private View.OnClickListener select1Listener = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			select1.setSelected(true);
			select2.setSelected(false);
		}
	};
	
	private View.OnClickListener select2Listener = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			select2.setSelected(true);
			select1.setSelected(false);
		}
	};
	
	private View.OnClickListener beginListener = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			// These branches only log; the check below decides whether to continue.
			if(select1.isSelected())
			{
				if (AceReferee.DEBUG)
				{
					Log.d(this.toString(), "Select1 is selected.");
				}
			}
			else if(select2.isSelected())
			{
				if (AceReferee.DEBUG)
				{
					Log.d(this.toString(), "Select2 is selected.");
				}
			}
			// If neither button has been clicked yet, a toast asks for a server and the screen
			// stays open.
			if (select1.isSelected() == false && select2.isSelected() == false)
			{
				Toast selectNobody = Toast.makeText(server1.this, R.string.ErrSelectServer, Toast.LENGTH_SHORT);
                selectNobody.show();
			}
			else
			{
				Intent myIntent3 = new Intent();
				myIntent3.setClass(server1.this, play.class);
				startActivity(myIntent3);
				// Finishing keeps this choice screen off the back stack once play has started.
				finish();
			}
		}
	};
}
