/*
 * Plays a sound and registers the device for Google Cloud Messaging if needed, then moves to
 * HomeActivity after two seconds. When Play Services is available, the stored registration ID is
 * reused unless the app version has changed. If there is no ID, or no user ID has been saved, a
 * background task registers, stores the ID and version, and sends them to the server to create a
 * user. The server's reply supplies a USER_ID, which is saved through UserPreferences. The switch
 * to HomeActivity is scheduled no matter whether registration has finished.
 */
package com.alvivo.android.ligaapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvivo.android.ligaapp.utils.AudioControl;
import com.alvivo.android.ligaapp.utils.LigaServerClient;
import com.alvivo.android.ligaapp.utils.UserPreferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class SplashScreenActivity extends Activity {

	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Preference key for the stored GCM registration ID.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	
	AudioControl audio;
	Context context;
	GoogleCloudMessaging gcm;
	String regid;
	Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		audio = new AudioControl();
		audio.playLigaLiga(this.getApplicationContext());
		// The application context outlives this activity, which finishes after two seconds, so the
		// background task and response handler use it.
		context = getApplicationContext();
		SharedPreferences prefs = UserPreferences.getPreferences(this);
		

		 if (checkPlayServices()) {
	            gcm = GoogleCloudMessaging.getInstance(this);
	            regid = getRegistrationId(context,prefs);

	            // Registration runs when there is no valid ID, or when an ID exists but the saved
	            // user ID is still 0, for example after an earlier server call returned nothing
	            // usable.
	            if (regid.isEmpty()||UserPreferences.getUserId(context)==0) {
	                registerInBackground(prefs);
	            }
	        }
	
		Handler handler = new Handler();
		// After 2000 ms the home screen starts and the splash activity finishes, so back does not
		// return to it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getApplicationContext(),
						HomeActivity.class);
				startActivity(intent);
				finish();
			}
		}, 2000L);

	}

	/**
	 * Returns true only when Play Services reports SUCCESS. On a recoverable error it shows the
	 * Play Services dialog; in every failure case registration is skipped.
	 */
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } 
            return false;
        }
        return true;
    }
	
	/**
	 * A stored ID is discarded when its saved version differs from the current versionCode. A
	 * missing version reads as Integer.MIN_VALUE, so an ID saved without one is treated as empty.
	 */
	private String getRegistrationId(Context context,SharedPreferences prefs) {
	    
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        registrationId="";
	    }
	    return registrationId;
	}
	
	/**
	 * Reads this app's own package info, so the name lookup targets the running package.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * gcm.register does blocking network I/O, so it runs in an AsyncTask. The ID and version are
	 * committed before the server call, so a later launch reuses the ID. If no user ID comes back,
	 * the user-ID check makes the next launch register again. onPostExecute ignores the status
	 * message.
	 */
	private void registerInBackground(final SharedPreferences prefs) {
	    new AsyncTask<Void,Void,String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(context);
	                }
	                regid = gcm.register(SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;
	                // Persist the regID - no need to register again.
	                SharedPreferences.Editor editor = prefs.edit();
	                editor.putString(PROPERTY_REG_ID, regid);
	                editor.putInt(PROPERTY_APP_VERSION, getAppVersion(context));

	                editor.commit();	              
	                sendRegistrationIdToBackend(regid);
	                     
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	            
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * Parses the server's reply as a JSON map and reads USER_ID as a String. Any parse error, or a
	 * value that is not a string, leaves userId null and nothing is saved. A value such as "42" is
	 * saved as 42L.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String userId=null;
			try {
				String jsonString = new String(responseBody, "UTF-8");
				Gson gson = new Gson();
				Map<String, Object> resultMap = gson.fromJson(jsonString,
						new TypeToken<HashMap<String, Object>>() {
						}.getType());
				 userId=(String) resultMap.get("USER_ID");
				} catch (Exception e) {
				}
			if(null!=userId){
				UserPreferences.saveUserId(context, Long.parseLong(userId) );
}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			
		}
	};
	/**
	 * The server is asked to create a user only while no user ID is stored.
	 */
	private void sendRegistrationIdToBackend(String regid) {
		if(UserPreferences.getUserId(this)==0){
		LigaServerClient.callServerWithNewUser(getDeviceName(),regid,responseHandler);
		}
	}
	/**
	 * For example, manufacturer "acme" with model "X1" gives "Acme X1". A model already starting
	 * with the manufacturer, such as "acme X1", is only capitalized, which gives "Acme X1".
	 */
	private static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}


		/**
		 * Upper-cases only the first character and leaves the rest; null or empty input gives "".
		 */
		private static String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		} 
	

}
