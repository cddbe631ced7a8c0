/*
 * Its imageFile stays null for a feed picture until ChooseImageActivity finds the cached download.
 */
package com.teltarix.instavideo.bean;

import java.io.Serializable;

/** A picture: imageFile is its local file, imagePath the URI that ImageLoader shows. */
public class Image implements Serializable {

	public String imageFile;
	public String imagePath;
}
