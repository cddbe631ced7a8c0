/*
 * Writes error lines to logcat under one fixed tag.
 */
package com.teltarix.instavideo.util;

import android.util.Log;

public class MyLog {

	public static void e(String msg) {
		Log.e("InstaFlim", msg);
	}
}
