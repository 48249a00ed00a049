/*
 * Collects the four player names, a division and a court, then hands them on through static
 * fields, both here and on players, before moving to randomNumber. onCreate binds the views and
 * listeners, and onResume refreshes the network flags. The barcode button reads those flags to
 * decide whether to open ScannerActivity or show a toast. The continue button proceeds only once
 * all four name fields are non-empty. It then writes the joined team strings, clears
 * AceReferee.barcodeStart and finishes this screen so that going back does not return to it.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Context;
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

public class players2 extends Activity {
	private ArrayAdapter<CharSequence> adapter;
	
	/**
	 * These are static, so the names outlive this activity, and technical reads them to label the
	 * teams when the doubles setting is on.
	 */
	public static String t1p1Name;
	public static String t1p2Name;
	public static String t2p1Name;
	public static String t2p2Name;
	
	/**
	 * These are reassigned from the layout on every onCreate and read by playersListener when
	 * continue is clicked.
	 */
	public static EditText t1p1;
	public static EditText t1p2;
	public static EditText t2p1;
	public static EditText t2p2;
	private static EditText division;
	
    public static String divisionName;
	
    /**
     * Each pair is stored in both orders, so names Ann and Bo give t1First "Ann/Bo" and t1Second
     * "Bo/Ann".
     */
    public static String t1First;
    public static String t1Second;
    public static String t2First;
    public static String t2Second;
    
    /**
     * Only updateConnectedFlags writes these and barcodeListener reads them; being static, they
     * hold the result of the last check.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;
	
	private static Spinner courtSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.players2);
	
		Button continueToRandom = (Button) findViewById(R.id.PlayersContinue);
		continueToRandom.setOnClickListener(playersListener);
		
		ImageButton barcodeButton = (ImageButton) findViewById(R.id.barcodeButton);
		barcodeButton.setOnClickListener(barcodeListener);
		
		
        division = (EditText) findViewById(R.id.EditTextDivision);
        courtSpinner = (Spinner) findViewById(R.id.SpinnerCourt);
        t1p1 = (EditText) findViewById(R.id.EditTextTeam1Player1);
        t1p2 = (EditText) findViewById(R.id.EditTextTeam1Player2);
        t2p1 = (EditText) findViewById(R.id.EditTextTeam2Player1);
        t2p2 = (EditText) findViewById(R.id.EditTextTeam2Player2);
        
        // Create an ArrayAdapter using the string array and a default spinner layout
    	adapter = ArrayAdapter.createFromResource(this, R.array.Courts30, android.R.layout.simple_spinner_item);
    	// Specify the layout to use when the list of choices appears
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// Apply the adapter to the spinner
    	courtSpinner.setAdapter(adapter);
        courtSpinner.setOnItemSelectedListener(new CourtOnItemSelectedListener());
	}
	
	protected void onResume() {
        super.onResume();
        // Do a dumb check to make sure that we're not trying to use the barcode scanner if we are not connected to a network
        updateConnectedFlags();
    }
	
    /**
     * Only the active network is examined, and one that is connected but of another type leaves
     * both flags false, just as when nothing is connected.
     */
    private void updateConnectedFlags() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            wifiConnected = false;
            mobileConnected = false;
        }
    }

	private View.OnClickListener playersListener = new View.OnClickListener() 
	{
		public void onClick(View view) 
		{
			Editable p1 = t1p1.getText();
			Editable p2 = t1p2.getText();
			Editable p3 = t2p1.getText();
			Editable p4 = t2p2.getText();
			// This is stored before validation, so the division name is written even when a
			// missing player name keeps the user on this screen.
			players.divisionName = division.getText().toString();
			
			// Only length is checked, so a field holding nothing but spaces counts as filled in.
			if (p1.length() == 0 || p2.length() == 0 || p3.length() == 0 || p4.length() == 0) {
				// One of the player names has nothing entered in it. Alert the user.
				Toast noPlayer = Toast.makeText(players2.this, R.string.ErrPlayerMissing, Toast.LENGTH_SHORT);
                noPlayer.show();
			} else {
				// Each team's names are joined with "/", for example "Ann/Bo", and server1 and
				// technical show these strings on their radio buttons.
				players.p1String = t1p1.getText().toString() + "/" + t1p2.getText().toString();
				players.p2String = t2p1.getText().toString() + "/" + t2p2.getText().toString();
				
				t1p1Name = t1p1.getText().toString();
				t1p2Name = t1p2.getText().toString();
				t2p1Name = t2p1.getText().toString();
				t2p2Name = t2p2.getText().toString();
				
				t1First = t1p1Name + "/" + t1p2Name;
				t1Second = t1p2Name + "/" + t1p1Name;
				t2First = t2p1Name + "/" + t2p2Name;
				t2Second = t2p2Name + "/" + t2p1Name;
				
				// Reset the barcodeStart boolean.
				AceReferee.barcodeStart = false;

				
				Intent myIntent1 = new Intent();
				myIntent1.setClass(players2.this, randomNumber.class);
				startActivity(myIntent1);
				// Finishing removes this screen from the back stack once randomNumber has been
				// started.
				finish();
			}
		}
	};
	
	public class CourtOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    	
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	// The zero-based position is stored as a string instead of the label, so picking the
        	// third court gives "2".
        	players.court = Integer.toString(parent.getSelectedItemPosition());
        	
        }

		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
    }
	
	private View.OnClickListener barcodeListener = new View.OnClickListener() {
    	
        public void onClick(View v) {
        	// Either connection type is enough; with neither, the branch below shows a toast and
        	// the user stays on this screen.
        	if (wifiConnected || mobileConnected) {
    			
    			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    			Intent i = new Intent(players2.this, ScannerActivity.class);
    			// set the auto focus and flash parameters
    			i.putExtra("AutoFocus", settings.getBoolean("autoFocus", true));
				i.putExtra("Flash", settings.getBoolean("flash", false));
    			startActivity(i);
    			// Because this screen closes, going back from the scanner does not return to this
    			// form.
    			finish();
    		} else if (!wifiConnected && !mobileConnected) {
    			Toast.makeText(players2.this, "Networking must be enabled to use this feature.", Toast.LENGTH_SHORT).show();
    		}
        }
        
    };
}
