/*
 * Holder for one grid cell's image and status text. ImgGridAdapter stores it in the cell's tag, so
 * a recycled cell does not look up its views again.
 */
package com.soldatix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.sjb.R;

class ItemView {

	public static final int RES_ID = R.layout.grid_img_item;

	private ImageView image;

	private TextView txtView;

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getTxtView() {
		return txtView;
	}

	public void setTxtView(TextView txtView) {
		this.txtView = txtView;
	}

}
