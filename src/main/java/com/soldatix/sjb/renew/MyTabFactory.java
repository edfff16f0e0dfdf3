package com.soldatix.sjb.renew;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * The tabs only switch the ViewPager, so each tab's content is an empty zero-size view.
 */
public class MyTabFactory implements TabHost.TabContentFactory {

	private final Context mContext;

	public MyTabFactory(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
