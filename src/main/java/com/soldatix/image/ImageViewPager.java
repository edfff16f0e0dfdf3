/*
 * Full-screen pager that shows a list of images, one per page, with zoom support and a
 * "(current/total)" label. Callers hand in the data through the static setImageList and
 * setCurrentIndex before the activity starts, because both values live in static fields shared by
 * every instance. If the list is null or empty, the activity shows a toast and closes. Otherwise
 * the adapter builds each page: it attaches a zoom state and a touch listener to the page's
 * ImageZoomView, then loads the picture through DownloadImage. One progress bar is shown while a
 * page loads and is hidden on success or failure.
 */
package com.soldatix.image;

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
import com.soldatix.common.tools.DownloadImage;
import com.soldatix.common.tools.DownloadImageListener;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.widget.ImageZoomState;
import com.soldatix.widget.ImageZoomView;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPager extends Activity {

	private static final String TAG = "ImageViewPager";
	
	/**
	 * Being static, the list set by a caller stays in place across launches until it is replaced;
	 * the static block only gives it an empty starting value.
	 */
	private static List<String> imageList;
	private ViewPager viewPager = null;
	private ImagePagerAdapter adapter = null;

	private ImageButton btnLeft;
	private Button btnRight;
	private TextView pageLabel;
	private static int index = 0;
	
	private ProgressBar pb = null;
	
	static {
		imageList = new ArrayList<String>();
	}

	public static void setImageList(List<String> list) {
		imageList = list;
	}
	
	/**
	 * Only stores the position; initUI reads it when the activity is built, so this must be called
	 * before the activity starts.
	 */
	public static void setCurrentIndex(int index) {
		ImageViewPager.index = 0;
		ImageViewPager.index = index;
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
		finish();
		// With 0 as the enter animation, the screen that returns appears without animation while
		// this one fades out.
		overridePendingTransition(0, R.anim.fade_out);
	}
	
	private void initUI() {
		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.fade_out);
			}
		});

		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);

		if (imageList == null || imageList.size() <= 0) {
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(ImageViewPager.this, "加载大图失败", 0).show();
			finish();
		} else {
			pb = (ProgressBar) findViewById(R.id.pb);
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			pageLabel = (TextView) findViewById(R.id.pageLabel);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					setPageInfo(arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			adapter = new ImagePagerAdapter(this, R.layout.image_viewpager_item);
			adapter.setData(imageList);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(index, true);
			
			// The label for the starting page is set directly here rather than waiting for the
			// page-change listener.
			setPageInfo(index);
		}
	}

	private void setPageInfo(int index) {
		// Positions are zero-based, so position 2 in a list of 5 shows "(3/5)".
		String pageInfo = String.format("(%d/%d)", index + 1, imageList.size());
		pageLabel.setText(pageInfo);
	}

	private class ImagePagerAdapter extends  BasePagerAdapter<String> {
		public ImagePagerAdapter(Context context, int resouceId) {
			super(context, resouceId);
		}

		@Override
		protected void initPagerItem(View view, final String item, int position) {
			// ImageUtil.getOImage turns the list item into an image path; that path becomes the
			// view's tag and, prefixed with AfinalUtil.Host, the download address.
			final String imgUrl = ImageUtil.getOImage(item);
			final ImageZoomView imageView = (ImageZoomView)view.findViewById(R.id.image);
			
			// Each page gets its own zoom state, shared by its listener and its view, so zooming
			// one page leaves the other pages unchanged.
			final ImageZoomState zoomState = new ImageZoomState();
	        final SimpleImageZoomListener zoomListener = new SimpleImageZoomListener();
	        zoomListener.setZoomState(zoomState);
	        imageView.setImageZoomState(zoomState);
	        imageView.setOnTouchListener(zoomListener);
	        imageView.setTag(imgUrl); // 给图片设置tag
	        imageView.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		// A tap on the image rotates it in place.
	        		imageView.RotateImage();	
	        		Log.d(TAG, imgUrl);
	        	}
			});

			// pb is a single bar for the whole activity, shared by every page that loads.
			pb.setVisibility(View.VISIBLE);
			DownloadImage.loadImage(
				new DownloadImageListener() {
					@Override
					public void onImageLoadSuccess(BitmapDrawable backgroundDrawable, String url) {
						pb.setVisibility(View.GONE);
		        		imageView.setImage(backgroundDrawable.getBitmap());
					}
					
					@Override
					public void onImageLoadFail(String url) {
						pb.setVisibility(View.GONE);
		        		// On failure the page falls back to ImageUtil.getImage, using the url the
		        		// listener reports.
		        		imageView.setImage(ImageUtil.getImage(url));
					}
				}, 
				AfinalUtil.Host + imgUrl, 
				FileUtil.getSDBigImagePath()
			);
		}
	}
}
