/*
 * Shows a three-page introduction in a ViewPager with a dot indicator and then leaves the guide.
 * Tapping a page moves to the next one; on the last page a tap, a left swipe of more than 100
 * pixels, or the back key leaves the screen. The VERSION extra decides how it leaves: 0 simply
 * finishes, any other value opens MainActivity first. oldPosition, kept by the page-change
 * listener, tells the touch listener whether the last page is showing.
 */
package com.soldatix.sjb.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.soldatix.sjb.R;
import com.soldatix.sjb.renew.MainActivity;
import com.soldatix.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	private int version;
	private ViewPager viewPager;
	private List<View> imageViews;
	private List<ImageView> dots;
	private static final int PICNUM = 3;// 引导页面图片数量
	/**
	 * Set by doIntent so the many ACTION_MOVE events of one swipe leave the screen only once.
	 */
	boolean isIntent = false;
	// 左右滑动 
	private int x;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_guide);
		// A missing extra gives 0, which makes the guide finish instead of opening MainActivity.
		version = getIntent().getIntExtra("VERSION", 0);
		imageViews = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.user_guide_1, null);
		View view2 = inflater.inflate(R.layout.user_guide_2, null);
		View view3 = inflater.inflate(R.layout.user_guide_3, null);

		view1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		view2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		view3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (version == 0) {
					finish();
				} else {
					Intent intent = new Intent(GuideActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		// List order is page order; the adapter indexes into it by position, and the dots follow
		// the same indices.
		imageViews.add(view1);
		imageViews.add(view2);
		imageViews.add(view3);

		dots = new ArrayList<ImageView>();
		dots.add((ImageView) findViewById(R.id.v_dot0));
		dots.add((ImageView) findViewById(R.id.v_dot1));
		dots.add((ImageView) findViewById(R.id.v_dot2));

		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		View.OnTouchListener swipe = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only acts on the last page, index 2 of the three.
				if (oldPosition == 2) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {// 手指按下时的x坐标
						x = (int) event.getX();
						break;
					}
					case MotionEvent.ACTION_MOVE: {// 手指移动是的x坐标
						// Example: down at x=400 and a move to 280 gives 120 > 100, a leftward
						// swipe; rightward moves give negative values and are ignored.
						if ((x - event.getX()) > 100) {// 向左滑动
							doIntent();
						}
						break;
					}
					}
				}
				// Returning false lets the event continue to the ViewPager and to the page's click
				// listener.
				return false;
			}
		};
		viewPager.setOnTouchListener(swipe);
		// The last page takes the finger's down event (it is clickable), so it records x too.
		view3.setOnTouchListener(swipe);
	}
	protected void doIntent() {
		if(!isIntent){
			if (version == 0) {
				finish();
			} else {
				Intent intent = new Intent(GuideActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			isIntent = true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		setCurrentAct();
	}

	/** 设置当前Activity */
	private void setCurrentAct() {
		UIUtil.setCurrent(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDespatched = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			// Back leaves the guide the same way as a swipe on the last page, guarded by isIntent.
			doIntent();
		} else {
			isDespatched = super.dispatchKeyEvent(event);
		}
		return isDespatched;
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved; the pages are rebuilt in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Index of the page whose dot is highlighted; starts at 0 to match the first page shown.
	 */
	private int oldPosition = 0;

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The previous dot is reset before the new one is highlighted, so the focus moves
			// rather than adding a second highlighted dot.
			dots.get(oldPosition).setImageResource(R.drawable.dot_normal);
			dots.get(arg0).setImageResource(R.drawable.dot_focused);
			oldPosition = arg0;
		}

	}
}
