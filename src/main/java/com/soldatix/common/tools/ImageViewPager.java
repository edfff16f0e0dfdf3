/*
 * Full-screen activity that pages through a list of ImageItems, loading each page's full-size
 * image through DownloadImage into a zoomable view. The list and the starting position live in
 * static fields, so callers must call setImageList and setCurrentIndex before starting the
 * activity. Those values stay set after the activity closes. onCreate runs initUI, which wires the
 * buttons and then either builds the pager or shows a toast and finishes when the list is null or
 * empty. Page changes update a "(current/total)" label through setPageInfo.
 */
package com.soldatix.common.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.adapter.BasePagerAdapter;
import com.soldatix.common.task.SimpleImageZoomListener;
import com.soldatix.entity.ImageItem;
import com.soldatix.sjb.R;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.widget.ImageZoomState;
import com.soldatix.widget.ImageZoomView;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPager extends Activity {

	private static final String TAG = "ImageViewPager";

	private static List<ImageItem> imageList = new ArrayList<ImageItem>();

	private static int index = 0;

	private ViewPager viewPager = null;

	private ImagePagerAdapter adapter = null;

	private ProgressBar pb = null;

	public static void setImageList(List<ImageItem> images) {
		imageList = images;
	}

	public static void setCurrentIndex(int i) {
		// The second assignment overwrites the first, so the stored value is simply i.
		index = 0;
		index = i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewpager);
		initUI();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition override after finish makes the exit use fade_out, with no animation for
		// the screen revealed underneath.
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}

	private ImageButton btnLeft;
	private TextView pageLabel;
    private Button btnRight ;
	
	private void initUI() {
		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.fade_out);
			}});

		btnRight = (Button) findViewById(R.id.btn_right);
		// Kept INVISIBLE rather than GONE, so it still takes up layout space.
		btnRight.setVisibility(View.INVISIBLE);
        
		if (imageList != null && imageList.size() > 0) {
			pb = (ProgressBar) findViewById(R.id.pb);
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			pageLabel = (TextView) findViewById(R.id.pageLabel);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int arg0) {
					setPageInfo(arg0);
				}
			});

			adapter = new ImagePagerAdapter(this, R.layout.image_viewpager_item);

			adapter.setData(imageList);
			viewPager.setAdapter(adapter);
			// The page label is set directly here as well, so it is correct even before any
			// page-change callback fires.
			viewPager.setCurrentItem(index, true);
			setPageInfo(index);
		} else {
			Toast.makeText(this, "加载大图失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void setPageInfo(int arg0) {
		// Positions are zero-based, so position 0 of 5 images shows "(1/5)".
		Object[] obj = { arg0 + 1, imageList.size() };
		String info = String.format("(%d/%d)", obj);
		pageLabel.setText(info);
	}

	private class ImagePagerAdapter extends BasePagerAdapter<ImageItem> {

		public ImagePagerAdapter(Context context, int resouceId) {
			super(context, resouceId);
		}

		@Override
		protected void initPagerItem(final View view, final ImageItem item, int position) {

			final ImageZoomView imageView = (ImageZoomView) view
					.findViewById(R.id.image);
			// The item's photo URL is passed through ImageUtil.getOImage, and that result is used
			// both as the download URL and as the cache key.
			final String imgUrl = ImageUtil.getOImage(item.getS_PhotoUrl());
			ImageZoomState zoomState = new ImageZoomState();
			// Each page gets its own zoom state and listener, so zooming one page does not affect
			// the others.
			SimpleImageZoomListener zoomListener = new SimpleImageZoomListener();
			zoomListener.setZoomState(zoomState);
			imageView.setImageZoomState(zoomState);
			imageView.setOnTouchListener(zoomListener);
			imageView.setTag(imgUrl);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageView.RotateImage();
					Log.d(TAG, imgUrl);
				}
			});

			// All pages share one ProgressBar: each page load shows it, and whichever callback
			// runs hides it.
			pb.setVisibility(View.VISIBLE);
			DownloadImage.loadImage(new DownloadImageListener() {
				@Override
				public void onImageLoadSuccess(BitmapDrawable b, String fromUrl) {
					pb.setVisibility(View.GONE);
					imageView.setImage(b.getBitmap());
				}

				@Override
				public void onImageLoadFail(String fromUrl) {
					pb.setVisibility(View.GONE);
					// For items whose photo state is -1, the URL string itself goes to
					// ImageUtil.getImage, the same call DownloadImage uses on local file paths.
					if(item.getS_PhotoState()==-1){
					 imageView.setImage(ImageUtil.getImage(fromUrl));
					}
				}
			}, imgUrl, FileUtil.getSDBigImagePath());
		}
	}

}
