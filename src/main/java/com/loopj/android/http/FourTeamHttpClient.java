/*
 * Sends GET requests through a single AsyncHttpClient that is built when the class loads and
 * shared by every caller.
 */
package com.loopj.android.http;

/** The app's own static wrapper around one shared AsyncHttpClient. */
public class FourTeamHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}
