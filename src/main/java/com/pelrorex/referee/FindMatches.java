/*
 * Lists current matches near the device and lets the user pick one to watch. The query URL is
 * built from the gameType preference minus one and the coordinates AceReferee stored. A background
 * task downloads and parses the XML, filling matches with the parsed objects and matchList with
 * one display line per match at the same index, while onCreate waits on the loading flag. Tapping
 * a row adds that match's referee to the static watchList and closes the screen.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrorex.referee.parsers.GetMatchesXmlParser;
import com.pelrorex.referee.parsers.GetMatchesXmlParser.ViewedMatch;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FindMatches extends Activity {

	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	private static ListView findMatches;
	//Uniform Resource Locator
	private static String getMatchesUrl;
	private static ArrayAdapter<String> matchAdapter;
	/**
	 * matchList is recreated on each onCreate, but watchList is created only once and is static,
	 * so picks add up across visits.
	 */
	public static List<String> matchList;
	public static List<String> watchList;
	private List<ViewedMatch> matches = null;
	private volatile boolean loading = false;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   	setContentView(R.layout.find_matches);
	   	// The preference is stored as a string with default "1", so the default gives gameType 0;
	   	// text that is not a number makes parseInt throw.
	   	int gametype = Integer.parseInt(PreferenceManager.
				getDefaultSharedPreferences(this.getBaseContext()).
				getString("gameType", "1")) - 1;
	   	getMatchesUrl = "http://www.scoring-service.example/getMatches.pl?gameType=";
	   	getMatchesUrl += gametype;
	   	// These are 0.0 until AceReferee has received a position.
	   	getMatchesUrl += "&latitude="+AceReferee.latitude;
	   	getMatchesUrl += "&longitude="+AceReferee.longitude;
	   	matchList = new ArrayList<String>();
	   	if(watchList == null){
	   		watchList = new ArrayList<String>();
	   	}
	   	matches = new ArrayList<ViewedMatch>();
	   	findMatches = (ListView)findViewById(R.id.findMatchesListView);
	   	findMatches.setOnItemClickListener(new FindMatchesOnItemClickListener());
	   	updateConnectedFlags();
	   	loadMatches();
	   	// Waits until the download has filled both lists, or has failed.
	   	while(loading){
			try {
				Thread.sleep(500);
			} catch (InterruptedException ignored) {
			}
	   	}
	   	// The adapter is built after the wait, so it shows the downloaded rows; with no network
	   	// matchList stays empty.
	   	matchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, matchList);
	   	findMatches.setAdapter(matchAdapter);
	}
	
	public class FindMatchesOnItemClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// matches and matchList share indexes, so position picks the same match; with no
			// matches the only row is the placeholder, and the tap just closes the screen.
			if(matches.size() > 0){
				watchList.add(matches.get(position).referee);
			}
			
			finish();
		}
	}
	
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
  	  @Override
         protected String doInBackground(String... urls) {
             try {
                 return loadXmlFromNetwork(urls[0]);
            } catch (IOException e) {
                 return getResources().getString(R.string.ConnectionError);
            } catch (XmlPullParserException e) {
                 return getResources().getString(R.string.XMLError);
            } finally {
                 // Clearing loading in finally ends the wait loop on errors too.
                 loading = false;
            }
         }

         @Override
         protected void onPostExecute(String result) {
      	   if (result != null)
      		   Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
         }
   }
   
   private String loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
      InputStream stream = null;
      GetMatchesXmlParser getMatchesXmlParser = new GetMatchesXmlParser();
      List<ViewedMatch> parsedMatches;
      
      try {
          stream = downloadUrl(urlString);
          // The lists are cleared only after the connection has returned a stream.
          if(matchList != null){
	   		matchList.clear();
	   	  }
	   	  if(matches != null){
	   		matches.clear();
	   	  }
          parsedMatches = getMatchesXmlParser.parse(stream);
          if(parsedMatches.isEmpty()){
        	  // A placeholder row is shown, but matches stays empty.
        	  matchList.add("No current matches.");
          } else {
        	  for(int i = 0; i < parsedMatches.size(); i++){
        		  matches.add(parsedMatches.get(i));
        		  // Each row reads "player1 vs. player2 (referee)".
        		  matchList.add(parsedMatches.get(i).player1+" vs. "+parsedMatches.get(i).player2+" ("
      					+parsedMatches.get(i).referee+")");
        	  }
          }
      } finally {
          if (stream != null) {
              stream.close();
          } 
      }
      return null;
  }
   
   /**
    * No status check here: for an error status getInputStream throws IOException, which the task
    * reports as a connection error.
    */
   private InputStream downloadUrl(String urlString) throws IOException {
	   URL url = new URL(urlString);
	   HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	   conn.setReadTimeout(10000 /* milliseconds */);
	   conn.setConnectTimeout(15000 /* milliseconds */);
	   conn.setRequestMethod("GET");
	   conn.setDoInput(true);
	   // Starts the query
	   conn.connect();
	   return conn.getInputStream();
   }
   
   /**
    * Only a connected Wi-Fi or mobile network sets a flag; any other state leaves both false.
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
   
   private void loadMatches(){
	   if(wifiConnected || mobileConnected){
		    // loading is set before execute so onCreate's wait loop cannot exit before the task
		    // has started.
		    loading = true;
	        new DownloadXmlTask().execute(getMatchesUrl);
	   } else {
           Toast.makeText(getBaseContext(), "No Network Connectivity", Toast.LENGTH_SHORT).show();
           
	   }
   }
}
