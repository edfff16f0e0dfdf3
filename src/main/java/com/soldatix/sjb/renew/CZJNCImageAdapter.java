/*
 * Lays out a flat list of image attachments as rows of three cells, each cell showing an image and
 * its text. The row count is the item count divided by three, rounded up. refreshView maps a row
 * index to the items at row*3 through row*3+2 and hides cells past the end on the last row. Each
 * cell click opens the detail screen with that cell's absolute index and the whole list. After
 * every set or clear, list is pointed again at the base class's items, so the row math always sees
 * the current data.
 */
package com.soldatix.sjb.renew;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter2;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class CZJNCImageAdapter extends ListPageAdapter2<ArticleAttach> {

	/**
	 * Points at the same data as the base adapter's items; getCount, getItem, refreshView and the
	 * click handlers all read it.
	 */
	private List<ArticleAttach> list = new ArrayList<ArticleAttach>();
	private MyHolder holder = null;
	private Context context;

	public CZJNCImageAdapter(Context context) {
		super(context, R.layout.new_czjnc_image_item);
		this.context = context;
	}

	public CZJNCImageAdapter(Context context, int resouceId) {
		super(context, resouceId);
		this.context = context;
	}

	@Override
	public void setListData(List<ArticleAttach> items) {
		super.setListData(items);
		list = this.items;
	}

	@Override
	public int getCount() {
		// For example, 6 items give 2 rows, 7 items give 3 rows, and an empty list gives 0.
		return list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
	}

	@Override
	public void clearListData() {
		super.clearListData();
		list = this.items;
	}

	@Override
	public Object getItem(int location) {

		// Returns the first item of the row, so the argument is a row index, not an item index.
		return list.get(location * 3);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	protected void refreshView(final int position, ArticleAttach item, View convertView) {
		FrameLayout frameLayout1 = null, frameLayout2 = null, frameLayout3 = null;
		TextView tvName1 = null, tvName2 = null, tvName3 = null;
		ImageView ivHeader1 = null, ivHeader2 = null, ivHeader3 = null;
		frameLayout1 = (FrameLayout) convertView.findViewById(R.id.frame_layout1);
		frameLayout2 = (FrameLayout) convertView.findViewById(R.id.frame_layout2);
		frameLayout3 = (FrameLayout) convertView.findViewById(R.id.frame_layout3);
		tvName1 = (TextView) convertView.findViewById(R.id.tv1);
		tvName2 = (TextView) convertView.findViewById(R.id.tv2);
		tvName3 = (TextView) convertView.findViewById(R.id.tv3);
		ivHeader1 = (ImageView) convertView.findViewById(R.id.iv1);
		ivHeader2 = (ImageView) convertView.findViewById(R.id.iv2);
		ivHeader3 = (ImageView) convertView.findViewById(R.id.iv3);
		frameLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CZJNCDetialActivity.class);
                // Absolute index of this cell in list: row 2 gives 6, 7 and 8 for its three cells.
                // The cast requires list to be an ArrayList.
                intent.putExtra("POSITION", position*3 + 0);
                intent.putExtra("LISTATTACH",(ArrayList<ArticleAttach>)list);
				context.startActivity(intent);
			}
		});
		frameLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent(context,
						CZJNCDetialActivity.class);
                intent.putExtra("POSITION", position*3 + 1);
                intent.putExtra("LISTATTACH",(ArrayList<ArticleAttach>)list);
				context.startActivity(intent);
			}
		});
		frameLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CZJNCDetialActivity.class);
                intent.putExtra("POSITION", position*3 + 2);
                intent.putExtra("LISTATTACH",(ArrayList<ArticleAttach>)list);
				context.startActivity(intent);
			}
		});
		
		// Number of items in the last row when it is not full; for example, 7 items leave 1, so
		// row 2 shows only its first cell.
		int noShowCount = list.size() % 3;
		if (position == getCount() - 1) {// 最后一排要算哪个会显示
			switch (noShowCount) {
			case 0:// 全显示
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.VISIBLE);
				frameLayout3.setVisibility(View.VISIBLE);
				tvName1.setText(list.get(position * 3).getContent());
				tvName2.setText(list.get(position * 3 + 1).getContent());
				tvName3.setText(list.get(position * 3 + 2).getContent());
				AfinalUtil.doDisply(ivHeader1
						, list.get(position * 3).getFilePath(),
						AfinalUtil.bmp3, AfinalUtil.bmp3);
				AfinalUtil.doDisply(ivHeader2,  list.get(position * 3 + 1).getFilePath(),
						AfinalUtil.bmp3, AfinalUtil.bmp3);
				AfinalUtil.doDisply(ivHeader3,  list.get(position * 3 + 2).getFilePath(),
						AfinalUtil.bmp3, AfinalUtil.bmp3);
				break;
			case 1:// 显示第一个
				frameLayout1.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the empty cells' space, so the row keeps its
				// layout.
				frameLayout2.setVisibility(View.INVISIBLE);
				frameLayout3.setVisibility(View.INVISIBLE);
				tvName1.setText(list.get(position * 3).getContent());
				AfinalUtil.doDisply(ivHeader1,  list.get(position * 3).getFilePath(),
						AfinalUtil.bmp3, AfinalUtil.bmp3);
				break;
			case 2:// 显示第一和第二
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.VISIBLE);
				frameLayout3.setVisibility(View.INVISIBLE);
				tvName1.setText(list.get(position * 3).getContent());
				tvName2.setText(list.get(position * 3 + 1).getContent());
				AfinalUtil.doDisply(ivHeader1,  list.get(position * 3).getFilePath(),
						AfinalUtil.bmp3, AfinalUtil.bmp3);
				AfinalUtil.doDisply(ivHeader2,  list.get(position * 3 + 1).getFilePath(),
						AfinalUtil.bmp3, AfinalUtil.bmp3);
				break;
			default:
				break;
			}
		} else {// 不是最后一排的全显示
			// Rows before the last always hold three items, so all three indices exist.
			frameLayout1.setVisibility(View.VISIBLE);
			frameLayout2.setVisibility(View.VISIBLE);
			frameLayout3.setVisibility(View.VISIBLE);
			tvName1.setText(list.get(position * 3).getContent());
			tvName2.setText(list.get(position * 3 + 1).getContent());
			tvName3.setText(list.get(position * 3 + 2).getContent());
			AfinalUtil.doDisply(ivHeader1,  list.get(position * 3).getFilePath(),
					AfinalUtil.bmp3, AfinalUtil.bmp3);
			AfinalUtil.doDisply(ivHeader2,  list.get(position * 3 + 1).getFilePath(),
					AfinalUtil.bmp3, AfinalUtil.bmp3);
			AfinalUtil.doDisply(ivHeader3,  list.get(position * 3 + 2).getFilePath(),
					AfinalUtil.bmp3, AfinalUtil.bmp3);
		}
		// Each image is made as tall as a third of UIUtil.getWidth() minus 2 dp; for example, a
		// width of 1080 and 6 px for 2 dp give 358 px.
		int width=(UIUtil.getWidth() - ImageUtil.dip2px(context, 2))/3;
		ViewGroup.LayoutParams layoutParams = ivHeader1.getLayoutParams();
		layoutParams.height=width;
		ivHeader1.setLayoutParams(layoutParams);
		layoutParams = ivHeader2.getLayoutParams();
		layoutParams.height=width;
		ivHeader2.setLayoutParams(layoutParams);
		layoutParams = ivHeader3.getLayoutParams();
		layoutParams.height=width;
		ivHeader3.setLayoutParams(layoutParams);
		
	}

	class MyHolder {
		public FrameLayout frameLayout1, frameLayout2, frameLayout3;
		public TextView tvName1, tvName2, tvName3;
		public ImageView ivHeader1, ivHeader2, ivHeader3;
	}

}
