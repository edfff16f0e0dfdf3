/*
 * Passing null instead of convertView forces the parent to inflate a fresh row on every call, so
 * no row view ever carries over from another position.
 */
package com.soldatix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片列表适配器：与BaseListAdapter相同，但每行都重新加载布局、不复用convertView，
 * 这样异步加载的图片不会落到已被别的位置复用的行上。
 */
public abstract class BaseListAdapter2<T> extends BaseListAdapter<T> {

	public BaseListAdapter2(Context context, int resouceId) {
		super(context, resouceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, null, parent);
	}
}
