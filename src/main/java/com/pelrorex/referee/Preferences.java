/*
 * Settings screen that loads its preference layout and copies each change into the
 * "aceRefereePrefs" store, separate from the store the PreferenceActivity framework writes to
 * itself. Checkbox clicks and the post address are copied as they are. A new screen name is first
 * registered with the scoreboard service over HTTP, and it is kept only when the server answers
 * 200. A gameType change arrives through onSharedPreferenceChanged, which only runs while the
 * screen is between onResume and onPause.
 */
package com.pelrorex.referee;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Preference screenName = findPreference("screenName");
		// The registration state is read from the app's own store, because the screen-name handler
		// below writes it there and not to the framework's store.
		SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
		String name = preferences.getString("screenName","");
		boolean registered = preferences.getBoolean("screenNameRegistered", false);
		if(registered){
			screenName.setSummary("See the score at: \nScoreboard.example/" + name + ".html");
		} else {
			screenName.setSummary(R.string.Unregistered);
		}
		final ListPreference gameType = (ListPreference)findPreference("gameType");
		// The summary shows the chosen entry only for a value above zero, so zero keeps the
		// summary from the XML.
		if(Integer.parseInt(gameType.getValue()) >0){
			gameType.setSummary(gameType.getEntry());
		} 
		

		final CheckBoxPreference doubles = (CheckBoxPreference)findPreference("doubles");
		doubles.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference check1){	
				SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
				SharedPreferences.Editor editor = preferences.edit();						
				// isChecked is read inside the click callback, by which time the checkbox has
				// already toggled, so the new state is stored.
				editor.putBoolean("doubles", doubles.isChecked());	
				editor.commit();				
				if(AceReferee.DEBUG) {
					Log.d(this.toString(),"Doubles: " + doubles.toString());
				}
				return true;
			}
		});
		final CheckBoxPreference enableLive = (CheckBoxPreference)findPreference("enableLive");
		enableLive.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference check2){	
				SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
				SharedPreferences.Editor editor = preferences.edit();						
				editor.putBoolean("enableLive", enableLive.isChecked());	
				editor.commit();				
				if(AceReferee.DEBUG) {
					Log.d(this.toString(),"Enable Live: " + enableLive.toString());
				}
				return true;
			}
		});
		
		  
		screenName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference prefChange, Object newValueObj){			
			      // The registration request runs on the main thread
			      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			      StrictMode.setThreadPolicy(policy);
			      
				// The name is made lowercase and spaces and pipes become underscores before it is
				// sent, so "Court One|A" is registered as "court_one_a".
				String newValue = newValueObj.toString();
				newValue = newValue.toLowerCase();
				newValue = newValue.replace(' ', '_');
				newValue = newValue.replace('|', '_');
				SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
				SharedPreferences.Editor editor = preferences.edit();
				
				BasicHttpParams httpParameters = new BasicHttpParams();
				// The request times out after 3000 ms if no connection is made, or 2000 ms after
				// that if the server stops sending data, which bounds how long the UI thread can
				// block.
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 2000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				// The device's ANDROID_ID is sent as the owner of the name, so a name can only be
				// claimed for one device as the server decides.
				String androidId =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
				StringBuilder url = new StringBuilder("http://www.scoreboard.example/register.pl");
				url.append("?id=" + androidId);
				// If UTF-8 encoding were to fail, eName stays null and the URL carries
				// "screen=null".
				String eName = null;
				try {
					eName = URLEncoder.encode(newValue,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url.append("&screen=" + eName);
				
				HttpGet httpGet = new HttpGet(url.toString());

				try {

					HttpResponse response = httpClient.execute(httpGet);
					// A 401 means the name is taken: the user is told, and the stored flag is
					// cleared so the summary no longer shows a link for an old name.
					if(response.getStatusLine().getStatusCode() == 401){
						Toast.makeText(Preferences.this, R.string.ScreenNameInUse, Toast.LENGTH_LONG).show();
						screenName.setSummary(R.string.Unregistered);
						editor.putBoolean("screenNameRegistered", false);
						editor.commit();
					} else if(response.getStatusLine().getStatusCode() == 200) { 
						Toast.makeText(Preferences.this, R.string.ScreenNameRegistered, Toast.LENGTH_LONG).show();
						screenName.setSummary("See the score at: \nScoreboard.example/" + newValue +".html");
						editor.putBoolean("screenNameRegistered", true);
						editor.putString("screenName", newValue);
						editor.commit();
						if(AceReferee.DEBUG) Log.d(this.toString(), "Register Screen Name: 200");
						if(AceReferee.DEBUG) {
							SharedPreferences check_preferences = getSharedPreferences("aceRefereePrefs",0);
							String check_name = check_preferences.getString("screenName","");
							check_name = check_name.toLowerCase();
							boolean check_registered = check_preferences.getBoolean("screenNameRegistered", false);
							Log.d(this.toString(),"Screen Name: " + check_name + " Registered: " + check_registered);
					
						}
					} else {
						Toast.makeText(Preferences.this, R.string.Unreachable, Toast.LENGTH_LONG).show();
					}
					if(AceReferee.DEBUG) {
						Log.d(this.toString(),"Register Screen Name: " + response.getStatusLine());							
						// This debug check reads the framework's default store, not
						// "aceRefereePrefs", so its values can differ from the ones written above.
						SharedPreferences check_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						String check_name = check_preferences.getString("screenName","");
						check_name = check_name.toLowerCase();
						boolean check_registered = check_preferences.getBoolean("screenNameRegistered", false);
						Log.d(this.toString(),"Screen Name: " + check_name + " Registered: " + check_registered);
				
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Toast.makeText(Preferences.this, R.string.Unreachable, Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(Preferences.this, R.string.Unreachable, Toast.LENGTH_LONG).show();
				}

								
				// Returning true lets the framework also save the raw, un-normalized value in its
				// own store, whatever the server answered.
				return true;
			}
		});
		final Preference postAddress = findPreference("postAddress");
		postAddress.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){	
				SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
				SharedPreferences.Editor editor = preferences.edit();						
				editor.putString("postAddress", newValue.toString());	
				editor.commit();				
				if(AceReferee.DEBUG) {
					Log.d(this.toString(),"Post Address: " + newValue.toString());
				}
				return true;
			}
		});
		// The device id is shown in the title so the user can see which id is sent during
		// registration.
		Preference androidId = findPreference("androidId");
		String android_id = Settings.Secure.getString(getContentResolver(),
                       Settings.Secure.ANDROID_ID); 
		androidId.setTitle("ID: "+android_id);	
		
		final CheckBoxPreference enableSound = (CheckBoxPreference)findPreference("enableSound");
		enableSound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){	
				SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
				SharedPreferences.Editor editor = preferences.edit();						
				editor.putBoolean("enableSound", enableSound.isChecked());	
				editor.commit();				
				if(AceReferee.DEBUG) {
					Log.d(this.toString(),"Enable Sound: " + enableSound.toString());
				}
				return true;
			}
		});	
		
		final CheckBoxPreference autoFocus = (CheckBoxPreference)findPreference("autoFocus");
		autoFocus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){	
				SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
				SharedPreferences.Editor editor = preferences.edit();						
				editor.putBoolean("autoFocus", autoFocus.isChecked());	
				editor.commit();				
				if(AceReferee.DEBUG) {
					Log.d(this.toString(),"Auto Focus: " + autoFocus.toString());
				}
				return true;
			}
		});
		
		final CheckBoxPreference flash = (CheckBoxPreference)findPreference("flash");
		flash.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){	
				SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
				SharedPreferences.Editor editor = preferences.edit();						
				editor.putBoolean("flash", flash.isChecked());	
				editor.commit();				
				if(AceReferee.DEBUG) {
					Log.d(this.toString(),"Flash: " + flash.toString());
				}
				return true;
			}
		});
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key){
		if(AceReferee.DEBUG) {
			Log.d(this.toString(), "onSharedPreferenceChange called. Key: " + key.toString());
		}
		// Only gameType is handled here; the framework has already saved the new value in prefs,
		// and it is copied into "aceRefereePrefs" and shown as the summary.
		if(key.equals("gameType")){
			final ListPreference preference = (ListPreference)findPreference(key);
			SharedPreferences preferences = getSharedPreferences("aceRefereePrefs",0);
			SharedPreferences.Editor editor = preferences.edit();						
			editor.putString("gameType", prefs.getString(key, ""));	
			editor.commit();
			preference.setSummary(preference.getEntry().toString());
		}
	}
	
	@Override
	protected void onResume(){
		// The listener is registered with the framework's store, the one the list preference
		// writes to, and is paired with the unregister in onPause.
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);	
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
}
