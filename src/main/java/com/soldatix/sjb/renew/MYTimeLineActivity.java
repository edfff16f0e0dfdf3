/*
 * Shows the logged-in user's own timeline of posts as a pull-to-refresh list, where each row has a
 * date, year markers, text and a grid of attached images. initUI builds the views and the row
 * adapter and then starts a refresh. Each refresh or page request goes through requestService,
 * which runs GetMyImageListTask with a Message from handlerGetList, and that handler updates the
 * shared pager and the adapter. Deleting a whole post or a single image runs its own task, and on
 * success the matching handler reloads from page one. The pager's current page is the state that
 * ties requests and responses together.
 */
package com.soldatix.sjb.renew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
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
import com.soldatix.image.ImageViewPager;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.fragment.GridviewAdapter;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetMyImageListTask;
import com.soldatix.webservice.service.java.ImageDeleteMyArticleAttachByAttachIDTask;
import com.soldatix.webservice.service.java.ImageDeleteMyArticleAttachTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class MYTimeLineActivity extends ActNewBase{
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private TextView mNoDataView; // 没有数据值
	/**
	 * Holds the current page count and total items. handlerGetList adds one to the page on each
	 * successful load, and requestService(false) sets it back to 0.
	 */
	private Pager<Article> pager = new Pager<Article>(); // 服务器分页信息

	private List<Article> list;
	private ListPageAdapter<Article> adapter;
	private ImageView head;
	private TextView name;
	// 初始化视图
	@Override
	protected void initUI() {
		super.initUI();
		head = (ImageView) findViewById(R.id.header);
		name = ((TextView) findViewById(R.id.name));
		if(App.getInstance().isLogin()){
			name.setText(App.getInstance().getLoginUser().getNickName());
			AfinalUtil.doDisply(head, App.getInstance().getLoginUser().getAvatar(), AfinalUtil.bmp1,AfinalUtil.bmp1);
		}
		mTitleBar.mGetBtnRight().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The top-right button opens the image-add screen with a Category fixed to
						// the ids "53" and "9".
						Intent intent = new Intent(context, CZJNCImageAddActivity.class);
						Category category = new Category();
						category.setId1("53");
						category.setChannelid("9");
						intent.putExtra("category", category);
						startActivity(intent);
					}
				});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh_lv);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(false);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<View> refreshView) {
						// Pull-down reloads from the first page, while pull-up asks for the page
						// after the pager's current one.
						requestService(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<View> refreshView) {
						requestService(true);
					}
				});

		mNoDataView = (TextView) mPullRefreshListView.getRefreshableView()
				.findViewById(R.id.tv_nodata);

		actualListView = (ListView) mPullRefreshListView.getRefreshableView()
				.findViewById(R.id.lv);
		actualListView.setDividerHeight(0);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		adapter = new ListPageAdapter<Article>(context, R.layout.time_item) {
			@Override
			protected void refreshView(final int position, final Article item,
					View listItemView) {
				TextView time = (TextView)listItemView.findViewById(R.id.time);
				TextView time2 = (TextView)listItemView.findViewById(R.id.time2);
				TextView year = (TextView)listItemView.findViewById(R.id.year);
				TextView year2 = (TextView)listItemView.findViewById(R.id.year2);
				GridView gridview = (GridView)listItemView.findViewById(R.id.gridview);
				// Tapping an image opens a two-item menu. Choice 0 opens the large-image viewer
				// and any other choice asks to delete just that image.
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							final int gridPosition, long id) {
						String[] menus = {"查看大图", "删除图片"};
						Dialog alertDialog = new AlertDialog.Builder(mActivity).
								setItems(menus, new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										if(which == 0) {
											// Collects every attachment's file path in order, so
											// gridPosition points at the tapped image inside this
											// list.
											List<String> list = new ArrayList<String>();
											if(item.getList() != null && item.getList().size() > 0) {
												for(int i = 0; i < item.getList().size(); i++) {
													list.add(item.getList().get(i).getFilePath());
												}
											}
											lookBigImage(gridPosition, list);
										}else {
											DialogUtil.confirm(mActivity, "您确定要删除吗？", new DialogUtil.ConfirmListener() {
												
												@Override
												public void yes() {
													ProgressUtil.show(context,"正在删除...", false);
													Message msg = handlerDoDeleteByID.obtainMessage();
													// Deletes one attachment by its id, and
													// handlerDoDeleteByID reloads the list when it is
													// done.
													new ImageDeleteMyArticleAttachByAttachIDTask(msg, "attachID=" + item.getList().get(gridPosition).getId()).execute();
												}
												
												@Override
												public void no() {
													
												}
											});
										}
									}
								}).create();
						alertDialog.show();
					}
				});
				setAdapterDate(item.getList(), gridview);
				LinearLayout yearLayout = (LinearLayout)listItemView.findViewById(R.id.yearLayout);
				LinearLayout yearLayout2 = (LinearLayout)listItemView.findViewById(R.id.yearLayout2);
				
				TextView content = (TextView)listItemView.findViewById(R.id.content);
				
				TextView delete = (TextView)listItemView.findViewById(R.id.delete);//删除
				delete.setText(Html.fromHtml("<u>" + "删除" + "</u>"));
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						DialogUtil.confirm(mActivity, "您确定要删除吗？", new DialogUtil.ConfirmListener() {
							
							@Override
							public void yes() {
								ProgressUtil.show(context,"正在删除...", false);
								Message msg = handlerDoDelete.obtainMessage();
								// The underlined "删除" link deletes by the post's article id
								// instead of a single attachment id, and handlerDoDelete reloads
								// afterwards.
								new ImageDeleteMyArticleAttachTask(msg, "articleid=" + item.getId()).execute();
								
							}
							
							@Override
							public void no() {
								
							}
						});
						
					}
				});
				String add_time = item.getAdd_time();
				
				String strYear = "";
				String strMonth = "";
				String strDate = "";				
				String strTime = "";
				// add_time is read by fixed positions: year from characters 0-3, month 5-6, day
				// 8-9 and time 11-15. If the string is shorter than 16 characters, all four parts
				// stay empty.
				if(add_time.length() >= 16) {
					strYear = add_time.substring(0, 4);
					strMonth = add_time.substring(5, 7);
					strDate = add_time.substring(8, 10);
					strTime = add_time.substring(11, 16);
				}
				year.setText(strYear);
				time.setText(strMonth + "月" + strDate + "日");
				time2.setText(strTime);
				
				// Year headers: the first row always shows its year. Any later row shows its year
				// only when it differs from the row above, and the last row (or a single row) also
				// shows a trailing marker with the year minus one. For example, rows from 2021,
				// 2021 and 2020 show "2021", nothing, then "2020" with a trailing "2019". When
				// add_time is too short, strYear is empty and year2 stays empty instead of being
				// parsed.
				if(position == 0) {
					yearLayout.setVisibility(View.VISIBLE);
					if(adapter.getListData().size() == 1) {
						yearLayout2.setVisibility(View.VISIBLE);
						year2.setText(strYear.length() > 0 ? (Integer.parseInt(strYear) - 1) + "" : "");
					}else {
						yearLayout2.setVisibility(View.GONE);
					}
				}else {
					List<Article> list = adapter.getListData();
					// position - 1 is the row above, whose add_time year decides whether this row
					// repeats the header.
					Article article = list.get(position - 1);
					String add_time2 = article.getAdd_time();
					String strYear2 = "";
					if(add_time2.length() >= 16) {
						strYear2 = add_time2.substring(0, 4);
					}
					year.setText(strYear + "");
					if(strYear2.equals(strYear)) {
						yearLayout.setVisibility(View.GONE);
					}else {
						yearLayout.setVisibility(View.VISIBLE);
					}
					
					if(position == list.size() - 1) {
						yearLayout2.setVisibility(View.VISIBLE);
						year2.setText(strYear.length() > 0 ? (Integer.parseInt(strYear) - 1) + "" : "");
					}else {
						yearLayout2.setVisibility(View.GONE);
					}
				}
				// Only the grid's visibility depends on having attachments. The content margins
				// are set to zero in both branches.
				if(item.getList() != null && item.getList().size() > 0) {
					gridview.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					content.setLayoutParams(lp);
				}else {
					gridview.setVisibility(View.GONE);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					content.setLayoutParams(lp);
				}
				
				// A new GridviewAdapter is built on each bind. From here on, the name adapter
				// inside this method means the grid adapter, not the list adapter used above.
				GridviewAdapter adapter = new GridviewAdapter(context);
				adapter.setList(item.getList());
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// The text view is shown only for non-null, non-empty content, but its text is set
				// either way.
				if(!"".equals(item.getContent()) && !(item.getContent() == null)) {
					content.setVisibility(View.VISIBLE);
				}else {
					content.setVisibility(View.GONE);
				}
				content.setText(item.getContent());
			}
		};

		actualListView.setAdapter(adapter);
		// Starts a refresh when the screen opens. The refresh listener above is what sends the
		// first request.
		mPullRefreshListView.doPullRefreshing(true, 500);
	}
	
	// 按图片行数（每行3张）设置网格高度
	private void setAdapterDate(List<ArticleAttach> list2, GridView gridImg) {
		int tuHeight = 0;
		int sizeNumber = list2 == null ? 0 : list2.size();
		// Row count is the image count divided by 3, rounded up. Each row is 100 dp plus 10 dp
		// overall, converted to pixels. For example, 7 images give 3 rows, which is 310 dp. An
		// empty or missing list gives 10 dp.
		int num = sizeNumber / 3;
		int y = sizeNumber % 3;
		if(y > 0) {
			num++;
		}
		
		tuHeight = 100 * num + 10;
		tuHeight = ImageUtil.dip2px(context, tuHeight);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridImg.getLayoutParams(); //取控件gridImg当前的布局参数
		linearParams.height =  tuHeight;// 控件的高强制设置为tuHeight
		gridImg.setLayoutParams(linearParams); //使设置好的布局参数应用到控件gridImg中

		
	}

	/**
	 * Opens the viewer only when the list is non-null and position falls inside it. The index and
	 * paths are handed to ImageViewPager through static setters before the activity starts, so
	 * those calls must come first.
	 */
	protected void lookBigImage(int position, List<String> list) {
		if(list != null && position < list.size() && list.size() > 0) {
			Intent intent = new Intent(context, ImageViewPager.class);
			ImageViewPager.setCurrentIndex(position);
			ImageViewPager.setImageList(list);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, 0); // 开始渐变显示动画
		}else {
			UIUtil.doToast("查看大图失败");
		}
	}

	/**
	 * Shows a blocking progress dialog before loading. handlerGetList hides it when the response
	 * arrives.
	 */
	public void requestServiceFirst(boolean isScrollluent) {
		ProgressUtil.show(context, "数据加载中...", false); 
		requestService(isScrollluent);
	}
	
	/**
	 * With isScrollluent false, page 1 is requested and the pager is reset to 0, so the success
	 * handler raises it to 1 and clears the old rows. With true, the request is for current page +
	 * 1. For example, after two loads the pager holds 2, so page 3 is requested. The page size
	 * comes from pager.getPageNumber().
	 */
	public void requestService(boolean isScrollluent) {
		int currentPage = 1;
		if (isScrollluent) {
			if (pager != null)
				currentPage = pager.getCurrentPage() + 1;
		} else {
			pager.setCurrentPage(0);// 刷新总是去第一页
		}
		Message msg = handlerGetList.obtainMessage();
		new GetMyImageListTask(msg, "currentPage=" + currentPage
				+ "&pageSize=" + pager.getPageNumber() + "&UserId="
				+ App.getInstance().getLoginUser().getId()).execute();
	}
	/**
	 * Receives the list task's result. arg1 of 0 means success, with the article list in obj and
	 * the total item count in arg2. Any other arg1 means obj carries an error message. The
	 * progress dialog and both refresh indicators are stopped first, whatever the outcome.
	 */
	private Handler handlerGetList = new Handler(){
		public void handleMessage(Message msg){
			ProgressUtil.hide();
			mPullRefreshListView.onPullDownRefreshComplete(); // 停止下拉刷新
			mPullRefreshListView.onPullUpRefreshComplete(); // 停止上拉刷新
			switch (msg.arg1) {
			case 0:
				list = (List<Article>) msg.obj;
				pager.setTotalItems(msg.arg2);
				pager.setCurrentPage(pager.getCurrentPage() + 1);
				pager.setDatas(list);
				if ((pager != null) && (pager.getDatas() != null)
						&& (pager.getDatas().size() > 0)) {
					
					list = pager.getDatas();
					// A current page of 1 means this was a reload, so existing rows are cleared
					// before the new page's data is set.
					if (pager.getCurrentPage() == 1) {
						adapter.clearListData(); // 重新加载数据首先清空
					}
					adapter.setListData(list);
					adapter.notifyDataSetChanged();
					mNoDataView.setVisibility(View.GONE); // 没有数据值不显示
					// The pager, now holding the total and current page, decides whether the list
					// still offers more data.
					if (pager.isHasNextPage()) {
						mPullRefreshListView.setHasMoreData(true);
					} else {
						mPullRefreshListView.setHasMoreData(false);
					}
				} else {
					// An empty or missing result, on any page, shows the no-data text, resets the
					// pager to 0 and clears every row.
					mNoDataView.setVisibility(View.VISIBLE); // 没有数据的时候显示
					pager.setCurrentPage(0);
					adapter.clearListData();
					actualListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				// On failure, obj's string form is shown as a toast.
				UIUtil.doToast(msg.obj.toString());
				break;
			}
		}
	};
	
	/**
	 * Handles the result of deleting a whole post. On success it reloads from page one, and
	 * otherwise it toasts the message.
	 */
	private Handler handlerDoDelete = new Handler(){
		public void handleMessage(Message msg){
			ProgressUtil.hide();
			switch (msg.arg1) {
			case 0:
				//刷新列表
				requestService(false);
				break;
			default:
				UIUtil.doToast(msg.obj.toString());
				break;
			}
		}
	};
	
	/**
	 * Handles the result of deleting a single image in the same way: it reloads from page one on
	 * success and toasts the message otherwise.
	 */
	private Handler handlerDoDeleteByID = new Handler(){
		public void handleMessage(Message msg){
			ProgressUtil.hide();
			switch (msg.arg1) {
			case 0:
				//刷新列表
				requestService(false);
				break;
			default:
				UIUtil.doToast(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_time_line;
	}

}
