/*
 * Supplies a grid with one image per ArticleAttach, loading each from AfinalUtil.Host followed by
 * the attachment's file path. Row views are reused through an ItemView2 holder kept in the view's
 * tag.
 */
package com.soldatix.sjb.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldatix.entity.ArticleAttach;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;

import java.util.ArrayList;
import java.util.List;

public class GridviewAdapter extends BaseAdapter {

	private List<ArticleAttach> list = new ArrayList<ArticleAttach>();
	private LayoutInflater inflater = null;

	public GridviewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is replaced by an empty one, so getCount and getItem never work on null; a list
	 * that is not null is kept by reference rather than copied.
	 */
	public void setList(List<ArticleAttach> paths) {
		if (null != paths)
			this.list = paths;
		else
			this.list = new ArrayList<ArticleAttach>();
	}

	public List<ArticleAttach> getList() {
		return this.list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ArticleAttach getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView2 item = null;
		// A new row is inflated only when there is none to reuse; otherwise the holder saved in
		// the tag gives the ImageView without another findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);
			item = new ItemView2();
			item.setImage((ImageView) convertView.findViewById(R.id.iv));
			convertView.setTag(item);
		} else {
			item = (ItemView2) convertView.getTag();
		}
		ArticleAttach article = getItem(position);
		ImageView image = item.getImage();
		// The image address is the plain concatenation of the host and the file path, and bmp2 is
		// passed for both bitmap arguments.
		AfinalUtil.doDisply(image, AfinalUtil.Host + article.getFilePath(), AfinalUtil.bmp2,
				AfinalUtil.bmp2);
		return convertView;
	}
}
