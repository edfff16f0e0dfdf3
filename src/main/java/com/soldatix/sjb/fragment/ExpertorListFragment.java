/*
 * Shows a paged list of experts that the user can narrow by category, re-sort, and search by
 * keyword, with each page fetched by a web-service task whose result comes back through a Handler.
 * onCreateView builds the search dialog and finds the views. onActivityCreated wires the shared
 * popup, title bar, pull-to-refresh and row clicks, then starts the first request and the
 * category-name load. Every expert request goes through requestServiceForExpertor, which builds
 * its query from the shared fields levelName, order and listKeyStr. handlerGetListExpertor then
 * advances the Pager, fills or clears the adapter and sets which pull directions stay enabled.
 */
package com.soldatix.sjb.fragment;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.HwTabs;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorGetExpertorTask;
import com.soldatix.webservice.service.java.ExpertorGetLevelName2Task;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpertorListFragment extends Fragment {

	private View mView;
	private MyCustomTitleBar titleBar;
	private ListView listView;
	private Button lbpx, mrpx, search;
	/**
	 * Read from the fragment arguments and passed on unchanged to the ask and detail activities.
	 */
	private Category category;

	/**
	 * Both adapters feed the single ListView inside the popup; the clicked button decides which
	 * one it shows.
	 */
	private ListPageAdapter<HwTabs> adapter;
	private ListPageAdapter<String> adapter2;

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ListPageAdapter<Expertor> adapterExpertor;
	/**
	 * Page 0 means nothing has been loaded yet; the response handler adds 1 on each success.
	 */
	private Pager<Expertor> pagerExpertor = new Pager<Expertor>();
	/**
	 * Saved before every request so that a failed response can put the pager back where it was.
	 */
	private int pageBeforeRequest;
	private List<Expertor> listExpertor;
	private TextView mNoDataView;
	private Dialog dialog;// 对话框
	private EditText content;
	/**
	 * Position 0 is the entry added in onActivityCreated and means no category filter; the names
	 * from the level-name task are appended after it.
	 */
	private List<HwTabs> listString = new ArrayList<HwTabs>();
	/**
	 * The position of the chosen label is sent as order, so the third label gives order=2.
	 */
	private List<String> listString2 = new ArrayList<String>();
	/**
	 * An empty value sends no category filter.
	 */
	private String levelName = "";
	/**
	 * Copied to listKeyStr only when a first-page request starts, so paging never picks up a newly
	 * typed keyword.
	 */
	private String keyStr = "";
	private String listKeyStr = "";// 当前列表的搜索关键字，翻页沿用
	private int order = 0;
	/**
	 * Records which button opened the popup, so an item click knows whether its position picks a
	 * category or a sort order.
	 */
	private boolean isLeft = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_dialog, null);
		content = (EditText) view.findViewById(R.id.content);
		search = (Button) view.findViewById(R.id.search);
		// Stores the trimmed text and restarts from page 1; an empty entry searches with no
		// keyword.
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
		dialog = new Dialog(getActivity(), R.style.dialog);// 创建dialog并设置样式主题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);// 设置自定义对话框布局
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Pins the dialog to the top-left corner and stretches it to the full screen width.
		dialogWindow.setGravity(Gravity.TOP| Gravity.LEFT);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setAttributes(lp);
		// The fragment needs arguments that hold a Serializable under "category".
		category = (Category) getArguments().getSerializable("category");
		mView = inflater.inflate(R.layout.expertor_list, null);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		lbpx = (Button) mView.findViewById(R.id.lbpx);
		mrpx = (Button) mView.findViewById(R.id.mrpx);
		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		mNoDataView = (TextView) mView.findViewById(R.id.txt_nodata);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listString.add(new HwTabs(0, "全部"));
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindows, null);

		// One popup with a fixed width of 300 pixels serves both the category button and the sort
		// button.
		final PopupWindow pop = new PopupWindow(view, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// 这个背景是必须设置的
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// A second click while the popup is showing only closes it; otherwise the popup is
		// refilled from listString and dropped below the button.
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
		// This is assigned after the button listeners are set, which works because those listeners
		// read listView only when clicked.
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ListPageAdapter<HwTabs>(getActivity(),
				R.layout.simple_list_item) {
			@Override
			protected void refreshView(int position, HwTabs item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.name);
				tv.setText(item.getTypes());
			}
		};
		adapter2=new ListPageAdapter<String>(getActivity(), R.layout.simple_list_item) {
			@Override
			protected void refreshView(int position, String item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.name);
				tv.setText(item);	
			}
		};

		// The position indexes straight into the backing list because the popup always shows the
		// whole list. Either choice reloads from page 1.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				if(isLeft){
					if(position==0){
						levelName = "";
						lbpx.setText("选择类别");
					}else{
						levelName = listString.get(position).getTypes();
						lbpx.setText(levelName);
					}
					
				}else{
					order = position;
					mrpx.setText(listString2.get(position));
				}
				requestServiceFirst(false);
				pop.dismiss();
			}
		});

		// The same CommonUtil.pageNumber is sent as pageSize, so the pager's page size matches
		// what the server returns.
		pagerExpertor.setPageNumber(CommonUtil.pageNumber);
		titleBar.mGetBtnRight().setBackground(
				getResources().getDrawable(R.drawable.btn_search));

		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});

		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				CommonUtil.getLabel(getActivity()));
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								CommonUtil.getLabel(getActivity()));
						// Pulling down reloads page 1 and pulling up asks for the next page.
						// Neither path shows the progress message that requestServiceFirst adds.
						if (com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView
								.getCurrentMode()) {
							requestServiceForExpertor(false);
						} else if (com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView
								.getCurrentMode()) {
							requestServiceForExpertor(true);
						}
					}
				});
		adapterExpertor = new ListPageAdapter<Expertor>(getActivity(),
				R.layout.expertor_list_item) {
			@Override
			protected void refreshView(int position, final Expertor item, View listItemView) {
				TextView llnumber = (TextView) listItemView.findViewById(R.id.llnumber);
				TextView twnumber = (TextView) listItemView.findViewById(R.id.twnumber);
				TextView hdnumber = (TextView) listItemView.findViewById(R.id.hdnumber);
				ImageView head = (ImageView) listItemView.findViewById(R.id.head);
				TextView name = (TextView) listItemView.findViewById(R.id.name);
				TextView level = (TextView) listItemView.findViewById(R.id.level);
				TextView detial = (TextView) listItemView.findViewById(R.id.detial);
				ProgressBar ll = (ProgressBar) listItemView.findViewById(R.id.ll);
				ProgressBar tw = (ProgressBar) listItemView.findViewById(R.id.tw);
				ProgressBar hd = (ProgressBar) listItemView.findViewById(R.id.hd);
				Button wytw = (Button) listItemView.findViewById(R.id.wytw);
				// Asking a question requires a logged-in user; the expert and the category go to
				// the ask screen.
				wytw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(App.getInstance().isLogin()){
							Intent intent = new Intent();
							intent.setClass(getActivity(), ExpertorAskTwActivity.class);
							intent.putExtra("category", category);
							intent.putExtra("expertor", item);
							startActivity(intent);
						}else{
							UIUtil.doToast("您未登录，不能提问!");
						}
						
					}
				});
				// Each progress bar is set to the raw count, the same number shown in the text
				// beside it.
				ll.setProgress(item.getClickCount());
				tw.setProgress(item.getAskCount());
				hd.setProgress(item.getAnswerCount());
				name.setText(item.getExpertorName());
				level.setText(item.getLevelName());
				llnumber.setText(""+item.getClickCount());
				twnumber.setText(""+item.getAskCount());
				hdnumber.setText(""+item.getAnswerCount());
				detial.setText(TextUtil.getContent(item.getExpertorDes()));
				// The image URL is AfinalUtil.Host joined with the item's image path, and bmp4 is
				// passed for both image arguments.
				AfinalUtil.doDisply(head, AfinalUtil.Host+item.getHeadImg(), AfinalUtil.bmp4, AfinalUtil.bmp4);
				
			}
		};
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpertorDetialActivity.class);
				Expertor expertor = (Expertor) adapterView.getAdapter().getItem(
						position);
				intent.putExtra("EXPERTOR", expertor);
				intent.putExtra("category", category);
				startActivity(intent);
			}
		});
		actualListView.setAdapter(adapterExpertor);
		// The first load starts before the sort labels are added, which works because those labels
		// are read only when the sort popup opens.
		requestServiceFirst(false);
		listString2.add("默认排序");
		listString2.add("浏览数降序");
		listString2.add("提问数降序");
		listString2.add("回答数降序");
		// The category names load alongside the expert list, and their result goes to
		// handlerGetList.
		Message msg = handlerGetList.obtainMessage();
		ExpertorGetLevelName2Task task2 = new ExpertorGetLevelName2Task(msg,"");
		task2.execute();
	}

	/**
	 * The progress message shown here is hidden by handlerGetListExpertor on every response.
	 */
	public void requestServiceFirst(boolean isMore) {
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestServiceForExpertor(isMore);
	}

	protected void requestServiceForExpertor(boolean isMore) {
		// The page is saved before it is reset below, so a failed reload from page 2 restores page
		// 2.
		pageBeforeRequest = pagerExpertor.getCurrentPage();
		int currentPage = 1;
		// With a current page of 2, a "more" request asks for page 3. A fresh request asks for
		// page 1 and sets the pager to 0, so the handler's +1 lands on 1.
		if (isMore) {
			if (pagerExpertor != null) {
				currentPage = pagerExpertor.getCurrentPage() + 1;
			}
		} else {
			pagerExpertor.setCurrentPage(0);
			listKeyStr = keyStr;
		}
		Message msg = handlerGetListExpertor.obtainMessage();
		// Only the keyword is URI-encoded. With no filters the query reads
		// currentPage=1&pageSize=…&levelName=&order=0&keyStr=.
		ExpertorGetExpertorTask task = new ExpertorGetExpertorTask(msg,
				"currentPage=" + currentPage + "&pageSize=" + CommonUtil.pageNumber+"&levelName="+levelName+"&order="+order+"&keyStr="+Uri.encode(listKeyStr));
		task.execute();
	}

	private Handler handlerGetListExpertor = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// The typed keyword is cleared on every response, success or error, so a later pull or
			// filter change queries without it; paging goes on with listKeyStr, the list's own.
			keyStr = "";
			mPullRefreshListView.onRefreshComplete();
			// A non-zero arg1 means failure, with the message text in obj.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerExpertor.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:// 获取列表成功
					listExpertor = (List<Expertor>) msg.obj;
					// arg2 carries the total item count, which isHasNextPage relies on.
					pagerExpertor.setTotalItems(msg.arg2);
					pagerExpertor.setCurrentPage(pagerExpertor
							.getCurrentPage() + 1);
					pagerExpertor.setDatas(listExpertor);
					// An empty first page resets the page to 0, clears the whole list and shows
					// the no-data text; an empty later page keeps the list.
					if (pagerExpertor == null || pagerExpertor.getDatas() == null
							|| pagerExpertor.getDatas().size() <= 0) {
						// For example, an empty page 3 steps back to 2 and disables pull-up,
						// leaving the rows already loaded.
						if (pagerExpertor.getCurrentPage() > 1) {
							pagerExpertor.setCurrentPage(pagerExpertor.getCurrentPage() - 1);
							mPullRefreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						pagerExpertor.setCurrentPage(0);
						adapterExpertor.clearListData();
						actualListView.setAdapter(adapterExpertor);
						adapterExpertor.notifyDataSetChanged();
					} else {
						listExpertor = pagerExpertor.getDatas();
						// Rows are cleared only on page 1; for later pages setListData is called
						// on top of the existing rows.
						if (pagerExpertor.getCurrentPage() == 1) {
							adapterExpertor.clearListData();
						}
						adapterExpertor.setListData(listExpertor);
						actualListView.setAdapter(adapterExpertor);
						adapterExpertor.notifyDataSetChanged();
						// With page 3 and a page size of 10, the list scrolls to index 20, the
						// first row of the new page.
						int selectIndex = (pagerExpertor.getCurrentPage() - 1)
								* pagerExpertor.getPageNumber();
						actualListView.setSelection(selectIndex);
						mNoDataView.setVisibility(View.GONE);
						// BOTH keeps pull-up available for the next page; once no next page
						// exists, only pull-down refresh remains.
						if (pagerExpertor.isHasNextPage()) {
							mPullRefreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
						} else {
							mPullRefreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}

					break;
				}
			}

		}
	};
	/**
	 * Adds the fetched category names after the no-filter entry and refreshes the popup adapter,
	 * so an open popup shows them at once.
	 */
	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:// 获取列表成功
					List<HwTabs> list = (List<HwTabs>) msg.obj;
					listString.addAll(list);
					adapter.setListData(listString);
					adapter.notifyDataSetChanged();
					break;
				}
			}

		}
	};

}
