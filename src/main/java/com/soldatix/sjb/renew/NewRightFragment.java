/*
 * Shows the logged-in user's avatar and nickname above a paged, pull-to-refresh list of that
 * user's image articles. requestService builds the page query and runs GetMyImageListTask with a
 * message from handlerGetList. handlerGetList updates the shared Pager and either replaces or
 * extends the adapter's rows. Each row is grouped by year: a year header appears whenever the year
 * differs from the previous row, and the last row also gets a closing header showing the year
 * before it. onResume starts a refresh only when a user is logged in, because the request reads
 * that user's id.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.Category;
import com.soldatix.entity.User;
import com.soldatix.image.ImageViewPager;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetMyImageListTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

public class NewRightFragment extends Fragment {

	private View view;
	/**
	 * Latest page of articles delivered to handlerGetList.
	 */
	private List<Article> list;
	/**
	 * Holds current page, total items and page size, shared by requestService and handlerGetList.
	 */
	private Pager<Article> pager = new Pager<Article>();
	/**
	 * Page number saved before each request so a failed request can restore it.
	 */
	private int pageBeforeRequest;

	private TextView mNoDataView;
	private ListPageAdapter<Article> adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ImageView head;
	private TextView name;

	/**
	 * Sizes the grid for rows of three cells at 100dp each plus 10dp. For example, 7 attachments
	 * give 7/3 = 2 with remainder 1, so 3 lines and 310dp, then converted to pixels; no
	 * attachments give 10dp. The cast requires the grid to sit in a LinearLayout.
	 */
	private void setAdapterDate(List<ArticleAttach> paths, GridView gridImg) {
		int number = paths.size();
		int line = number / 3;
		if (number % 3 > 0) {
			line++;
		}
		int heightDP = line * 100 + 10;
		int height = ImageUtil.dip2px(getActivity(), heightDP);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridImg
				.getLayoutParams();
		linearParams.height = height;
		gridImg.setLayoutParams(linearParams);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Header and list are refreshed on every resume, so a login or avatar change made
		// elsewhere shows up on return.
		User user = App.getInstance().getLoginUser();
		if (user != null) {
			AfinalUtil.doDisply(head, App.getInstance().getLoginUser()
					.getAvatar(), AfinalUtil.bmp1, AfinalUtil.bmp1);
			name.setText(App.getInstance().getLoginUser().getNickName());
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.new_right, null);

		head = (ImageView) view.findViewById(R.id.header);
		name = (TextView) view.findViewById(R.id.name);
		// The header is also filled here so it shows before the first resume.
		if (App.getInstance().isLogin()) {
			AfinalUtil.doDisply(head, App.getInstance().getLoginUser()
					.getAvatar(), AfinalUtil.bmp1, AfinalUtil.bmp1);
			name.setText(App.getInstance().getLoginUser().getNickName());
		}
		
		head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CZJNCImageAddActivity.class);
				Category c = new Category();
				c.setId1("53");
				c.setChannelid("9");
				intent.putExtra("category", c);
				
				startActivity(intent);
			}
		});

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullrefresh_lv);
		// Pull-up loading is off; more pages come from scrolling to the end, which still calls
		// onPullUpToRefresh.
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<View> refreshView) {
						// Pull-down reloads from the first page; pull-up asks for the next one.
						requestService(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<View> refreshView) {
						requestService(true);
					}
				});
		// Both views are looked up inside the refreshable view, not in the fragment's root layout.
		mNoDataView = (TextView) mPullRefreshListView.getRefreshableView()
				.findViewById(R.id.tv_nodata);
		actualListView = (ListView) mPullRefreshListView.getRefreshableView()
				.findViewById(R.id.lv);
		actualListView.setDividerHeight(0);
		// Every row opens the same timeline screen; the tapped row is not passed on.
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(getActivity(),
						MYTimeLineActivity.class);
				startActivity(intent);
			}
		});

		adapter = new ListPageAdapter<Article>(getActivity(),
				R.layout.new_right_item) {

			@Override
			protected void refreshView(final int position, Article item,
					View listItemView) {

				
				TextView time = (TextView) listItemView.findViewById(R.id.time);
				TextView time2 = (TextView) listItemView.findViewById(R.id.time2);
				TextView year = (TextView) listItemView.findViewById(R.id.year);
				TextView year2 = (TextView) listItemView.findViewById(R.id.year2);
				
				ImageView imageView = (ImageView) listItemView.findViewById(R.id.imageView);
				// Only the first attachment is shown, with its path appended to the host prefix.
				if(item.getList() != null && item.getList().size()>0){
					AfinalUtil.doDisply(imageView,AfinalUtil.Host + item.getList().get(0).getFilePath(),AfinalUtil.bmp2, AfinalUtil.bmp2);
				}
				

				LinearLayout yearLayout = (LinearLayout) listItemView.findViewById(R.id.yearLayout);
				LinearLayout yearLayout2 = (LinearLayout) listItemView.findViewById(R.id.yearLayout2);
				
				TextView content = (TextView) listItemView.findViewById(R.id.content);
				
				// add_time is read by fixed positions: year 0–3, month 5–6, day 8–9, time 11–15.
				// It is only split when at least 16 characters long; otherwise the fields stay
				// empty.
				String add_time = item.getAdd_time();

				String Y = "";
				String M = "";
				String D = "";
				String H = "";
				if (add_time.length() >= 16) {
					Y = add_time.substring(0, 4);
					M = add_time.substring(5, 7);
					D = add_time.substring(8, 10);
					H = add_time.substring(11, 16);
					
				}
				
				year.setText(Y);
				time.setText(M+"月"+D+"日");
				time2.setText(H);
				// The first row always shows its year header; if it is the only row, it also shows
				// the closing header, e.g. "2021" gives "2020". An empty year leaves the closing
				// header blank instead of parsing it.
				if(position==0){
					yearLayout.setVisibility(View.VISIBLE);
					if(adapter.getListData().size()==1){
						yearLayout2.setVisibility(View.VISIBLE);
						year2.setText(Y.length() > 0 ? (Integer.parseInt(Y)-1)+"" : "");
					}else{
						yearLayout2.setVisibility(View.GONE);
					}
				}
				else{
					// The year is compared with the previous row so that rows 2021, 2021, 2020
					// show headers only at rows 0 and 2.
					List<Article> list = adapter.getListData();
					
					Article article = list.get(position-1);
					String add_time2 = article.getAdd_time();

					String Y2 = "";
					String M2 = "";
					String D2 = "";
					String H2 = "";
					if (add_time2.length() >= 16) {
						Y2 = add_time2.substring(0, 4);
						M2 = add_time2.substring(5, 7);
						D2 = add_time2.substring(8, 10);
						H2 = add_time2.substring(11, 16);
						
					}
					year.setText(Y+"");
					if(Y2.equals(Y))
						yearLayout.setVisibility(View.GONE);
					else
						yearLayout.setVisibility(View.VISIBLE);
					
					// The last row carries the closing header with its year minus one.
					if(position==(list.size()-1)){
						yearLayout2.setVisibility(View.VISIBLE);
						year2.setText(Y.length() > 0 ? (Integer.parseInt(Y)-1)+"" : "");
					}else{
						yearLayout2.setVisibility(View.GONE);
					}
				}
				
				

				// The image is hidden for articles with no attachments; the content margins are
				// zeroed either way.
				if (item.getList() != null && item.getList().size() > 0) {
					imageView.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) content
							.getLayoutParams();
					linearParams.setMargins(0, 0, 0, 0);
					content.setLayoutParams(linearParams);
				} else {
					imageView.setVisibility(View.GONE);
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) content
							.getLayoutParams();
					linearParams.setMargins(0, 0, 0, 0);
					content.setLayoutParams(linearParams);
				}

				content.setText(item.getContent());
			}
		};
		actualListView.setAdapter(adapter);

		return view;
	}

	/**
	 * The viewer's index and list are set through static setters before it starts. A null or empty
	 * list, or a position past its end, only shows a toast.
	 */
	protected void lookBigImage(int position, List<String> imageList) {
		if (imageList != null && position < imageList.size()
				&& imageList.size() > 0) {
			Intent intent = new Intent(getActivity(), ImageViewPager.class);
			ImageViewPager.setCurrentIndex(position);
			ImageViewPager.setImageList(imageList);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in, 0);
		} else {
			UIUtil.doToast("查看大图失败");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * A nonzero arg1 means failure, with the error text in obj. Zero means success, with the
	 * article list in obj and the total count in arg2.
	 */
	private Handler handlerGetList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				// Undoes the page reset or advance made by requestService, so the next scroll asks
				// for the right page.
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					list = (List<Article>) msg.obj;
					pager.setTotalItems(msg.arg2);
					// The page advances only on success; after a pull-down it was set to 0, so the
					// first result makes it 1.
					pager.setCurrentPage(pager.getCurrentPage() + 1);
					pager.setDatas(list);
					if (pager == null || pager.getDatas() == null
							|| pager.getDatas().size() <= 0) {
						// An empty later page steps the page back and stops further loading while
						// keeping the rows already shown.
						if (pager.getCurrentPage() > 1) {
							pager.setCurrentPage(pager.getCurrentPage() - 1);
							mPullRefreshListView.setHasMoreData(false);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						// An empty first page clears the whole list and resets paging.
						pager.setCurrentPage(0);
						adapter.clearListData();
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						break;
					} else {
						list = pager.getDatas();
						// Page 1 clears old rows first, so a refresh replaces the list instead of
						// adding to it.
						if (pager.getCurrentPage() == 1) {
							adapter.clearListData();
						}
						adapter.setListData(list);
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Scrolls to the first row of the new page, e.g. page 3 with page size 10
						// selects position 20.
						int select = (pager.getCurrentPage() - 1)
								* pager.getPageNumber();
						actualListView.setSelection(select);
						mNoDataView.setVisibility(View.GONE);
						if (pager.isHasNextPage()) {
							mPullRefreshListView.setHasMoreData(true);
						} else {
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

	/**
	 * On success, reloads the list from the first page; on failure, shows the message from obj.
	 */
	private Handler handlerDoDelete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					requestService(false);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * With isMore and current page 2, it requests page 3 and saves 2 for rollback; without isMore,
	 * it resets the page to 0 and requests page 1. A logged-in user is required for the UserId
	 * parameter.
	 */
	public void requestService(boolean isMore) {
		pageBeforeRequest = pager.getCurrentPage();
		int currentPage = 1;
		if (isMore) {
			if (pager != null) {
				currentPage = pager.getCurrentPage() + 1;
			}
		} else {
			pager.setCurrentPage(0);
		}
		Message msg = handlerGetList.obtainMessage();
		new GetMyImageListTask(msg, "currentPage=" + currentPage + "&pageSize="
				+ pager.getPageNumber() + "&UserId="
				+ App.getInstance().getLoginUser().getId()).execute();
	}
}
