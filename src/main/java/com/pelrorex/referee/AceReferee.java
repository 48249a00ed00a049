/*
 * Main menu screen: it starts a new match, resumes the current one or opens the score viewer, and
 * it keeps the device position in static fields that other screens read. A new match first clears
 * the shared score state held in play's static fields, then opens players or players2 depending on
 * the "doubles" preference. On the first launch it registers a random screen name with a scoring
 * service and stores the result in the "aceRefereePrefs" file. An incoming intent that carries a
 * "player1" extra is passed on to RemoteStart. The start and resume buttons are enabled at once
 * unless CHECK_LICENSE is set.
 */
package com.pelrorex.referee;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AceReferee extends Activity {
	/**
	 * Defaults to false, so onCreate enables both buttons; when set, the buttons stay disabled,
	 * and displaySuccess is the only shown code that enables them again.
	 */
	public static boolean CHECK_LICENSE;
	public static boolean DEBUG = BuildConfig.DEBUG && false;
	/**
	 * Written by the location listeners and by the last known fix; FindMatches puts them into its
	 * query, and they stay 0.0 until a position arrives.
	 */
	public static double latitude;
	public static double longitude;
	public static float illuminance;
	public static boolean remoteStart = false;
	/**
	 * Set to true by BarcodeStart when a match is loaded from scanned data.
	 */
	public static boolean barcodeStart = false;
	private Handler mHandler;
	private Button start;
	private Button resume;
	private Button viewScores;
	private TextView mStatusText;
	private LocationListener mlocListener;
	private static final int PERMISSIONS_REQUEST_LOCATION = 1;
	
	/**
	 * Clears every counter and every per-game score slot in play before the player screen opens,
	 * so a new match never carries over scores from the previous one.
	 */
	private View.OnClickListener startMatchListener = new View.OnClickListener() {
		
		public void onClick(View v) {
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
			if (DEBUG)
			Log.d(toString(), "Game Count: " + play.gameCount);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        // The preference defaults to false, so singles entry (players) is used unless doubles
	        // is switched on.
	        if (prefs.getBoolean("doubles", false)) {
	        	Intent myIntent = new Intent();
				myIntent.setClass(AceReferee.this, players2.class);
				startActivity(myIntent);	        	
	        }
	        else {
	        	Intent myIntent = new Intent();
				myIntent.setClass(AceReferee.this, players.class);
				startActivity(myIntent);    
	        }
		}
	};
	
	/**
	 * Opens play without resetting anything, so the match continues from whatever play's static
	 * fields still hold.
	 */
	private View.OnClickListener resumeListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent myIntent = new Intent();
			myIntent.setClass(AceReferee.this, play.class);
			startActivity(myIntent);
		}
	};
	
	private View.OnClickListener viewScoresListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent myIntent = new Intent();
			myIntent.setClass(AceReferee.this, viewScoresCast.class);
			startActivity(myIntent);
		}
	};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);
       
        mStatusText = (TextView) findViewById(R.id.LicenseStatus);
        start = (Button) findViewById (R.id.NewMatch);
        resume = (Button) findViewById (R.id.ResumeMatch);
        viewScores = (Button) findViewById (R.id.ViewScores);
        // Both buttons are disabled first and enabled again only when licensing is off.
        start.setEnabled(false);
        resume.setEnabled(false);
    	
    	if (!CHECK_LICENSE) {
	        start.setEnabled(true);
	        resume.setEnabled(true);
    	}
		
		LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Passing true limits the choice to enabled providers, so this returns null when none is
		// on; the null check below guards the updates.
		String provider = mlocManager.getBestProvider(criteria, true);
		mlocListener = new LocationListener(){
			
			public void onLocationChanged(Location location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			
			public void onProviderDisabled(String provider) {}
			
			public void onProviderEnabled(String provider) {}
			
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			
		};
		// Only coarse location is checked. When it is missing, both branches send the same
		// request, and updates then start in onRequestPermissionsResult instead of here.
		if (ContextCompat.checkSelfPermission(AceReferee.this, Manifest.permission.ACCESS_COARSE_LOCATION)
			     != PackageManager.PERMISSION_GRANTED) {
			
			if (ActivityCompat.shouldShowRequestPermissionRationale(AceReferee.this,
				        Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(AceReferee.this,
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
						PERMISSIONS_REQUEST_LOCATION);
				} else {
	
		        // No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(AceReferee.this,
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
						PERMISSIONS_REQUEST_LOCATION);

	
		        // PERMISSIONS_REQUEST_LOCATION is an
		        // app-defined int constant. The callback method gets the
		        // result of the request.
			}
		}
		else {
			if (provider != null) {
			// A minimum time and distance of 0 ask for every update, and the last known fix fills
			// the coordinates at once instead of waiting for the first callback.
			mlocManager.requestLocationUpdates(provider, 0, 0, mlocListener);
			Location location = mlocManager.getLastKnownLocation(provider);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			}
		}
		// The flag makes registration run once; a failed request leaves it false, so registration
		// is tried again on the next launch.
		final SharedPreferences settings = getSharedPreferences("aceRefereePrefs", MODE_PRIVATE);
		boolean screenNameRegistered = settings.getBoolean("screenNameRegistered", false);
		// If the screen name isn't registered, register it.
		if (!screenNameRegistered) {
			// permitAll lifts the StrictMode rule against network access on the main thread, which
			// the blocking request below would otherwise trip.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
			String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// A UUID string has 36 characters (8-4-4-4-12), so substring(24) keeps the last 12 hex
			// digits, e.g. "123e4567-e89b-12d3-a456-426614174000" gives "426614174000".
			String screenName = UUID.randomUUID().toString().substring(24);
			String upstring = "?id=" + id;
            String screenstring = "&screen=" + screenName;
            String url = "http://www.scoring-service.example/register.pl";
            HttpParams params = new BasicHttpParams();
            // Waits up to 3000 ms to connect and 2000 ms between reads, which bounds how long
            // onCreate can block here.
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 2000);
            HttpClient httpClient = new DefaultHttpClient(params);
            HttpGet registerUser = new HttpGet(url + upstring + screenstring);
    		try {
    			HttpResponse response = httpClient.execute(registerUser);
    			// Only HTTP 200 stores the name and turns on enableLive and screenLock; commit
    			// writes synchronously before onCreate continues.
    			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
    				SharedPreferences.Editor editor = settings.edit();
    				editor.putBoolean("screenNameRegistered", true);
    				editor.putBoolean("enableLive", true);
    				editor.putBoolean("screenLock", true);
    				editor.putString("screenName", screenName);
    				editor.commit();
    			}
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
		}
		
		try {
            // Asks Google Play services to update the security provider, then builds a TLSv1.2
            // context; each failure is printed and onCreate carries on.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, null);
            SSLEngine engine = sc.createSSLEngine();

        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();

        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();

        } catch (KeyManagementException e) {
            e.printStackTrace();

        }
		
		Intent data = getIntent();
		// A "player1" extra marks an externally started match: all extras are copied to
		// RemoteStart, which opens on top of this menu.
		if (data.getStringExtra("player1") != null) {
			Intent myIntent = new Intent();
			myIntent.setClass(AceReferee.this, RemoteStart.class);
			myIntent.putExtras(data.getExtras());
			startActivity(myIntent);
		}
		
        // Listeners are attached last, after the button enabled states have been decided.
        start.setOnClickListener(startMatchListener);
        resume.setOnClickListener(resumeListener);
        viewScores.setOnClickListener(viewScoresListener);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (DEBUG)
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
        	if (DEBUG)
        	Log.d(toString(), "Settings pressed.");
        	// The settings item opens Preferences; any other item goes to the default handling.
        	Intent myIntent = new Intent();
			myIntent.setClass(this, Preferences.class);
			startActivity(myIntent);
        	return true;
        	
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
	    // Only the location request code is handled; an empty grantResults array means the request
	    // was cancelled and nothing starts.
	    switch (requestCode) {
		    case PERMISSIONS_REQUEST_LOCATION: {
			    // If request is cancelled, the result arrays are empty.
			    if (grantResults.length > 0
					    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
						    != PackageManager.PERMISSION_GRANTED) {
					    // A fresh listener replaces the field, so onDestroy removes this one; it
					    // writes the same static coordinates.
					    LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					    mlocListener = new LocationListener(){

						    public void onLocationChanged(Location location) {
							    latitude = location.getLatitude();
							    longitude = location.getLongitude();
						    }

						    public void onProviderDisabled(String provider) {}

						    public void onProviderEnabled(String provider) {}

						    public void onStatusChanged(String provider, int status, Bundle extras) {}

					    };
					    // Uses the network provider with a 60 ms minimum interval and no minimum
					    // distance, then seeds the coordinates from its last fix if it has one.
					    mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60, 0, mlocListener);
					    Location location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					    if (location != null) {
						    latitude = location.getLatitude();
						    longitude = location.getLongitude();
					    }
				    }
				}
				return;
			}
		}
	}
    
    /**
     * Builds the same unlicensed dialog for any id: the buy button opens the store listing built
     * from this package name, and quit finishes the activity.
     */
    protected Dialog onCreateDialog(int id) {
    	return new AlertDialog.Builder(AceReferee.this)
    	.setTitle(R.string.unlicensed_dialog_title)
    	.setMessage(R.string.unlicensed_dialog_body)
    	.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Intent i = new Intent(Intent.ACTION_VIEW,
    			                      Uri.parse("http://market.android.com/details?id=" + getPackageName()));

    			startActivity(i);
    		}
    	})
    	.setNegativeButton( R.string.quit_button, new DialogInterface.OnClickListener() {
    		public void onClick( DialogInterface dialog, int which ) {
    			finish();
    		}
    	})
    	.create();
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates that onCreate or a granted permission started.
        ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();

    }

    private void displaySuccess(final String version) {
        // Posts through mHandler so the view changes run on that handler's thread; it shows the
        // text, hides the title progress spinner and enables both match buttons.
        mHandler.post(new Runnable() {
            public void run() {
                mStatusText.setText(version);
                setProgressBarIndeterminateVisibility(false);
                start.setEnabled(true);
                resume.setEnabled(true);
            }
        });
    }

    private void displayFailure(final String reason) {
        // Shows the reason and hides the spinner but leaves the buttons as they are.
        mHandler.post(new Runnable() {
            public void run() {
                mStatusText.setText(reason);
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }
}
