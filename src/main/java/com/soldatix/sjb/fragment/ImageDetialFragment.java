/*
 * Shows a swipeable set of image attachments, one page per attachment, each page holding a
 * pull-to-refresh comment list headed by the image, its author and its text, plus a box for
 * posting a new comment. onCreateView reads the attachment list and start index from the
 * arguments, builds one page view per attachment and hands them to a MyPagerAdapter. Whichever
 * page is shown first, and each page selected later, is bound by initPagerOne and has its comments
 * fetched by requestService. Replies arrive on handlerGetList, which updates the shared Pager and
 * the list fields that initPagerOne last set, so those fields refer to the most recently bound
 * page.
 */
package com.soldatix.sjb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.DownLoadFileListener;
import com.soldatix.common.tools.DownloadFile;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.ArticleComment;
import com.soldatix.entity.User;
import com.soldatix.image.ImageViewPager;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorAddAskCommentTask;
import com.soldatix.webservice.service.java.GetAttachCommentListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片附件详情及评论
 */
public class ImageDetialFragment extends Fragment {

	private View pagerOne;

	private EditText replycontent;

	private View view;

	private View view2;

	private MyCustomTitleBar titleBar;

	/**
	 * Attachment of the page last bound by initPagerOne; the reply button sends its ids, or 0 for
	 * both while it is null.
	 */
	private ArticleAttach item;

	/**
	 * Attachments from the arguments; entry i belongs to page view i in viewList.
	 */
	private List<ArticleAttach> list;

	private int position;

	private ViewPager viewpager;
	private MyPagerAdapter adapter;

	/**
	 * One inflated page per attachment, in the same order as list, indexed by the pager adapter,
	 * the page listener and handlerGetList.
	 */
	private List<View> viewList = new ArrayList<View>();
	private List<ImageView> imageviewList = new ArrayList<ImageView>();

	boolean isEnableFlush = true;

	/**
	 * Paging state shared by every page, so switching pages restarts it from page one.
	 */
	private Pager<ArticleComment> pager = new Pager<ArticleComment>();
	/**
	 * Page number saved before each request so handlerGetList can restore it if the request fails.
	 */
	private int pageBeforeRequest;
	private PullToRefreshListView mPullRefreshListView;
	private ListPageAdapter<ArticleComment> adapter2;
	private List<ArticleComment> mList = new ArrayList<ArticleComment>();
	private TextView mNoDataView;
	private ListView actualListView;
	/**
	 * Gate for the first load in instantiateItem; cleared there and set back once a comment reply
	 * is handled.
	 */
	private boolean isTrue = true;

