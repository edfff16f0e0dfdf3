package com.soldatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表适配器：与BaseListAdapter相同，但每行都重新加载布局、不复用convertView，
 * 这样异步加载的图片不会落到已被别的位置复用的行上。
 */
public abstract class BaseListAdapter2<T> extends BaseAdapter {

	protected List<T> items = new ArrayList<T>();
	private LayoutInflater mInflater;
	private int resourceId;

	// 间隔色
	private int colors[] = { 0x80ffffff, 0x30ffffff };

	public BaseListAdapter2(Context context, int resouceId) {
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
		View listItemView = mInflater.inflate(resourceId, null);
		if (isDisplayIntervalColor()) {
			listItemView.setBackgroundColor(colors[position % 2]);
		}
		refreshView(position, (T) getItem(position), listItemView);
		return listItemView;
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

	protected abstract void refreshView(int position, T item, View listItemView);

}
