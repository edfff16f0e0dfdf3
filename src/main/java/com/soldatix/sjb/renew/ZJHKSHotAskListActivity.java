/*
 * Shows a paged list of hot questions that loads more rows as the user scrolls and starts again
 * from page 1 on pull-down. initUI wires the list, the row binding and the refresh callbacks, then
 * starts an automatic refresh. Both refresh directions go through requestService, which starts a
 * background task holding a Message of handlerGetList. That handler gets the result, advances or
 * restores the shared pager, and fills or clears the adapter.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.ExpertorAsk;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorGetHotAskListTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

public class ZJHKSHotAskListActivity extends ActNewBase {

	
	private TextView number;

	//PullToRefresh
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private TextView mNoDataView;


	/**
	 * Holds the page last loaded; 0 means nothing is loaded yet, because each successful load adds
	 * one to it.
	 */
	private Pager<ExpertorAsk> pager = new Pager<ExpertorAsk>();
	/**
	 * Saved by requestService and written back by the handler when the task reports an error.
	 */
	private int pageBeforeRequest;
	private List<ExpertorAsk> list;
	private ListPageAdapter<ExpertorAsk> adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.new_zjhks_hot_ask_list;
	}

	@Override
	protected void initUI() {
		super.initUI();
		this.number = (TextView)findViewById(R.id.number);
		this.number.setText("(0)");
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pullrefresh_lv);

		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);

		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {

				requestService(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
				requestService(true);
			}
		});

		mNoDataView = (TextView)mPullRefreshListView.getRefreshableView().findViewById(R.id.tv_nodata);
		actualListView = (ListView)mPullRefreshListView.getRefreshableView().findViewById(R.id.lv);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExpertorAsk item = (ExpertorAsk) parent.getAdapter().getItem(position);


				Intent intent = new Intent();
				intent.setClass(ZJHKSHotAskListActivity.this, ZJHKSAskDetialActivity.class);
				intent.putExtra("EXPERTORASK", item);
				
				Expertor e = new Expertor();
				// The ask carries the expert id as text, so it is parsed to an int and the detail
				// screen gets an Expertor holding only that id; a non-numeric id throws
				// NumberFormatException here.
				e.setId(Integer.valueOf(item.getExpert_id()));
				intent.putExtra("EXPERTOR", e);
				startActivity(intent);
			}
		});
		adapter = new ListPageAdapter<ExpertorAsk>(context, R.layout.expertor_ask_list_item) {

			@Override
			protected void refreshView(int position, ExpertorAsk item,
					View listItemView) {
				ImageView head = (ImageView) listItemView.findViewById(R.id.head);

				TextView name = (TextView) listItemView.findViewById(R.id.name);
				TextView sj = (TextView) listItemView.findViewById(R.id.sj);
				TextView content = (TextView) listItemView.findViewById(R.id.content);

				// Uses the nickname when it is set and non-empty, otherwise the user name; both
				// pass through TextUtil.ADDStar.
				if(item.getUser().getNickName() != null && !"".equals(item.getUser().getNickName()))
				{
					name.setText(TextUtil.ADDStar(item.getUser().getNickName()));
				}
				else
				{
					name.setText(TextUtil.ADDStar(item.getUser().getUserName()));
				}
				String add_time = item.getAdd_time();
				// Strings longer than 17 characters are cut to their first 16, so a 19-character
				// value keeps 16; values of 16 or 17 characters are shown whole.
				if(add_time != null && add_time.length()> 17)
				{
					add_time = add_time.substring(0,16);
				}
				sj.setText(add_time);
				content.setText(item.getTitle());
				AfinalUtil.doDisply(head, item.getUser().getAvatar(), AfinalUtil.bmp1, AfinalUtil.bmp1);
			}
		};
		actualListView.setAdapter(adapter);


		// Starts the first load through the pull-down path, so the list fills without user action.
		mPullRefreshListView.doPullRefreshing(true, 500);
	}
	/**
	 * Same as requestService, but shows a loading indicator first; the handler hides it when the
	 * result arrives.
	 */
	public void requestServiceFirst(boolean isMore)
	{
		ProgressUtil.show(context, "数据加载中...", false);
		requestService(isMore);
	}

	public void requestService(boolean isMore)
	{
		// Saved before the reset below, so a failed refresh also restores the old page.
		pageBeforeRequest = pager.getCurrentPage();
		// Example: with pages 1 and 2 loaded the pager holds 2, so loading more asks for page 3; a
		// refresh resets the pager to 0 and asks for page 1. Either way a success adds one, so the
		// pager matches the page fetched.
		int currentPage = 1;
		if(isMore){
			if(pager!=null)
			{
				currentPage = pager.getCurrentPage()+1;
			}
		}
		else
		{
			pager.setCurrentPage(0);
		}
		// The handler reads arg1 as the status (0 for success), arg2 as the total item count and
		// obj as the list or the error text.
		Message msg = handlerGetList.obtainMessage();
		new ExpertorGetHotAskListTask(msg,"currentPage="+currentPage+"&pageSize="+pager.getPageNumber()).execute();
	}

	private Handler handlerGetList = new Handler(){

		@Override  
		public void handleMessage(Message msg) {  
			ProgressUtil.hide();
			// Both refresh indicators are stopped whatever the direction or outcome.
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();  
			if(msg.arg1 != 0)
			{
				UIUtil.doToast(msg.obj.toString());
				pager.setCurrentPage(pageBeforeRequest);
			} 
			else
			{
				switch (msg.arg1) {
				case 0:
					list = (List<ExpertorAsk>)msg.obj;

					pager.setTotalItems(msg.arg2);
					
					number.setText("("+msg.arg2 +")");
					pager.setCurrentPage(pager.getCurrentPage()+1);
					pager.setDatas(list);
					// An empty page after the first means the end was reached: the pager steps
					// back to the last page with data, further loading is turned off, and the rows
					// already shown stay. An empty first page instead shows the no-data text and
					// clears the list.
					if(pager == null|| pager.getDatas() == null || pager.getDatas().size() <= 0)
					{
						if(pager.getCurrentPage() > 1)
						{
							pager.setCurrentPage(pager.getCurrentPage()-1);
							mPullRefreshListView.setHasMoreData(false);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						pager.setCurrentPage(0);
						adapter.clearListData();
						adapter.notifyDataSetChanged();
					}
					else
					{
						list = pager.getDatas();
						// Page 1 means a fresh load, so the old rows are dropped first.
						if(pager.getCurrentPage() == 1)
						{
							adapter.clearListData();
						}

						adapter.setListData(list);
						adapter.notifyDataSetChanged();
						mNoDataView.setVisibility(View.GONE);
						// Uses the pager's next-page check against the total set above.
						if(pager.isHasNextPage())
						{
							mPullRefreshListView.setHasMoreData(true);
						}
						else
						{
							mPullRefreshListView.setHasMoreData(false);
						}
					}
					break;
				default:
					break;
				}
			}
		}  
	};
}
