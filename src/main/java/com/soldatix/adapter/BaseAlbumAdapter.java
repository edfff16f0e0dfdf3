/*
 * Base adapter for album items that shows at most maxSize entries, which is 8 unless setMaxSize
 * changes it. When no view is recycled it inflates the layout resId, then passes the row view and
 * its item to the subclass's updateView. images starts as null and getCount reads its size, so
 * setImages must be called before the adapter is shown.
 */
package com.soldatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlbumAdapter<T> extends BaseAdapter {

	protected List<T> images;

	private LayoutInflater inflater = null;

	private int maxSize = 8;

	private int resId;

	public BaseAlbumAdapter(Context context, int resId) {
		this.inflater = LayoutInflater.from(context);
		this.resId = resId;
	}

	public void setImages(List<T> images) {
		if (images != null) {
			this.images = images;
		} else {
			this.images = new ArrayList<T>();
		}
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public List<T> getImages() {
		return images;
	}

	@Override
	public int getCount() {
		// With 10 images and maxSize 8, getCount returns 8, so only positions 0 to 7 are shown.
		return images.size() > maxSize ? maxSize : images.size();
	}

	@Override
	public T getItem(int index) {
		return images.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(resId, null);
		}

		T item = getItem(position);

		updateView(position, item, convertView);

		return convertView;
	}

	protected abstract void updateView(int position, T item, View itemView);
}
