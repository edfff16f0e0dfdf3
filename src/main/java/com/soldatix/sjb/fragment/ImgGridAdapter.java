/*
 * Supplies the cells of an image grid from a list of paths, showing up to nine. Each cell view is
 * reused through a holder stored in its tag, and the special "ADD" path shows the add drawable
 * instead of loading a file.
 */
package com.soldatix.sjb.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;

import java.util.ArrayList;
import java.util.List;

public class ImgGridAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before setImages is called.
	 */
	private List<String> imgPath = new ArrayList<String>();
	private LayoutInflater inflater = null;

	// Shows at most 9 images
	@Override
	public int getCount() {
		return imgPath.size() <= 9 ? imgPath.size() : 9;
	}

	public ImgGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setImages(List<String> paths) {
		if (paths != null) {
			// The caller's list is kept by reference, so later changes to it appear once the grid
			// redraws.
			imgPath = paths;
		} else {
			imgPath = new ArrayList<String>();
		}
	}

	public List<String> getImages() {
		return imgPath;
	}

	@Override
	public String getItem(int index) {
		return imgPath.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item = null;
		// A new cell is inflated only when there is no recycled view; otherwise the holder saved
		// in its tag is reused, so no lookup by id is needed.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_img_item, null);
			item = new ItemView();
			item.setImage((ImageView) convertView.findViewById(R.id.img_item));
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		refreshView(position, convertView, item);
		return convertView;
	}

	private void refreshView(int position, View convertView, ItemView item) {
		String imgPath = getItem(position);
		ImageView image = item.getImage();
		// The path is stored on the ImageView, which keeps it tied to the current position when
		// the view is recycled.
		image.setTag(imgPath);
		// "ADD" marks the placeholder cell for adding a new image
		if (!"ADD".equals(imgPath)) {
			AfinalUtil.getFinalBitmp().display(image, imgPath, 1000, 100);
		} else {
			image.setImageResource(R.drawable.add_img);
		}
	}

}
