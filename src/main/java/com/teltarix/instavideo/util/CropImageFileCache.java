/*
 * Maps a name to a file in Utility's private crop folder; the file need not exist.
 */
package com.teltarix.instavideo.util;

import android.content.Context;

import java.io.File;

/** Resolves the cropped pictures that Utility saves. */
public class CropImageFileCache {

	private File dir;

	public CropImageFileCache(Context context) {
		dir = context.getDir(Utility.CROP_DIR, Context.MODE_PRIVATE);
	}

	public File getFile(String name) {
		return new File(dir, name);
	}
}
