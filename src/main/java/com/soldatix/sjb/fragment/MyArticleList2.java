/*
 * Shows the logged-in user's articles in four swipeable tabs, each a pull-to-refresh list fed by
 * its own GetMyArticleListTask request that differs only in the type parameter, 1 to 4 in tab
 * order. Every tab owns a parallel set of state: a Pager page counter, an adapter, a list field, a
 * saved page number, its views and a Handler. initUI builds the adapters and page views and loads
 * the first tab, and the other tabs are wired and loaded when onPageSelected finds them without
 * data. A pull from the top reloads page 1, a pull from the bottom asks for the next page, and the
 * tab's Handler applies the reply to its counter and list.
 */
package com.soldatix.sjb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.MyArticle;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.LoginActivity;
import com.soldatix.sjb.R;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetMyArticleListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.soldatix.widget.MyViewPager;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnPageChangeListener so that onPageSelected can set up tabs lazily; initUI registers
 * this activity with the pager.
 */
public class MyArticleList2 extends ActBase implements
		ViewPager.OnPageChangeListener {

	private View view;

	/**
	 * The four tab pages, inflated in initUI from one shared layout; they stay null until then,
	 * and getPagerView returns them in tab order.
	 */
	private  View pagerOne = null;
	private  View pagerTwo = null;
	private  View pagerThree = null;
	private  View pagerFour = null;	
	
	MyCustomTitleBar titleBar;
	private ListPageAdapter<MyArticle> adapter1;
	private ListPageAdapter<MyArticle> adapter2;
	private ListPageAdapter<MyArticle> adapter3;
	private ListPageAdapter<MyArticle> adapter4;

	/**
	 * Each list holds the rows from its tab's last successful reply; onPageSelected treats null as
	 * a tab not yet loaded, so it stays null until such a reply sets it.
	 */
	private List<MyArticle> list1;
	private List<MyArticle> list2;
	private List<MyArticle> list3;
	private List<MyArticle> list4;
	
	/**
	 * Per-tab page counters: currentPage counts the pages loaded so far, with 0 meaning none, and
	 * each reply's total item count is stored here as well.
	 */
	private  Pager<MyArticle> pager1 = new Pager<MyArticle>();
	private  Pager<MyArticle> pager2 = new Pager<MyArticle>();
	private  Pager<MyArticle> pager3 = new Pager<MyArticle>();
	private  Pager<MyArticle> pager4 = new Pager<MyArticle>();
	/**
	 * Counter value saved just before each request, so that a failed reply can restore it, for
	 * example after a refresh has reset the counter to 0.
	 */
	private int pageBeforeRequest1;
	private int pageBeforeRequest2;
	private int pageBeforeRequest3;
	private int pageBeforeRequest4;

	/**
	 * Page size, sent as pagesize in every request and stored in each Pager; the handlers also use
	 * it to compute the scroll position after a load.
	 */
	private int pageNumber = 20;
	/**
	 * User id sent as UserID; it stays 0 when nobody is logged in.
	 */
	private Integer id = 0;
	private PullToRefreshListView mPullRefreshListView1;
	private PullToRefreshListView mPullRefreshListView2;
	private PullToRefreshListView mPullRefreshListView3;
	private PullToRefreshListView mPullRefreshListView4;

	private ListView actualListView1;
	private ListView actualListView2;
	private ListView actualListView3;
	private ListView actualListView4;
	private TextView mNoDataView1;
	private TextView mNoDataView2;
	private TextView mNoDataView3;
	private TextView mNoDataView4;

	/**
	 * Tab captions by page index; index i matches the request type i + 1.
	 */
	public String[] getTitles() {
		return new String[] { "未提交", "待审核", "未通过", "已通过" };
	}

	/**
	 * Builds a fresh list of the four page fields on every call, so it always has four entries,
	 * including before inflation when they are still null.
	 */
	public List<View> getPagerView() {
		List<View> pagers = new ArrayList<View>();
		pagers.add(pagerOne);
		pagers.add(pagerTwo);
		pagers.add(pagerThree);
		pagers.add(pagerFour);
		return pagers;
	}

	// 选项卡栏引用
	private MyViewPager viewPager;
	public MyPagerAdapter pagerAdapter;
	
	
	@Override
	protected void initUI() {
		super.initUI();
		this.viewPager = ((MyViewPager) this.findViewById(R.id.viewpager));
		if (this.viewPager != null) {
			this.viewPager.setOnPageChangeListener(this);
		}
		// The adapter is attached before the page views are inflated below; it fetches them
		// through getPagerView when it instantiates pages, and its count is four either way.
		pagerAdapter = new MyPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		titleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
		// The title bar's right button closes this screen.
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// All four adapters bind rows the same way into my_article_list_item; they differ only in
		// the tab they serve.
		adapter1 = new ListPageAdapter<MyArticle>(MyArticleList2.this,
				R.layout.my_article_list_item) {
			protected void refreshView(int position, MyArticle item, View v) {
				// Times longer than 17 characters are cut to their first 16, so a 19-character
				// value keeps characters 0 to 15; values of 17 characters or fewer, and null, are
				// shown unchanged.
				String addtime=item.getAddTime();
				if (addtime!=null && addtime.length()>17) {
					addtime=addtime.substring(0, 16);
				}
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView state = (TextView) v.findViewById(R.id.state);
				TextView time = (TextView) v.findViewById(R.id.time);
				title.setText(item.getTitle());
				state.setText(item.getStateStr());
				time.setText(addtime);
			}
		};
		
		adapter2 = new ListPageAdapter<MyArticle>(MyArticleList2.this,
				R.layout.my_article_list_item) {
			@Override
			protected void refreshView(int position, MyArticle item, View v) {
				String addtime=item.getAddTime();
				if (addtime!=null && addtime.length()>17) {
					addtime=addtime.substring(0, 16);
				}
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView state = (TextView) v.findViewById(R.id.state);
					TextView time = (TextView) v.findViewById(R.id.time);
					title.setText(item.getTitle());
					state.setText(item.getStateStr());
					time.setText(addtime);
			}
			};
		
			adapter3 = new ListPageAdapter<MyArticle>(MyArticleList2.this,
				R.layout.my_article_list_item) {
			@Override
			protected void refreshView(int position, MyArticle item, View v) {
				String addtime=item.getAddTime();
				if (addtime!=null && addtime.length()>17) {
					addtime=addtime.substring(0, 16);
				}
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView state = (TextView) v.findViewById(R.id.state);
					TextView time = (TextView) v.findViewById(R.id.time);
					title.setText(item.getTitle());
					state.setText(item.getStateStr());
					time.setText(addtime);}
			};
				
				adapter4 = new ListPageAdapter<MyArticle>(MyArticleList2.this,
				R.layout.my_article_list_item) {
			@Override
			protected void refreshView(int position, MyArticle item, View v) {
				String addtime=item.getAddTime();
				if (addtime!=null && addtime.length()>17) {
					addtime=addtime.substring(0, 16);
				}
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView state = (TextView) v.findViewById(R.id.state);
				TextView time = (TextView) v.findViewById(R.id.time);
				title.setText(item.getTitle());
				state.setText(item.getStateStr());
				time.setText(addtime);
			}
		};
		
		// Every page inflates the same comm_listview2 layout, so each init method finds its views
		// by the same ids inside its own page.
		LayoutInflater inflaters = getLayoutInflater();
		pagerOne = inflaters.inflate(R.layout.comm_listview2, null);
		pagerTwo = inflaters.inflate(R.layout.comm_listview2, null);
		pagerThree = inflaters.inflate(R.layout.comm_listview2, null);
		pagerFour = inflaters.inflate(R.layout.comm_listview2, null);
		
		// The page size must be set before any request, because the handlers read it back through
		// getPageNumber to compute the scroll index.
		pager1.setPageNumber(pageNumber);
		pager2.setPageNumber(pageNumber);
		pager3.setPageNumber(pageNumber);
		pager4.setPageNumber(pageNumber);

		// Without a logged-in user a toast is shown and the login screen is opened, while id stays
		// 0 and the first tab still loads below.
		if(App.getInstance().getLoginUser()!=null){
			id=App.getInstance().getLoginUser().getId();
		}else{
			UIUtil.doToast("您尚未登录,请先登录!");
			transfer(LoginActivity.class);
		}
		
		// Only the first tab is wired and loaded here; the others wait for onPageSelected.
		initPagerOne(pagerOne);
	}
	
	/**
	 * 第一选项卡第一次加载
	 * 
	 * @param isMore
	 */
	public void requestServiceFirst1(boolean isMore) {
		// The progress dialog is shown only for first loads; pull-triggered loads skip it, though
		// the Handler hides it on every reply.
		ProgressUtil.show(this, "数据加载中...", false);
		requestService1(isMore);
	}

	/**
	 * Sends one page request for tab one. A refresh resets the counter to 0 and asks for page 1,
	 * while a load-more asks for counter + 1, so with 2 pages shown it asks for page 3.
	 */
	public void requestService1(boolean isMore) {
		// Saved before the counter is touched, so handler1 can roll back on failure.
		pageBeforeRequest1 = pager1.getCurrentPage();
		int currentPage = 1;

		if (isMore) {
			if (pager1 != null)
				currentPage = pager1.getCurrentPage() + 1;
		} else {
			pager1.setCurrentPage(0);
		}

		// Taking the message from handler1 ties this request's reply to tab one's Handler.
		Message msg = handler1.obtainMessage();
		// type=1 selects the first tab's articles; the other request methods differ only in this
		// value and in the tab state they use.
		GetMyArticleListTask task = new GetMyArticleListTask(msg, "currentpage="
				+ currentPage + "&pagesize=" + pageNumber+"&UserID="+id+"&type=1");
		task.execute();
	}

	/**
	 * Wires tab one's list and starts its first load. onPageSelected calls this again while list1
	 * is still null, which registers fresh listeners and sends another request.
	 */
	private void initPagerOne(View pagerOne) {
		mPullRefreshListView1 = (PullToRefreshListView) pagerOne.findViewById(R.id.pull_refresh_list);
		mNoDataView1 = (TextView) pagerOne.findViewById(R.id.txt_nodata);
		
		// Sets the last-updated label before the first pull; the listener renews it on each pull.
		mPullRefreshListView1.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(MyArticleList2.this));
		mPullRefreshListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = CommonUtil.getLabel(MyArticleList2.this);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// The pull direction picks the request: a pull from the start reloads page
						// 1, and a pull from the end fetches the next page.
						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView1
								.getCurrentMode()) {
							requestService1(false);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView1
								.getCurrentMode()) {
							requestService1(true);
						}

					}
				});
		actualListView1 = mPullRefreshListView1.getRefreshableView();
		actualListView1
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long itemId)
					{
						// The item is read through the adapter that the ListView itself reports,
						// not through adapter1, so the position is resolved by that adapter.
						MyArticle article = (MyArticle)((Adapter)parent.getAdapter()).getItem(position);
						Intent intent = new Intent();
						intent.setClass(MyArticleList2.this, MyArticleDetial.class);
						// The whole MyArticle travels as an intent extra, which the putExtra
						// overloads allow only for types such as Serializable or Parcelable.
						intent.putExtra("Article", article);
						intent.putExtra("Title","教育手机报");
						MyArticleList2.this.startActivity(intent);
					}});
		
		// The adapter is attached before the first request, so the reply has a list to fill.
		actualListView1.setAdapter(adapter1);
		requestServiceFirst1(false);
	}

	
	/**
	 * 第二选项卡第一次加载
	 * 
	 * @param isMore
	 */
	public void requestServiceFirst2(boolean isMore) {
		ProgressUtil.show(this, "数据加载中...", false);
		requestService2(isMore);
	}

	/**
	 * Tab two's version of requestService1, with type=2, pager2 and handler2.
	 */
	public void requestService2(boolean isMore) {
		pageBeforeRequest2 = pager2.getCurrentPage();
		int currentPage = 1;

		if (isMore) {
			if (pager2 != null)
				currentPage = pager2.getCurrentPage() + 1;
		} else {
			pager2.setCurrentPage(0);
		}

		Message msg = handler2.obtainMessage();
		GetMyArticleListTask task = new GetMyArticleListTask(msg, "currentpage="
				+ currentPage + "&pagesize=" + pageNumber+"&UserID="+id+"&type=2");
		task.execute();
	}

	/**
	 * Same wiring as initPagerOne for tab two, except that no label is set before the first pull
	 * and the label is formatted with DateUtils inside the listener.
	 */
	private void initPagerTow(View pagerTow) {
		mPullRefreshListView2 = (PullToRefreshListView) pagerTow
				.findViewById(R.id.pull_refresh_list);
		mNoDataView2 = (TextView) pagerTow.findViewById(R.id.txt_nodata);

		mPullRefreshListView2
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Date and time with abbreviated names from the current clock; it is
						// applied to the loading layout only after the request is sent.
						String label = DateUtils.formatDateTime(
								MyArticleList2.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView2
								.getCurrentMode()) {
							requestService2(false);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView2
								.getCurrentMode()) {
							requestService2(true);
						}
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					}
				});
		actualListView2 = mPullRefreshListView2.getRefreshableView();

		actualListView2
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long itemId)
					{
						MyArticle article = (MyArticle)((Adapter)parent.getAdapter()).getItem(position);
						Intent intent = new Intent();
						intent.setClass(MyArticleList2.this, MyArticleDetial.class);
						intent.putExtra("Article", article);
						intent.putExtra("Title","教育手机报");
						MyArticleList2.this.startActivity(intent);
					}});
		
		actualListView2.setAdapter(adapter2);
		requestServiceFirst2(false);
	}

	/**
	 * 第三选项卡第一次加载
	 * 
	 * @param isMore
	 */
	public void requestServiceFirst3(boolean isMore) {
		ProgressUtil.show(this, "数据加载中...", false);
		requestService3(isMore);
	}

	/**
	 * Tab three's version of requestService1, with type=3, pager3 and handler3.
	 */
	public void requestService3(boolean isMore) {
		pageBeforeRequest3 = pager3.getCurrentPage();
		int currentPage = 1;

		if (isMore) {
			if (pager3 != null)
				currentPage = pager3.getCurrentPage() + 1;
		} else {
			pager3.setCurrentPage(0);
		}

		Message msg = handler3.obtainMessage();
		GetMyArticleListTask task = new GetMyArticleListTask(msg, "currentpage="
				+ currentPage + "&pagesize=" + pageNumber+"&UserID="+id+"&type=3");
		task.execute();
	}

	/**
	 * Tab three's wiring, built the same way as initPagerTow.
	 */
	private void initPagerThree(View pagerThree) {
		mPullRefreshListView3 = (PullToRefreshListView) pagerThree
				.findViewById(R.id.pull_refresh_list);
		mNoDataView3 = (TextView) pagerThree.findViewById(R.id.txt_nodata);

		mPullRefreshListView3
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								MyArticleList2.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView3
								.getCurrentMode()) {
							requestService3(false);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView3
								.getCurrentMode()) {
							requestService3(true);
						}
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					}
				});
		actualListView3 = mPullRefreshListView3.getRefreshableView();

		actualListView3
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long itemId)
					{
						MyArticle article = (MyArticle)((Adapter)parent.getAdapter()).getItem(position);
						Intent intent = new Intent();
						intent.setClass(MyArticleList2.this, MyArticleDetial.class);
						intent.putExtra("Article", article);
						intent.putExtra("Title","教育手机报");
						MyArticleList2.this.startActivity(intent);
					}});
		
		actualListView3.setAdapter(adapter3);
		requestServiceFirst3(false);
	}

	
	/**
	 * 第四选项卡第一次加载
	 * 
	 * @param isMore
	 */
	public void requestServiceFirst4(boolean isMore) {
		ProgressUtil.show(this, "数据加载中...", false);
		requestService4(isMore);
	}

	/**
	 * Tab four's version of requestService1, with type=4, pager4 and handler4.
	 */
	public void requestService4(boolean isMore) {
		pageBeforeRequest4 = pager4.getCurrentPage();
		int currentPage = 1;

		if (isMore) {
			if (pager4 != null)
				currentPage = pager4.getCurrentPage() + 1;
		} else {
			pager4.setCurrentPage(0);
		}

		Message msg = handler4.obtainMessage();
		GetMyArticleListTask task = new GetMyArticleListTask(msg, "currentpage="
				+ currentPage + "&pagesize=" + pageNumber+"&UserID="+id+"&type=4");
		task.execute();
	}

	/**
	 * Tab four's wiring, built the same way as initPagerTow.
	 */
	private void initPagerFour(View pagerFour) {
		mPullRefreshListView4 = (PullToRefreshListView) pagerFour
				.findViewById(R.id.pull_refresh_list);
		mNoDataView4 = (TextView) pagerFour.findViewById(R.id.txt_nodata);

		mPullRefreshListView4
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								MyArticleList2.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView4
								.getCurrentMode()) {
							requestService4(false);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView4
								.getCurrentMode()) {
							requestService4(true);
						}
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					}
				});
		actualListView4 = mPullRefreshListView4.getRefreshableView();

		actualListView4
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long itemId)
					{
						MyArticle article = (MyArticle)((Adapter)parent.getAdapter()).getItem(position);
						Intent intent = new Intent();
						intent.setClass(MyArticleList2.this, MyArticleDetial.class);
						intent.putExtra("Article", article);
						intent.putExtra("Title","教育手机报");
						MyArticleList2.this.startActivity(intent);
					}});
		
		actualListView4.setAdapter(adapter4);
		requestServiceFirst4(false);
	}

	
	
	
	/**
	 * The layout that holds the view pager and title bar looked up in initUI.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.my_article_list2;
	}

	/**
	 * Scroll progress is not used; only page selection matters here.
	 */
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 首次切换到某选项卡时初始化该页并加载数据
	 */
	public void onPageSelected(int position) {
		// A null list marks a tab with no successful reply yet, so the tab is set up and loaded;
		// once a reply has arrived, coming back to the tab keeps its rows without a new request.
		switch (position) {
		case 0:
			if (list1 == null) {
				initPagerOne(pagerOne);
			}
			break;
		case 1:
			if (list2 == null) {
				initPagerTow(pagerTwo);
			}
			break;

		case 2:
			if (list3 == null) {
				initPagerThree(pagerThree);
			}
			break;
			
		case 3:
			if (list4 == null) {
				initPagerFour(pagerFour);
			}
			break;
		}
	}

	public void onPageScrollStateChanged(int arg0) {

	}
	/**
	 * Serves the four inflated page views directly. Each view is its own key, added to the
	 * ViewPager when needed and removed when dropped, so the views and their list state survive in
	 * the fields between visits.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public MyPagerAdapter(Context context) {
		}

		/**
		 * Always four, since getPagerView always holds four entries.
		 */
		public int getCount() {
			return getPagerView().size();
		}

		/**
		 * The returned key is the page view itself, which isViewFromObject then matches by
		 * identity.
		 */
		public Object instantiateItem(View container, int position) {
			// 将要显示的View加入到容器中，并返回这个View
			((ViewPager) container).addView(getPagerView().get(position));
			return getPagerView().get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// 删除要销毁的View
			((ViewPager) container).removeView((View) object);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}
		
		/**
		 * Titles come from getTitles by the same index as the page views.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return getTitles()[position];
		}

	}
	/**
	 * Created on the activity's thread, so replies are handled there and may update views. The
	 * code treats arg1 == 0 as success, with the list in obj and the total count in arg2;
	 * otherwise obj holds text to toast.
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// Ends the pull animation on every reply, success or failure.
			mPullRefreshListView1.onRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				// Restores the saved counter, which undoes a refresh's reset to 0 or keeps the
				// page count after a failed load-more.
				pager1.setCurrentPage(pageBeforeRequest1);
			} else {
				switch (msg.arg1) {
				case 0:
					list1 = (List<MyArticle>) msg.obj;
					pager1.setTotalItems(msg.arg2);
					// The counter advances before the emptiness checks, for example from 2 to 3 on
					// a load-more or from 0 to 1 after a refresh, so the branches below see the
					// page just received.
					pager1.setCurrentPage(pager1.getCurrentPage() + 1);
					pager1.setDatas(list1);
					// An empty or missing list for a later page steps the counter back and keeps
					// the shown rows; for the first page it resets the counter to 0 and clears them.
					if ((pager1.getDatas() == null || pager1.getDatas().size() == 0)
							&& pager1.getCurrentPage() > 1) {
						pager1.setCurrentPage(pager1.getCurrentPage() - 1);
					} else if (pager1 == null || pager1.getDatas() == null
							|| pager1.getDatas().size() == 0) {
						// An empty first page shows the no-data text and resets the counter to 0,
						// so the next load-more asks for page 0 + 1 = 1.
						mNoDataView1.setVisibility(View.VISIBLE);
						pager1.setCurrentPage(0);
						adapter1.clearListData();
						actualListView1.setAdapter(adapter1);
						adapter1.notifyDataSetChanged();
					} else {
						list1 = pager1.getDatas();
						// Page 1 means a refresh or first load, so earlier rows are cleared; on
						// later pages the existing rows stay in the adapter before setListData.
						if (pager1.getCurrentPage() == 1) {
							adapter1.clearListData();
						}
						actualListView1.setAdapter(adapter1);
						adapter1.setListData(list1);
						adapter1.notifyDataSetChanged();

						// Scrolls to the first row of the page just loaded: counter 3 with page
						// size 20 gives index 40, and page 1 gives 0.
						int selectIndex = (pager1.getCurrentPage() - 1)
								* pager1.getPageNumber();
						actualListView1.setSelection(selectIndex);
						// Hides the no-data text that an earlier empty first page may have shown.
						mNoDataView1.setVisibility(View.GONE);
					}

					break;

				default:
					break;
				}
			}
		}

	};	
	/**
	 * Handles tab two's replies exactly as handler1 does, using tab two's counter, adapter and
	 * views.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView2.onRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				// Rolls the counter back to its value before the request, as in handler1.
				pager2.setCurrentPage(pageBeforeRequest2);
			} else {
				switch (msg.arg1) {
				case 0:
					list2 = (List<MyArticle>) msg.obj;
					pager2.setTotalItems(msg.arg2);
					pager2.setCurrentPage(pager2.getCurrentPage() + 1);
					pager2.setDatas(list2);
					if ((pager2.getDatas() == null || pager2.getDatas().size() == 0)
							&& pager2.getCurrentPage() > 1) {
						pager2.setCurrentPage(pager2.getCurrentPage() - 1);
					} else if (pager2 == null || pager2.getDatas() == null
							|| pager2.getDatas().size() == 0) {
						mNoDataView2.setVisibility(View.VISIBLE);
						pager2.setCurrentPage(0);
						adapter2.clearListData();
						actualListView2.setAdapter(adapter2);
						adapter2.notifyDataSetChanged();
					} else {
						list2 = pager2.getDatas();
						if (pager2.getCurrentPage() == 1) {
							adapter2.clearListData();
						}
						actualListView2.setAdapter(adapter2);
						adapter2.setListData(list2);
						adapter2.notifyDataSetChanged();

						int selectIndex = (pager2.getCurrentPage() - 1)
								* pager2.getPageNumber();
						actualListView2.setSelection(selectIndex);
						mNoDataView2.setVisibility(View.GONE);
					}

					break;

				default:
					break;
				}
			}
		}

	};
	
	/**
	 * Handles tab three's replies exactly as handler1 does, using tab three's counter, adapter and
	 * views.
	 */
	private Handler handler3 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView3.onRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pager3.setCurrentPage(pageBeforeRequest3);
			} else {
				switch (msg.arg1) {
				case 0:
					list3 = (List<MyArticle>) msg.obj;
					pager3.setTotalItems(msg.arg2);
					pager3.setCurrentPage(pager3.getCurrentPage() + 1);
					pager3.setDatas(list3);
					if ((pager3.getDatas() == null || pager3.getDatas().size() == 0)
							&& pager3.getCurrentPage() > 1) {
						pager3.setCurrentPage(pager3.getCurrentPage() - 1);
					} else if (pager3 == null || pager3.getDatas() == null
							|| pager3.getDatas().size() == 0) {
						mNoDataView3.setVisibility(View.VISIBLE);
						pager3.setCurrentPage(0);
						adapter3.clearListData();
						actualListView3.setAdapter(adapter3);
						adapter3.notifyDataSetChanged();
					} else {
						list3 = pager3.getDatas();
						if (pager3.getCurrentPage() == 1) {
							adapter3.clearListData();
						}
						actualListView3.setAdapter(adapter3);
						adapter3.setListData(list3);
						adapter3.notifyDataSetChanged();

						int selectIndex = (pager3.getCurrentPage() - 1)
								* pager3.getPageNumber();
						actualListView3.setSelection(selectIndex);
						mNoDataView3.setVisibility(View.GONE);
					}

					break;

				default:
					break;
				}
			}
		}

	};
	/**
	 * Handles tab four's replies exactly as handler1 does, using tab four's counter, adapter and
	 * views.
	 */
	private Handler handler4 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView4.onRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pager4.setCurrentPage(pageBeforeRequest4);
			} else {
				switch (msg.arg1) {
				case 0:
					list4 = (List<MyArticle>) msg.obj;
					pager4.setTotalItems(msg.arg2);
					pager4.setCurrentPage(pager4.getCurrentPage() + 1);
					pager4.setDatas(list4);
					if ((pager4.getDatas() == null || pager4.getDatas().size() == 0)
							&& pager4.getCurrentPage() > 1) {
						pager4.setCurrentPage(pager4.getCurrentPage() - 1);
					} else if (pager4 == null || pager4.getDatas() == null
							|| pager4.getDatas().size() == 0) {
						// An empty first page for tab four shows its no-data text and resets its
						// counter to 0.
						mNoDataView4.setVisibility(View.VISIBLE);
						pager4.setCurrentPage(0);
						adapter4.clearListData();
						actualListView4.setAdapter(adapter4);
						adapter4.notifyDataSetChanged();
					} else {
						list4 = pager4.getDatas();
						if (pager4.getCurrentPage() == 1) {
							adapter4.clearListData();
						}
						actualListView4.setAdapter(adapter4);
						adapter4.setListData(list4);
						adapter4.notifyDataSetChanged();

						int selectIndex = (pager4.getCurrentPage() - 1)
								* pager4.getPageNumber();
						actualListView4.setSelection(selectIndex);
						mNoDataView4.setVisibility(View.GONE);
					}

					break;

				default:
					break;
				}
			}
		}

	};
}
