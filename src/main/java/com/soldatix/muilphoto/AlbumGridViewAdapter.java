/*
 * Feeds a grid of photo thumbnails from a list of file paths. Each cell decodes a downsampled
 * bitmap for its path and shows its check mark when that path is in the caller's selected list. A
 * tap on a cell's toggle passes the new state to the listener, which decides what to do with the
 * selection, and the check mark then follows the toggle as the listener left it. The adapter never
 * changes either list, so the caller must call notifyDataSetChanged after editing them.
 */
package com.soldatix.muilphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.soldatix.sjb.R;

import java.util.ArrayList;

/**
 * 相册图片网格：每格一张缩略图，点一下选中或取消（勾号显示选中）。
 * 两个列表由调用方持有，这里只读：selected里的路径显示为选中。
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, String path, boolean isChecked);
	}

	// 缩略图边长（像素）
	private static final int THUMB_SIZE = 200;

	private LayoutInflater mInflater;
	private ArrayList<String> dataList;
	private ArrayList<String> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<String> dataList, ArrayList<String> selectedDataList) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are, so every child is rebound below, the click
		// listener included.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_imageview, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		final ImageView selectedView = (ImageView) convertView.findViewById(R.id.selected_view);
		final String path = dataList.get(position);

		// The file is decoded again each time a cell is bound, during getView.
		imageView.setImageBitmap(decodeThumbnail(path));
		// Selection is matched by path string, so a file listed twice shares one checked state.
		boolean checked = selectedDataList.contains(path);
		toggleButton.setChecked(checked);
		selectedView.setVisibility(checked ? View.VISIBLE : View.GONE);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 监听可能把按钮改回未选中（例如已选满），勾号以处理后的状态为准
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(toggleButton, position, path, toggleButton.isChecked());
				}
				selectedView.setVisibility(toggleButton.isChecked() ? View.VISIBLE : View.GONE);
			}
		});
		return convertView;
	}

	/** 按缩略图大小抽样解码，解不出时返回null */
	private static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while one more halving still leaves both sides at least 200 px; e.g.
		// 3000x2000 stops at 8 and decodes to 375x250. If the file cannot be read the bounds stay
		// small or negative, the loop does not run and the second decode gives null.
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
