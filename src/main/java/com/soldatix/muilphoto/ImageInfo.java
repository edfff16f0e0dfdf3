/*
 * Plain holder for an image group: icon image, display name, path and picture count, plus an id
 * the constructors leave at zero.
 */
package com.soldatix.muilphoto;

public class ImageInfo {
	public ImageInfo() {
	}

	public ImageInfo(String image, String display_name, String path,
			int picturecount) {
		this.icon = image;
		this.displayName = display_name;
		this.path = path;
		this.picturecount = picturecount;
	}

	public String icon;
	public String displayName;
	public String path;
	public int picturecount;
	public int id;

}
