/*
 * Base for ListView adapters backed by the mutable items list. getView inflates the single row
 * layout only when no recycled view is passed, tints alternate rows if the subclass enables it,
 * then hands the row to refreshView. getListData returns the live list, so callers that change it
 * must call notifyDataSetChanged themselves.
 */
package com.soldatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：每行使用同一个布局，新行才加载布局，复用的行直接交给refreshView填充。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items = new ArrayList<T>();
	private LayoutInflater mInflater;
	private int resourceId;

	// 间隔色
	private int colors[] = { 0x80ffffff, 0x30ffffff };

	public BaseListAdapter(Context context, int resouceId) {
		this.mInflater = LayoutInflater.from(context);
		this.resourceId = resouceId;
	}

	// 是否有间隔色
	protected boolean isDisplayIntervalColor() {
		return false;
	}

	public List<T> getListData() {
		return this.items;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the resource's root element are
			// not applied.
			convertView = mInflater.inflate(resourceId, null);
		}
		if (isDisplayIntervalColor()) {
			// Even positions get colors[0] and odd positions colors[1]; for example, position 3
			// gets 0x30ffffff.
			convertView.setBackgroundColor(colors[position % 2]);
		}
		refreshView(position, (T) getItem(position), convertView);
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
		// The id is only the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	protected abstract void refreshView(int position, T item, View listItemView);

}
