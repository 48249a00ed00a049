/*
 * Lets the referee correct both players' scores in the shared play state during a game. onCreate
 * picks a points list from the gameType preference and binds one adapter to both spinners. It
 * preselects the current play.p1Score and play.p2Score, and only then attaches the listeners,
 * which write each spinner's selected position straight back into play. The continue button just
 * closes the screen, because every change is already stored as it is made.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class editScore extends Activity {
	private Spinner scorePlayer1;
	private Spinner scorePlayer2;
	/**
	 * One adapter shared by both spinners, so both offer the same score range; onCreate chooses it
	 * by game type.
	 */
	private ArrayAdapter<CharSequence> adapter;

	/**
	 * Finishing is all it takes to apply the edits, because the listeners have already updated
	 * play.
	 */
	private View.OnClickListener resumeListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * The spinner position is taken as the score itself, which matches onCreate passing
	 * play.p1Score straight to setSelection; position n must therefore show score n.
	 */
	public class FirstOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			play.p1Score = parent.getSelectedItemPosition();
		}

		/**
		 * A cleared selection changes nothing, so play keeps the last score.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Same as FirstOnItemSelectedListener, but for play.p2Score.
	 */
	public class SecondOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			play.p2Score = parent.getSelectedItemPosition();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_score);
		TextView tv1 = (TextView) findViewById(R.id.TVEdit01);
		TextView tv2 = (TextView) findViewById(R.id.TVEdit02);
		// spinners score
		scorePlayer1 = (Spinner) findViewById(R.id.SpinnerEdit01);
		scorePlayer2 = (Spinner) findViewById(R.id.SpinnerEdit02);
		Button resume = (Button) findViewById(R.id.EditContinue);
		tv1.setText(play.p1Name);
		tv2.setText(play.p2Name);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The preference is stored as a string, hence parseInt; a missing key reads as "1".
		int gameType = Integer.parseInt(prefs.getString("gameType", "1"));
		// Each game type maps to a points list of its own; for example, handball uses Points21 and
		// both USAR pro types use Points11.
		if (gameType == play.HANDBALL) {
			adapter = ArrayAdapter.createFromResource(this, R.array.Points21,
					android.R.layout.simple_spinner_item);
		}
		if (gameType == play.R48_FINALS) {
			adapter = ArrayAdapter.createFromResource(this, R.array.Points15,
					android.R.layout.simple_spinner_item);
		}
		if (gameType == play.R48_PRELIM) {
			adapter = ArrayAdapter.createFromResource(this, R.array.Points25,
					android.R.layout.simple_spinner_item);
		}
		if (gameType == play.RB_USAR_MENS_PRO) {
			adapter = ArrayAdapter.createFromResource(this, R.array.Points11,
					android.R.layout.simple_spinner_item);
		}
		if (gameType == play.RB_USAR_WOMENS_PRO) {
			adapter = ArrayAdapter.createFromResource(this, R.array.Points11,
					android.R.layout.simple_spinner_item);
		}
		if (gameType == play.RACQUETBALL) {
			adapter = ArrayAdapter.createFromResource(this, R.array.Points15,
					android.R.layout.simple_spinner_item);
		}
		if (gameType == play.SQUASH) {
			adapter = ArrayAdapter.createFromResource(this, R.array.Points15,
					android.R.layout.simple_spinner_item);
		}
		if (AceReferee.DEBUG)
			Log.d(this.toString(), "Adapter Points Set");
		// The adapter is configured once, so the dropdown style applies to both spinners.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scorePlayer1.setAdapter(adapter);
		scorePlayer2.setAdapter(adapter);
		if (AceReferee.DEBUG)
			Log.d(this.toString(), "Adapter Set");
		// Shows the stored scores as the starting selection; this happens before the listeners
		// below are attached.
		scorePlayer1.setSelection(play.p1Score);
		scorePlayer2.setSelection(play.p2Score);
		if (AceReferee.DEBUG)
			Log.d(this.toString(), "Score Set");
		// Listeners go on last; from here on, each selection change writes into play at once.
		scorePlayer1.setOnItemSelectedListener(new FirstOnItemSelectedListener());
		scorePlayer2.setOnItemSelectedListener(new SecondOnItemSelectedListener());
		if (AceReferee.DEBUG)
			Log.d(this.toString(), "Listeners Set");
		resume.setOnClickListener(resumeListener);
	}
}
