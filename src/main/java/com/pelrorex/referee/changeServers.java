/*
 * Doubles screen where the user picks which player of each team serves first. The four buttons are
 * labeled with the names stored in players2, and each click selects one player and clears the
 * teammate, so each team has at most one choice. On resume, each team's serving order in players2
 * is rewritten from its choice, and the screen closes only when both teams have one.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

public class changeServers extends Activity {

	/**
	 * Buttons 1 and 2 are team 1's players and 3 and 4 are team 2's; they are looked up in
	 * onCreate before any click can happen.
	 */
	private RadioButton select1 = null;
	private RadioButton select2 = null;
	private RadioButton select3 = null;
	private RadioButton select4 = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_servers);
		
	    select1 = (RadioButton) findViewById(R.id.RadioTeam1Player1);
        select2 = (RadioButton) findViewById(R.id.RadioTeam1Player2);
        select3 = (RadioButton) findViewById(R.id.RadioTeam2Player1);
        select4 = (RadioButton) findViewById(R.id.RadioTeam2Player2);
        select1.setText(players2.t1p1Name);
        select2.setText(players2.t1p2Name);
        select3.setText(players2.t2p1Name);
        select4.setText(players2.t2p2Name);
	    
	    Button resumeButton = (Button) findViewById(R.id.ButtonResume);
	    resumeButton.setOnClickListener(resumeListener);
	    
	    select1.setOnClickListener(select1Listener);
	    select2.setOnClickListener(select2Listener);
	    select3.setOnClickListener(select3Listener);
	    select4.setOnClickListener(select4Listener);
		
	}

    private View.OnClickListener resumeListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	
	      	// The order is read from the views' selected state, which only the click listeners
	      	// below set, not from the radio checked state.
	      	if (select1.isSelected()){
	    		players2.t1First = players2.t1p1Name + "/" + players2.t1p2Name;
	    		players2.t1Second = players2.t1p2Name + "/" + players2.t1p1Name;
	    		if(AceReferee.DEBUG){
	    			Log.d(this.toString(), "Select1 is selected.");
	    		}
	    	} else if (select2.isSelected()) {
	    		// Choosing player 2 puts that player first, so with players "Ann" and "Bob",
	    		// t1First becomes "Bob/Ann" and t1Second "Ann/Bob".
	    		players2.t1First = players2.t1p2Name + "/" + players2.t1p1Name;
	    		players2.t1Second = players2.t1p1Name + "/" + players2.t1p2Name;
	    		if(AceReferee.DEBUG){
	    			Log.d(this.toString(), "Select2 is selected.");
	    		}
	    	}
	    	
	    	if (select3.isSelected()){
	    		players2.t2First = players2.t2p1Name + "/" + players2.t2p2Name;
	    		players2.t2Second = players2.t2p2Name + "/" + players2.t2p1Name;
	    		if(AceReferee.DEBUG){
	    			Log.d(this.toString(), "Select3 is selected.");
	    		}
	    	} else if (select4.isSelected()){
	    		players2.t2First = players2.t2p2Name + "/" + players2.t2p1Name;
	    		players2.t2Second = players2.t2p1Name + "/" + players2.t2p2Name;
	    		if(AceReferee.DEBUG){
	    			Log.d(this.toString(), "Select4 is selected.");
	    		}
	    	}

	      	// A team that has a choice already has its order written above, even when the other
	      	// team has none and the message keeps the screen open.
	      	if ( (select1.isSelected() || select2.isSelected()) && (select3.isSelected() || select4.isSelected()) ) {
	        
		    	finish();
	      	} else {
	      	  Toast toast = Toast.makeText(changeServers.this, R.string.ErrSelectServer, Toast.LENGTH_SHORT);
              toast.show();    	  
	      	}

	     }
    };
    
    private View.OnClickListener select1Listener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	      
	      	// Selecting one player clears the teammate, so a team never has both players marked as
	      	// first server.
	      	select1.setSelected(true);
	      	select2.setSelected(false);
	       }
    };
    private View.OnClickListener select2Listener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	      	
	      	select2.setSelected(true);
	      	select1.setSelected(false);
	      	
	        
	    }
    };
    private View.OnClickListener select3Listener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	      	
	      	select3.setSelected(true);
	      	select4.setSelected(false);
	         
	    }
    };
    private View.OnClickListener select4Listener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	      
	      	select4.setSelected(true);
	      	select3.setSelected(false);
	      	
	         
	    }
    };
    
}
