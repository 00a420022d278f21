/*
 * Sends user registration and notification settings to the league server as form parameters
 * through LigaRestClient. callServerWithNewUser posts the device and the URL-encoded registration
 * id to saveUser and hands the reply to the caller's handler. callServerWithSettings posts the
 * user id, a derived userKey and six notification flags, as "true"/"false" strings, to updateUser.
 */
package com.alvivo.android.ligaapp.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class LigaServerClient {

	private static final Long PRIVATE_KEY = 1120307L;
	
	public static void callServerWithNewUser(String device, String regId,AsyncHttpResponseHandler responseHandler) {
        
        RequestParams params = new RequestParams();
        params.put("device", device);
        
        // Starts empty so that if UTF-8 encoding throws, the deviceId parameter is still sent,
        // only with no value.
        String id = "";
    	try {
    		id = URLEncoder.encode(regId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        params.put("deviceId", id);
        LigaRestClient.post("saveUser", params, responseHandler);
	}
	
	public static void callServerWithSettings(final long userId, boolean hoyJuega,
			boolean gol, boolean inicioFin, boolean otros, boolean datos,
			boolean corazon) {
		
		RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("userKey", getKey(userId));
        params.put("notifHoy", getString(hoyJuega));
        params.put("notifGol", getString(gol));
        params.put("notifInic", getString(inicioFin));
        params.put("notifOtro", getString(otros));
        params.put("notifDatos", getString(datos));
        params.put("notifCoraz", getString(corazon));
        
        // Both callbacks are empty, so the outcome of the update is not reported anywhere.
        LigaRestClient.post("updateUser", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				
			}
		});
	}
	
	/**
	 * Derives userKey by a bitwise XOR of the user id with PRIVATE_KEY; the primitive userId is
	 * autoboxed to fit the Long parameter.
	 */
	private static long getKey(Long userId) {
		return PRIVATE_KEY ^ userId;
	}
	
	private static String getString(boolean value) {
		return value? "true" : "false";
	}
}
