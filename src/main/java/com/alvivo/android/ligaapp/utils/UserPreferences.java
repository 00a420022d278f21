/*
 * Keeps the app's per-user state in one private SharedPreferences file under the public key
 * constants: the user id, the last notification message and its time, an ADV_INDEX integer and six
 * notification toggles. Each getter returns a fixed default (0, 0L, null or false) when its key is
 * absent, and each write ends with commit, which saves synchronously. Saving the toggles also
 * pushes them to the server through LigaServerClient.
 */
package com.alvivo.android.ligaapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

	private static final String PREFERENCE_KEY = "com.alvivo.android.ligaapp.PREFERENCES_KEY";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String NOTIF_MSG= "NOTIF_MSG";
	public static final String NOTIF_TIME= "NOTIF_TIME";
	public static final String USER_ID= "USER_ID";
	public static final String NOTIF_HOY_JUEGA= "NOTIF_HOY_JUEGA";
	public static final String NOTIF_GOL= "NOTIF_GOL";
	public static final String NOTIF_INICIO_FIN= "NOTIF_INICIO_FIN";
	public static final String NOTIF_OTROS= "NOTIF_OTROS";
	public static final String NOTIF_DATOS= "NOTIF_DATOS";
	public static final String NOTIF_CORAZON= "NOTIF_CORAZON";
	public static final String ADV_INDEX= "ADV_INDEX";
	
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	}
	
	public static int getAdvIndex(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
	    // The contains check yields the same 0 that getInt's default would; the other getters
	    // follow the same pattern.
	    if (prefs.contains(ADV_INDEX)) {
	    	return prefs.getInt(ADV_INDEX, 0);
	    } else {
	    	return 0;
	    }
	}
	
	public static void saveAdvIndex(Context context, int index) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(ADV_INDEX, index);
		editor.commit();
	}
	
	/**
	 * time is a boxed Long, so passing null throws NullPointerException when it is unboxed for
	 * putLong.
	 */
	public static void saveNotifMsg(Context context, String msg, Long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(NOTIF_MSG, msg);
		editor.putLong(NOTIF_TIME, time);
		editor.commit();
	}
	
	public static Long getNotifTime(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY,
			    										Context.MODE_PRIVATE);
	    if (prefs.contains(NOTIF_TIME)) {
	    	return prefs.getLong(NOTIF_TIME, 0L);
	    } else {
	    	return 0L;
	    }
	}
	
	public static String getNotifMsg(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY,
			    										Context.MODE_PRIVATE);
	    if (prefs.contains(NOTIF_MSG)) {
	    	// Returns null rather than an empty string when nothing is stored, so callers can tell
	    	// no message apart from a blank one. deleteNotifMsg restores that state but leaves
	    	// NOTIF_TIME in place.
	    	return prefs.getString(NOTIF_MSG, "");
	    } else {
	    	return null;
	    }
	}
	
	public static void deleteNotifMsg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(NOTIF_MSG);
		editor.commit();
	}
	
	public static long getUserId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY,
			    										Context.MODE_PRIVATE);
	    if (prefs.contains(USER_ID)) {
	    	return prefs.getLong(USER_ID, 0L);
	    } else {
	    	return 0L;
	    }
	}

	public static void saveUserId(Context context, long id) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Saving a user id also switches on the first three toggles. NOTIF_OTROS, NOTIF_DATOS and
		// NOTIF_CORAZON stay unset, so they read as false.
		editor.putLong(USER_ID, id);
		editor.putBoolean(NOTIF_HOY_JUEGA, true);
		editor.putBoolean(NOTIF_GOL, true);
		editor.putBoolean(NOTIF_INICIO_FIN, true);
		editor.commit();
	}
	
	public static void saveNotifPref(final Context context, boolean hoy, boolean gol, boolean inic, boolean otro, boolean datos, boolean coraz) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(NOTIF_HOY_JUEGA, hoy);
		editor.putBoolean(NOTIF_GOL, gol);
		editor.putBoolean(NOTIF_INICIO_FIN, inic);
		editor.putBoolean(NOTIF_OTROS, otro);
		editor.putBoolean(NOTIF_DATOS, datos);
		editor.putBoolean(NOTIF_CORAZON, coraz);
		// The local commit completes before the server call, so the choices stay saved on the
		// device whatever the request's outcome.
		editor.commit();
		
		// If no user id has been saved yet, the settings are sent with userId 0.
		LigaServerClient.callServerWithSettings(getUserId(context), hoy, gol, inic, otro, datos, coraz);
	}
	
	/**
	 * Missing keys read as false, so a toggle that was never saved counts as off, e.g. NOTIF_OTROS
	 * before the first saveNotifPref.
	 */
	public static boolean getBooleanForKey(Context context, String key) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY,
			    										Context.MODE_PRIVATE);
	    if (prefs.contains(key)) {
	    	return prefs.getBoolean(key, false);
	    } else {
	    	return false;
	    }
	}
	
}
