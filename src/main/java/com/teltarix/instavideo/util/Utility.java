/*
 * Copies streams into named files in the app's private img, audio and crop folders, replacing any
 * file of the same name.
 */
package com.teltarix.instavideo.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Saves input pictures, sounds and cropped pictures in their own folders of internal storage. */
public class Utility {

	/**
	 * EditActivity and CropImageFileCache open folders by these names, so the values must stay in
	 * step with them.
	 */
	public static final String IMG_DIR = "img", AUDIO_DIR = "audio", CROP_DIR = "crop";

	private Context context;

	public Utility(Context context) {
		this.context = context;
	}

	public void deleteImgFileToAppInternalStorage() {
		// Empties only the img folder and keeps the audio and crop files.
		for (File file : context.getDir(IMG_DIR, Context.MODE_PRIVATE).listFiles()) {
			file.delete();
		}
	}

	public void saveImgFileToAppInternalStorage(InputStream in, String name) {
		save(in, IMG_DIR, name);
	}

	public void saveAudioFileToAppInternalStorage(InputStream in, String name) {
		save(in, AUDIO_DIR, name);
	}

	public void saveCropImgFileToAppInternalStorage(InputStream in, String name) {
		save(in, CROP_DIR, name);
	}

	private void save(InputStream in, String dir, String name) {
		try {
			Files.copy(in, new File(context.getDir(dir, Context.MODE_PRIVATE), name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			in.close();
		} catch (IOException e) {
			// A failed copy is only logged, so the caller cannot tell that a save failed.
			MyLog.e("save " + name + ": " + e);
		}
	}
}
