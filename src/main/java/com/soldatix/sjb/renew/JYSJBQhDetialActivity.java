/*
 * Shows one issue of a publication and the articles inside it, and lets the user pull the page
 * down or up to switch to the previous or next issue. initUI takes the issue from the launching
 * intent and puts a single inflated page into a ViewPager. initView binds that page's header and
 * list to an issue and asks for the list's first page. A pull on the pager calls GetArticleQhPre
 * or GetArticleQhNext, and their handlers replace articleQH and call initView again on the same
 * page view, so the header, list adapter and paging all restart for the new issue. List pages
 * arrive in handlerGetListArticleListByQh, which also overwrites the header title and time with
 * those of the first article in each reply.
 */
package com.soldatix.sjb.renew;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleQh;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.fragment.MyDyActivity;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DateUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetArticleListByQhTask;
import com.soldatix.webservice.service.java.GetArticleQhPreOrNextTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 期号详细信息，可下拉/上拉切换前一期和后一期
 */
public class JYSJBQhDetialActivity extends ActNewBase{
	private MyCustomTitleBar titleBar;
	private PullToRefreshViewPager mPullToRefreshViewPager;
	private ArticleQh articleQH;
	private ImageView iv;
	/**
	 * Header views of pagerOne, looked up again on every initView call; title and time are also
	 * overwritten by the list handler.
	 */
	private TextView title;
	private TextView time;
	private TextView qh;
	private TextView zqh;
	private TextView bb;

	/** 列表部分 */
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private TextView mNoDataView;
	/**
	 * Recreated in each initView call, so switching issue starts from a new, empty adapter.
	 */
	private ListPageAdapter<Article> adapterArticleListByQh;
	public MyPagerAdapter pagerAdapter;//适配器
	private ViewPager vp;
	private List<Article> listArticleByQh;
	/**
	 * Holds only pagerOne, so the pager has exactly one page; switching issue rebinds that page
	 * instead of adding pages.
	 */
	private List<View> viewList = new ArrayList<View>();
	private View pagerOne = null;


	@Override
	protected void initUI() {
		super.initUI();
		setCurrentAct(this);

		// The screen cannot work without an issue, so without this extra it closes at once and no
		// view is bound.
		articleQH =(ArticleQh)getIntent().getSerializableExtra("ARTICLEQH");

		if (articleQH == null) {
			finish();

		} else {
			titleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
			// 初始化PullToRefreshViewPager
			mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
			// Inflated once and reused for every issue; initView finds its child views again each
			// time.
			pagerOne = getLayoutInflater().inflate(
					R.layout.new_jysjb_qhdetial_list_item, null);

			//设置Loading层的Label
			mPullToRefreshViewPager.getLoadingLayoutProxy().setPullLabel("前一期");
			//设置刷新监听器
			mPullToRefreshViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ViewPager>() {
				//刷新的时候调用

				@Override
				public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
					//从顶部下拉时获取前一期，否则获取后一期
					if(PullToRefreshBase.Mode.PULL_FROM_START==mPullToRefreshViewPager.getCurrentMode()){
						// isPreOrNext=1 asks for the issue before the current articleQH; the reply
						// goes to handler1, which replaces articleQH, so repeated pulls step one
						// issue at a time.
						GetArticleQhPre(articleQH);
					}else{
						// Any other mode, that is a pull from the end, asks with isPreOrNext=2,
						// and the reply goes to handler2.
						GetArticleQhNext(articleQH);
					}
				}
			});

			//把pagerOne放到viewList中管理
			viewList.add(pagerOne);
			//初始化MyPagerAdapter并设置视图集合viewList
			pagerAdapter = new MyPagerAdapter(this);
			vp = mPullToRefreshViewPager.getRefreshableView();
			// Set before setAdapter because getCount reads viewLists.size().
			pagerAdapter.setViewList(viewList);
			//将MyPagerAdapter绑定到ViewPager上
			vp.setAdapter(pagerAdapter);
			//通知许刷新页面
			pagerAdapter.notifyDataSetChanged();

