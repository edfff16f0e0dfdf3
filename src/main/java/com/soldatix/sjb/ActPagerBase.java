/*
 * Base activity for list screens with a "more" footer. attachMore or showFooter(ListView) inflates
 * a footer whose button calls the subclass's doMore. hideFooter(ListView) removes the footer and
 * clears the field, so a later showFooter adds a fresh one. The no-arg showFooter and hideFooter
 * only toggle visibility and need a footer that already exists.
 */
package com.soldatix.sjb;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public  abstract class ActPagerBase extends ActBase{

	private Button btnMore = null;
	private View footView = null;

	public void showFooter() {
		footView.setVisibility(View.VISIBLE);
	}

	public void hideFooter() {
		footView.setVisibility(View.GONE);
	}

	/**
	 * Unlike showFooter(ListView), this inflates and adds a new footer on every call, without
	 * checking for an existing one.
	 */
	public void attachMore(ListView lvList) {
		footView = this.getLayoutInflater().inflate(R.layout.comm_list_foot, null);
		btnMore = (Button) footView.findViewById(R.id.list_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMore();
			}
		});
		lvList.addFooterView(footView);
	}

	public void hideFooter(ListView lvList) {
		if (footView != null) {
			lvList.removeFooterView(footView);
			footView = null;
		}
	}

	public void showFooter(ListView lvList) {
		if (footView == null) {
			footView = this.getLayoutInflater().inflate(R.layout.comm_list_foot, null);
			btnMore = (Button) footView.findViewById(R.id.list_more);
			btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doMore();
				}
			});

			lvList.addFooterView(footView);
		}
	}

	private TextView noDataView = null;

	public void hideNoDataView() {
		if (noDataView != null) {
			noDataView.setVisibility(View.GONE);
		}
	}

	public void showNoDataView() {
		// The no-data view is looked up lazily on first show and cached afterwards.
		if (noDataView == null)
			noDataView = (TextView) this.findViewById(R.id.txt_nodata);
		noDataView.setVisibility(View.VISIBLE);
	}

	public abstract void doMore();
}
