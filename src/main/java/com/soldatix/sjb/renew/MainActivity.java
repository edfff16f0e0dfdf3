/*
 * Hosts five fragment pages in a swipeable pager and keeps them in step with a hidden TabHost and
 * a bottom RadioGroup. onCreate wires each fragment's callbacks back into the activity, so
 * fragments can slide the radio bar in or out, jump to the last page, open or toggle the sliding
 * menu, or show the news dot. Page index, tab index and list position share one order (f1 to f5),
 * so an index passed between them means the same page. Swiping the pager clicks the matching radio
 * button, whose check handler selects the tab by tag, whose change handler moves the pager to that
 * same index.
 */
package com.soldatix.sjb.renew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.fragment.UpdateVersionHandler;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends NewBaseFragmentActivity implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Tab tags are added in page order, and onCheckedChanged selects tabs by these tags, so their
	 * order must match the fragment list.
	 */
	private static final String TABSPACE_ONE = "tabSpace_one";
	private static final String TABSPACE_TWO = "tabSpace_two";
	private static final String TABSPACE_THIRD = "tabSpace_third";
	private static final String TABSPACE_FOUR = "tabSpace_four";
	private static final String TABSPACE_FIVE = "tabSpace_five";
	private DisableViewPager mViewPager;
	private TabHost mTabHost;
	private RadioButton czjnc, me, zjhks, zxzx, jysjb;
	private RadioGroup radiogroup;
	MyPageAdapter pageAdapter;
	/**
	 * The order in getFragments fixes each fragment's page index: 0 for f1 up to 4 for f5.
	 */
	ZXZXFragment f1 = ZXZXFragment.newInstance("Sample Fragment 1");
	JYSJBFragment f2 = JYSJBFragment.newInstance("Sample Fragment 2");
	CZJNCFragment f3 = CZJNCFragment.newInstance("Sample Fragment 3");
	ZJHKSFragment f4 = ZJHKSFragment.newInstance("Sample Fragment 4");
	MYFragment f5 = MYFragment.newInstance("Sample Fragment 5");
	private List<Fragment> fragments;
	private int startLeft = 0;
	private ImageView dot;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewPager = (DisableViewPager) findViewById(R.id.viewpager);
		czjnc = (RadioButton) findViewById(R.id.czjnc);
		me = (RadioButton) findViewById(R.id.me);
		zjhks = (RadioButton) findViewById(R.id.zjhks);
		zxzx = (RadioButton) findViewById(R.id.zxzx);
		jysjb = (RadioButton) findViewById(R.id.jysjb);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		czjnc.setOnCheckedChangeListener(this);
		me.setOnCheckedChangeListener(this);
		zjhks.setOnCheckedChangeListener(this);
		zxzx.setOnCheckedChangeListener(this);
		jysjb.setOnCheckedChangeListener(this);
		initialiseTabHost();
		dot = (ImageView) findViewById(R.id.dot);

		fragments = getFragments();
		f1.setLs(new OnMainScrollLinstener() {

			@Override
			public void doShow() {
				MainActivity.this.doVisible();
			}

			@Override
			public void doDisMiss() {
				MainActivity.this.doInvisible();
			}
		});
		f2.setLs(new OnMainScrollLinstener() {

			@Override
			public void doShow() {
				MainActivity.this.doVisible();
			}

			@Override
			public void doDisMiss() {
				MainActivity.this.doInvisible();
			}
		});
		f3.setListener(new OntransferToLogin() {

			@Override
			public void doTransfer() {
				// When logged in, this refreshes the right-hand fragment and opens the secondary
				// menu; otherwise it jumps to page 4, the f5 page.
				if (App.getInstance().isLogin()) {
					MainActivity.this.rightFragment.onResume();
					MainActivity.this.mSlidingMenu.showSecondaryMenu();
				} else {
					mViewPager.setCurrentItem(4);
				}

			}
		});
		f3.setLs(new OnMainScrollLinstener() {

			@Override
			public void doShow() {
				MainActivity.this.doVisible();
			}

			@Override
			public void doDisMiss() {
				MainActivity.this.doInvisible();
			}
		});
		f3.setMiddleListener(new OnClickMiddleButtonListener() {

			@Override
			public void doToggle() {
				if (MainActivity.this.mSlidingMenu != null)
					MainActivity.this.mSlidingMenu.toggle();
			}
		});
		f4.setListener(new OntransferToLogin() {

			@Override
			public void doTransfer() {
				mViewPager.setCurrentItem(4);
			}
		});
		f4.setLs(new OnMainScrollLinstener() {

			@Override
			public void doShow() {
				MainActivity.this.doVisible();
			}

			@Override
			public void doDisMiss() {
				MainActivity.this.doInvisible();
			}
		});
		// The news dot shows only when f1 reports something new while its radio button is
		// unchecked; checking that button hides it again in onCheckedChanged.
		f1.setListener(new OnNewHaveListener() {

			@Override
			public void doNoHave() {
				dot.setVisibility(View.GONE);

			}

			@Override
			public void doHave() {
				if (zxzx.isChecked()) {

					dot.setVisibility(View.GONE);
				} else
					dot.setVisibility(View.VISIBLE);
			}
		});
		f5.setLs(new OnMainScrollLinstener() {

			@Override
			public void doShow() {
				MainActivity.this.doVisible();
			}

			@Override
			public void doDisMiss() {
				MainActivity.this.doInvisible();
			}
		});
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(this);
		// No page is more than four positions from another, so a limit of 4 keeps all five pages
		// alive wherever the pager is.
		mViewPager.setOffscreenPageLimit(4);
		// Start on page 2, matching the tab that initialiseTabHost selects.
		mViewPager.setCurrentItem(2);
		UpdateVersionHandler handler = new UpdateVersionHandler(this, false);
		handler.doUpdate();

	}

	/**
	 * Fragments call this through the doShow callback of OnMainScrollLinstener.
	 */
	public void doVisible() {
		if (radiogroup != null) {
			Animation up = AnimationUtils.loadAnimation(this, R.anim.new_roll_up);
			radiogroup.startAnimation(up);
			radiogroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE keeps the bar's space in the layout while it is hidden.
	 */
	public void doInvisible() {
		if (radiogroup != null) {
			Animation down = AnimationUtils.loadAnimation(this,
					R.anim.new_roll_down);
			radiogroup.startAnimation(down);
			radiogroup.setVisibility(View.INVISIBLE);
		}
	}

	private static void AddTab(MainActivity activity, TabHost tabHost,
			TabHost.TabSpec tabSpec) {
		tabSpec.setContent(new MyTabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Tab indices equal page indices, so the selected tab maps straight onto the pager item.
	 */
	@Override
	public void onTabChanged(String tag) {
		int pos = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * This runs on every scroll frame and reads the current item, not the scroll position, so it
	 * resyncs the tab and radio bar to whatever page the pager reports. The cases are not in index
	 * order, but each one clicks that page's button. performClick on a radio button that is
	 * already checked does not uncheck it, so repeated frames fire no extra check events.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		int pos = mViewPager.getCurrentItem();
		mTabHost.setCurrentTab(pos);
		switch (pos) {
		case 0:
			zxzx.performClick();
			break;
		case 1:
			jysjb.performClick();
			break;
		case 3:
			zjhks.performClick();
			break;
		case 4:
			me.performClick();
			break;

		case 2:
			czjnc.performClick();
			break;
		}

	}

	@Override
	public void onPageSelected(int arg0) {
	}

	/**
	 * Indices 0 to 4 must stay in step with the tab order and with the switch in onPageScrolled.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();

		fList.add(f1);
		fList.add(f2);
		fList.add(f3);
		fList.add(f4);
		fList.add(f5);
		return fList;
	}

	/**
	 * setup() must run before addTab. Tab 2 is selected before the listener is attached, so this
	 * first selection does not move the pager.
	 */
	private void initialiseTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		AddTab(this, mTabHost, mTabHost.newTabSpec(TABSPACE_ONE)
				.setIndicator("最新资讯",getResources().getDrawable(R.drawable.new_main_zxzx_pressed)));
		AddTab(this, mTabHost, mTabHost.newTabSpec(TABSPACE_TWO)
				.setIndicator("教育手机报",getResources().getDrawable(R.drawable.new_main_jysjb_pressed)));

		AddTab(this, mTabHost, mTabHost.newTabSpec(TABSPACE_THIRD)
				.setIndicator("成长纪念册",getResources().getDrawable( R.drawable.new_main_czjnc_pressed)));
		AddTab(this, mTabHost, mTabHost.newTabSpec(TABSPACE_FOUR)
				.setIndicator("专家会客室",getResources().getDrawable(R.drawable.new_main_zjhks_pressed)));
		AddTab(this, mTabHost, mTabHost.newTabSpec(TABSPACE_FIVE)
				.setIndicator("我",getResources().getDrawable( R.drawable.new_main_me_pressed)));

		mTabHost.setCurrentTab(2);
		
		mTabHost.setOnTabChangedListener(this);

	}

	/**
	 * Uncheck events are ignored. Each checked button turns off swipe-to-open on the sliding menu,
	 * except czjnc with a logged-in user, which refreshes the right fragment and allows
	 * full-screen swipe.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			switch (buttonView.getId()) {
			case R.id.zxzx:
				this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				mTabHost.setCurrentTabByTag(TABSPACE_ONE);
				this.dot.setVisibility(View.GONE);
				break;
			case R.id.jysjb:
				this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				mTabHost.setCurrentTabByTag(TABSPACE_TWO);
				break;
			case R.id.czjnc:
				if(App.getInstance().isLogin()){
					this.rightFragment.onResume();
					this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}else{
					this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}
				mTabHost.setCurrentTabByTag(TABSPACE_THIRD);
				break;
			case R.id.zjhks:
				this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				mTabHost.setCurrentTabByTag(TABSPACE_FOUR);
				break;
			case R.id.me:
				this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				mTabHost.setCurrentTabByTag(TABSPACE_FIVE);
				break;

			}
	}
	/**
	 * These are the callback contracts the page fragments use to reach back into this activity.
	 */
	public interface OnLoginListerner{
		void doSuccess();
	}
	public interface OntransferToLogin{
		void doTransfer() ;
	}

	public interface OnMainScrollLinstener {
		public void doShow();

		public void doDisMiss();
	}

	public interface OnNewHaveListener {
		public void doNoHave();

		public void doHave();
	}

	public interface OnClickMiddleButtonListener {
		public void doToggle();
	}
}