			// Binds the first issue and starts loading its article list.
			initView(pagerOne,articleQH);
		}
	}
	/**
	 * 将要执行的前一期的操作
	 */
	private void GetArticleQhPre(ArticleQh articleQh){
		//获取一个Message对象
		Message msg = handler1. obtainMessage(); 
		//发送请求列表数据请求
		new GetArticleQhPreOrNextTask(msg,"cateid="+articleQh.getCategory_id()+"&qhID="+articleQh.getQh()+"&isPreOrNext=1").execute();
	}
	/**
	 * 将要执行的后一期的操作
	 */
	private void GetArticleQhNext(ArticleQh articleQh){
		//获取一个Message对象
		Message msg = handler2. obtainMessage(); 
		//发送请求列表数据请求
		new GetArticleQhPreOrNextTask(msg,"cateid="+articleQh.getCategory_id()+"&qhID="+articleQh.getQh()+"&isPreOrNext=2").execute();
	}
	//获取文章期号前一期型息
	private Handler handler1 = new Handler ()
	{ 
		public void handleMessage(Message msg)
		{
			// Ends the pull indicator before the result is checked, so it stops on failure as well
			// as on success.
			mPullToRefreshViewPager.onRefreshComplete(); 
			// A non-zero arg1 marks failure, and obj then carries the text to show; articleQH
			// stays unchanged.
			if (msg.arg1 != 0)
			{ 
				UIUtil.doToast(msg.obj.toString());
			}
			else
			{ 
				switch (msg .arg1)
				{
				case 0:
					ArticleQh item =(ArticleQh)msg.obj;
					// A null item keeps the current issue; otherwise it becomes articleQH, so the
					// next pull starts from it.
					if(item!=null){
						articleQH=item;
						//在这里重新加载数据，刷新界面
						initView(pagerOne,item);
						//通知数据发生变化，更新界面
						pagerAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;

				}
			} 
		} 
	};
	//获取文章期号后一期型息
	private Handler handler2 = new Handler ()
	{ 
		public void handleMessage(Message msg)
		{
			// Same handling as handler1, used for replies to the next-issue request.
			mPullToRefreshViewPager.onRefreshComplete(); 
			if (msg.arg1 != 0)
			{ 
				UIUtil.doToast(msg.obj.toString());
			}
			else
			{ 
				switch (msg .arg1)
				{
				case 0:
					ArticleQh item =(ArticleQh)msg.obj;
					if(item!=null){
						articleQH=item;
						//在这里重新加载数据，刷新界面
						initView(pagerOne,item);
						//通知数据发生变化，更新界面
						pagerAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;

				}
			} 
		} 
	};

	@Override
	protected int getLayoutId() {
		return R.layout.qhdetial_list;
	}

	/**
	 * Serves the views in viewLists as pages. The context argument is not kept, and setViewList
	 * must be called before the pager asks for getCount.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private List<View> viewLists;

		public MyPagerAdapter(Context context) {
		}
		public List<View> getViewList() {
			return viewLists;
		}

		public void setViewList(List<View> viewList) {
			this.viewLists = viewList;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The view itself is the page key: isViewFromObject matches it by identity, and
			// destroyItem removes it from the container.
			view.addView(viewLists.get(position));

			return viewLists.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}
	}

	/**
	 * Starts the list's pull-down refresh instead of calling the service directly, so the listener
	 * set in initView sends the first-page request; both arguments are unused.
	 */
	public void requestServiceFirst(boolean isMore,ArticleQh qh) {
		mPullRefreshListView.doPullRefreshing(true, 500);
	}

	public void requestServiceForArticleListByQh(boolean isMore,ArticleQh qh) {
		// Saved so that a failed reply can put the page counter back.
		pageBeforeRequest = pagerArticleByQh.getCurrentPage();
		// 上拉加载下一页，下拉从第一页重新加载
		int currentPage = 1;

		// Example: with the current page at 2, a pull up asks for page 3. A pull down resets the
		// counter to 0 and asks for page 1, and the handler's increment then makes the counter 1.
		if (isMore) {
			if (pagerArticleByQh != null) {
				currentPage = pagerArticleByQh.getCurrentPage() + 1;
			}
		} else {
			pagerArticleByQh.setCurrentPage(0);
		}
		// 获取一个Message对象
		Message msg = handlerGetListArticleListByQh.obtainMessage();
		// 发送请求列表数据请求
		new GetArticleListByQhTask(msg,"currentpage="
				+ currentPage + "&pagesize="
				+ pagerArticleByQh.getPageNumber()+"&channelID="+qh.getChanne_id()+"&categoryID="+qh.getCategory_id()+"&qh="+qh.getQh()).execute();
	}

	/**
	 * 加载期数下面的列表数据
	 */
	private Pager<Article> pagerArticleByQh = new Pager<Article>();
	private int pageBeforeRequest;
	private Handler handlerGetListArticleListByQh = new Handler() {
		public void handleMessage(Message msg) {
			// Both completion calls are made because this handler answers both pull-down and
			// pull-up requests.
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				// Puts back the counter saved before the failed request.
				pagerArticleByQh.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					listArticleByQh = (List<Article>) msg.obj;
					if (listArticleByQh != null && listArticleByQh.size() > 0) {
						// Every successful non-empty reply, later pages included, replaces the
						// header title and time with those of its first article; an empty reply
						// blanks them.
						Article item  = listArticleByQh.get(0);
						if(item!=null){
							title.setText(item.getTitle());
							String timedate = item.getAdd_time();
							// A value longer than 11 characters keeps only its first 10, so a
							// 19-character timestamp is cut to 10; a value of exactly 11
							// characters stays whole.
							if (timedate != null && timedate.length() > 11) {
								timedate = timedate.substring(0, 10);
							}
							time.setText(timedate);
						}
					}else {
						title.setText("");
						time.setText("");
					}
					// arg2 carries the total item count used for paging.
					pagerArticleByQh.setTotalItems(msg.arg2);
					// The counter is advanced only on success.
					pagerArticleByQh.setCurrentPage(pagerArticleByQh.getCurrentPage() + 1);
					// //设置分页数据
					pagerArticleByQh.setDatas(listArticleByQh);
					if (pagerArticleByQh != null
							&& pagerArticleByQh.getDatas() != null
							&& pagerArticleByQh.getDatas().size() > 0) {
						//获得为分页数据
						listArticleByQh = pagerArticleByQh.getDatas();
						// //清除之前数据
						if (pagerArticleByQh.getCurrentPage() == 1) {
							adapterArticleListByQh.clearListData();
						}
						//设置数据
						adapterArticleListByQh.setListData(listArticleByQh);
						//设置适配器并显示
						actualListView.setAdapter(adapterArticleListByQh);
						adapterArticleListByQh.notifyDataSetChanged();

						// Scrolls to the first row of the page just loaded: page 3 with a page
						// size of 10 gives index 20.
						int selectIndex = (pagerArticleByQh.getCurrentPage() - 1) * pagerArticleByQh.getPageNumber();

						actualListView.setSelection(selectIndex);
						mNoDataView.setVisibility(View.GONE);
						// Further loading stays enabled only while the pager reports another page.
						if (pagerArticleByQh.isHasNextPage()) {
							mPullRefreshListView.setHasMoreData(true);
						} else {
							mPullRefreshListView.setHasMoreData(false);
						}
					} else {
						// An empty later page undoes the increment, for example from 4 back to 3,
						// and stops further loading while the rows already shown stay.
						if (pagerArticleByQh.getCurrentPage() > 1) {
							pagerArticleByQh.setCurrentPage(pagerArticleByQh.getCurrentPage() - 1);
							mPullRefreshListView.setHasMoreData(false);
							break;
						}
						//无数据提示没数据
						mNoDataView.setVisibility(View.VISIBLE);
						//请空数据
						pagerArticleByQh.setCurrentPage(0);
						adapterArticleListByQh.clearListData();
						//设置适配器并显示
						actualListView.setAdapter(adapterArticleListByQh);
						adapterArticleListByQh.notifyDataSetChanged();
					}

					break;
				}
			}
		}
	};


	/**
	 * Rebinds every header and list view of pagerOne to the given issue, installs new listeners
	 * and a new adapter, and finally requests the first list page. It runs at start and after each
	 * issue switch.
	 */
	private void initView(View pagerOne,final ArticleQh articleQH){ 
		//加载头数据
		iv=(ImageView) pagerOne.findViewById(R.id.iv);
		AfinalUtil.doDisply(iv, articleQH.getImagurl(), AfinalUtil.bmp3, AfinalUtil.bmp3);
		//加载数据
		title=(TextView)pagerOne.findViewById(R.id.title);
		time=(TextView)pagerOne.findViewById(R.id.time);
		qh=(TextView)pagerOne.findViewById(R.id.qh);
		zqh=(TextView)pagerOne.findViewById(R.id.zqh);
		bb=(TextView)pagerOne.findViewById(R.id.bb);

		title.setText(articleQH.getArticletitle());
		zqh.setText("总第"+articleQH.getQh()+"期");
		qh.setText(articleQH.getNf()+"年"+"第"+articleQH.getDqqh()+"期");
		bb.setText(articleQH.getCatename());


		//加载列表数据
		mPullRefreshListView = (PullToRefreshListView) pagerOne.findViewById(R.id.pullrefresh_lv);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView.setHasMoreData(true);
		// The listeners capture the articleQH parameter, so list requests always use the issue
		// this page was bound to.
		mPullRefreshListView
		.setOnRefreshListener(new com.soldatix.pullrefresh.ui.PullToRefreshBase.OnRefreshListener<View>() {
			public void onPullDownToRefresh(
					com.soldatix.pullrefresh.ui.PullToRefreshBase<View> refreshView) {
				requestServiceForArticleListByQh(false, articleQH);
			}

			public void onPullUpToRefresh(
					com.soldatix.pullrefresh.ui.PullToRefreshBase<View> refreshView) {
				requestServiceForArticleListByQh(true, articleQH);
			}
		});
		mNoDataView = (TextView) mPullRefreshListView
				.getRefreshableView().findViewById(R.id.tv_nodata);
		actualListView = (ListView) mPullRefreshListView
				.getRefreshableView().findViewById(R.id.lv);
		actualListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position,
					long id) {
				Article item = (Article) parent.getAdapter().getItem(
						position);
				// A logged-in user opens an article that is not past three months only with a
				// matching subscription; older articles open directly.
				if (App.getInstance().isLogin()) {
					String dateStr = item.getAdd_time();
					boolean isPass = DateUtil.isPassThreeMouthOrNot(dateStr);
					if (isPass == false) {
						// The subscription list is read from preferences under the user id
						// followed by "SUBSCRIHEINFOSLIST". A missing or empty list leads to the
						// same subscription prompt as having no match.
						SubscribeinfosList sub = PreferenceUtil.find(App.getInstance().getLoginUser().getId()
								+ "SUBSCRIHEINFOSLIST",
								SubscribeinfosList.class);
						if (sub != null) {
							List<Subscribeinfos> list = sub.getList();
							if (list != null && list.size() > 0) {

								// 查找覆盖该文章类别和发布时间的订阅
								boolean isHave = false;
								for (Subscribeinfos subitemone : list) {
									String beginStr = subitemone
											.getBegintime();
									String endStr = subitemone
											.getEndtime();
									String AddtimeStr = item.getAdd_time();
									// A subscription matches when the article's category id equals
									// its newsType as text and both isPassOrNot checks pass on the
									// add time against the begin and end times; the first match
									// ends the search.
									if (item.getCategory_id().equals(
											"" + subitemone.getNewsType())
											&& DateUtil.isPassOrNot(
													AddtimeStr, beginStr)
													&& DateUtil.isPassOrNot(endStr,
															AddtimeStr)) {
										isHave = true;
										break;
									}
								}
								if (!isHave) {
									// Choosing yes opens MyDyActivity; choosing no only closes the
									// dialog.
									DialogUtil
									.confirm(
											mActivity,
											"抱歉，您还没有订阅，不能查看文章内容！是否去订阅？",
											new DialogUtil.ConfirmListener() {

												@Override
												public void yes() {
													// 跳到订阅
													Intent intent = new Intent();
													intent.setClass(
															mActivity,
															MyDyActivity.class);
													startActivity(intent);
												}

												@Override
												public void no() {
												}
											});
								} else {
									// 跳到订阅内容
									Intent intent = new Intent();
									intent.setClass(
											JYSJBQhDetialActivity.this,
											JYSJBDetialActivity.class);
									intent.putExtra("Article", item);
									startActivity(intent);
								}
							} else {
								DialogUtil
								.confirm(
										mActivity,
										"抱歉，您还没有订阅，不能查看文章内容！是否去订阅？",
										new DialogUtil.ConfirmListener() {

											@Override
											public void yes() {
												// 跳到订阅
												Intent intent = new Intent();
												intent.setClass(
														mActivity,
														MyDyActivity.class);
												startActivity(intent);
											}

											@Override
											public void no() {
											}
										});
							}
						} else {
							DialogUtil
							.confirm(
									mActivity,
									"抱歉，您还没有订阅，不能查看文章内容！是否去订阅？",
									new DialogUtil.ConfirmListener() {

										@Override
										public void yes() {
											// 跳到订阅
											Intent intent = new Intent();
											intent.setClass(
													mActivity,
													MyDyActivity.class);
											startActivity(intent);
										}

										@Override
										public void no() {
										}
									});
						}
					} else {
						// 跳到订阅内容
						Intent intent = new Intent();
						intent.setClass(
								mActivity,
								JYSJBDetialActivity.class);
						intent.putExtra("Article", item);
						startActivity(intent);
					}
				} else {

					// A user who is not logged in opens an article only when isPassHalfYearOrNot
					// returns true; otherwise a toast is shown.
					boolean isPass = DateUtil
							.isPassHalfYearOrNot(item.getAdd_time());
					if (isPass) {
						// 跳到详情
						Intent intent = new Intent();
						intent.setClass(mActivity,
								JYSJBDetialActivity.class);
						intent.putExtra("Article", item);
						startActivity(intent);
					} else {
						UIUtil.doToast("抱歉，您还没有登录");
					}

				}

			}
		});

		// 设置适配器
		adapterArticleListByQh = new ListPageAdapter<Article>(mActivity,
				R.layout.new_listitem) {
			@Override
			protected void refreshView(int position, Article item,
					View listItemView) {
				// Each row shows only the article title.
				TextView tv = (TextView) listItemView
						.findViewById(R.id.childTextView);
				tv.setText(item.getTitle());
			}
		};

		// The adapter is set while still empty; rows arrive in handlerGetListArticleListByQh,
		// which sets the adapter again.
		actualListView.setAdapter(adapterArticleListByQh);

		// 请求服务列表
		this.requestServiceFirst(false,articleQH);

	}

}
