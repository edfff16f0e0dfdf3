/*
 * Shows a paged, pull-to-refresh list of experts that can be narrowed by a keyword from a search
 * dialog and by a level or a sort order picked in a shared popup. Once the activity is created, a
 * level-name task fills the level list, and its handler then starts a pull refresh that asks for
 * page 1 through requestServiceForExpertor. Every list request carries the current levelName,
 * order and listKeyStr. Each reply lands in handlerGetListExpertor, which moves the page counter
 * in pagerExpertor forward or back and fills or clears the row adapter. Row buttons and row taps
 * open the ask or question-list screens for the chosen expert.
 */
package com.soldatix.sjb.renew;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.HwTabs;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorGetExpertorTask;
import com.soldatix.webservice.service.java.ExpertorGetLevelName2Task;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh listener so that pulling down reloads from page 1 and pulling up loads
 * the next page.
 */
public class ZJHKSFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<View> {
	private View mView;
	private PullToRefreshListView mPullListView;
	private MyCustomTitleBar titleBar;
	private Button search;
	private EditText content;
	private Button lbpx;
	private Button mrpx;
	private Dialog dialog;
	private ListPageAdapter<HwTabs> adapter;
	private ListView listView;
	private ListPageAdapter<Expertor> adapterExpertor;
	private Pager<Expertor> pagerExpertor = new Pager<Expertor>();
	/**
	 * Page number saved before each list request, so a failed reply can put the counter back.
	 */
	private int pageBeforeRequest;
	private List<Expertor> listExpertor;
	/**
	 * Level entries for the popup. Index 0 is the catch-all entry added in onActivityCreated, and
	 * server levels are appended after it, so a popup position maps straight to an index here.
	 */
	private List<HwTabs> listString = new ArrayList<HwTabs>();
	/**
	 * Sort labels for the popup; the picked index is sent unchanged as the order parameter.
	 */
	private List<String> listString2 = new ArrayList<String>();
	private ListPageAdapter<String> adapter2;
	/**
	 * Level id sent as levelName; empty means no level filter.
	 */
	private String levelName = "";
	/**
	 * Keyword typed in the search dialog, held until the next fresh load copies it into
	 * listKeyStr.
	 */
	private String keyStr = "";
	private String listKeyStr = "";// 当前列表的搜索关键字，翻页沿用
	private int order = 0;
	/**
	 * Tells the shared popup list which filter a tap sets: true for level, false for sort order.
	 */
	private boolean isLeft = true;
	private ListView mListView;
	private TextView tvNoData;
	private MainActivity.OnMainScrollLinstener ls;

	public MainActivity.OnMainScrollLinstener getLs() {
		return ls;
	}

	/**
	 * Must be set before onCreateView, because the listener is handed to the list only there.
	 */
	public void setLs(MainActivity.OnMainScrollLinstener ls) {
		this.ls = ls;
	}

	public static final ZJHKSFragment newInstance(String sampleText) {
		ZJHKSFragment f = new ZJHKSFragment();
		return f;
	}

	private MainActivity.OntransferToLogin listener;

	public MainActivity.OntransferToLogin getListener() {
		return listener;
	}

