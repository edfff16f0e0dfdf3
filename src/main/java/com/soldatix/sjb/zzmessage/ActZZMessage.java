/*
 * Shows the logged-in user's inbox as a paged list with pull-to-refresh and load-more on scroll.
 * requestService builds a signed query and starts GetMessageListTask. Its reply arrives on
 * handlerGetList, which advances the shared pager, fills the adapter and scrolls to the new page.
 * Tapping an unread item first calls doMarkRead; its reply on handler sets the item to read and
 * opens the detail screen, while a read item opens that screen at once. isEnableFlush is false
 * from each request until its reply, so no next-page request starts while one is pending.
 */
package com.soldatix.sjb.zzmessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.R;
import com.soldatix.util.Md5Util;
import com.soldatix.widget.MyListView;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

/**
 * 站内消息
 */
public class ActZZMessage extends ActBase {
	private static final String TAG = "ActMessage";
	private Context context;
	/**
	 * The message last tapped; the read-mark reply handler uses it, so it must be set before
	 * doMarkRead is called.
	 */
	private ZZMessage item;
	private Pager<ZZMessage> pager = new Pager<ZZMessage>();
	/**
	 * The page number from before the latest request, put back if that request fails so a failed
	 * load-more does not skip a page.
	 */
	private int pageBeforeRequest;
	private List<ZZMessage> mList = null;
	private MyListView mListView = null;
	private TextView mNoDataView;
	private MessageAdapter mAdpater = null;
	private boolean isEnableFlush = false;// 标记是否允许刷新
	private int currentPager = 0;
	private int pageNumber = 20;// 默认20项

