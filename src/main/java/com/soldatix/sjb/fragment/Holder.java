/*
 * Holds a progress bar and an image view for one item view.
 */
package com.soldatix.sjb.fragment;

import android.widget.ImageView;
import android.widget.ProgressBar;

class Holder {
	public ProgressBar pbLoad;
	public ImageView ivIcon;
}
