package com.soldatix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for one image row: the picture and its description.
 */
public class ImageTextView {

	private ImageView image;

	private TextView desc;

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getDesc() {
		return desc;
	}

	public void setDesc(TextView desc) {
		this.desc = desc;
	}

}
