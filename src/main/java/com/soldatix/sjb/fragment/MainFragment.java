/*
 * Shows a home screen with an auto-scrolling banner of hot articles above a drag-sortable list,
 * where each row is a looping gallery of issues from one category. requestServiceFirst reads the
 * stored categories, or downloads them first through handler1 when none are stored, and then
 * requestService fetches the article lists. handlerGetList fills the banner through initViewPager
 * and orders the rows by the category id order saved under the "IDS" preference. When isIntercept
 * is true, rows show drag handles and onDrop records the new order in ids, which the right title
 * button saves before reloading. A background thread advances the banner index every five seconds
 * and posts it to viewHandler.
 */
package com.soldatix.sjb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleQh;
import com.soldatix.entity.Category;
import com.soldatix.entity.IDS;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.CategoryDownLoadTask;
import com.soldatix.webservice.service.java.GetHotArticleListTask;
import com.soldatix.widget.InterceptScrollContainer;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MainFragment extends Fragment  {

	View mView;
	DragSortListView listView;
	
	/**
	 * Used both as the page size of each pager and as the pagesize query parameter.
	 */
	int pageNumber = 10;
	ListPageAdapter<List<ArticleQh>> adapterArticleQh;
	
	public Category tagCategory;
	public ArticleQh tagArticleQh;
	
	private Pager<Article> pager = new Pager<Article>();
	private List<Article> mList = new ArrayList<Article>();
	
	private Pager<ArticleQh> pagerArticleQh = new Pager<ArticleQh>();
	/**
	 * One inner list per row, each holding the issues of one category; it is set from each
	 * successful list response.
	 */
	private List<List<ArticleQh>> listArticleQh;
	private List<Article> hotNewsList = new ArrayList<Article>();

	MyCustomTitleBar  titleBar;
	public boolean tagIsArticle = false;
	private boolean isIntercept = false;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle; a missing ISINTERCEPT key reads
		// as false, which means normal mode rather than reorder mode.
		isIntercept = this.getArguments().getBoolean("ISINTERCEPT");
		mView = inflater.inflate(R.layout.list, null);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		title = (TextView) mView.findViewById(R.id.title);
		listView = (DragSortListView) mView.findViewById(R.id.listView);
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Listeners and adapters are attached here because the views found in onCreateView now
		// exist.
		listView.setDropListener(onDrop);
		pager.setPageNumber(pageNumber);
		pagerArticleQh.setPageNumber(pageNumber);
		adapterArticleQh = new ListPageAdapter<List<ArticleQh>>(getActivity(), R.layout.main_frame_list_item) {
			@Override
			protected void refreshView(int position, final List<ArticleQh> item, View listItemView) {
				ImageView iv = (ImageView) listItemView.findViewById(R.id.drag_handle);
				// The drag handle is shown only in reorder mode.
				if(isIntercept){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.GONE);
				}
				InterceptScrollContainer scroollContainter = (InterceptScrollContainer) listItemView.findViewById(R.id.scroollContainter);
				// The row's scroll container gets the same flag, so its touch handling follows the
				// current mode.
				scroollContainter.setIsIntercept(isIntercept);
				Gallery g = (Gallery) listItemView.findViewById(R.id.gallery0);
				final TextView tv = (TextView) listItemView.findViewById(R.id.tv);
				// A new ImageAdapter is built on every row binding; the shared field keeps only
				// the most recently bound one.
				imageAdapter = new ImageAdapter(getActivity(),item);
				g.setAdapter(imageAdapter);
			    // Starting near the middle of the int range lets the gallery scroll a long way in
			    // both directions.
			    g.setSelection(Integer.MAX_VALUE/2);
			    g.setUnselectedAlpha(0.1f);
			    g.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The Integer the adapter returns is reduced modulo the issue count, so 7
						// with 3 issues picks index 1.
						Integer items = (Integer) parent.getAdapter().getItem(position);
						// A row with no issues, such as a placeholder row from reordering, opens
						// nothing.
						if(item.size()>0){
							ArticleQh item2 = item.get(items% item.size());
							Intent intent = new Intent();
							intent.putExtra("ARTICLEQH", item2);
							intent.setClass(getActivity(), QhDetialActivity.class);
							startActivity(intent);
						}
					}
				});
			    g.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {						
						Integer items = (Integer) parent.getAdapter().getItem(position);
						if(item.size()>0){
							ArticleQh item2 = item.get(items% item.size());
							// The caption joins the category name, nf and the issue number dqqh
							// into a year-and-issue label.
							String txt = item2.getCatename()+item2.getNf()+"年第"+item2.getDqqh()+"期";
							tv.setText(txt);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
			    imageAdapter.notifyDataSetChanged();
			}
		};

		// The right button shows a save icon in reorder mode and a refresh icon otherwise.
		if(isIntercept){
			titleBar.mGetBtnRight().setBackgroundResource(R.drawable.btn_save);
		}else{
			titleBar.mGetBtnRight().setBackgroundResource(R.drawable.btn_sx);
		}
		
		titleBar.mGetBtnLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the host activity to be a BaseFragmentActivity.
                BaseFragmentActivity ra = (BaseFragmentActivity)getActivity();
                ra.showLeft();
            }
        });


		titleBar.mGetBtnRight().setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	if(isIntercept){
            		// ids is set only after a drop, so saving without any reorder stores nothing.
            		if(ids !=null){
            			PreferenceUtil.save(ids, "IDS");
            		}
            		isIntercept = false;
        			titleBar.mGetBtnRight().setBackgroundResource(R.drawable.btn_sx);
        		}
            	// In both modes the data is reloaded; after a save, reorder mode has already been
            	// switched off.
            	requestServiceFirst(false);
            }
        });
		listView.setAdapter(adapterArticleQh);
		// The version check runs once each time the activity is created, before the first load.
		UpdateVersionHandler handler = new UpdateVersionHandler(getActivity(),false);
		handler.doUpdate();
		requestServiceFirst(false);
	}
	
	private ImageAdapter imageAdapter;

	private DropListener onDrop = new DropListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void drop(int from, int to) {
			// Moves a row from index from to index to; with rows [A,B,C], drop(0,2) removes A to
			// give [B,C], then inserts it at 2 to give [B,C,A].
			List<ArticleQh> itemsw = (List<ArticleQh>) adapterArticleQh.getItem(from);
			listArticleQh.remove(itemsw);
			listArticleQh.add(to, itemsw);
			
			// The adapter is reloaded from the reordered list so that it shows the new order.
			adapterArticleQh.clearListData();
			adapterArticleQh.setListData(listArticleQh);
			adapterArticleQh.notifyDataSetChanged();
			// Each row adds the category id of its first issue, or -1 when it is empty, followed
			// by a comma, e.g. "5,-1,9,". This is held in memory until the right button saves it.
			ids = new IDS();
			ids.setList(listArticleQh);
			String idsstr ="";
			for (int i = 0; i < listArticleQh.size(); i++) {
				List<ArticleQh> list = listArticleQh.get(i);
				if(list!=null && list.size()>0){
					idsstr = idsstr+list.get(0).getCategory_id()+",";
				}else{
					idsstr = idsstr+"-1"+",";
				}
			}
			ids.setIds(idsstr);
		}
	};
	private IDS ids = null;
	private ImageView[] imageViews = null;
	private List<String> strTitle = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	/**
	 * Index of the next banner page; it is shared between the auto-scroll thread and viewHandler.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Cleared while a finger is on the banner, which pauses the auto-scroll posts.
	 */
	private boolean isContinue = true;
    private TextView title;

	private void initViewPager() {

		// Builds one banner page per hot article, plus a row of indicator dots.
		advPager = (ViewPager) mView.findViewById(R.id.adv_pager);
		strTitle = new ArrayList<String>();
		List<View> advPics = new ArrayList<View>();
		ImageView img = null;
		if(hotNewsList!=null && hotNewsList.size()>0){
			for (Article item : hotNewsList) {
				strTitle.add(item.getTitle());
				// If the fragment is detached mid-loop, the method returns before building dots or
				// the adapter.
				if(getActivity()!=null){
					img = new ImageView(getActivity());
					img.setScaleType(ScaleType.CENTER_CROP);
					img.setTag(item);
					String img_url = item.getImg_url();
					item.setImg_url(img_url);
					img.setOnClickListener(new OnClickListener() {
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
					AfinalUtil.doDisply(img, img_url, AfinalUtil.bmp2, AfinalUtil.bmp2);
					advPics.add(img);
				}else{
					return;
				}
			}
		}else{
			// With no hot news, a single placeholder image becomes the only page.
			img = new ImageView(getActivity());
			img.setScaleType(ScaleType.FIT_XY);
			img.setBackgroundResource(R.drawable.loading_list_null);
			advPics.add(img);
		}
		
		ViewGroup group = (ViewGroup) mView.findViewById(R.id.viewGroup);
		// Clearing first keeps repeated calls from piling up dots.
		group.removeAllViews();
		// One dot per page, with the first focused.
		imageViews = new ImageView[advPics.size()];
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(getActivity());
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
		advPager.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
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
				// Returning false lets the pager still handle the swipe.
				return false;
			}
		});
		
		// The thread loops until the fragment is destroyed, and a thread can run only once.
		// Calling start() a second time would throw IllegalThreadStateException.
		if(autoScrollThread.getState() == Thread.State.NEW){
			autoScrollThread.start();
		}
	}
	
	private final class GuidePageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			// Positions past the last page wrap: with 3 pages, position 3 selects page 0, since
			// AdvAdapter exposes one extra position.
			if(arg0 > imageViews.length-1){
				arg0 = arg0 % imageViews.length;
			}
			// The title shows the headline of the selected page.
			title.setText(strTitle.get(arg0));
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.banner_dian_focus);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}

		}
	}

	/**
	 * Serves the banner pages, mapping each position onto a view by index modulo the page count.
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;
		private int mCount ;
		public AdvAdapter(List<View> views) {
			this.views = views;
			mCount = views.size();
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			if (arg1 >= views.size()&&views.size()!=0) {
				arg1 = arg1 % views.size();
			}
			if (arg1 < 0) {
				arg1 = -arg1;
			}
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// With more than one page, one extra position is exposed: 3 views give a count of 4,
			// and position 3 shows view 0 again.
			return mCount == 1 ? 1 : mCount + 1 ;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			if (arg1 >= views.size() && views.size()!=0) {
				arg1 = arg1 % views.size();
			}
			if (arg1 < 0) {
				arg1 = -arg1;
			}

			// Positions N and N mod size share one view, so adding it while it is still attached
			// throws IllegalStateException. The catch leaves it in place and the same view is
			// returned.
			try {
				((ViewPager) arg0).addView(views.get(arg1), 0);
			} catch (Exception e) {}			
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so identity is the match.
			return arg0 == arg1;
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
	 * Advances the banner index and wraps it: with 3 dots, 2 becomes 3, then minus 3 gives 0. It
	 * then sleeps five seconds on the auto-scroll thread.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets the run loop see it and stop.
			Thread.currentThread().interrupt();
		}
	}

	private Thread autoScrollThread = new Thread(new Runnable() {
		public void run() {
			// Each pass posts the current index to the main thread before advancing, so the first
			// post shows page 0.
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	});

	/**
	 * Bound to the looper of the thread that constructs the fragment; it moves the banner only
	 * when the pager holds at least msg.what children.
	 */
	@SuppressLint("HandlerLeak") private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(advPager.getChildCount()>=msg.what){
				advPager.setCurrentItem(msg.what);
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onDestroy() {
		// The interrupt ends the loop and wakes a pending sleep; removing queued messages stops
		// page changes after destroy.
		autoScrollThread.interrupt();
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void requestServiceFirst(boolean isMore) {
		// When banner and list data are already cached, the banner is rebuilt at once, before the
		// refetch.
		if((hotNewsList !=null && hotNewsList.size()>0)&&(pager.getDatas()!=null&&pager.getDatas().size()>0)){
			initViewPager();
		}
		String ids ="";
		FragmentActivity activity = getActivity();
		List<Category> findByChannelId = DBCategory.findByChannelId();
		if(findByChannelId!=null && findByChannelId.size() > 0){
			for (Category item : findByChannelId) {
				// Category ids are joined with a trailing comma, e.g. 3 and 7 give "3,7,".
				ids = ids+item.getId1()+",";
			}
			ProgressUtil.show(activity,"数据加载中...", false);
			requestService(isMore,ids);
		}else{
			ProgressUtil.show(activity,"数据加载中...", false);
			// With no stored categories they are downloaded first; handler1 stores them and then
			// calls requestService.
			Message msg = handler1.obtainMessage();
			CategoryDownLoadTask task = new CategoryDownLoadTask(msg, "");
			task.execute();
		}
	}
	
	private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            // A nonzero arg1 carries error text in obj; zero carries the category list.
            if (msg.arg1 != 0) {
                CommonUtil.showToast(getActivity(), msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0:
                        @SuppressWarnings("unchecked")
                        List<Category> list = (List<Category>) msg.obj;
                        if(list!=null && list.size() > 0){
                        	// Stored categories are replaced entirely, and an empty response
                        	// leaves none.
                        	DBCategory.clear();
                        	for (Category item : list) {
                        		DBCategory.saveOrUpdate(item);
    						}
                        }else{
                        	DBCategory.clear();
                        }
                        
                        String ids ="";
                        List<Category> findByChannelId = DBCategory.findByChannelId();
                        if(findByChannelId!=null){
                        	for (Category item : findByChannelId) {
                        		ids = ids+item.getId1()+",";
    						}
                        	// The list request is sent even with zero categories, with an empty
                        	// ids value.
                        	requestService(false,ids);
                        }
                        break;
                }
            }
        };
    };
	
	public void requestService(boolean isMore,String ids) {
		// A fresh load asks for page 1; isMore asks for the page after the pager's current one. An
		// example query is "currentpage=1&pagesize=10&ids=3,7,".
		int currentPage = 1;
		if (isMore) {
			if (pager != null)
				currentPage = pager.getCurrentPage() + 1;
		} else {
			pager.setCurrentPage(0);
		}
		Message msg = handlerGetList.obtainMessage();
		GetHotArticleListTask task = new GetHotArticleListTask(msg, "currentpage=" + currentPage + "&pagesize=" + pageNumber +"&ids="+ids);
		task.execute();
	}
	
	@SuppressWarnings("unchecked")
	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                UIUtil.doToast(msg.obj.toString());
            } else {
            	switch (msg.arg1) {
                case 0:
                	// On success the response holds the rows at index 0, the hot news at index 1
                	// and a comma-separated category id string at index 2.
                	List<Object> list = (List<Object>)msg.obj;
                	if(list!=null && list.size() > 1){
                		listArticleQh = (List<List<ArticleQh>>) list.get(0);
                		hotNewsList = (List<Article>) list.get(1);
                		String idsSTR = (String) list.get(2);
                		// 加载ViewPager
                		initViewPager();
                		
                		adapterArticleQh.clearListData();
                		
                		IDS idss = PreferenceUtil.find("IDS",IDS.class);
                		// With no saved order, the server order is saved and shown as it is.
                		if(idss ==null){
                			idss = new IDS();
                			idss.setIds(idsSTR);
                			idss.setList(listArticleQh);
                			PreferenceUtil.save(idss, "IDS");
                			adapterArticleQh.setListData(listArticleQh);
                			adapterArticleQh.notifyDataSetChanged();
                		}else{
                			
                			// Rebuilds the rows in saved order. For each saved id, rows whose
                			// first issue has that category id are appended, and an id with no
                			// match gets an empty row.
                			List<List<ArticleQh>> newList = new ArrayList<List<ArticleQh>>();
                			String ids = idss.getIds();
                			if(ids!=null && ids.length()>0){
                				String[] split = ids.split(",");
                				// Applied only when the saved id count equals the row count. split
                				// drops trailing empty strings, so "9,5," counts as 2, and with
                				// rows [5-row, 9-row] it gives [9-row, 5-row].
                				if(split.length == listArticleQh.size()){
                					for (int i = 0; i < split.length; i++) {
                						boolean ishave = false;
                						for (int j = 0; j < listArticleQh.size(); j++) {
                							List<ArticleQh> qh = listArticleQh.get(j);
                							if(qh!=null && qh.size()>0){
                								if(split[i].equals(qh.get(0).getCategory_id())){
                									newList.add(qh);
                									ishave = true;
                								}
                							}
                						}
                						if(!ishave){
                							newList.add(new ArrayList<ArticleQh>());
                						}
                					}
                					listArticleQh = newList;
                					adapterArticleQh.setListData(newList);
                					adapterArticleQh.notifyDataSetChanged();
                				}else{
                					// On a count mismatch, the server order replaces the saved
                					// one.
                					idss = new IDS();
                        			idss.setIds(idsSTR);
                        			idss.setList(listArticleQh);
                        			PreferenceUtil.save(idss, "IDS");
                        			adapterArticleQh.setListData(listArticleQh);
                        			adapterArticleQh.notifyDataSetChanged();
                				}
                			}
                			
                		}
                	}
                	break;                    
            	}
            }
		}
	};
}
