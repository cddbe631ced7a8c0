/*
 * Reads and writes three strings in the "public" preferences file, and each getter gives null when
 * its key is absent.
 */
package com.teltarix.instavideo.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The Instagram token and profile kept in the app's SharedPreferences. Setting null removes a value. */
public class MySharedPreferencesEdit {

	private SharedPreferences preferences;

	/**
	 * Each getInstancePublic call makes a new wrapper, yet all of them read the same named file,
	 * so writes through one are seen by the others.
	 */
	private MySharedPreferencesEdit(Context context) {
		preferences = context.getSharedPreferences("public", Context.MODE_PRIVATE);
	}

	public static MySharedPreferencesEdit getInstancePublic(Context context) {
		return new MySharedPreferencesEdit(context);
	}

	public String getTokenID() {
		return preferences.getString("TokenID", null);
	}

	public void setTokenID(String tokenID) {
		// commit writes synchronously on the calling thread, so the value is on disk before the
		// setter returns.
		preferences.edit().putString("TokenID", tokenID).commit();
	}

	public String getUserInstagramName() {
		return preferences.getString("UserInstagramName", null);
	}

	public void setUserInstagramName(String name) {
		preferences.edit().putString("UserInstagramName", name).commit();
	}

	public String getUserInstagramLogoUrl() {
		return preferences.getString("UserInstagramLogoUrl", null);
	}

	public void setUserInstagramLogoUrl(String url) {
		preferences.edit().putString("UserInstagramLogoUrl", url).commit();
	}
}
