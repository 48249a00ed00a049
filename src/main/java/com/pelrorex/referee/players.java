/*
 * Collects the match setup before play: two player names, a division name, and a court picked from
 * a spinner. These go into static fields that other screens read, such as players.divisionName in
 * the match-over report. Continue requires both names, clears AceReferee.barcodeStart and moves on
 * to randomNumber. The barcode button instead opens ScannerActivity with focus and flash options
 * from preferences, but only when the network flags, refreshed in onResume, show a connected Wi-Fi
 * or mobile network. Both paths finish this screen.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

public class players extends Activity {

	// Global variables
	public static String court = "0";
	private static Spinner courtSpinner;
	private ArrayAdapter<CharSequence> adapter;
	public static EditText p1;
	public static EditText p2;
	private static EditText division;
	public static String p1String;
	public static String p2String;
	/**
	 * Refreshed on each onResume, so the barcode check uses the network state from when the screen
	 * was last shown.
	 */
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	public static String divisionName;
	private static final int RC_BARCODE_CAPTURE = 9001;

	// Load activity
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.players);
		// Start button that starts the play activity
		((Button) findViewById(R.id.PlayersContinue))
				.setOnClickListener(playersListener);
		((ImageButton) findViewById(R.id.barcodeButton))
				.setOnClickListener(barcodeListener);
		// Edit text for division name
		division = (EditText) findViewById(R.id.EditTextDivision);
		// Spinner for court number
		courtSpinner = (Spinner) findViewById(R.id.SpinnerCourt);
		// The Courts30 list; each selection writes its position into court.
		adapter = ArrayAdapter.createFromResource(this, R.array.Courts30,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		courtSpinner.setAdapter(adapter);
		courtSpinner.setOnItemSelectedListener(new CourtOnItemSelectedListener());
		// Edit text for player names
		p1 = (EditText) findViewById(R.id.EditTextPlayer1);
		p2 = (EditText) findViewById(R.id.EditTextPlayer2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connectivity can change while the screen is away, so the flags are recomputed each time
		// it returns.
		updateConnectedFlags();
	}

	// Click processing for start button
	private View.OnClickListener playersListener = new View.OnClickListener() {
		public void onClick(View v) {
			Editable player1 = p1.getText();
			Editable player2 = p2.getText();
			// Read before the name check, so divisionName updates even when the click is rejected.
			divisionName = division.getText().toString();
			// An empty name on either side shows an error and keeps the user on this screen.
			if (player1.length() == 0 || player2.length() == 0) {
				Toast.makeText(players.this, R.string.ErrPlayerMissing,
						Toast.LENGTH_SHORT).show();
				return;
			}
			p1String = p1.getText().toString();
			p2String = p2.getText().toString();
			// Cleared on this path before moving on.
			AceReferee.barcodeStart = false;
			// Start next screen
			Intent intent = new Intent();
			intent.setClass(players.this, randomNumber.class);
			startActivity(intent);
			finish();
		}
	};

	// Click processing for barcode button
	private View.OnClickListener barcodeListener = new View.OnClickListener() {

		public void onClick(View v) {
			// With both flags false, no connected network of either type is present, and the
			// scanner is not opened.
			if (!wifiConnected && !mobileConnected) {
				Toast.makeText(players.this,
						"Networking must be enabled to use this feature.",
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				Intent barcode = new Intent(players.this,
						ScannerActivity.class);
				// Scanner options come from preferences: autofocus on and flash off unless the
				// user set them otherwise.
				barcode.putExtra("AutoFocus",
						prefs.getBoolean("autoFocus", true));
				barcode.putExtra("Flash", prefs.getBoolean("flash", false));
				startActivity(barcode);
				finish();
			}

		}

	};

	// Processing for court spinner
	public class CourtOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Stores the spinner position, not its label, so the first row gives "0".
			court = Integer.toString(parent.getSelectedItemPosition());
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	private void updateConnectedFlags() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and then both flags are
		// cleared. Because a network has a single type, at most one flag is true, and any other
		// network type leaves both false.
		if (activeInfo != null && activeInfo.isConnected()) {
			wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
			mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		} else {
			wifiConnected = false;
			mobileConnected = false;
		}
	}

}
