// Stand-in for the PLA library's com.huewu.pla.lib.internal.PLA_AbsListView (not served by any
// registry): the list base and its scroll listener. Only the members the app calls.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	/** scrollState as in android.widget.AbsListView.OnScrollListener: 0 idle */
	public interface OnScrollListener {
		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
