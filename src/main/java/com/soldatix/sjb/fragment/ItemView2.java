package com.soldatix.sjb.fragment;

import android.widget.ImageView;

/**
 * Holder for the image of one grid cell.
 */
class ItemView2 {

	private ImageView image;

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

}