	/**
	 * Serves the prebuilt page views rather than creating them; setViewList must be called before
	 * the pager asks for getCount.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private List<View> viewLists;

		public MyPagerAdapter(Context context) {
			super();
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
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(viewLists.get(position));
			// For a start index of 0 setCurrentItem changes no page, so no page-selected event
			// fires and the first load starts here; isTrue keeps neighbouring pages instantiated
			// at the same time from loading again.
			if (viewpager.getCurrentItem() == 0 && isTrue) {
				isTrue = false;
				initPagerOne(viewList.get(position), list.get(position));
				ProgressUtil.show(getActivity(), "数据加载中...", false);
				requestService(false, list.get(position).getId(), list.get(position).getArticleid());
			}
			return viewLists.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UIUtil.hideInputMethod(getActivity());
		view = inflater.inflate(R.layout.image_detial, null);
		LayoutInflater inflater2 = getActivity().getLayoutInflater();
		view2 = inflater2.inflate(R.layout.image_detial_pagerone_title, null);
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// The arguments must hold an ArrayList of attachments under "LISTATTACH" and the start
		// index under "POSITION".
		list = (ArrayList<ArticleAttach>) getArguments().getSerializable("LISTATTACH");
		position = (Integer) getArguments().getInt("POSITION");

		viewpager = (ViewPager) view.findViewById(R.id.viewpager);

		adapter = new MyPagerAdapter(getActivity());

		// All page views are inflated up front, so page count equals attachment count.
		for (int i = 0; i < list.size(); i++) {
			pagerOne = inflater2.inflate(R.layout.image_detial_pagerone, null);
			viewList.add(pagerOne);
		}

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Rebinds the shared fields to the newly selected page and reloads its comments
				// from page one.
				initPagerOne(viewList.get(position), list.get(position));
				ProgressUtil.show(getActivity(), "数据加载中...", false);
				requestService(false, list.get(position).getId(), list.get(position).getArticleid());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// The views must be set before setAdapter, because getCount reads them.
		adapter.setViewList(viewList);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(position);// 设置当前页面
		adapter.notifyDataSetChanged();

		replycontent = (EditText) view.findViewById(R.id.replycontent);
		Button btnReply = (Button) view.findViewById(R.id.btnReply);

		btnReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = insertReplyHandler.obtainMessage();

				// Defaults used for a comment posted without a login.
				Integer userID = 0;
				String userName = "匿名用户";
				Integer articleID = 0;
				int attachid = 0;
				if (item != null) {
					articleID = item.getArticleid();
					attachid = item.getId();
				}
				User loginUser = App.getInstance().getLoginUser();
				if (loginUser != null) {
					userID = loginUser.getId();
					userName = loginUser.getNickName();
					// Falls back to the account name when the nickname is null or empty.
					if (userName == null || "".equals(userName)) {
						userName = loginUser.getUserName();
					}
				}
				String content = replycontent.getText().toString();

				// Rejects empty text and text over 140 characters before any request is sent.
				if (TextUtils.isEmpty(content)) {
					UIUtil.doToast("评论内容不能为空!");
				} else if (content.length() > 140) {
					UIUtil.doToast("评论字数不能超过140字符");
				} else {
					ProgressUtil.show(getActivity(), "正在评论...", false);
					// Sent as a form-style query; the free-text name and content are URL-encoded
					// while the numeric ids go in as they are.
					new ExpertorAddAskCommentTask(msg, "articleID=" + articleID + "&userID=" + userID + "&userName="
							+ encodeParam(userName) + "&content=" + encodeParam(content) + "&attachid=" + attachid).execute();
				}

			}
		});
		return view;
	}

	/**
	 * A null value becomes the text "null" through String.valueOf; UTF-8 is a standard charset, so
	 * the raw-text fallback is not expected to run.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Binds one page: fills its header, starts the image download, wires pull-to-refresh and
	 * installs a new comment adapter. Does nothing for a null attachment.
	 */
	private void initPagerOne(View mPagerOne, final ArticleAttach iti) {

		if (iti != null) {
			item = iti;
			// Page size 20 matches the pagesize sent by requestService and drives the scroll
			// position computed in handlerGetList.
			pager.setPageNumber(20);

			// The header is kept in the page view's tag so a revisited page reuses it; this local
			// hides the field of the same name.
			View view2 = (View) mPagerOne.getTag();
			if (view2 == null) {
				view2 = getActivity().getLayoutInflater().inflate(R.layout.image_detial_pagerone_title, null);
				mPagerOne.setTag(view2);
			}
			final TextView plNumber = (TextView) view2.findViewById(R.id.plNumber);
			plNumber.setText("(" + iti.getCommentNumber() + ")");

			final ImageView iv = (ImageView) view2.findViewById(R.id.iv);
			ImageView iv2 = (ImageView) view2.findViewById(R.id.header);
			TextView name = (TextView) view2.findViewById(R.id.name);
			TextView content = (TextView) view2.findViewById(R.id.content);
			mNoDataView = (TextView) view2.findViewById(R.id.txt_nodata);
			// Tapping the image opens the full-screen viewer with only this image; the viewer's
			// static index and list are set before it starts.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<String> images = new ArrayList<String>();
					images.add(iti.getFilePath());
					Intent intent = new Intent(getActivity(), ImageViewPager.class);
					ImageViewPager.setCurrentIndex(0);
					ImageViewPager.setImageList(images);

					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.fade_in, 0);
				}
			});
			if (iti.getNickName() != null && !"".equals(iti.getNickName())) {
				name.setText(iti.getNickName());
			} else {
				name.setText(iti.getUserName());
			}
			content.setText(iti.getContent());
			AfinalUtil.doDisply(iv2, iti.getAvatar(), AfinalUtil.bmp1, AfinalUtil.bmp1);

			mPullRefreshListView = (PullToRefreshListView) mPagerOne.findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(getActivity()));
			// Pulling from the top reloads page one; pulling from the bottom fetches the next
			// page.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(getActivity()));
					if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView.getCurrentMode()) {
						requestService(false, iti.getId(), iti.getArticleid());

					} else if (PullToRefreshBase.Mode.PULL_FROM_END == (mPullRefreshListView.getCurrentMode())) {
						requestService(true, iti.getId(), iti.getArticleid());
					}
				}

			});

			actualListView = mPullRefreshListView.getRefreshableView();

			// The same page view may be bound again on later visits, so the header is added only
			// when the list has none.
			int count = actualListView.getHeaderViewsCount();
			if (count == 0) {
				actualListView.addHeaderView(view2, null, true);
				actualListView.setHeaderDividersEnabled(false);
				mPullRefreshListView.setNoHead(false);
			}

			// The placeholder stays until the download succeeds and is set again if it fails.
			iv.setImageBitmap(AfinalUtil.bmp2);
			DownLoadFileListener listener = new DownLoadFileListener() {

				@Override
				public void onFileLoadSuccess(String file, String url) {
					ImageUtil.loadImage2(iv, file);

				}

				@Override
				public void onFileLoadFail(String url) {
					iv.setImageBitmap(AfinalUtil.bmp2);
				}

			};
			// The attachment path is relative and is joined to the host.
			String url = AfinalUtil.Host + iti.getFilePath();
			DownloadFile.loadFile(listener, url, FileUtil.getSDAFinalPath());

			// Each binding starts with a new, empty adapter; handlerGetList fills it.
			adapter2 = new ListPageAdapter<ArticleComment>(getActivity(), R.layout.comment_list_item2) {

				@Override
				protected void refreshView(int position, ArticleComment item, View listItemView) {
					// The header count is refreshed from the pager's total whenever a row is
					// drawn.
					plNumber.setText("(" + pager.getTotalItems() + ")");
					LinearLayout layout_comment = (LinearLayout) listItemView.findViewById(R.id.layout_comment);
					ImageView iv_head = (ImageView) listItemView.findViewById(R.id.iv_head);
					TextView name1 = (TextView) listItemView.findViewById(R.id.name1);
					TextView name2 = (TextView) listItemView.findViewById(R.id.name2);
					TextView time1 = (TextView) listItemView.findViewById(R.id.time1);
					TextView time2 = (TextView) listItemView.findViewById(R.id.time2);
					TextView content1 = (TextView) listItemView.findViewById(R.id.content1);
					TextView content2 = (TextView) listItemView.findViewById(R.id.content2);

					String time_1 = item.getAdd_time();
					// Times longer than 17 characters are cut to their first 16.
					if (time_1 != null && time_1.length() > 17) {
						time_1 = time_1.substring(0, 16);
					}

					String time_2 = item.getReply_time();
					if (time_2 != null && time_2.length() > 17) {
						time_2 = time_2.substring(0, 16);
					}

					name1.setText(item.getUser_name());
					time1.setText(time_1);
					content1.setText(item.getContent());

					name2.setText("系统管理员");
					time2.setText(time_2);
					content2.setText(item.getReply_content());
					iv_head.setBackgroundResource(R.drawable.mytx);

					String url = item.getAvatar();
					AfinalUtil.doDisply(iv_head, url, AfinalUtil.bmp1, AfinalUtil.bmp1);
					// The administrator reply block appears only when is_reply is "1".
					if ("1".equals(item.getIs_reply())) {
						layout_comment.setVisibility(View.VISIBLE);
					} else {
						layout_comment.setVisibility(View.GONE);
					}
				}
			};
			actualListView.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();

		}

	}

	/**
	 * 请求数据
	 * 
	 * @param isMore
	 *            true 上拉分页，false下拉刷新
	 */
	protected void requestService(boolean isMore, Integer attachid, int articleid) {
		pageBeforeRequest = pager.getCurrentPage();
		int currentPage = 1;
		// Example: with current page 2 a bottom pull requests page 3 and success sets it to 3; a
		// refresh sets 0, requests page 1, and success adds one to reach 1.
		if (isMore) {
			if (pager != null) {
				currentPage = pager.getCurrentPage() + 1;
			}
		} else {
			pager.setCurrentPage(0);
		}
		Message msg = handlerGetList.obtainMessage();
		int userid = -1;
		// A user id of -1 is sent when nobody is logged in.
		if (App.getInstance().isLogin()) {
			userid = App.getInstance().getLoginUser().getId();
		}
		new GetAttachCommentListTask(msg, "currentpage=" + currentPage + "&pagesize=" + 20 + "&attachid=" + attachid
				+ "&userid=" + userid + "&articleid=" + articleid).execute();
	}

	/**
	 * Handles comment-list replies: arg1 0 means success with the comments in obj and the total in
	 * arg2; any other value carries an error message in obj.
	 */
	private Handler handlerGetList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			isTrue = true;
			// Uses the page currently shown, not the one that asked, to stop its refresh spinner
			// and find its no-data text.
			mNoDataView = (TextView) viewList.get(viewpager.getCurrentItem()).findViewById(R.id.txt_nodata);
			PullToRefreshListView currentListView = (PullToRefreshListView) viewList.get(viewpager.getCurrentItem()).findViewById(R.id.pull_refresh_list);
			currentListView.onRefreshComplete();
			switch (msg.arg1) {
			case 0:
				mList = (List<ArticleComment>) msg.obj;

				// Marks comments with no avatar, and turns relative avatar paths into full URLs,
				// for example "/a.jpg" becomes the host followed by "/a.jpg".
				if (mList != null && mList.size() > 0) {
					for (ArticleComment e : mList) {
						String url = e.getAvatar();
						if (url == null || url.equals("")) {
							e.setHaveAvatar(false);
							continue;
						}
						if (!(url.contains("http://") || url.contains("https://"))) {
							url = AfinalUtil.Host + url;
							e.setAvatar(url);
						}
						e.setHaveAvatar(true);
					}
				}

				pager.setTotalItems(msg.arg2);

				/*
				 * 取当前Page的下一页
				 */
				pager.setCurrentPage(pager.getCurrentPage() + 1);

				pager.setDatas(mList);

				if (pager != null && pager.getDatas() != null && pager.getDatas().size() > 0) {
					mList = pager.getDatas();

					// Page 1 means a refresh, so older rows are cleared before the new ones are
					// added.
					if (pager.getCurrentPage() == 1) {
						adapter2.clearListData();
					}

					actualListView.setAdapter(adapter2);
					adapter2.setListData(mList);
					adapter2.notifyDataSetChanged();

					// Scrolls to the first row of the page just loaded: with 20 rows per page,
					// page 3 gives (3 - 1) * 20 = 40, plus the header rows after page 1.
					int selection = (pager.getCurrentPage() - 1) * pager.getPageNumber();
					if (pager.getCurrentPage() > 1) {
						selection += actualListView.getHeaderViewsCount();
					}
					actualListView.setSelection(selection);
					mNoDataView.setVisibility(View.GONE);
					// Bottom pulling is enabled only while more pages exist.
					if (pager.isHasNextPage()) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					mPullRefreshListView.onRefreshComplete();
					// An empty page after the first steps back one page and disables bottom
					// pulling, so no empty page is counted.
					if (pager.getCurrentPage() > 1) {
						pager.setCurrentPage(pager.getCurrentPage() - 1);
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						break;
					}
					// An empty first page shows the no-data text, resets paging to 0 and empties
					// the list.
					mNoDataView.setVisibility(View.VISIBLE);
					pager.setCurrentPage(0);
					adapter2.clearListData();
					actualListView.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();
				}
				break;
			default:
				UIUtil.doToast(msg.obj.toString());
				// On failure the page number returns to its value before the request.
				pager.setCurrentPage(pageBeforeRequest);
				break;
			}
		}
	};

	private Handler insertReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			switch (msg.arg1) {
			case 0:
				UIUtil.doToast("评论成功!");
				// The fragment may already be detached when the reply returns; then only the toast
				// is shown.
				if (!isAdded()) {
					break;
				}
				if (replycontent != null) {
					replycontent.setText("");
				}
				// Puts the current list into its refreshing state without scrolling, so its
				// refresh listener reloads the comments and shows the new one.
				mPullRefreshListView.setRefreshing(false);
				break;
			default:
				UIUtil.doToast(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
