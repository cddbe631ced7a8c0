/*
 * Keeps the chooser's grid and crop flow but fills the list from the app's private img folder,
 * sorted by file name, with no network or permission step.
 */
package com.teltarix.instavideo;

import com.teltarix.instavideo.util.Utility;

import java.io.File;
import java.util.Arrays;

/** The sample editor: shows the input pictures that MainActivity saved and crops them like the chooser. */
public class EditActivity extends ChooseImageActivity {

	@Override
	protected void loadImages() {
		File[] files = getDir(Utility.IMG_DIR, MODE_PRIVATE).listFiles();
		Arrays.sort(files);
		for (File file : files) {
			addImage(file.getAbsolutePath(), "file://" + file.getAbsolutePath());
		}
	}
}
