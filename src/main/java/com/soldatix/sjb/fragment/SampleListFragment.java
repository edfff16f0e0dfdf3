package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleQh;
import com.soldatix.entity.Category;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DateUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetArticleListByQhTask;
import com.soldatix.webservice.service.java.GetArticleQhListTask;
import com.soldatix.webservice.service.java.GetHotArticleListTask;
import com.soldatix.webservice.service.java.GetNewsListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.soldatix.widget.MyListView;
import com.soldatix.widget.MyListView.OnGetNextPageListener;
import com.soldatix.widget.MyListView.OnRefreshListener;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SampleListFragment extends Fragment {

	View mView;

	MyCustomTitleBar titleBar;
	MyListView listView;
	LinearLayout layout;
	ListPageAdapter<Article> adapter;
	ListPageAdapter<Article> adapterNews;
	ListPageAdapter<ArticleQh> adapterArticleQh;
	ListPageAdapter<Article> adapterArticleListByQh;

	/**
	 * Guards paging: false while a request is in flight, and set back to true by every reply
	 * handler.
	 */
	boolean isEnableFlush = true;
	private TextView mNoDataView;
	private Pager<Article> pager = new Pager<Article>();
	private List<Article> mList = new ArrayList<Article>();
	private Pager<ArticleQh> pagerArticleQh = new Pager<ArticleQh>();
	private Pager<Article> pagerNews = new Pager<Article>();
	private Pager<Article> pagerArticleByQh = new Pager<Article>();
	private int pageBeforeRequest;
	private int pageBeforeRequestArticleQh;
	private int pageBeforeRequestNews;
	private int pageBeforeRequestArticleByQh;
	private List<Article> hotArticleList = new ArrayList<Article>();
	private List<Article> hotNewsList = new ArrayList<Article>();

	private List<List<Article>> list;
	private List<ArticleQh> listArticleQh;
	private List<Article> listNews;
	private List<Article> listArticleByQh;

	public int tag = 0; // 1:热门文章列表，2:栏目列表，3:按期号的文章列表
	public Category tagCategory;
	public ArticleQh tagArticleQh;
	public boolean tagIsArticle = false;

	private ImageView[] imageViews = null;
	private List<String> strTitle = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	private TextView title;
	/**
	 * Index of the next banner page to post. It is advanced only by the auto-scroll thread.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;

	/**
	 * Background loop for the banner. While isContinue is true it posts the current page index to
	 * viewHandler, then advances the index and sleeps five seconds. It is started once from
	 * initViewPager and loops until onDestroy interrupts it.
	 */
	private Thread autoScrollThread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}

			}
		}
	});
	/**
	 * This handler is created with the fragment, so handleMessage runs on the main thread. That
	 * lets the auto-scroll thread move the ViewPager without touching the view from its own
	 * thread.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		autoScrollThread.interrupt();
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters from the XML are not applied
		// until the view is attached.
		mView = inflater.inflate(R.layout.list, null);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		mNoDataView = (TextView) mView.findViewById(R.id.txt_nodata);
		title = (TextView) mView.findViewById(R.id.title);
		listView = (MyListView) mView.findViewById(R.id.listView);

		layout = (LinearLayout) mView.findViewById(R.id.layout);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pager.setPageNumber(pageNumber);
		pagerArticleQh.setPageNumber(pageNumber);
		pagerNews.setPageNumber(pageNumber);
		pagerArticleByQh.setPageNumber(pageNumber);
		adapter = new ListPageAdapter<Article>(getActivity(), R.layout.listitem) {
			protected void refreshView(int position, Article item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.childTextView);
				tv.setText(item.getTitle());

			}
		};

		adapterNews = new ListPageAdapter<Article>(getActivity(), R.layout.listitem) {
			protected void refreshView(int position, Article item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.childTextView);
				tv.setText(item.getTitle());

			}
		};

		adapterArticleQh = new ListPageAdapter<ArticleQh>(getActivity(), R.layout.listitem) {
			protected void refreshView(int position, ArticleQh item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.childTextView);
				String textStr = "[总第" + item.getQh() + "期]";
				TextView title = (TextView) listItemView.findViewById(R.id.title);
				title.setVisibility(View.VISIBLE);
				title.setText(textStr);
				String txt = item.getNf() + "年第" + item.getDqqh() + "期";
				tv.setText(txt);

			}
		};

		adapterArticleListByQh = new ListPageAdapter<Article>(getActivity(), R.layout.listitem) {
			protected void refreshView(int position, Article item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.childTextView);
				tv.setText(item.getTitle());

			}
		};

		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestService(false);

			}
		});

		listView.doRequestService(new OnGetNextPageListener() {

			@Override
			public void doGetNextPage() {
				if (isEnableFlush && pager.isHasNextPage()) {
					listView.showFootVIew();
					requestService(true);

				}
			}
		});

		titleBar.mGetBtnLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});

	}

	/**
	 * Every resume switches back to the hot-article mode, whatever mode was showing before.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestServiceFirst(false);
	}

	/**
	 * Builds one banner image per hot-news article, plus one dot per page with the first dot
	 * focused. With no hot news, a single placeholder page is shown instead.
	 */
	private void initViewPager() {
		advPager = (ViewPager) mView.findViewById(R.id.adv_pager);
		strTitle = new ArrayList<String>();
		List<View> advPics = new ArrayList<View>();
		if (hotNewsList != null && hotNewsList.size() > 0) {
			for (Article item : hotNewsList) {
				this.strTitle.add(item.getTitle());
				ImageView img1 = new ImageView(getActivity());
				img1.setScaleType(ScaleType.FIT_XY);
				// The article is stored on the view so the click handler can read it back from
				// v.getTag().
				img1.setTag(item);
				String img_url = item.getImg_url();
				item.setImg_url(img_url);
				img1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Article item = (Article) v.getTag();
						Intent intent = new Intent();
						intent.setClass(getActivity(), ArticelDetialMain.class);
						intent.putExtra("Article", item);
						intent.putExtra("Title", "教育手机报");
						startActivity(intent);
					}
				});
				AfinalUtil.doDisply(img1, img_url, AfinalUtil.bmp2, AfinalUtil.bmp2);
				
				advPics.add(img1);
			}
		} else {
			ImageView img1 = new ImageView(getActivity());
			img1.setScaleType(ScaleType.FIT_XY);
			img1.setBackgroundResource(R.drawable.loading_list_null);
			advPics.add(img1);
		}

		ViewGroup group = (ViewGroup) mView.findViewById(R.id.viewGroup);
		group.removeAllViews();
		imageViews = new ImageView[advPics.size()];
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(getActivity());
			// Dot size and padding are raw pixels, not dp.
			imageView.setLayoutParams(new LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageView.setBackgroundResource(R.drawable.loading_list_null);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			group.addView(imageViews[i]);
		}
		advPager.setAdapter(new AdvAdapter(advPics));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Pauses auto-scroll while a finger is down or moving. Scrolling resumes on UP or any
		// other action. Returning false leaves the event to the ViewPager, so swiping still works.
		advPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// A Thread can only be started once. initViewPager runs again on every successful hot-list
		// load, so the thread is started only if it has never run.
		if (autoScrollThread.getState() == Thread.State.NEW) {
			autoScrollThread.start();
		}
	}

	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
			this.mCount = views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			int newPos = position;
			if (newPos >= views.size() && views.size() != 0) {
				newPos %= views.size();
			}
			// 使用绝对位置方法
			if (position < 0) {
				newPos = -newPos;
			}
		}

		private int mCount;

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * With more than one page, one extra slot is reported beyond mCount so the pager can swipe
		 * past the last view. With 3 views, mCount 3 gives a count of 4. A single page reports 1,
		 * so there is no wrap.
		 */
		@Override
		public int getCount() {
			if (mCount != 1) {
				return mCount + 1;
			}
			return 1;
		}

		/**
		 * A position at or past the view count maps back by modulo. With 3 views, position 3
		 * shows view 0.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			int newPos = position;
			if (newPos >= views.size() && views.size() != 0) {
				newPos %= views.size();
			}
			// 使用绝对位置方法
			if (position < 0) {
				newPos = -newPos;
			}
			// A wrapped position reuses a View object that may already be attached, and addView
			// then throws. The catch lets that same view be returned anyway.
			try {
				((ViewPager) container).addView(views.get(newPos), 0);
			} catch (Exception e) {
			}
			int newPosition = newPos;
			return views.get(newPosition);
		}

		/**
		 * instantiateItem returns the page view itself, so identity is the match.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/* 每当页面改变时的处理效果类，如点的背景 */
	private final class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Positions past the last dot are mapped back to a dot index by modulo. For example, with
		 * 3 dots, position 4 becomes 1. The title comes from strTitle at the same index.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position > imageViews.length - 1) {
				position %= imageViews.length;
			}
			title.setText(strTitle.get(position));
			// The selected dot gets the focus drawable and every other dot gets the blur drawable.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}
	}

	/**
	 * Advances the banner index and wraps it back into range. For example, with 3 dots it goes 0,
	 * 1, 2, 0. The five-second sleep sets the auto-scroll interval.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Page size sent with every request and used for the scroll offset. As a field initializer it
	 * is set before onActivityCreated copies it into the pagers.
	 */
	private int pageNumber = 20;

	/**
	 * Switches the shared list view to the hot-article mode (tag 1). The refresh, next-page and
	 * item-click listeners are set again because the other modes replace them.
	 */
	public void requestServiceFirst(boolean isMore) {
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestService(false);

			}
		});

		listView.doRequestService(new OnGetNextPageListener() {

			@Override
			public void doGetNextPage() {
				if (isEnableFlush && pager.isHasNextPage()) {
					listView.showFootVIew();
					requestService(true);

				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article article = (Article) parent.getAdapter().getItem(position);
				// Articles in channel "1" are gated by their add time. Logged-in users get the
				// three-month check and guests get the half-year check. A false result shows a
				// denial toast and the article does not open.
				if ("1".equals(article.getChannel_id())) {
					if (App.getInstance().isLogin()) {
						boolean passThreeMouthOrNot = DateUtil.isPassThreeMouthOrNot(article.getAdd_time());
						if (!passThreeMouthOrNot)// 超过三个月
						{
							UIUtil.doToast("抱歉，您没有阅读权限！");
							return;
						}
					} else {
						boolean passHalfYearOrNot = DateUtil.isPassHalfYearOrNot(article.getAdd_time());
						if (!passHalfYearOrNot)// 超过半年
						{
							UIUtil.doToast("抱歉，您没有阅读权限！");
							return;
						}
					}
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), ArticelDetialMain.class);
				intent.putExtra("Article", article);
				intent.putExtra("Title", "教育手机报");
				startActivity(intent);
			}
		});

		tag = 1;
		titleBar.mSetTitle("教育手机报");
		// If both banner news and articles are already loaded, the cached data is shown without a
		// request. Otherwise a request starts and the update check runs.
		if (hotNewsList != null && hotNewsList.size() > 0 && pager.getDatas() != null && pager.getDatas().size() > 0) {
			initViewPager();
			if (adapter != null)
				pager.setDatas(adapter.getListData());
			mNoDataView.setVisibility(View.GONE);
			adapter.clearListData();
			adapter.setListData(pager.getDatas()); // 将最后的结果赋值给适配器
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			ProgressUtil.show(getActivity(), "数据加载中...", false);
			requestService(isMore);
			UpdateVersionHandler handler = new UpdateVersionHandler(getActivity(), false);
			handler.doUpdate();
		}

	}

	/**
	 * Runs on the main thread for the hot-list task. Progress hide, refresh completion and
	 * isEnableFlush = true happen on both success and failure, so paging is re-enabled either way.
	 * A nonzero arg1 carries an error text in obj. On success, obj holds a list of lists and arg2
	 * holds the total item count.
	 */
	private Handler handlerGetList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			listView.onRefreshComplete();
			isEnableFlush = true;
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					list = (List<List<Article>>) msg.obj;
					// Index 0 is the article list and index 1 is the banner news. With fewer than
					// two lists, both keep their previous contents.
					if (list != null && list.size() > 1) {
						hotArticleList = list.get(0);
						hotNewsList = list.get(1);
						initViewPager();
					}
					pager.setTotalItems(msg.arg2);
					// The page advances only on success. A refresh first sets it to 0, so the
					// first reply becomes page 1 and clears the adapter.
					pager.setCurrentPage(pager.getCurrentPage() + 1);
					pager.setDatas(hotArticleList);
					if (pager != null && pager.getDatas() != null && pager.getDatas().size() > 0) {
						mList = pager.getDatas();
						if (pager.getCurrentPage() == 1) {
							adapter.clearListData();
						}
						listView.setAdapter(adapter);
						adapter.setListData(mList); // 将最后的结果赋值给适配器
						adapter.notifyDataSetChanged();
						// Scrolls to the first row of the page just loaded. For example, page 3
						// with 20 per page selects row 40.
						int selectIndex = (pager.getCurrentPage() - 1) * pager.getPageNumber();
						listView.setSelection(selectIndex); // 跳转到指定数据
						mNoDataView.setVisibility(View.GONE);
					} else {
						if (pager.getCurrentPage() > 1) {
							pager.setCurrentPage(pager.getCurrentPage() - 1);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						// An empty result shows the no-data text and resets paging, so the next
						// load starts again from page 1.
						pager.setCurrentPage(0);
						adapter.clearListData();
						adapter.notifyDataSetChanged();
					}
					break;
				default:
				}
			}
		};
	};

	/**
	 * isEnableFlush stays false until the handler runs, so next-page triggers are ignored while a
	 * request is in flight. A refresh asks for page 1. Load-more asks for the page after the
	 * current one.
	 */
	public void requestService(boolean isMore) {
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
		Message msg = handlerGetList.obtainMessage();
		new GetHotArticleListTask(msg, "currentpage=" + currentPage + "&pagesize=" + pageNumber).execute();
	}

	/**
	 * Tag 2 mode. isArticle chooses between the issue list (ArticleQh) and the news list, each
	 * with its own pager and adapter. Tapping an issue opens that articles in tag 3 mode.
	 */
	public void requestServiceForArticleOrNewsFirst(boolean isMore, final Category category, final boolean isArticle) {
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestServiceForArticleOrNews(false, category, isArticle);

			}
		});

		listView.doRequestService(new OnGetNextPageListener() {

			@Override
			public void doGetNextPage() {
				if (isArticle) {
					if (isEnableFlush && pagerArticleQh.isHasNextPage()) {
						listView.showFootVIew();
						requestServiceForArticleOrNews(true, category, isArticle);

					}
				} else {
					if (isEnableFlush && pagerNews.isHasNextPage()) {
						listView.showFootVIew();
						requestServiceForArticleOrNews(true, category, isArticle);

					}
				}

			}
		});

		if (isArticle) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					ArticleQh qh = (ArticleQh) parent.getAdapter().getItem(position);
					requestServiceForArticleByQh(false, qh, category);
				}
			});

		} else {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Article article = (Article) parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.setClass(getActivity(), ArticelDetialMain.class);
					intent.putExtra("Title", category.getTitle1());
					intent.putExtra("Article", article);
					startActivity(intent);
				}
			});

		}

		tag = 2;
		tagCategory = category;
		tagIsArticle = isArticle;
		titleBar.mSetTitle(category.getTitle1());

		if (isArticle) {
			// Cached issues are reused only when the first cached item has the same channel and
			// category ids as the requested category. Otherwise the list is fetched again.
			if (pagerArticleQh != null && pagerArticleQh.getDatas() != null && pagerArticleQh.getDatas().size() > 0 && category.getChannelid().equals(pagerArticleQh.getDatas().get(0).getChanne_id()) && category.getId1().equals(pagerArticleQh.getDatas().get(0).getCategory_id())) {
				if (adapterArticleQh != null)
					pagerArticleQh.setDatas(adapterArticleQh.getListData());
				mNoDataView.setVisibility(View.GONE);
				adapterArticleQh.clearListData();
				adapterArticleQh.setListData(pagerArticleQh.getDatas()); // 将最后的结果赋值给适配器
				listView.setAdapter(adapterArticleQh);
				adapterArticleQh.notifyDataSetChanged();
				return;
			}
		} else {
			// The same cache rule as for issues, checked against the news pager.
			if (pagerNews != null && pagerNews.getDatas() != null && pagerNews.getDatas().size() > 0 && category.getChannelid().equals(pagerNews.getDatas().get(0).getChannel_id()) && category.getId1().equals(pagerNews.getDatas().get(0).getCategory_id())) {
				if (adapterNews != null)
					pagerNews.setDatas(adapterNews.getListData());
				mNoDataView.setVisibility(View.GONE);
				adapterNews.clearListData();
				adapterNews.setListData(pagerNews.getDatas()); // 将最后的结果赋值给适配器
				listView.setAdapter(adapterNews);
				adapterNews.notifyDataSetChanged();
				return;
			}
		}

		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestServiceForArticleOrNews(isMore, category, isArticle);

	}

	/**
	 * Issue-list reply handler. It follows the same paging and empty-result rules as
	 * handlerGetList, but also rebinds its adapter when the result is empty.
	 */
	private Handler handlerGetListArticleQh = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			listView.onRefreshComplete();
			isEnableFlush = true;
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerArticleQh.setCurrentPage(pageBeforeRequestArticleQh);
			} else {
				switch (msg.arg1) {
				case 0:
					listArticleQh = (List<ArticleQh>) msg.obj;
					pagerArticleQh.setTotalItems(msg.arg2);
					pagerArticleQh.setCurrentPage(pagerArticleQh.getCurrentPage() + 1);
					pagerArticleQh.setDatas(listArticleQh);
					if (pagerArticleQh != null && pagerArticleQh.getDatas() != null && pagerArticleQh.getDatas().size() > 0) {
						listArticleQh = pagerArticleQh.getDatas();
						if (pagerArticleQh.getCurrentPage() == 1) {
							adapterArticleQh.clearListData();
						}
						adapterArticleQh.setListData(listArticleQh); // 将最后的结果赋值给适配器
						listView.setAdapter(adapterArticleQh);
						adapterArticleQh.notifyDataSetChanged();
						int selectIndex = (pagerArticleQh.getCurrentPage() - 1) * pagerArticleQh.getPageNumber();
						listView.setSelection(selectIndex); // 跳转到指定数据
						mNoDataView.setVisibility(View.GONE);
					} else {
						if (pagerArticleQh.getCurrentPage() > 1) {
							pagerArticleQh.setCurrentPage(pagerArticleQh.getCurrentPage() - 1);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						pagerArticleQh.setCurrentPage(0);
						adapterArticleQh.clearListData();
						listView.setAdapter(adapterArticleQh);
						adapterArticleQh.notifyDataSetChanged();
					}
					break;
				default:
				}
			}
		};
	};

	private Handler handlerGetListNews = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			listView.onRefreshComplete();
			isEnableFlush = true;
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerNews.setCurrentPage(pageBeforeRequestNews);
			} else {
				switch (msg.arg1) {
				case 0:
					listNews = (List<Article>) msg.obj;
					pagerNews.setTotalItems(msg.arg2);
					pagerNews.setCurrentPage(pagerNews.getCurrentPage() + 1);
					pagerNews.setDatas(listNews);
					if (pagerNews != null && pagerNews.getDatas() != null && pagerNews.getDatas().size() > 0) {
						listNews = pagerNews.getDatas();
						if (pagerNews.getCurrentPage() == 1) {
							adapterNews.clearListData();
						}
						adapterNews.setListData(listNews); // 将最后的结果赋值给适配器
						listView.setAdapter(adapterNews);
						adapterNews.notifyDataSetChanged();
						int selectIndex = (pagerNews.getCurrentPage() - 1) * pagerNews.getPageNumber();
						listView.setSelection(selectIndex); // 跳转到指定数据
						mNoDataView.setVisibility(View.GONE);
					} else {
						if (pagerNews.getCurrentPage() > 1) {
							pagerNews.setCurrentPage(pagerNews.getCurrentPage() - 1);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						pagerNews.setCurrentPage(0);
						adapterNews.clearListData();
						listView.setAdapter(adapterNews);
						adapterNews.notifyDataSetChanged();
					}
					break;
				default:
				}
			}
		};
	};

	public void requestServiceForArticleOrNews(boolean isMore, Category category, boolean isArticle) {
		isEnableFlush = false;
		int currentPage = 1;
		if (isArticle) {
			pageBeforeRequestArticleQh = pagerArticleQh.getCurrentPage();
			if (isMore) {
				if (pagerArticleQh != null) {
					currentPage = pagerArticleQh.getCurrentPage() + 1;
				}
			} else {
				pagerArticleQh.setCurrentPage(0);
			}
			Message msg = handlerGetListArticleQh.obtainMessage();
			new GetArticleQhListTask(msg, "currentpage=" + currentPage + "&pagesize=" + pageNumber + "&channelID=" + category.getChannelid() + "&categoryID=" + category.getId1()).execute();
		} else {
			pageBeforeRequestNews = pagerNews.getCurrentPage();
			if (isMore) {
				if (pagerNews != null) {
					currentPage = pagerNews.getCurrentPage() + 1;
				}
			} else {
				pagerNews.setCurrentPage(0);
			}
			Message msg = handlerGetListNews.obtainMessage();
			new GetNewsListTask(msg, "currentpage=" + currentPage + "&pagesize=" + pageNumber + "&channelID=" + category.getChannelid() + "&categoryID=" + category.getId1()).execute();
		}

	}

	/**
	 * Tag 3 mode for the articles of one issue. The issue and category are kept in the tag fields.
	 * There is no cache here: every call shows progress and fetches.
	 */
	public void requestServiceForArticleByQh(boolean isMore, final ArticleQh qh, final Category category) {
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestServiceForArticleListByQh(false, qh);

			}
		});

		listView.doRequestService(new OnGetNextPageListener() {

			@Override
			public void doGetNextPage() {
				if (isEnableFlush && pagerArticleByQh.isHasNextPage()) {
					listView.showFootVIew();
					requestServiceForArticleListByQh(true, qh);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Article article = (Article) parent.getAdapter().getItem(position);
				// Unlike the hot list, the age gate here applies to every article, not only those
				// in channel "1".
				if (App.getInstance().isLogin()) {
					boolean passThreeMouthOrNot = DateUtil.isPassThreeMouthOrNot(article.getAdd_time());
					if (!passThreeMouthOrNot)// 超过三个月
					{
						UIUtil.doToast("抱歉，您没有阅读权限！");
						return;
					}
				} else {
					boolean passHalfYearOrNot = DateUtil.isPassHalfYearOrNot(article.getAdd_time());
					if (!passHalfYearOrNot)// 超过半年
					{
						UIUtil.doToast("抱歉，您没有阅读权限！");
						return;
					}
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), ArticelDetialMain.class);
				intent.putExtra("Title", category.getTitle1() + "第" + qh.getQh() + "期");
				intent.putExtra("Article", article);
				startActivity(intent);
			}
		});

		tag = 3;
		tagCategory = category;
		tagArticleQh = qh;
		titleBar.mSetTitle(category.getTitle1() + "第" + qh.getQh() + "期");
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestServiceForArticleListByQh(isMore, qh);

	}

	private Handler handlerGetListArticleListByQh = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			listView.onRefreshComplete();
			isEnableFlush = true;
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerArticleByQh.setCurrentPage(pageBeforeRequestArticleByQh);
			} else {
				switch (msg.arg1) {
				case 0:
					listArticleByQh = (List<Article>) msg.obj;
					pagerArticleByQh.setTotalItems(msg.arg2);
					pagerArticleByQh.setCurrentPage(pagerArticleByQh.getCurrentPage() + 1);
					pagerArticleByQh.setDatas(listArticleByQh);
					if (pagerArticleByQh != null && pagerArticleByQh.getDatas() != null && pagerArticleByQh.getDatas().size() > 0) {
						listArticleByQh = pagerArticleByQh.getDatas();
						if (pagerArticleByQh.getCurrentPage() == 1) {
							adapterArticleListByQh.clearListData();
						}
						adapterArticleListByQh.setListData(listArticleByQh); // 将最后的结果赋值给适配器
						listView.setAdapter(adapterArticleListByQh);
						adapterArticleListByQh.notifyDataSetChanged();
						int selectIndex = (pagerArticleByQh.getCurrentPage() - 1) * pagerArticleByQh.getPageNumber();
						listView.setSelection(selectIndex); // 跳转到指定数据
						mNoDataView.setVisibility(View.GONE);
					} else {
						if (pagerArticleByQh.getCurrentPage() > 1) {
							pagerArticleByQh.setCurrentPage(pagerArticleByQh.getCurrentPage() - 1);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						pagerArticleByQh.setCurrentPage(0);
						adapterArticleListByQh.clearListData();
						listView.setAdapter(adapterArticleListByQh);
						adapterArticleListByQh.notifyDataSetChanged();
					}
					break;
				default:
				}
			}
		};
	};

	/**
	 * Requests one page of an issue's articles, using the channel, category and issue number
	 * carried by qh.
	 */
	public void requestServiceForArticleListByQh(boolean isMore, ArticleQh qh) {
		pageBeforeRequestArticleByQh = pagerArticleByQh.getCurrentPage();
		isEnableFlush = false;
		int currentPage = 1;
		if (isMore) {
			if (pagerArticleByQh != null) {
				currentPage = pagerArticleByQh.getCurrentPage() + 1;
			}
		} else {
			pagerArticleByQh.setCurrentPage(0);
		}
		Message msg = handlerGetListArticleListByQh.obtainMessage();
		new GetArticleListByQhTask(msg, "currentpage=" + currentPage + "&pagesize=" + pageNumber + "&channelID=" + qh.getChanne_id() + "&categoryID=" + qh.getCategory_id() + "&qh=" + qh.getQh()).execute();
	}
}
