package com.alvivo.android.ligaapp.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Posts to the app's backend; URLs are relative to its base.
 */
public class LigaRestClient {

	private static final String BASE_URL = "http://liga-app-server.appspot.com/";

	/**
	 * All posts share one client. url is appended as it is, so a leading slash would give a double
	 * slash.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, responseHandler);
	}
}
