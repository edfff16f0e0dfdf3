/*
 * ViewPager adapter that inflates a fresh page per position from one layout, lets initPagerItem
 * fill it, and uses the page view itself as the key object. Because getItemPosition always answers
 * POSITION_NONE, setData makes the pager destroy and rebuild every page instead of keeping stale
 * ones.
 */
package com.soldatix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager适配器：每页加载同一个布局，由initPagerItem按数据填充。
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

	private List<T> datas = new ArrayList<T>();
	private LayoutInflater mInflater;
	private int resourceId;

	public BasePagerAdapter(Context context, int resouceId) {
		this.mInflater = LayoutInflater.from(context);
		this.resourceId = resouceId;
	}

	public void setData(List<T> datas) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.datas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Not attached during inflation; it is added explicitly only after initPagerItem has
		// filled it.
		View view = mInflater.inflate(resourceId, container, false);
		initPagerItem(view, datas.get(position), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	protected abstract void initPagerItem(View view, T item, int position);
}
