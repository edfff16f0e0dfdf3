/*
 * Shows a swipeable set of article attachments received in the intent extras "LISTATTACH" and
 * "POSITION", with one inflated page per attachment. A page is filled by initPagerOne when it is
 * selected, or when the pager first builds page 0. That call also sets the shared field item, so
 * the reply dialog and the comment button act on the attachment last shown. A reply is checked,
 * then sent by ExpertorAddAskCommentTask, whose result message reaches insertReplyHandler. A
 * missing or empty list closes the activity at once.
 */
package com.soldatix.sjb.renew;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.common.tools.DownLoadFileListener;
import com.soldatix.common.tools.DownloadFile;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.User;
import com.soldatix.image.ImageViewPager;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorAddAskCommentTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CZJNCDetialActivity extends ActNewBase {

	
	
	private ViewPager viewpager;
	private MyPagerAdapter adapter;
	private View pagerOne;
	private TextView replycontent;

	private List<View> viewList = new ArrayList<View>();
	private List<ImageView> imageviewList = new ArrayList<ImageView>();
	private int position = 0;

	private boolean isTrue = true; // 判断是否第一次加载 第一个pager
	private List<ArticleAttach> list;
	private ArticleAttach item;

	
	private Button btnReply;
	@Override
	protected int getLayoutId() {
		return R.layout.new_czjnc_detial;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		final LayoutInflater inflater2 = getLayoutInflater(); // 实例Layout
		// mTitleBar must be non-null here, so the layout has to include R.id.title_bar.
		mTitleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		
		list = (ArrayList<ArticleAttach>)getIntent().getSerializableExtra("LISTATTACH"); 
		position = getIntent().getIntExtra("POSITION",0);
		// 当获取到的文章详情列表的数据！=null时，进行详情数据初始化并显示
		if (list != null && list.size() >= 1) {
			// POSITION must be a valid index into the list; item starts as that attachment.
			item = list.get(position);
			viewpager = (ViewPager) findViewById(R.id.viewpager);
			adapter = new MyPagerAdapter(CZJNCDetialActivity.this);

			// All page views are inflated up front, but they stay empty until initPagerOne fills
			// them.
			for (int i = 0; i < list.size(); i++) {
				pagerOne = inflater2.inflate(R.layout.new_czjnc_detial_pager_one_title,null);
				viewList.add(pagerOne);
			}

			// 设置设置页面滑动事件
			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					View view = viewList.get(position);
					initPagerOne(view, list.get(position));
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			adapter.setViewList(viewList);
			viewpager.setAdapter(adapter);
			viewpager.setCurrentItem(position);
			adapter.notifyDataSetChanged();
			
			replycontent = (TextView)findViewById(R.id.replycontent);
			replycontent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DialogUtil.MyPlDialog(mActivity, new DialogUtil.OnReplyListener() {
						@Override
						public void doSubmit(String rstContent) {
							// The message is obtained before validation; when validation fails it
							// is simply never sent.
							Message msg = insertReplyHandler.obtainMessage(); // 获得了handler,告诉主线程，我这个事干完了
							// These defaults (ids 0, an anonymous name) are sent when there is no
							// current item or no logged-in user.
							Integer articleID = 0;
							Integer userID = 0;
							String content = "";
							String userName = "匿名用户";
							int attachid=0;
							if(item!=null){
								articleID = item.getArticleid();
								attachid=item.getId();
							}
							
							User user = App.getInstance().getLoginUser();
							if (user != null) {
								userID = user.getId();
								userName = user.getNickName();
								if (userName == null || "".equals(userName)) {
									userName = user.getUserName();
								}
							}
							content = rstContent;
							// 评论操作
							if (TextUtils.isEmpty(content)) {
								UIUtil.doToast("评论内容不能为空!");
							} else if (content.length() > 140) {
								UIUtil.doToast("评论字数不能超过140字符!");
							} else {
								ProgressUtil.show(context, "正在评论...", false);
								// Builds a form-encoded body; only the two free-text values are
								// encoded, e.g. content "a b&c" becomes "a+b%26c", while the
								// numeric ids go in as they are.
								String param = "articleID=" + articleID
										+ "&userID=" + userID + "&userName="
										+ encodeParam(userName) + "&content=" + encodeParam(content)+"&attachid="+attachid;
								ExpertorAddAskCommentTask exc = new ExpertorAddAskCommentTask(msg, param);
								exc.execute();
							}
						}
					}, false);
				}
			});
			
			btnReply = (Button)findViewById(R.id.btnReply);
			// The count comes from the starting attachment and is set once here.
			btnReply.setText(item.getCommentNumber()+"评论");
			btnReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// Passes TAG 2 together with the current attachment to the comment list
					// screen.
					intent.setClass(context, JYSJBCommentActivity.class);
					intent.putExtra("TAG", 2);
					intent.putExtra("ArticleAttach", item);
					startActivity(intent);
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * String.valueOf turns null into "null", so encode never receives null. UTF-8 is a required
	 * Java charset, so the raw-text fallback is only a formal path.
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
	 * 初始化pager详情
	 */
	private void initPagerOne(View pagerOne, final ArticleAttach item2) {
		// A null attachment leaves the page and item untouched.
		if (item2 != null) {
			item = item2;
			final ImageView iv, header;
			TextView name;
			TextView content;
			iv = (ImageView) pagerOne.findViewById(R.id.iv);
			header = (ImageView) pagerOne.findViewById(R.id.header);
			name = (TextView) pagerOne.findViewById(R.id.name);
			content = (TextView) pagerOne.findViewById(R.id.content);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<String> list = new ArrayList<String>();
					// The viewer gets a one-image list holding this attachment's path. Its static
					// index and list are set before startActivity so the new screen reads them.
					list.add(item2.getFilePath());

					Intent intent = new Intent(context, ImageViewPager.class);
					ImageViewPager.setCurrentIndex(0);
					ImageViewPager.setImageList(list);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, 0);
				}
			});
			
			// An empty or null nickname falls back to the user name before TextUtil.ADDStar is
			// applied.
			if(item2.getNickName() != null && !"".equals(item2.getNickName())){
				name.setText(TextUtil.ADDStar(item2.getNickName()));
			}else{
				name.setText(TextUtil.ADDStar(item2.getUserName()));
			}
			
			content.setText(item2.getContent());

			AfinalUtil.doDisply(header, item2.getAvatar(),
					AfinalUtil.bmp1, AfinalUtil.bmp1);

			// The placeholder shows until the download finishes and is put back on failure. The
			// file is fetched from AfinalUtil.Host plus the file path into
			// FileUtil.getSDAFinalPath().
			iv.setImageBitmap(AfinalUtil.bmp2);
			// 图片加载
			DownloadFile.loadFile(new DownLoadFileListener() {
				@Override
				public void onFileLoadSuccess(String path, String url) {
					ImageUtil.loadImage2(iv, path);
				}

				@Override
				public void onFileLoadFail(String mRemoteFileURL) {
					iv.setImageBitmap(AfinalUtil.bmp2);
				}
			}, AfinalUtil.Host + item2.getFilePath(),
					FileUtil.getSDAFinalPath());
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		private List<View> viewLists;

		public MyPagerAdapter(Context context) {
		}

		public List<View> getViewList() {
			return viewLists;
		}

		public void setViewList(List<View> viewList) {
			// Keeps the reference, so the adapter and the activity share the same viewList.
			this.viewLists = viewList;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Views are reused: destroyItem only detaches them, so a page re-added later keeps the
			// content it was filled with.
			view.addView(viewLists.get(position)); // 页面增加至viewPager
			// Fills a page here at most once, and only while the current item is 0. Pages reached
			// later are filled by onPageSelected.
			if (viewpager.getCurrentItem() == 0 && isTrue) {
				isTrue = false;
				initPagerOne(viewList.get(position), list.get(position));
			}
			return viewLists.get(position); // 返回当前页
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own View, as returned by instantiateItem.
			return arg0 == (View) arg1;
		}
	}
	
	
	// 插评论数据处理
	private Handler insertReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide(); // 加载数据完成后，关闭等待动画
			switch (msg.arg1) {
			case 0:
				doToast("评论成功!");
				break;
			default:
				doToast(msg.obj.toString());
				break;
			}
		};
	};

}
