/*
 * Loads one match from a tournament server, keyed by a scanned "data" string, and prepares the
 * scoring screens for it. A background task downloads XML over HTTPS and parses it into MatchData,
 * while onCreate sleeps in a loop until the volatile loading flag is cleared. The first match's
 * names, division and court are copied into static fields of play, players and players2, the
 * scores are reset, and play.game is chosen from the sport id, bestOf and winPoints. Continue
 * saves the court and opens randomNumber.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorex.referee.parsers.GetBarcodeDataXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class BarcodeStart extends Activity {

	/**
	 * Compared with the sport id of the first match; any other id falls back to the handball
	 * rules.
	 */
	public static final int HANDBALL = 1;
	public static final int RACQUETBALL = 2;
	public static final int SQUASH = 20;
	/**
	 * Static copies of the first match's codes, so they outlive this activity.
	 */
	public static String matchCode;
	public static String refereeCode;
	/**
	 * Written by the background thread and read by onCreate after the wait loop; volatile makes
	 * the background writes, including the cleared loading flag, visible to the waiting thread.
	 */
	public volatile List<MatchData> matches = null;
	private volatile boolean loading = false;
	private EditText courtEditText;
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	
	/**
	 * Copies the court text into players.court and finishes this screen, so going back skips it.
	 */
	private View.OnClickListener continueListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			players.court = courtEditText.getText().toString();
			Intent myIntent = new Intent();
	        myIntent.setClass(BarcodeStart.this, randomNumber.class);
			startActivity(myIntent);
			finish();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   	setContentView(R.layout.barcode_start);
	   	TextView divisionTextView = (TextView)findViewById(R.id.divisionTextView);
	   	TextView team1TextView = (TextView)findViewById(R.id.team1TextView);
	   	TextView team2TextView = (TextView)findViewById(R.id.team2TextView);
	   	courtEditText = (EditText)findViewById(R.id.courtEditText);
	   	Button continueButton = (Button)findViewById(R.id.continueButton);
	   	continueButton.setOnClickListener(continueListener);
	   	matches = new ArrayList<MatchData>();
	   	// The connection flags must be set before they decide whether the download starts.
	   	updateConnectedFlags();
	   	AceReferee.barcodeStart = true;
	   	Intent prevIntent = getIntent();
	   	String data = prevIntent.getStringExtra("data");
	   	if(wifiConnected || mobileConnected){
	   		// loading is set before execute so the wait loop cannot end before the task has
	   		// started.
	   		loading = true;
            // Uri.encode keeps characters such as & or spaces in the scanned data from breaking
            // the query string.
            new DownloadTask().execute("https://www.tournament-data.example/cgi-bin/getBarcodeData.pl?data=" +
            		Uri.encode(data));
	   	} else {
            Toast.makeText(getBaseContext(), "No Network Connectivity", Toast.LENGTH_SHORT).show();   		
	   	}
	   	// Waits for the download; without a match (no network, an error or none found) the screen closes.
	   	while (loading){
	   		try {
				Thread.sleep(500);
			} catch (InterruptedException ignored) {
			}
	   	}
	   	// matches is null when loading or parsing failed, because loadFromNetwork clears it first;
	   	// it stays the initial empty list when there is no network or the server returned no
	   	// match.
	   	if (matches == null || matches.isEmpty()) {
	   		finish();
	   		return;
	   	}
	   	// Only the first returned match is used.
	   	String team1p1 = matches.get(0).player1;
	   	String team1p2 = matches.get(0).partner1;
	   	String team2p1 = matches.get(0).player2;
	   	String team2p2 = matches.get(0).partner2;
	   	matchCode = matches.get(0).matchCode;
	   	refereeCode = matches.get(0).refereeCode;
	   	divisionTextView.setText(matches.get(0).division);
        players.divisionName = matches.get(0).division;
	   	// Doubles names join the partners with "/", and players2 also gets the reversed order:
	   	// players X and Y give t1First "X/Y" and t1Second "Y/X".
	   	if(matches.get(0).isDoubles){
	   		team1TextView.setText(team1p1+"/"+team1p2);
            play.doubles = true;
            play.p1Name = team1p1+"/"+team1p2;
            players.divisionName = matches.get(0).division;
            players.p1String = team1p1+"/"+team1p2;
            players2.t1p1Name = team1p1;
            players2.t1p2Name = team1p2;
            players2.t1First = team1p1+"/"+team1p2;
            players2.t1Second = team1p2+"/"+team1p1;
            team2TextView.setText(team2p1+"/"+team2p2);
            play.p2Name = team2p1+"/"+team2p2;
            players.p2String = team2p1+"/"+team2p2;
            players2.t2p1Name = team2p1;
            players2.t2p2Name = team2p2;
            players2.t2First = team2p1+"/"+team2p2;
            players2.t2Second = team2p2+"/"+team2p1;
	   	} else {
	   		team1TextView.setText(team1p1);
	   		team2TextView.setText(team2p1);
            play.doubles = false;
            play.p1Name = team1p1;
            players.p1String = team1p1;
            play.p2Name = team2p1;
            players.p2String = team2p1;
	   	}
	   	// The court is filled in only when the server sent one; the user can still edit it before
	   	// continuing.
	   	if (matches.get(0).courtName != null){
	   		courtEditText.setText(matches.get(0).courtName);
	   	}
	   	// Same reset as a new match from the main menu, so no earlier scores carry over.
	   	play.gameCount = 0;
	   	play.p1Score = 0;
	   	play.p2Score = 0;
	   	play.initialized = false;
	   	play.p1Wins = 0;
	   	play.p2Wins = 0;
	   	for (int i=0; i<play.scores1.length; i++) {
	   		play.scores1[i] = 0;
	   		play.scores2[i] = 0;
	   	}
	   	
	   	// Handball with bestOf 1 gives R48_PRELIM, otherwise winPoints 21 gives HANDBALL and
	   	// anything else R48_FINALS (e.g. bestOf 3 and winPoints 11 give R48_FINALS); racquetball
	   	// with 15 points gives RACQUETBALL, else RB_USAR_MENS_PRO.
	   	switch(matches.get(0).sportId){
	   	case HANDBALL:
	   		if(matches.get(0).bestOf == 1){
	   			play.game = play.R48_PRELIM;
	   		} else {
	   		if(matches.get(0).winPoints == 21){
	   			play.game = play.HANDBALL;
	   		} else {
	   			play.game = play.R48_FINALS;
	   		}
	   		}
	   		break;
	   	case RACQUETBALL:
	   		if(matches.get(0).winPoints == 15){
	   			play.game = play.RACQUETBALL;
	   		} else {
	   			play.game = play.RB_USAR_MENS_PRO;
	   		}
	   		break;
	   	case SQUASH:
	   		play.game = play.SQUASH;
	   		break;
	   	default:
	   		play.game = play.HANDBALL;
	   		break;
	   	}
	   	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (AceReferee.DEBUG)
		Log.d(toString(), "Menu Pressed.");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    
	    case R.id.settings:
	    	if (AceReferee.DEBUG)
	    	Log.d(toString(), "Settings pressed.");
	    	Intent myIntent = new Intent();
			myIntent.setClass(this, Preferences.class);
			startActivity(myIntent);
	    	return true;
	    	
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Returns null on success or a resource error string on failure; the finally block clears
	 * loading in every case so the waiting onCreate can go on.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
  	  @Override
         protected String doInBackground(String... urls) {
             try {
                 return loadFromNetwork(urls[0]);
            } catch (IOException e) {
                 return getResources().getString(R.string.ConnectionError);
            } catch (XmlPullParserException e) {
                 return getResources().getString(R.string.XMLError);
            } finally {
                 loading = false;
            }
         }

         @Override
         protected void onPostExecute(String result) {
      	   // Only a non-null result, which is an error text, is shown as a toast.
      	   if (result != null)
      		   Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
         }
   }
   
   /**
    * matches is set to null before downloading, so any exception leaves null behind; the stream is
    * closed in every case, and the null return means success.
    */
   private String loadFromNetwork(String urlString) throws XmlPullParserException, IOException {
      InputStream stream = null;
      GetBarcodeDataXmlParser getBarcodeDataXmlParser = new GetBarcodeDataXmlParser();
      matches = null;
      
      try {
          stream = downloadUrl(urlString);
          matches = getBarcodeDataXmlParser.parse(stream);
      } finally {
          if (stream != null) {
              stream.close();
          } 
      }
      return null;
  }
   
   /**
    * The cast requires an https URL; a read timeout of 10 s and a connect timeout of 15 s apply.
    * Any status other than 200 disconnects and throws IOException, which DownloadTask reports as a
    * connection error.
    */
   private InputStream downloadUrl(String urlString) throws IOException {
	   URL url = new URL(urlString);
	   HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
	   conn.setReadTimeout(10000 /* milliseconds */);
	   conn.setConnectTimeout(15000 /* milliseconds */);
	   conn.setRequestMethod("GET");
	   conn.setDoInput(true);
	   // Starts the query
	   conn.connect();
	   int response = conn.getResponseCode();
	   if(response != 200){
		   conn.disconnect();
		   throw new IOException("HTTP error code: " + response);
	   }
	   return conn.getInputStream();
   }
   
   /**
    * Only the active network counts; a connected network that is neither Wi-Fi nor mobile leaves
    * both flags false, so no download starts.
    */
   private void updateConnectedFlags() {
       ConnectivityManager connMgr =
               (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);

       NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
       if (activeInfo != null && activeInfo.isConnected()) {
           wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
           mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
       } else {
           wifiConnected = false;
           mobileConnected = false;
       }
   }
}