	/**
	 * Handles the mark-as-read reply: arg1 of 0 means success, and any other value carries error
	 * text in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			switch (msg.arg1) {
			case 0:
				// 已标记为已读，跳转到详情
				item.setIsRead("1");
				// Marking the item read locally keeps its list styling in step after the user
				// returns, because onResume redraws the adapter.
				Intent intent = new Intent();
				intent.setClass(context, ActZZmessageDetial.class);
				intent.putExtra("ZZMessage", item);
				startActivity(intent);
				break;
			default:
				doToast(msg.obj.toString());
			}
		}
	};
	/**
	 * Handles a page of messages: arg1 of 0 means success, with the list in obj and the total
	 * count in arg2.
	 */
	private Handler handlerGetList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mListView.onRefreshComplete();
			isEnableFlush = true;
			switch (msg.arg1) {
			case 0:
				pager.setTotalItems(msg.arg2);
				// A refresh reset currentPage to 0, and load-more left it at the last page, so
				// adding one names the page just received. For example, 0 becomes 1 on a refresh.
				pager.setCurrentPage(pager.getCurrentPage() + 1);
				pager.setDatas((List<ZZMessage>) msg.obj);
				if (pager == null || pager.getDatas() == null
						|| pager.getDatas().size() <= 0) {
					// An empty later page only undoes the increment and keeps the rows already
					// shown; only an empty first page shows the no-data view.
					if (pager.getCurrentPage() > 1) {
						pager.setCurrentPage(pager.getCurrentPage() - 1);
						break;
					}
					mNoDataView.setVisibility(View.VISIBLE);
					pager.setCurrentPage(0);
					mAdpater.clearListData();
					mAdpater.notifyDataSetChanged();
					break;
				} else {
					mList = pager.getDatas();
				}
				// Only page 1 clears the adapter first, so a refresh drops the rows that were
				// shown before it.
				if (pager.getCurrentPage() == 1) {
					// 清空列表
					mAdpater.clearListData();
				}
				mListView.setAdapter(mAdpater);
				mAdpater.setListData(mList);
				mAdpater.notifyDataSetChanged();
				// Scrolls to the first row of the new page; for example, page 3 with 20 items per
				// page selects index 40.
				int selectIndex = (pager.getCurrentPage() - 1)
						* pager.getPageNumber();
				mListView.setSelection(selectIndex);
				mNoDataView.setVisibility(View.GONE);
				break;
			default:
				doToast(msg.obj.toString());
				// On failure the page counter goes back to its value before the request.
				pager.setCurrentPage(pageBeforeRequest);
			}
		}
	};

	/**
	 * Posts the read flag for one message id, signed with an MD5 key of that id; the reply goes to
	 * handler.
	 */
	private void doMarkRead(String rCode) {
		String userId = getLoginUserId();
		String key = Md5Util.getMd5Key(rCode);
		Message msg = handler.obtainMessage();
		new SetMessageIsReadTask(msg, "rid=" + rCode + "&MD5Key=" + key)
				.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so read states changed on the detail screen show on return.
		if (mAdpater != null)
			mAdpater.notifyDataSetChanged();
	}

	@Override
	protected void initUI() {
		super.initUI();
		context = this;
		// The page size must be set before any reply arrives, because the scroll index is computed
		// from it.
		pager.setPageNumber(pageNumber);
		mNoDataView = (TextView) this.findViewById(R.id.txt_nodata);
		mListView = (MyListView) findViewById(R.id.lv_message);
		mAdpater = new MessageAdapter(context, 0);
		mListView.setAdapter(mAdpater);
		// 下拉刷新
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestService(false);
			}
		});

		// 监听滚动到底部
		mListView
				.doRequestService(new MyListView.OnGetNextPageListener() {
					@Override
					public void doGetNextPage() {
						// Load-more runs only when no request is pending and the pager reports a
						// further page.
						if (isEnableFlush && pager.isHasNextPage()) {
							requestService(true);
						}
					}
				});
		// item监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				item = (ZZMessage) ((Adapter) parent.getAdapter())
						.getItem(position);
				// A read item opens at once; an unread one goes to the server first and opens only
				// from handler on success.
				if ("1".equals(item.getIsRead())) {
					// 点击事件直接判断是否已读，再跳转
					Intent intent = new Intent();
					intent.setClass(context, ActZZmessageDetial.class);
					intent.putExtra("ZZMessage", item);
					startActivity(intent);
				} else {
					ProgressUtil.show(ActZZMessage.this, "加载数据中...", false);
					doMarkRead(item.getRid());
					return;
				}
			}
		});
		// 请求网络，获取列表信息
		requestService(false);
	}

	/**
	 * isMore true asks for the page after the current one; false resets the pager to 0 and asks
	 * for page 1. The MD5 key covers the user id, page and page size joined as text; for example,
	 * user 7, page 2, size 20 hashes "7220".
	 */
	protected void requestService(boolean isMore) {
		pageBeforeRequest = pager.getCurrentPage();
		isEnableFlush = false;
		int currentPage = 1;
		if (isMore) {
			if (pager != null) {
				currentPage = pager.getCurrentPage() + 1;
			}
		} else {
			pager.setCurrentPage(0);
		}
		ProgressUtil.show(ActZZMessage.this, "数据加载中...", false);
		String userId = getLoginUserId();
		String key = Md5Util.getMd5Key(userId + currentPage + pageNumber);
		Message msg = handlerGetList.obtainMessage();
		new GetMessageListTask(msg, "userId=" + userId + "&currentPage="
				+ currentPage + "&pageSize=" + pageNumber + "&MD5Key=" + key)
				.execute();
	}

	/**
	 * 布局设置XML文件ID
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.message_list;
	}

	/**
	 * 这是一个自定义的列表适配器。
	 */
	private class MessageAdapter extends ListPageAdapter<ZZMessage> {

		/**
		 * The resource id argument is ignored; the item layout is fixed.
		 */
		public MessageAdapter(Context context, int resouceId) {
			super(context, R.layout.message_list_item);
		}

		/**
		 * 设置列表显示项内容
		 * 
		 * @param position
		 * @param item
		 * @param mView
		 */
		@Override
		protected void refreshView(int position, final ZZMessage item,
				View mView) {
			TextView txt_title = (TextView) mView.findViewById(R.id.txt_title);
			TextView txt_time = (TextView) mView.findViewById(R.id.txt_time);
			Button btnDelete = (Button) mView.findViewById(R.id.btn_delete);

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(item.getItitle());

			txt_title.setText(ssb);
			txt_time.setText(item.getIstime());

			// Unread titles are red and read ones black; the delete button is hidden in both
			// cases.
			if ("0".equals(item.getIsRead())) {
				txt_title.setTextColor(Color.RED);
				btnDelete.setVisibility(View.GONE);
			} else {
				txt_title.setTextColor(Color.BLACK);
				btnDelete.setVisibility(View.GONE);
			}
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the message read on the server and locally.
					doMarkRead(item.getRid());
					item.setIsRead("1");
				}
			});
		}
	}
}
