/*
 * Shows drawable images, each with an optional caption, taken from ImageWrap entries. setImages
 * keeps a read-only view of the given list: callers of getImages cannot change it, but later
 * changes to the original list still show through. getView inflates image_item once for each new
 * row and keeps its ImageView and TextView in an ImageTextView holder stored in the row's tag.
 * showDescription and hideDescription switch captions on or off for every row; this class does not
 * call notifyDataSetChanged itself.
 */
package com.soldatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.sjb.R;

import java.util.Collections;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	/**
	 * One image row: a drawable id, a caption given as text or as a string resource id, and a tag
	 * that getView copies onto the row's views.
	 */
	public static class ImageWrap {
		private int resId;

		private String descText;

		/**
		 * An Integer so that null can mean no resource id was set; getView then uses descText
		 * instead.
		 */
		private Integer descResId;

		private Object tag;

		public void setResourceId(int resId) {
			this.resId = resId;
		}

		public int getResourceId() {
			return this.resId;
		}

		public void setDescription(String desc) {
			this.descText = desc;
		}

		public String getDescription() {
			return this.descText;
		}

		public void setDescResourceId(int resId) {
			this.descResId = resId;
		}

		public Integer getDescResourceId() {
			return this.descResId;
		}

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}
	}

	private List<ImageWrap> imageResource = Collections.emptyList();

	private LayoutInflater inflater = null;

	private boolean isShowDesc = false;

	public ImageAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setImages(List<ImageWrap> images) {
		if (images == null) {
			// A null list leaves the adapter empty, so getCount returns 0.
			imageResource = Collections.emptyList();
		} else {
			imageResource = Collections.unmodifiableList(images);
		}
	}

	public List<ImageWrap> getImages() {
		return imageResource;
	}

	@Override
	public int getCount() {
		return imageResource.size();
	}

	@Override
	public Object getItem(int index) {
		return imageResource.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isShowDescription() {
		return isShowDesc;
	}

	public void showDescription() {
		isShowDesc = true;
	}

	public void hideDescription() {
		isShowDesc = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageTextView holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_item, null);
			holder = new ImageTextView();
			holder.setImage((ImageView) convertView
					.findViewById(R.id.image_src));
			holder.setDesc((TextView) convertView.findViewById(R.id.image_desc));
			convertView.setTag(holder);
		} else {
			holder = (ImageTextView) convertView.getTag();
		}

		ImageWrap imageWrap = (ImageWrap) getItem(position);
		holder.getImage().setImageResource(imageWrap.getResourceId());
		holder.getImage().setTag(imageWrap.getTag());
		if (isShowDesc) {
			holder.getDesc().setVisibility(View.VISIBLE);
			Integer descResId = imageWrap.getDescResourceId();
			// A caption resource id takes priority over descText when both are set.
			if (descResId != null) {
				holder.getDesc().setText(descResId.intValue());
			} else {
				holder.getDesc().setText(imageWrap.getDescription());
			}
			holder.getDesc().setTag(imageWrap.getTag());
		} else {
			holder.getDesc().setVisibility(View.GONE);
		}
		return convertView;
	}

}
