/*
 * Generic list adapter that pairs each item of type T with a holder of type H defined by the
 * subclass. For a new row, getView inflates resourceId, lets findView fill a new holder and stores
 * it in the row's tag. Recycled rows reuse the holder from the tag, and refreshView then binds the
 * item. Data is added page by page through setListData, keeping only the newest 1000 items.
 */
package com.soldatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewHolderListAdapter<T, H> extends BaseAdapter {

	protected List<T> items = new ArrayList<T>();
	private LayoutInflater mInflater;
	private int resourceId;

	// 数据最大限制量
	private static final int THRESHOLD = 1000;

	// 间隔色
	private int colors[] = { 0x80ffffff, 0x30ffffff };

	// 是否有间隔色
	private boolean isDisplayIntervalColor = false;

	public ViewHolderListAdapter(Context context, int resouceId) {
		this.mInflater = LayoutInflater.from(context);
		this.resourceId = resouceId;
	}

	protected boolean isDisplayIntervalColor() {
		return isDisplayIntervalColor;
	}

	// 追加数据，超过最大限制量时只保存最后THRESHOLD条数据
	public void setListData(List<T> items) {

		if (items == null || items.size() == 0) {
		} else {
			this.items.addAll(items);
			int size = this.items.size();
			if (size > THRESHOLD) {
				int start = size - THRESHOLD;
				int end = size;
				// Copy the last THRESHOLD items into a new list so the larger list is released.
				this.items = new ArrayList<T>(this.items.subList(start, end));
			}
		}
	}

	public List<T> getListData() {
		return this.items;
	}

	public void clearListData() {
		this.items = new ArrayList<T>();
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {

		// getHolder is called on every bind, but its result is only used for a newly inflated row;
		// a recycled row replaces it with the holder from the tag.
		H holder = getHolder();

		if (convertView == null) {
			convertView = mInflater.inflate(resourceId, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}

		// The field has no setter, so a subclass turns this on by overriding
		// isDisplayIntervalColor. Even positions then get the first colour and odd positions the
		// second; for example, position 3 gets 0x30ffffff.
		if (isDisplayIntervalColor()) {
			convertView.setBackgroundColor(colors[position % 2]);
		}

		T item = (T) getItem(position);

		refreshView(position, item, convertView, holder);

		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected abstract void findView(View convertView, H holder);

	protected abstract void refreshView(int position, T item,
			View convertView, H holder);

	protected abstract H getHolder();

}
