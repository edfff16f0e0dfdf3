/*
 * Grid adapter for uploaded photos. Each ImageItem's photo URL is loaded into the cell's ImageView
 * through AfinalUtil.getFinalBitmp, and its state code is shown as a status label. Cells are
 * inflated from grid_img_item once and then reuse an ItemView holder kept in the view tag.
 */
package com.soldatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.entity.ImageItem;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;

import java.util.ArrayList;
import java.util.List;

public class ImgGridAdapter extends BaseAdapter {

	private List<ImageItem> imgPath = new ArrayList<ImageItem>();

	private LayoutInflater inflater = null;

	/**
	 * Display mode set by the caller. Only the value 1 is tested, and it hides the status text;
	 * any other value shows it.
	 */
	private int type;

	public ImgGridAdapter(Context context, int type) {
		this.inflater = LayoutInflater.from(context);
		this.type = type;
	}

	public void setImages(List<ImageItem> imgPath) {
		if (imgPath != null) {
			this.imgPath = imgPath;
		} else {
			this.imgPath = new ArrayList<ImageItem>();
		}
	}

	public List<ImageItem> getImages() {
		return imgPath;
	}

	@Override
	public int getCount() {
		return imgPath.size();
	}

	@Override
	public ImageItem getItem(int index) {
		return imgPath.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemView holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_img_item, null);
			holder = new ItemView();
			holder.setImage((ImageView) convertView
					.findViewById(R.id.img_item));
			holder.setTxtView((TextView) convertView
					.findViewById(R.id.txt_item));
			convertView.setTag(holder);
		} else {
			holder = (ItemView) convertView.getTag();
		}

		String imgPath = getItem(position).getS_PhotoUrl();

		ImageView imageView = holder.getImage();

		AfinalUtil.getFinalBitmp().display(imageView, imgPath, 1000,
				1000);
		TextView textView = holder.getTxtView();

		// The label text is still set below when it is hidden, so switching type needs no other
		// change.
		if (type == 1) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		
		//状态:-1为待上传,0为未审核,1为审核通过,2为审核未通过,3为抽查未通过

		switch (getItem(position).getS_PhotoState()) {
		// A state outside -1 to 3 matches no case, so no text is set and a recycled cell keeps the
		// label it already had.
		case -1:// 待上传
			textView.setText("待上传");
			break;
		case 0:// 未审核
			textView.setText("未审核");
			break;
		case 1:// 审核通过
			textView.setText("通过");
			break;
		case 2:// 未通过
			textView.setText("审核未通过");
			break;
		
		case 3:// 抽检未通过
			textView.setText("抽查未通过");
			break;
		}

		return convertView;
	}

}
