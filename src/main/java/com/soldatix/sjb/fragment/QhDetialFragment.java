package com.soldatix.sjb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleQh;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.sjb.App;
import com.soldatix.sjb.LoginActivity;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DateUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.DialogUtil.ConfirmListener;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetArticleListByQhTask;
import com.soldatix.webservice.service.java.GetArticleQhPreOrNextTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class QhDetialFragment extends Fragment {

	private View mView;
	private MyCustomTitleBar titleBar;
	private PullToRefreshViewPager mPullToRefreshViewPager;
	public MyPagerAdapter pagerAdapter;
	private ViewPager vp;
	private ArticleQh articleQH;
	private List<View> viewList=new ArrayList<View>();
	private View pagerOne = null;
	private ImageView iv;
	private TextView title;
	private TextView time;
	private TextView qh;
	private TextView zqh;
	private TextView bb;
	private PullToRefreshListView mPullRefreshListView;
	private TextView mNoDataView;
	private Handler handler1=new Handler(){

		// arg1 other than 0 means failure, with msg.obj as the text to show; 0 means msg.obj is
		// the new ArticleQh, or null to keep the current issue.
		@Override
		public void handleMessage(Message msg) {
			mPullToRefreshViewPager.onRefreshComplete();
			if(msg.arg1!=0){
				UIUtil.doToast(msg.obj.toString());
			}else{
				switch (msg.arg1) {
				case 0:
					ArticleQh arQh=(ArticleQh)msg.obj;
					if(arQh!=null){
						articleQH=arQh;
						// Rebinding the shared page also reloads its article list from page 1.
						initView(pagerOne,articleQH);
						pagerAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	private Handler handler2=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mPullToRefreshViewPager.onRefreshComplete();
			if(msg.arg1!=0){
				UIUtil.doToast(msg.obj.toString());
			}else{
				switch (msg.arg1) {
				case 0:
					ArticleQh arQh=(ArticleQh)msg.obj;
					if(arQh!=null){
						articleQH=arQh;
						initView(pagerOne,articleQH);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be created with arguments holding a serialized ArticleQh under
		// "ARTICLEQH"; every request below reads its ids.
		articleQH=(ArticleQh)getArguments().getSerializable("ARTICLEQH");
		mView=inflater.inflate(R.layout.qhdetial_list, null);
		titleBar=(MyCustomTitleBar)mView.findViewById(R.id.title_bar);
		mPullToRefreshViewPager=(PullToRefreshViewPager)mView.findViewById(R.id.pull_refresh_viewpager);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleBar.mGetBtnLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseFragmentActivity)getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// This single page view is reused for every issue; initView rebinds it instead of adding
		// pages.
		pagerOne = getActivity().getLayoutInflater().inflate(R.layout.qhdetial_list_item, null);
		mPullToRefreshViewPager.getLoadingLayoutProxy().setPullLabel("\u524d\u4e00\u671f");
		mPullToRefreshViewPager.setOnRefreshListener(new OnRefreshListener<ViewPager>() {
			@Override
			public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
				// Pulling from the start asks for the previous issue (isPreOrNext=1); any other
				// pull asks for the next one (isPreOrNext=2).
				if(Mode.PULL_FROM_START==mPullToRefreshViewPager.getCurrentMode()){
					GetArticleQhPre(articleQH);
				}else{
					GetArticleQhNext(articleQH);
				}
			}
		});	
		viewList.add(pagerOne);
		pagerAdapter = new MyPagerAdapter(getActivity());
		vp = mPullToRefreshViewPager.getRefreshableView();
		pagerAdapter.setViewList(viewList);
		vp.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
	   // Must run after the adapter is set, since it fills the page's widgets and starts the first
	   // article list load.
	   initView(pagerOne,articleQH);
	}
	private void GetArticleQhPre(ArticleQh articleQh){
		Message m=handler1.obtainMessage();
		GetArticleQhPreOrNextTask task=new GetArticleQhPreOrNextTask(m,"cateid="+articleQh.getCategory_id()+
				"&qhID="+articleQh.getQh()+"&isPreOrNext="+1);
			task.execute();
	}
	
	private void GetArticleQhNext(ArticleQh articleQh){
		Message m=handler2.obtainMessage();
		GetArticleQhPreOrNextTask task=new GetArticleQhPreOrNextTask(m,"cateid="+articleQh.getCategory_id()+
				"&qhID="+articleQh.getQh()+"&isPreOrNext="+2);
			task.execute();
	}

	  private Pager<Article> pagerArticleByQh = new Pager<Article>();
	  private int pageBeforeRequest;
	  /**
	   * Page size sent to the server and used to position the list after each load.
	   */
	  private int pageNumber = 20;
	private List<Article> listArticleByQh;
	private ListView actualListView;
	private ListPageAdapter<Article> adapterArticleListByQh;
	
	 /**
     * Shows the loading progress and requests the article list.
     */
    public void requestServiceFirst(boolean isMore,ArticleQh qh) {
    	ProgressUtil.show(getActivity(), "\u6570\u636e\u52a0\u8f7d\u4e2d...", false);
    	requestServiceForArticleListByQh(isMore,qh);
    }
    
    
    /**
     * Requests the article list; isMore loads the next page, otherwise starts again from the first page.
     */
    public void requestServiceForArticleListByQh(boolean isMore,ArticleQh qh) {
		pageBeforeRequest = pagerArticleByQh.getCurrentPage();
		// A fresh load resets the counter to 0 and asks for page 1; a "more" load asks for the
		// page after the last one loaded. The handler then adds 1, so after page 1 arrives the
		// next pull from the end requests page 2.
		int nextPage = 1;
		if (isMore) {
			if (pagerArticleByQh != null) nextPage = pagerArticleByQh.getCurrentPage() + 1;
		} else {
			pagerArticleByQh.setCurrentPage(0);
		}
		Message m2 = handlerGetListArticleListByQh.obtainMessage();
		GetArticleListByQhTask task = new GetArticleListByQhTask(m2, "currentpage=" + nextPage + "&pagesize=" + pageNumber+"&channelID="+qh.getChanne_id()+"&categoryID="+qh.getCategory_id()+"&qh="+qh.getQh());
		task.execute();
	}
    
   
    private Handler handlerGetListArticleListByQh = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			 // Ends both the pull gesture and the progress dialog before the result is checked, so
			 // neither stays up on error.
			 mPullRefreshListView.onRefreshComplete();
			 ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerArticleByQh.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					listArticleByQh = (List<Article>) msg.obj;
					if(pagerArticleByQh.getCurrentPage()>0){
						// A later page keeps the header of the lead article.
					}else if(listArticleByQh!=null&&listArticleByQh.size()>0){
						Article article=listArticleByQh.get(0);
						if(article!=null){
							title.setText(article.getTitle());
							String time_Str=article.getAdd_time();
							// Keeps the first 10 characters, so a 19-character timestamp shows
							// only its date part; a value of 11 characters or fewer is shown as
							// is.
							if(time_Str!=null&&time_Str.length()>11){
								time_Str=time_Str.substring(0, 10);
							}
							time.setText(time_Str);
						}
					}else{
						title.setText("");
						time.setText("");
					}
					// arg2 carries the total item count, which the pager uses to decide whether
					// another page exists.
					pagerArticleByQh.setTotalItems(msg.arg2);
					pagerArticleByQh.setCurrentPage(pagerArticleByQh.getCurrentPage() + 1);
					pagerArticleByQh.setDatas(listArticleByQh);
					if (pagerArticleByQh != null && pagerArticleByQh.getDatas() != null  && pagerArticleByQh.getDatas().size() > 0) {
						listArticleByQh = pagerArticleByQh.getDatas();
						// Page 1 means a refresh, so older rows are cleared before the new page is
						// set.
						if (pagerArticleByQh.getCurrentPage() == 1) { 
							adapterArticleListByQh.clearListData();
						}
						adapterArticleListByQh.setListData(listArticleByQh);
						actualListView.setAdapter(adapterArticleListByQh);
						adapterArticleListByQh.notifyDataSetChanged();
						// Scrolls to the first row of the page just loaded: page 3 with 20 per
						// page gives position 40.
						int s = (pagerArticleByQh.getCurrentPage() - 1) * pagerArticleByQh.getPageNumber();
						actualListView.setSelection(s);
						mNoDataView.setVisibility(View.GONE);
						// Pull from the end is allowed only while more pages remain.
						if (pagerArticleByQh.isHasNextPage()) mPullRefreshListView.setMode(Mode.BOTH);
						else mPullRefreshListView.setMode(Mode.PULL_FROM_START);
					} else {
						if (pagerArticleByQh.getCurrentPage() > 1) {
							pagerArticleByQh.setCurrentPage(pagerArticleByQh.getCurrentPage() - 1);
							mPullRefreshListView.setMode(Mode.PULL_FROM_START);
							break;
						}
						// An empty or null result shows the no-data text and resets paging so the
						// next pull starts from page 1.
						mNoDataView.setVisibility(View.VISIBLE);
						pagerArticleByQh.setCurrentPage(0);
						adapterArticleListByQh.clearListData();
						actualListView.setAdapter(adapterArticleListByQh);
						adapterArticleListByQh.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}

	};

	
	
	
	/**
	 * Shows the views in the given list; the list passed in is kept by reference, not copied.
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
            // The same View instance is added and returned, so isViewFromObject can compare by
            // identity.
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
	 * Fills the shared page for the given issue and replaces the list listener, adapter and pager
	 * size, then starts a fresh list load. The title and time fields set here are the ones the
	 * list handler writes to, so the load must start after them.
	 */
	private void initView(View pagerOne,final ArticleQh articleQH) {
		iv =(ImageView)pagerOne.findViewById(R.id.iv);
		AfinalUtil.doDisply(iv, articleQH.getImagurl(), AfinalUtil.bmp3, AfinalUtil.bmp3);
		title =(TextView)pagerOne.findViewById(R.id.title);
		time =(TextView)pagerOne.findViewById(R.id.time);
		qh =(TextView)pagerOne.findViewById(R.id.qh);
		zqh =(TextView)pagerOne.findViewById(R.id.zqh);
		bb =(TextView)pagerOne.findViewById(R.id.bb);
		mNoDataView = (TextView) pagerOne.findViewById(R.id.txt_nodata);
		String zqhStr="\u603b\u7b2c"+articleQH.getQh()+"\u671f";
		String qhStr=articleQH.getNf()+"\u5e74\u7b2c"+articleQH.getDqqh()+"\u671f";
		bb.setText(articleQH.getCatename());
		qh.setText(qhStr);
		zqh.setText(zqhStr);
		mPullRefreshListView = (PullToRefreshListView) pagerOne.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(getActivity()));
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(getActivity()));
				if (Mode.PULL_FROM_START == mPullRefreshListView.getCurrentMode()) {
					requestServiceForArticleListByQh(false,articleQH);
				} else if (Mode.PULL_FROM_END == mPullRefreshListView.getCurrentMode()) {
					requestServiceForArticleListByQh(true,articleQH);
				}
			}
		});
		mNoDataView = (TextView) pagerOne.findViewById(R.id.txt_nodata);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 Article article = (Article) ((Adapter) parent.getAdapter()).getItem(position);
				 if(App.getInstance().isLogin()){
					 // A logged-in user opens an article directly when isPassThreeMouthOrNot is
					 // true for its add time; otherwise a covering subscription is required.
					 boolean flag=DateUtil.isPassThreeMouthOrNot(article.getAdd_time());
					 if(!flag){
						 // Subscriptions are stored per user under the user id followed by
						 // "SUBSCRIHEINFOSLIST"; none stored, or an empty list, leads to the
						 // subscribe prompt.
						 SubscribeinfosList sub=PreferenceUtil.find(App.getInstance().getLoginUser().getId()+"SUBSCRIHEINFOSLIST", SubscribeinfosList.class);
						 if(sub!=null){
							 List<Subscribeinfos> list=sub.getList();
							 if(list!=null&&list.size()>0){
								 boolean isHave=false;  
								 for(Subscribeinfos subin:list){
									 String begintime=subin.getBegintime();
									 String endtime=subin.getEndtime();
									 String addtime=article.getAdd_time();
									 // newsType is turned into a String before comparing it with
									 // the article's category id.
									 if(article.getCategory_id().equals(subin.getNewsType()+"")){
										 // The add time is checked against both the begin and the
										 // end time; the first matching subscription that passes
										 // both opens the article.
										 if(DateUtil.isPassOrNot(addtime,begintime)&&DateUtil.isPassOrNot(endtime,addtime)){
											 isHave=true; 
											 break;
										 }
									 }
								 }
								 if(isHave){
									 Intent intent=new Intent();
									 intent.setClass(getActivity(), ArticelDetialMain.class);
									 intent.putExtra("Article", article);
									 startActivity(intent);
								 }else{
									 DialogUtil.confirm(getActivity(), "\u62b1\u6b49\uff0c\u60a8\u8fd8\u6ca1\u6709\u8ba2\u9605\uff0c\u4e0d\u80fd\u67e5\u770b\u6587\u7ae0\u5185\u5bb9\uff01\u662f\u5426\u53bb\u8ba2\u9605\uff1f", new ConfirmListener() {
										
										@Override
										public void yes() {
											 Intent intent=new Intent();
											 intent.setClass(getActivity(), MyDyActivity.class);
											 startActivity(intent);
										}
										
										@Override
										public void no() {
										}
									});
								 }
							 }else{
								 DialogUtil.confirm(getActivity(), "\u62b1\u6b49\uff0c\u60a8\u8fd8\u6ca1\u6709\u8ba2\u9605\uff0c\u4e0d\u80fd\u67e5\u770b\u6587\u7ae0\u5185\u5bb9\uff01\u662f\u5426\u53bb\u8ba2\u9605\uff1f", new ConfirmListener() {
		
									@Override
									public void yes() {
										 Intent intent=new Intent();
										 intent.setClass(getActivity(), MyDyActivity.class);
										 startActivity(intent);
									}
									
									@Override
									public void no() {
									}
								});
							 }
						 }else{
							 DialogUtil.confirm(getActivity(), "\u62b1\u6b49\uff0c\u60a8\u8fd8\u6ca1\u6709\u8ba2\u9605\uff0c\u4e0d\u80fd\u67e5\u770b\u6587\u7ae0\u5185\u5bb9\uff01\u662f\u5426\u53bb\u8ba2\u9605\uff1f", new ConfirmListener() {
									
									@Override
									public void yes() {
										 Intent intent=new Intent();
										 intent.setClass(getActivity(), MyDyActivity.class);
										 startActivity(intent);
									}
									
									@Override
									public void no() {
									}
								});
						 }
					 }else{
						 Intent intent=new Intent();
						 intent.setClass(getActivity(), ArticelDetialMain.class);
						 intent.putExtra("Article", article);
						 startActivity(intent);
					 }
					 
				 }else{
					 // A guest may open the article only when isPassHalfYearOrNot is true for its
					 // add time; otherwise a login prompt is shown.
					 boolean flag=DateUtil.isPassHalfYearOrNot(article.getAdd_time());
					 if(!flag){
						 DialogUtil.confirm(getActivity(), "\u62b1\u6b49\uff0c\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u4e0d\u80fd\u67e5\u770b\u6587\u7ae0\u5185\u5bb9\uff01\u662f\u5426\u53bb\u767b\u5f55\uff1f", new ConfirmListener() {
							
							@Override
							public void yes() {
								 Intent intent=new Intent();
								 intent.setClass(getActivity(), LoginActivity.class);
								 startActivity(intent);
							}
							
							@Override
							public void no() {
							}
						});
					 }else{
						 Intent intent=new Intent();
						 intent.setClass(getActivity(), ArticelDetialMain.class);
						 intent.putExtra("Article", article);
						 startActivity(intent);
					 }
				 }
			}
		});
		adapterArticleListByQh = new ListPageAdapter<Article>(getActivity(), R.layout.listitem) {
			@Override
			protected void refreshView(int position, Article item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.childTextView);
				tv.setText(item.getTitle());
			}
		};
		
		// Must match pageNumber so the scroll position computed after each load lines up with the
		// requested page size.
		pagerArticleByQh.setPageNumber(pageNumber);
		actualListView.setAdapter(adapterArticleListByQh);
		requestServiceFirst(false,articleQH);
	}
}
