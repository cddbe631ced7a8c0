/*
 * Shares one ImageLoader and one set of display options; caching on disk is what lets a tapped
 * feed picture be found as a file.
 */
package com.teltarix.instavideo.constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderConstants {

	/** The shared loader that MyApplication sets up. */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
}
