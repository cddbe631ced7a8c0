/*
 * Keeps chosen pictures in one process-wide list that this class never clears; add returns the new
 * entry's index, 0 for the first, and getImage reads it back by that index.
 */
package com.teltarix.instavideo;

import com.teltarix.instavideo.bean.Image;

import java.util.ArrayList;

/** The pictures chosen for cropping, by position. */
public class ChoosedImagesBucket {

	private static ChoosedImagesBucket instance = new ChoosedImagesBucket();
	private ArrayList<Image> images = new ArrayList<Image>();

	public static ChoosedImagesBucket getInstance() {
		return instance;
	}

	public int add(Image image) {
		images.add(image);
		return images.size() - 1;
	}

	public Image getImage(int position) {
		return images.get(position);
	}
}
