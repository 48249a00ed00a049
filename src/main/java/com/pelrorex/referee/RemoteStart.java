/*
 * Start screen for a match whose details arrive as Intent extras. It shows the division and both
 * sides, lets the user edit the court and enter a referee code, and writes the names and a zeroed
 * score state into the static fields of play, players and players2. A partner extra that is
 * present makes that side a team. Continue stores the codes and court, opens randomNumber, and
 * closes this screen.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RemoteStart extends Activity {

	/**
	 * Static, so later screens can read the match id after this activity has finished.
	 */
	public static String matchCode;
	public static String refereeCode;
	private EditText refereeCodeEditText;
	private EditText courtEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_start);

		TextView divisionTextView = (TextView) findViewById(R.id.divisionTextView);
		TextView team1TextView = (TextView) findViewById(R.id.team1TextView);
		TextView team2TextView = (TextView) findViewById(R.id.team2TextView);
		courtEditText = (EditText) findViewById(R.id.courtEditText);
		refereeCodeEditText = (EditText) findViewById(R.id.refereeCodeEditText);
		Button continueButton = (Button) findViewById(R.id.continueButton);
		continueButton.setOnClickListener(continueListener);
				
		// Marks the current match as one started from outside the app, for other screens to check.
		AceReferee.remoteStart = true;
		
		Intent intent = getIntent();
		String player1 = intent.getStringExtra("player1");
		String player1Partner = intent.getStringExtra("player1Partner");
		String player2 = intent.getStringExtra("player2");
		String player2Partner = intent.getStringExtra("player2Partner");
		String division = intent.getStringExtra("division");
		String court = intent.getStringExtra("court");
		int tournamentId = intent.getIntExtra("tournamentId", 0);
		int eventId = intent.getIntExtra("eventId", 0);
		// This local int hides the static matchCode field, which is why the id below is assigned
		// through this.matchCode.
		int matchCode = intent.getIntExtra("matchCode", 0);
			
		divisionTextView.setText(division);
		players.divisionName = division;
		// A non-null partner makes side 1 a team named "player/partner"; only this side sets
		// play.doubles, so it decides doubles for the whole match.
		if(player1Partner != null){
			String team1 = player1 + "/" + player1Partner;
			team1TextView.setText(team1);
			play.doubles = true;
			play.p1Name = team1;
			players.p1String = team1;
			players2.t1p1Name = player1;
			players2.t1p2Name = player1Partner;
			// Both serving orders are prepared, for example "Ann/Bob" and "Bob/Ann", and
			// changeServers can later swap which is first.
			players2.t1First = player1+"/"+player1Partner;
			players2.t1Second = player1Partner+"/"+player1;
		} else {
			team1TextView.setText(player1);
			play.doubles = false;
			play.p1Name = player1;
			players.p1String = player1;
		}
		if(player2Partner != null){
			String team2 = player2 + "/" + player2Partner;
			team2TextView.setText(team2);
			play.p2Name = team2;
			players.p2String = team2;
			players2.t2p1Name = player2;
			players2.t2p2Name = player2Partner;
			players2.t2First = player2+"/"+player2Partner;
			players2.t2Second = player2Partner+"/"+player2;
		} else {
			team2TextView.setText(player2);
			play.p2Name = player2;
			players.p2String = player2;
		}
		if(court!=null){
			courtEditText.setText(court);
		}
		
        // Scores, game count, wins and the per-game arrays are cleared so nothing is left over
        // from an earlier match in the shared static state.
        play.gameCount=0;
        play.p1Score = 0;
        play.p2Score = 0;
		play.initialized = false;
        play.p1Wins = 0;
        play.p2Wins = 0;
        for(int i=0; i<play.scores1.length; i++ ){
        	play.scores1[i] = 0;
        	play.scores2[i] = 0;
        }
        // For example tournament 12, event 3 and match 45 give the id "12-3-45".
        this.matchCode = tournamentId + "-" + eventId + "-" + matchCode;
        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(AceReferee.DEBUG) Log.d(this.toString(),"Menu Pressed.");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
            	if(AceReferee.DEBUG) Log.d(this.toString(),"Settings pressed.");
            	Intent settingsIntent = new Intent();
            	settingsIntent.setClass(this,Preferences.class);
            	startActivity(settingsIntent);
            	return true;
            
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private View.OnClickListener continueListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	// The referee code and court are read only at this point, so edits made before
	    	// pressing continue are kept.
	    	refereeCode = refereeCodeEditText.getText().toString();
	    	players.court = courtEditText.getText().toString();
	    	Intent intent = new Intent();
	    	intent.setClass(RemoteStart.this, randomNumber.class);
	    	startActivity(intent);
	    	// Finishing removes this screen, so going back from the next one does not return here.
	    	finish();
	    }
    };

 

}
