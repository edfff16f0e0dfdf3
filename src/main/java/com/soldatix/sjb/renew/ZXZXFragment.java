/*
 * Runs a news tab: a paged article list with pull-down refresh and scroll loading, and above it a
 * banner ViewPager of hot articles that a background thread advances every five seconds. A refresh
 * in either direction requests the hot list through requestService and a news page through
 * requestServiceForArticleOrNews. Each task answers through its own Handler, bound to the thread
 * that created the fragment. On page 1 the news handler compares the newest article id with the
 * one cached under "ZXZX" to tell the listener whether something is new. The hot-list handler
 * rebuilds the banner through initViewPager, which builds the pages and dots and starts the scroll
 * thread.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetNewsListTask;
import com.soldatix.webservice.service.java.NewGetHotHdListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ZXZXFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<View>{

	private View mView;
	private MyCustomTitleBar titleBar;
	//PullToRefresh
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private TextView tvNoData;

	private List<Article> hotNewsList = new ArrayList<Article>();
	private List<Article> listNews;
	private Pager<Article> pagerNews = new Pager<Article>();
	private int pageBeforeRequest;
	private ListPageAdapter<Article> adapterNews;

	public MainActivity.OnNewHaveListener getListener() {
		return listener;
	}

	public void setListener(MainActivity.OnNewHaveListener listener) {
		this.listener = listener;
	}

	/**
	 * Told on each first-page load whether the newest article is newer than the one cached by the
	 * previous first-page load.
	 */
	public MainActivity.OnNewHaveListener listener;
	public static final ZXZXFragment newInstance(String sampleText) {
		ZXZXFragment f = new ZXZXFragment();
		return f;
	}
	/**
	 * Passed to the pull list only inside onCreateView, so it has to be set before the view is
	 * created to take effect.
	 */
	private MainActivity.OnMainScrollLinstener ls;

	public MainActivity.OnMainScrollLinstener getLs() {
		return ls;
	}

	public void setLs(MainActivity.OnMainScrollLinstener ls) {
		this.ls = ls;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.new_zxzx, container,false);
		titleBar = (MyCustomTitleBar)mView.findViewById(R.id.title_bar);
		mPullListView = (PullToRefreshListView)mView.findViewById(R.id.pullrefresh_lv);

		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		// This fragment gets both refresh callbacks, and each of them also reloads the banner.
		mPullListView.setOnRefreshListener(this);

		if(ls != null)
			mPullListView.setLs(ls);
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MYArticleSearchAcitivity.class);
				intent.putExtra("TITLE", "");
				startActivity(intent);
			}
		});
		mListView = (ListView)mPullListView.getRefreshableView().findViewById(R.id.lv);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Article item = (Article) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), JYSJBDetialActivity.class);
				intent.putExtra("ISZXZX", true); 
				intent.putExtra("Article", item);
				startActivity(intent);
			}
		});
		tvNoData = (TextView)mPullListView.getRefreshableView().findViewById(R.id.tv_nodata);

		adapterNews = new ListPageAdapter<Article>(getActivity(), R.layout.new_my_hd_list_item) {

			@Override
			protected void refreshView(int position, Article item,
					View listItemView) {
				TextView title = (TextView) listItemView.findViewById(R.id.title);
				title.setText(item.getTitle());
				TextView content = (TextView) listItemView.findViewById(R.id.content);
				content.setText(TextUtil.convertHtmlToText(item.getContent()));
				TextView time = (TextView) listItemView.findViewById(R.id.time);
				String add_time = item.getAdd_time();
				// Strings longer than 11 characters are cut to their first 10; a value of exactly
				// 11 characters is kept whole.
				if(add_time != null && add_time.length()>11)
				{
					add_time = add_time.substring(0,10);
				}
				time.setText(add_time);
				ImageView iv = (ImageView) listItemView.findViewById(R.id.iv);
				AfinalUtil.doDisply(iv, item.getImg_url(), AfinalUtil.bmp2, AfinalUtil.bmp2);
			}
		};

		mListView.setAdapter(adapterNews);
		// The first load goes through onPullDownToRefresh, so the banner and page 1 are both
		// requested.
		mPullListView.doPullRefreshing(true, 500);

		return mView;
	}


	public void requestServiceFirst(boolean isMore)
	{
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestServiceForArticleOrNews(isMore);
	}
	public void requestServiceForArticleOrNews(boolean isMore)
	{
		// Same paging pattern as the other lists: saved for rollback on error; a refresh resets to
		// 0 and asks for page 1, and loading more asks for the current page plus one.
		pageBeforeRequest = pagerNews.getCurrentPage();
		int currentPage = 1;
		if(isMore){
			if(pagerNews!=null)
			{
				currentPage = pagerNews.getCurrentPage()+1;
			}
		}
		else
		{
			pagerNews.setCurrentPage(0);
		}
		// The task fills this Message and sends it back to handlerGetListNews; arg1 is read as the
		// status, arg2 as the total and obj as the list or error text.
		Message msg = handlerGetListNews.obtainMessage();
		new GetNewsListTask(msg,"currentpage="+currentPage+"&pagesize="+pagerNews.getPageNumber()+"&channelID=7"+"&categoryID=0").execute();
	}

	private Handler handlerGetListNews = new Handler(){

		@Override  
		public void handleMessage(Message msg) {  
			ProgressUtil.hide();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete(); 
			if(msg.arg1 != 0)
			{
				UIUtil.doToast(msg.obj.toString());
				pagerNews.setCurrentPage(pageBeforeRequest);
			} 
			else
			{
				switch (msg.arg1) {
				case 0:
					listNews = (List<Article>)msg.obj;
					pagerNews.setTotalItems(msg.arg2);

					pagerNews.setCurrentPage(pagerNews.getCurrentPage()+1);
					pagerNews.setDatas(listNews);
					// An empty page after the first rolls the pager back and turns off further
					// loading. An empty first page shows the no-data text and empties the list.
					if(pagerNews == null|| pagerNews.getDatas() == null || pagerNews.getDatas().size() <= 0)
					{
						if(pagerNews.getCurrentPage() > 1)
						{
							pagerNews.setCurrentPage(pagerNews.getCurrentPage()-1);
							mPullListView.setHasMoreData(false);
							break;
						}
						tvNoData.setVisibility(View.VISIBLE);
						pagerNews.setCurrentPage(0);
						adapterNews.clearListData();
						mListView.setAdapter(adapterNews);
						adapterNews.notifyDataSetChanged();
					}
					else
					{
						listNews = pagerNews.getDatas();
						// Only a first-page load checks for news. Ids are compared as integers,
						// e.g. cached 120 and newest 125 calls doHave, while 125 against 125 calls
						// doNoHave; with no cached article doHave is called. The newest article
						// then replaces the cache, even if no listener is set.
						if(pagerNews.getCurrentPage() == 1)
						{
							adapterNews.clearListData();
							//根据最新的id 与缓存中的id比较 如果比缓存的大 则有新的
							Article article  = PreferenceUtil.find("ZXZX", Article.class);
							if(article != null)
							{
								if(listener != null)
								{
									if(Integer.valueOf(article.getId()).intValue() < Integer.valueOf(listNews.get(0).getId()).intValue())
									{
										listener.doHave();
									}
									else
									{
										listener.doNoHave();
									}
								}
							}
							else
							{
								if(listener != null)
								{
									listener.doHave();
								}
							}
							PreferenceUtil.save(listNews.get(0),"ZXZX");
						}
						adapterNews.setListData(listNews);
						adapterNews.notifyDataSetChanged();
						tvNoData.setVisibility(View.GONE);
						if(pagerNews.isHasNextPage())
						{
							mPullListView.setHasMoreData(true);
						}
						else
						{
							mPullListView.setHasMoreData(false);
						}
					}
					break;
				default:
					break;
				}
			}
		}  
	};

	/**
	 * One dot per banner page; its length also bounds the auto-scroll index and the selected-page
	 * wrap.
	 */
	private ImageView[] imageViews = null;
	private List<String> strTitle = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	private TextView title;
	/**
	 * Index of the next banner page, advanced by the scroll thread and sent to viewHandler as the
	 * message's what.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Cleared while a finger is on the banner and set again on release; volatile so the scroll
	 * thread sees each change.
	 */
	private volatile boolean isContinue = true;
	//图片滚动任务  
	private Thread scrollThread = new Thread(new Runnable() {
		public void run() {
			// Posts the current index, then advances and sleeps; an interrupt from onDestroy ends
			// the loop because the catch below sets the flag again after sleep cleared it.
			while (!Thread.currentThread().isInterrupted()) {  
				if (isContinue) {  
					viewHandler.sendEmptyMessage(what.get());  
					whatOption();  
				}
			}
		}
		//切换当前显示的图片  
		private  void whatOption() {
			what.incrementAndGet();  
			// Wraps to the start: with 3 pages the index runs 0, 1, 2, then 3 becomes 0.
			if (what.get() > imageViews.length -1) {  
				what.getAndAdd(-imageViews.length);  
			}
			try {  
				Thread.sleep(5000);  
			} catch (InterruptedException e) {  
				Thread.currentThread().interrupt();
			}  
		}  
	});

	private final Handler viewHandler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			// Runs on the fragment's thread, so the pager is changed there and not on the scroll
			// thread.
			if (advPager.getChildCount() >= msg.what) {  
				advPager.setCurrentItem(msg.what);  
				super.handleMessage(msg);  
			}  

		}  
	};  
	//获取热点新闻
	private Handler handlerGetList = new Handler(){  

		@Override  
		public void handleMessage(Message msg) {  
			ProgressUtil.hide();
			if(msg.arg1 != 0)
			{
				UIUtil.doToast(msg.obj.toString());
			} 
			else
			{
				switch (msg.arg1) {
				case 0:
					List<Article> listTemp = (List<Article>)msg.obj;
					if(listTemp != null)
					{
						// The banner is rebuilt only for two or more hot articles; a null or
						// one-item result keeps the current banner.
						if(listTemp.size() > 1)
						{
							hotNewsList =  listTemp;
							initViewPager();
						}
					}
					break;
				default:
					break;
				}
			}
		}     
	};  	
	public void requestService()
	{
		Message msg = handlerGetList.obtainMessage();
		// Sends an empty query; the reply arrives in handlerGetList.
		new NewGetHotHdListTask(msg,"").execute();
	}
	//圆点数字引导类  
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {  
		

		@Override  
		public void onPageSelected(int index) {  
			// Because of the extra page reported by AdvAdapter.getCount, an index past the last
			// dot can arrive; modulo maps it back, e.g. 3 dots and index 3 select dot 0 and the
			// first title.
			if(index > imageViews.length -1){
				index = index % imageViews.length;
			}
			title.setText(strTitle.get(index));
			for (int i = 0; i < imageViews.length; i++) {  
				imageViews[index].setBackgroundResource(R.drawable.banner_dian_focus);  
				if (index != i) {  
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);  
				}  
			}  
		}  

		@Override  
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}  

		@Override  
		public void onPageScrollStateChanged(int arg0) {
		}  
	}  

	//适配器  
	private final class AdvAdapter extends PagerAdapter {  
		private List<View> views = null;
		public AdvAdapter(List<View> views) {  
			this.views = views; 
		}  

		@Override  
		public void destroyItem(View arg0, int position, Object arg2) {
			if (position >= views.size()) {
				if (0 == views.size()) {
					position = 0;
				} else {
					position = position % views.size();
				}
			}
			if(position < 0)
			{
				position = 0 - position;
			}
		}  

		@Override  
		public void finishUpdate(View arg0) {
		}  

		@Override  
		public int getCount() {  

			// One view gives exactly one page; otherwise one extra page is reported, which
			// instantiateItem fills by wrapping, e.g. 3 views report 4 pages and page 3 shows view
			// 0.
			if (views.size() == 1) {
				return 1;
			}
			return views.size() + 1;
		}  

		@Override  
		public Object instantiateItem(View arg0, int position) {  
			// A position past the list wraps by modulo, and a negative one is mirrored.
			if (position >= views.size()) {
				if (0 == views.size()) {
					position = 0;
				} else {
					position = position % views.size();
				}
			}

			if(position < 0)
			{
				position = 0 - position;
			}
			// An exception from addView, as thrown when the view already has a parent, is ignored
			// and the view is still returned as the page key.
			try {  
				((ViewPager) arg0).addView(views.get(position), 0);  
			} catch (Exception e) {  

			}  
			return views.get(position);
		}  

		@Override  
		public boolean isViewFromObject(View arg0, Object arg1) {  
			// Pages are keyed by the view itself, matching what instantiateItem returns.
			return (arg0 == arg1);  
		}  

		@Override  
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}  

		@Override  
		public Parcelable saveState() {  
			return null;  
		}  

		@Override  
		public void startUpdate(View arg0) {
		}  

	} 
	/**
	 * Builds one tappable page per hot article that opens its detail screen, or a single
	 * placeholder page when the list is empty, then one dot per page with the first one focused.
	 */
	private void initViewPager()
	{
		advPager = (ViewPager) mView.findViewById(R.id.adv_pager);
		title = (TextView) mView.findViewById(R.id.title);
		strTitle = new ArrayList<String>();
		List<View> advPics = new ArrayList<View>();
		if(hotNewsList != null && hotNewsList.size() > 0)
		{
			for(Article item : hotNewsList)
			{
				strTitle.add(item.getTitle());
				// If the fragment is detached partway, the method returns before touching the
				// pager, so the previous banner stays.
				if(getActivity() != null)
				{
					ImageView img1 = new ImageView(getActivity());
					img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img1.setTag(item);
					String img_url = item.getImg_url();
					item.setImg_url(img_url);
					img1.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							Article item = (Article) v.getTag();
							Intent intent = new Intent();
							intent.setClass(getActivity(), JYSJBDetialActivity.class);
							intent.putExtra("Article", item); 
							intent.putExtra("ISZXZX", true); 
							
							startActivity(intent);

						}
					});
					AfinalUtil.doDisply(img1, img_url, AfinalUtil.bmp2, AfinalUtil.bmp2);
					advPics.add(img1);
				}
				else
				{
					return;
				}
			}
		}
		else
		{
			ImageView img1 = new ImageView(getActivity());
			img1.setScaleType(ImageView.ScaleType.FIT_XY);
			img1.setBackgroundResource(R.drawable.loading_list_null);
			advPics.add(img1);
		}

		ViewGroup group = (ViewGroup) mView.findViewById(R.id.viewGroup);
		// Old dots are removed so repeated rebuilds don't stack them.
		group.removeAllViews();

		imageViews = new ImageView[advPics.size()];  
		for (int i = 0; i < advPics.size(); i++) {  
			imageView = new ImageView(getActivity());  
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));  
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
		advPager.setOnTouchListener(new View.OnTouchListener() {  

			@Override  
			public boolean onTouch(View v, MotionEvent event) {  
				// Returning false below leaves the touch to the pager; only the auto-scroll pauses
				// while the banner is held.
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

		// The same Thread object serves every rebuild, so it is started only when it is not
		// already running.
		if(!scrollThread.isAlive())
		{
			scrollThread.start();
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
		requestService();
		requestServiceForArticleOrNews(false);
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
		requestService();
		requestServiceForArticleOrNews(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The interrupt ends the scroll loop, and removing queued messages stops page changes
		// already posted for the destroyed view.
		scrollThread.interrupt();
		viewHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Triggers a pull-down refresh from outside; does nothing until onCreateView has run.
	 */
	public void doRequestService() {
		if(mPullListView != null)
		{
			mPullListView.doPullRefreshing(true, 500);
		}
	}


	

}
