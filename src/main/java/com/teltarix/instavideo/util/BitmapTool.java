/*
 * Decodes an image file at full size through BitmapFactory with its default options.
 */
package com.teltarix.instavideo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapTool {

	/** The file's bitmap, or null when it can't be decoded. */
	public static Bitmap decodeFile(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}
}
