/*
 * Same paging rules on top of BaseListAdapter2: each new page is added to the end, null or empty
 * pages are ignored, and the list is trimmed to its newest 1000 items.
 */
package com.soldatix.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表适配器，新数据追加到列表末尾，最多保留最后THRESHOLD条数据
 */

public abstract class ListPageAdapter2<T> extends BaseListAdapter2<T> {

	private static final int THRESHOLD = 1000;

	public ListPageAdapter2(Context context, int resouceId) {
		super(context, resouceId);
	}

	public void setListData(List<T> items) {

		if (items == null || items.size() == 0) {
		} else {
			this.items.addAll(items);
			int size = this.items.size();
			if (size > THRESHOLD) {
				// For example, 1,200 items give a start of 200, which keeps the last 1,000.
				int start = size - THRESHOLD;
				int end = size;
				this.items = new ArrayList<T>(this.items.subList(start, end));
			}
		}
	}

	@Override
	public List<T> getListData() {
		return this.items;
	}

	public void clearListData() {
		this.items = new ArrayList<T>();
	}
}