	/**
	 * Called when a logged-out user taps a row's ask button; while it is null, that tap only shows
	 * a toast.
	 */
	public void setListener(MainActivity.OntransferToLogin listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.new_zjhks, container, false);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);

		mPullListView = (PullToRefreshListView) mView
				.findViewById(R.id.pullrefresh_lv);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(this);
		if (ls != null) {
			mPullListView.setLs(ls);
		}

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_dialog, null);
		content = (EditText) view.findViewById(R.id.content);
		search = (Button) view.findViewById(R.id.search);
		// Stores the trimmed text as keyStr and clears the field, then starts a fresh page-1 load
		// behind a progress dialog.
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = content.getText().toString().trim();
				content.setText("");
				keyStr = str;
				dialog.dismiss();
				requestServiceFirst(false);
			}
		});
		// The search dialog is built once per view and pinned to the top left, at full width and
		// content height.
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setAttributes(lp);

		lbpx = (Button) mView.findViewById(R.id.lbpx);
		mrpx = (Button) mView.findViewById(R.id.mrpx);
		mListView = (ListView) mPullListView.getRefreshableView().findViewById(
				R.id.lv);
		// This empty listener is replaced in onActivityCreated by one that opens the expert's
		// question list.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		tvNoData = (TextView) mPullListView.getRefreshableView().findViewById(
				R.id.tv_nodata);
		return mView;
	}

	/**
	 * Clamps a count into a bar width in pixels: 0 becomes 1, anything above 150 becomes 150, and
	 * other values pass through, so 0 gives 1, 42 gives 42 and 300 gives 150.
	 */
	public int getNumber(int count) {
		if (count == 0) {
			count = 1;
		} else if (count > 150) {
			count = 150;
		}
		return count;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Index 0 of the level list; handlerGetList appends the server levels after it.
		listString.add(new HwTabs(0, "全部"));
		View view2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindows, null);
		// One popup, 300 pixels wide, serves both the level list and the sort list; the two
		// buttons swap its adapter before showing it.
		final PopupWindow pop = new PopupWindow(view2, 300,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// listView and adapter are assigned further down; this listener reads them only when
		// tapped, after the method has finished.
		lbpx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setAdapter(adapter);
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					isLeft = true;
					adapter.clearListData();
					adapter.setListData(listString);
					pop.showAsDropDown(v);
				}
			}
		});
		mrpx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setAdapter(adapter2);
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					isLeft = false;
					adapter2.clearListData();
					adapter2.setListData(listString2);
					pop.showAsDropDown(v);
				}
			}
		});

		listView = (ListView) view2.findViewById(R.id.listView);
		adapter = new ListPageAdapter<HwTabs>(getActivity(),
				R.layout.simple_list_item) {
			@Override
			protected void refreshView(int position, HwTabs item,
					View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.name);
				tv.setText(item.getTypes());
			}
		};
		adapter2 = new ListPageAdapter<String>(getActivity(),
				R.layout.simple_list_item) {
			@Override
			protected void refreshView(int position, String item,
					View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.name);
				tv.setText(item);
			}
		};
		// Position p indexes listString or listString2 directly, so both lists must keep the order
		// the popup shows. Picking level position 3 sets levelName to the id of listString.get(3),
		// and picking sort position 2 sends order=2. Either choice starts a fresh page-1 load.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int p, long arg3) {

				if (isLeft) {
					// Position 0 is the catch-all entry, so the level filter is cleared and the
					// button label reset.
					if (p == 0) {
						levelName = "";
						lbpx.setText("选择类别");
					} else {
						levelName = String
								.valueOf(listString.get(p).getId());
						lbpx.setText(listString.get(p).getTypes());
					}
				} else {
					order = p;
					mrpx.setText(listString2.get(p));
				}
				requestServiceFirst(false);
				pop.dismiss();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		// The second right title button has its icons removed and opens the hot-questions screen.
		titleBar.mGetBtnRight1().setCompoundDrawables(null, null, null, null);
		titleBar.mGetBtnRight1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZJHKSHotAskListActivity.class);
				startActivity(intent);
			}
		});
		// Binds one expert row: bars sized by the counts, the texts, and the head image loaded
		// from AfinalUtil.Host joined with the image path.
		adapterExpertor = new ListPageAdapter<Expertor>(getActivity(),
				R.layout.new_zjhks_list_item) {
			@Override
			protected void refreshView(int position, final Expertor item,
					View listItemView) {
				TextView llnumber = (TextView) listItemView.findViewById(R.id.llnumber);
				TextView twnumber = (TextView) listItemView.findViewById(R.id.twnumber);
				TextView hdnumber = (TextView) listItemView.findViewById(R.id.hdnumber);
				ImageView head = (ImageView) listItemView.findViewById(R.id.head);
				TextView name = (TextView) listItemView.findViewById(R.id.name);
				TextView level = (TextView) listItemView.findViewById(R.id.level);
				TextView detial = (TextView) listItemView
						.findViewById(R.id.detial);
				TextView ll = (TextView) listItemView.findViewById(R.id.ll);
				TextView tw = (TextView) listItemView.findViewById(R.id.tw);
				TextView hd = (TextView) listItemView.findViewById(R.id.hd);

				Button wytw = (Button) listItemView.findViewById(R.id.wytw);
				// Only logged-in users reach the ask screen, which is given the category and this
				// row's expert; others get a toast and, if a listener is set, are sent on to
				// login.
				wytw.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (App.getInstance().isLogin()) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									ZJHKSAskActivity.class);
							intent.putExtra("category", category);
							intent.putExtra("expertor", item);
							startActivity(intent);
						} else {
							UIUtil.doToast("您未登录，不能提问!");
							if(listener != null) {
								listener.doTransfer();
							}
						}
					}
				});

				// The three bar widths follow the click, ask and answer counts through getNumber,
				// so a row with 0 asks still draws a 1-pixel bar.
				ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
				layoutParams.width = getNumber(item.getClickCount());
				ll.setLayoutParams(layoutParams);
				
				layoutParams = tw.getLayoutParams();
				layoutParams.width = getNumber(item.getAskCount());
				tw.setLayoutParams(layoutParams);
				
				layoutParams = hd.getLayoutParams();
				layoutParams.width = getNumber(item.getAnswerCount());
				hd.setLayoutParams(layoutParams);
				
				name.setText(item.getExpertorName());
				level.setText(item.getLevelName());
				// Concatenating with an empty string turns the int counts into text; passing an
				// int straight to setText would be read as a resource id.
				llnumber.setText(""+item.getClickCount());
				twnumber.setText(""+item.getAskCount());
				hdnumber.setText(""+item.getAnswerCount());
				detial.setText(TextUtil
						.getContent(item.getExpertorDes()));
				AfinalUtil.doDisply(
						head,
						AfinalUtil.Host + item.getHeadImg(),
						AfinalUtil.bmp4, AfinalUtil.bmp4);
			}
		};
		// The expert is read from the clicked view's adapter at position p and passed, with the
		// category, to the question-list screen.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int p, long arg3) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZJHKSAskListActivity.class);
				Expertor expertor = (Expertor) av.getAdapter().getItem(p);
				intent.putExtra("EXPERTOR", expertor);
				intent.putExtra("category", category);
				startActivity(intent);
			}
		});
		mListView.setAdapter(adapterExpertor);
		// The order of these entries decides which index, and so which order value, each label
		// sends.
		listString2.add("默认排序");
		listString2.add("浏览数降序");
		listString2.add("提问数降序");
		listString2.add("回答数降序");
		// 获取等级
		Message msg = handlerGetList.obtainMessage();
		// Level names are fetched first; the expert list loads only after this reply arrives and
		// handlerGetList starts a pull refresh.
		new ExpertorGetLevelName2Task(msg, "").execute();
	}

	/**
	 * Reply handler for list requests: arg1 of 0 means success, with the experts in obj and the
	 * total count in arg2; any other arg1 carries an error message in obj.
	 */
	private Handler handlerGetListExpertor = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			// The typed keyword applies only to the fresh load it started, so later refreshes go
			// out without it; page loads go on with listKeyStr, the list's own.
			keyStr = "";
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				// Restores the page saved before the request, so a failed fresh load or next-page
				// load leaves the counter where it was.
				pagerExpertor.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					listExpertor = (List) msg.obj;
					// 设置总记录数
					pagerExpertor.setTotalItems(msg.arg2);
					// Each successful reply moves the counter up by one: a fresh load goes from 0
					// to 1, and a next-page load from 2 to 3.
					pagerExpertor.setCurrentPage(pagerExpertor
							.getCurrentPage() + 1);
					pagerExpertor.setDatas(listExpertor);
					// An empty first page also resets the counter to 0 and empties the list, so the
					// no-data text shows alone; an empty later page keeps what is shown.
					if (pagerExpertor == null
							|| pagerExpertor.getDatas() == null
							|| pagerExpertor.getDatas().size() <= 0) {
						mPullListView.setHasMoreData(false);
						// Example: an empty page 3 brings the counter from 3 back to 2 and keeps
						// the rows on screen.
						if (pagerExpertor.getCurrentPage() > 1) {
							pagerExpertor.setCurrentPage(pagerExpertor.getCurrentPage() - 1);
							return;
						}
						tvNoData.setVisibility(View.VISIBLE);
						pagerExpertor.setCurrentPage(0);
						adapterExpertor.clearListData();
						adapterExpertor.notifyDataSetChanged();
						return;
					} else {
						listExpertor = pagerExpertor.getDatas();
					}

					// Only page 1 clears the old rows before setListData.
					if (pagerExpertor.getCurrentPage() == 1) {
						adapterExpertor.clearListData();
					}

					adapterExpertor.setListData(listExpertor);
					adapterExpertor.notifyDataSetChanged();
					tvNoData.setVisibility(View.GONE);
					// Whether scrolling can load more is decided by the pager's own next-page
					// check.
					if (pagerExpertor.isHasNextPage()) {
						mPullListView.setHasMoreData(true);
					} else {
						mPullListView.setHasMoreData(false);
					}
					break;
				}
			}
		}
	};
	private Category category;
	// 获取等级
	private Handler handlerGetList = new Handler() {
		// Appends the fetched levels after the catch-all entry and then starts a pull refresh,
		// which loads the first expert page. A failed level request shows the error and loads no
		// experts.
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					List<HwTabs> list = (List) msg.obj;
					listString.addAll(list);
					adapter.setListData(listString);
					adapter.notifyDataSetChanged();
					break;
				}
				mPullListView.doPullRefreshing(true, 500);
			}
		}
	};

	/**
	 * Shows a progress dialog before the request; the list handler hides it on every reply.
	 */
	public void requestServiceFirst(boolean isMore) {
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestServiceForExpertor(isMore);
	}

	/**
	 * 查询专家列表
	 */
	protected void requestServiceForExpertor(boolean isMore) {
		// A fresh load resets the counter to 0 and copies keyStr into listKeyStr. A next-page load
		// asks for the current page + 1 and keeps the copied keyword, so page 2 of a search stays
		// within that search.
		pageBeforeRequest = pagerExpertor.getCurrentPage();
		int currentPage = 1;
		if (isMore) {
			if (pagerExpertor != null) {
				currentPage = pagerExpertor.getCurrentPage() + 1;
			}
		} else {
			pagerExpertor.setCurrentPage(0);
			listKeyStr = keyStr;
		}
		Message msg = handlerGetListExpertor.obtainMessage();
		// The keyword is encoded, the level id is joined into the query as it is, and the order is
		// the index picked in the sort popup.
		new ExpertorGetExpertorTask(msg, "currentPage=" + currentPage
				+ "&pageSize=" + pagerExpertor.getPageNumber()
				+ "&levelName=" + levelName + "&order=" + order + "&keyStr="
				+ Uri.encode(listKeyStr)).execute();
	}

	/**
	 * Pulling down always reloads from page 1.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
		requestServiceForExpertor(false);
	}

	/**
	 * Pulling up asks for the page after the current one.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
		requestServiceForExpertor(true);
	}

	/**
	 * Starts the same pull refresh used after the levels load; it does nothing before onCreateView
	 * has created the list.
	 */
	public void doRequestService() {
		if (mPullListView != null) {
			mPullListView.doPullRefreshing(true, 500);
		}
	}
}
