/*
 * Shows one question to an expert: a header with the question, a panel with the expert's details,
 * and a pull-to-refresh list of the answers and follow-ups. Each server call is a task that gets a
 * Message from one of the handlers and reports back through it, with arg1 0 meaning success and
 * obj holding the result or an error text. initUI loads the expert details first, and that handler
 * then starts the answer list load, so the expert name and avatar are known by the time rows are
 * drawn. When the logged-in user asked the question, the follow-up input is shown in place of the
 * comment input.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.ExpertorAsk;
import com.soldatix.entity.ExpertorAskAnswer;
import com.soldatix.entity.User;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorAddAskAnswerTask;
import com.soldatix.webservice.service.java.ExpertorAddAskCommentTask;
import com.soldatix.webservice.service.java.ExpertorGetAskAnswerTask;
import com.soldatix.webservice.service.java.ExpertorGetExpertorDetialByAskID;
import com.soldatix.webservice.service.java.ExpertorUpdateAskAnswerTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

// 提问详情（回复 消息 列表）
public class ZJHKSAskDetialActivity extends ActNewBase {

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView; // 内部的ListView真实对象
	/**
	 * Row adapter for the answer list; it is built in initUI and refilled with each successful
	 * list result.
	 */
	private ListPageAdapter<ExpertorAskAnswer> adapter;
	private List<ExpertorAskAnswer> list;

	private ImageView head; // 专家头像
	private TextView name; // 专家姓名
	private TextView level; // 专家等级
	private TextView mz; // 民族
	private TextView zzmm; // 政治面貌
	private TextView xl; // 学历

	private TextView sj; //提问时间
	private TextView names; //提问者
	private TextView content; //提问内容
	private TextView title; //问题标题

	/**
	 * Question taken from the launching intent; initUI finishes the activity if it is missing, so
	 * later code reads it without a null check in several places.
	 */
	private ExpertorAsk ask; // 需要回复的 文章 对象
	/**
	 * Stays null until the expert details arrive; the row renderer and the avatar loading check
	 * for that case.
	 */
	private Expertor expertor; // 需要回复的 专家 对象

	private LinearLayout zwlayout;  //追问 layout（提问者可见）
	private TextView zwcontent; // 追问 输入
	private Button zwbutton; // 追问 按钮

	private LinearLayout pllayout;  //评论 layout
	private TextView plcontent; // 评论 输入
	private Button pl; // 评论按钮

	/**
	 * Passed on unchanged to the ask screen opened from the title bar's right button.
	 */
	private Expertor expertor1; //用于提问 进入的页面
	private TextView mNoDataView; // 无数据

	/**
	 * Result of submitting a follow-up: on success it shows a toast and reloads the answer list so
	 * the new follow-up appears.
	 */
	private Handler addaskanswer = new Handler(){
		public void handleMessage(Message msg) {
			ProgressUtil.hide();

			// 追问  返回结果
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
					case 0:
						ZJHKSAskDetialActivity.doToast("\u8ffd\u95ee\u6210\u529f!");
						requestService();
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Result of the task that initUI and onResume start for the asker; the handler reacts to
	 * nothing it receives.
	 */
	private Handler updateaskanswer = new Handler(){
		public void handleMessage(Message msg) {
			ProgressUtil.hide();

			if (msg.arg1 == 0) {
				switch (msg.arg1) {
					case 0:
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Ends both refresh indicators before checking the result, so pulling never stays stuck even
	 * on failure; on success it replaces the adapter data with the returned list and hides the
	 * no-data view.
	 */
	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();

			// 回复列表  查询到结果
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
					case 0:
						list = (List<ExpertorAskAnswer>) msg.obj;
						adapter.clearListData();
						adapter.setListData(list);
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						mNoDataView.setVisibility(View.GONE);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Calls requestService before looking at the result, so the answer list is loaded whether or
	 * not the expert lookup worked. On success it fills the expert panel and copies the expert's
	 * id and name into ask; the follow-up request and the comment screen then read these values
	 * from ask.
	 */
	private Handler handlerGet = new Handler() {
		public void handleMessage(Message msg) {
			requestService();

			// 专家信息 查询到结果
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
					case 0:
						expertor = (Expertor)msg.obj;
						if (expertor != null) {
							// 头像
							AfinalUtil.doDisply(head, AfinalUtil.Host+expertor.getHeadImg(), AfinalUtil.bmp4, AfinalUtil.bmp4);
							name.setText(expertor.getExpertorName());
							level.setText(expertor.getLevelName());
							mz.setText(expertor.getNation());
							zzmm.setText(expertor.getPolitical());
							xl.setText(expertor.getEducation());

							if (ask != null) {
								ask.setExpert_id(expertor.getId()+"");
								ask.setExpertorName(expertor.getExpertorName());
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
	 * Result of posting a comment: on success it shows a toast, clears the input and opens the
	 * comment list screen for this question.
	 */
	private Handler insertReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();

            // 用户 评论  返回结果
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
                    case 0:
						// 提示
                        Toast toast = Toast.makeText(context, "\u8bc4\u8bba\u6210\u529f!", Toast.LENGTH_SHORT);
                        toast.show();
						// 清空 评论内容
						if (plcontent != null) {
							plcontent.setText("");
						}
						// 跳转到 评论列表
						Intent intent = new Intent();
						intent.setClass(context, ZJHKSAskCommentActivity.class);
						intent.putExtra("EXPERTORASK", ask);
						startActivity(intent);
                        break;
                    default:
                        break;
				}
			}
		}
	};

	/**
	 * Repeats the asker check from initUI each time the screen comes back, so the asker's view is
	 * applied again and the update task is sent again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (App.getInstance().isLogin()) {
			if (ask != null) {
				int userID = App.getInstance().getLoginUser().getId();
				int qid = ask.getUser().getId();
				if (userID == qid) {
					Message msg = updateaskanswer.obtainMessage();
					new ExpertorUpdateAskAnswerTask(msg, "askid=" + ask.getId()).execute();
					zwlayout.setVisibility(View.VISIBLE);
					pllayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Loads the answers for the current question; a guest is sent as userid=-1, so a logged-out
	 * request reads "askID=<id>&userid=-1".
	 */
	protected void requestService() {
		int userID = -1;
		if (App.getInstance().isLogin()) {
			userID = App.getInstance().getLoginUser().getId();
		}
		if (ask != null) {
			Message msg = handlerGetList.obtainMessage();
			new ExpertorGetAskAnswerTask(msg, "askID="+ask.getId()+"&userid="+userID).execute();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_zjhks_ask_detial;
	}

	@Override
	protected void initUI() {
		super.initUI();

		// Both intent extras are required; finish plus return stops the rest of setup when either
		// is absent.
		ask = (ExpertorAsk) getIntent().getSerializableExtra("EXPERTORASK");
		if (ask == null) {
			finish();
			return;
		}
		//提问 进入此页面
		expertor1 = (Expertor) getIntent().getSerializableExtra("EXPERTOR");
		if (expertor1 == null) {
			finish();
			return;
		}

		// Opening the ask screen is allowed only when logged in; otherwise a toast is shown and
		// nothing opens.
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (App.getInstance().isLogin()) {
					Intent intent = new Intent();
					intent.setClass(ZJHKSAskDetialActivity.this,ZJHKSAskActivity.class);
					intent.putExtra("expertor", expertor1);
					startActivity(intent);
				} else {
					UIUtil.doToast("\u60a8\u672a\u767b\u5f55\uff0c\u4e0d\u80fd\u63d0\u95ee!");
				}
			}
		});

		// 追问 布局
		zwlayout = (LinearLayout)findViewById(R.id.zwlayout);
		zwcontent = (TextView)findViewById(R.id.zwconent);
		zwcontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.MyPlDialog(mActivity, new DialogUtil.OnReplyListener() {
					// 回调:提交回复
					@Override
					public void doSubmit(String content) {
						// A user who is not logged in is sent as userid=0.
						final Message msg = addaskanswer.obtainMessage();
						Integer userID = 0;
						String userName = "";

						User user = App.getInstance().getLoginUser();
						if (user != null) {
							userID = user.getId();
							userName = user.getNickName();
							if (userName == null || "".equals(userName)) {
								userName = user.getUserName();
							}
						}

						String subcontent = content;
						// Input is checked before sending: empty text is refused, 141 characters
						// are refused, 140 are accepted.
						if (TextUtils.isEmpty(subcontent)) {
							UIUtil.doToast("\u8ffd\u95ee\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!");
						} else if (subcontent.length() > 140) {
							UIUtil.doToast("\u8ffd\u95ee\u5b57\u6570\u4e0d\u80fd\u8d85\u8fc7140\u5b57\u7b26!");
						} else {
							ProgressUtil.show(context, "\u6b63\u5728\u8ffd\u95ee...", false);
							// The expert id comes from ask, which handlerGet overwrites once the
							// details load; a follow-up sent earlier uses the value that came with
							// the intent. The text is URL-encoded so characters such as & cannot
							// split the query.
							new ExpertorAddAskAnswerTask(msg, "id=" + ask.getId() + "&expertorid=" + ask.getExpert_id() + "&content="+Uri.encode(subcontent) + "&userid="+userID).execute();
						}
					}
				}, true);
			}
		});

		// 评论 布局
		pllayout = (LinearLayout)findViewById(R.id.pllayout);
		plcontent = (TextView)findViewById(R.id.plconent);
		plcontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.MyPlDialog(mActivity, new DialogUtil.OnReplyListener() {
					// 回调:提交回复
					@Override
					public void doSubmit(String content) {
						final Message msg = insertReplyHandler.obtainMessage();
						Integer userID = 0;
						// A fixed default name is used when no user is logged in; a logged-in
						// user's nickname is used, or the user name when the nickname is null or
						// empty.
						String userName = "\u533f\u540d\u7528\u6237";
						String articleID = "";

						if (ask != null) {
							articleID = ask.getId();
						}
						User user = App.getInstance().getLoginUser();
						if (user != null) {
							userID = user.getId();
							userName = user.getNickName();
							if (userName == null || "".equals(userName)) {
								userName = user.getUserName();
							}
						}

						String subcontent = content;
						// Same limits as for follow-ups: empty text or more than 140 characters is
						// refused with a toast and nothing is sent.
						if (TextUtils.isEmpty(subcontent)) {
							Toast toast = Toast.makeText(context, "\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!", 100);
							toast.show();
						} else if (subcontent.length() > 140) {
							Toast toast = Toast.makeText(context, "\u8bc4\u8bba\u5b57\u6570\u4e0d\u80fd\u8d85\u8fc7140\u5b57\u7b26!", 100);
							toast.show();
						} else {
							ProgressUtil.show(context, "\u6b63\u5728\u8bc4\u8bba...", false);
							// The name and the content are both URL-encoded; attachid is always
							// sent as 0.
							new ExpertorAddAskCommentTask(msg, "articleID=" + articleID + "&userID=" + userID + "&userName="+Uri.encode(userName)  + "&content="+Uri.encode(subcontent) + "&attachid=0").execute();
						}
					}
				}, false);
			}
		});

		// The button always shows the same toast and does not submit; follow-ups are sent from the
		// dialog opened by tapping zwcontent.
		zwbutton = (Button)findViewById(R.id.zwbutton);
		zwbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZJHKSAskDetialActivity.doToast("\u8ffd\u95ee\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!");
			}
		});

		// 评论
		pl = (Button)findViewById(R.id.pl);
		// The label is built from the question's comment count taken from the intent, so it is not
		// refreshed after a new comment is posted.
		pl.setText(ask.getPlnumber() + "\u8bc4\u8bba");
		pl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到 评论列表
				Intent intent = new Intent();
				intent.setClass(context, ZJHKSAskCommentActivity.class);
				intent.putExtra("EXPERTORASK", ZJHKSAskDetialActivity.this.ask);
				startActivity(intent);
			}
		});

		// 专家信息 布局
		head = (ImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		level = (TextView) findViewById(R.id.level);
		mz = (TextView) findViewById(R.id.mz);
		zzmm = (TextView) findViewById(R.id.zzmm);
		xl = (TextView) findViewById(R.id.xl);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh_lv);
		// Loading more and scroll loading are turned off because the whole list comes back in one
		// request; both pull directions still just reload it.
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(false);
		mPullRefreshListView.setHasMoreData(false);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
				requestService();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
				requestService();
			}
		});

		// The no-data view and the real ListView are looked up inside the refreshable view, not in
		// the activity layout.
		mNoDataView = (TextView) mPullRefreshListView.getRefreshableView().findViewById(R.id.tv_nodata);
		mNoDataView.setVisibility(View.GONE);
		actualListView = (ListView) mPullRefreshListView.getRefreshableView().findViewById(R.id.lv);
		actualListView.setDividerHeight(0);
		// 头部的 提问 内容
		View headerview = LayoutInflater.from(context).inflate(R.layout.expertor_ask_detial_list_top, null);
		sj = (TextView) headerview.findViewById(R.id.sj);
		names = (TextView) headerview.findViewById(R.id.name);
		content = (TextView) headerview.findViewById(R.id.content);
		title = (TextView) headerview.findViewById(R.id.title);
		// The question header is added before setAdapter, which older ListView versions require;
		// the header scrolls with the answers.
		actualListView.addHeaderView(headerview);

		// Each row either shows an expert reply on the right or a follow-up by the asker on the
		// left, depending on getIsExpert.
		adapter = new ListPageAdapter<ExpertorAskAnswer>(context,
				R.layout.expertor_ask_detial_list_item) {
			@Override
			protected void refreshView(int position, ExpertorAskAnswer atyle,
					View view) {
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout); // 管理 头像（左右对齐）
				LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout2); // 管理 姓名和 时间（左右对齐）
				ImageView head2 = (ImageView) view.findViewById(R.id.head2); //专家头像
				ImageView head = (ImageView) view.findViewById(R.id.head);	// 用户头像
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView sj = (TextView) view.findViewById(R.id.sj);
				TextView content = (TextView) view.findViewById(R.id.content); // 用户回复内容
				TextView content2 = (TextView) view.findViewById(R.id.content2); // 专家回复内容

				//提问、追问时间
				String add_time = atyle.getAddDate();
				// A time string longer than 17 characters is cut to its first 16: one of 19
				// characters keeps 16, while one of exactly 17 is left whole.
				if (add_time != null && add_time.length()>17) {
					add_time = add_time.substring(0, 16);
				}
				sj.setText(add_time);

				// Both content views get the same text; only the one matching the row type is made
				// visible below.
				content.setText(TextUtil.getContent(atyle.getContents()));
				content2.setText(TextUtil.getContent(atyle.getContents()));

				// When getIsExpert is 0 the row uses the loaded expert's name and avatar, or an
				// empty name before the details arrive.
				if (atyle.getIsExpert().intValue() == 0) {
					//专家 --- 回复
					name.setText(expertor != null ? expertor.getExpertorName() : "");
					layout.setGravity(Gravity.RIGHT);
					layout2.setGravity(Gravity.RIGHT);
					head.setVisibility(View.GONE);
					content2.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
					head2.setVisibility(View.VISIBLE);
					if (expertor != null) AfinalUtil.doDisply(head2, AfinalUtil.Host+expertor.getHeadImg(), AfinalUtil.bmp1, AfinalUtil.bmp1);
				} else {
					//用户 --- 追问
					if (ask.getUser().getNickName() != null && !"".equals(ask.getUser().getNickName())) {
						name.setText(TextUtil.ADDStar(ask.getUser().getNickName()));
					} else {
						name.setText(TextUtil.ADDStar(ask.getUser().getUserName()));
					}
					content.setVisibility(View.VISIBLE);
					content2.setVisibility(View.GONE);

					layout.setGravity(Gravity.LEFT);
					layout2.setGravity(Gravity.LEFT);
					head2.setVisibility(View.GONE);
					head.setVisibility(View.VISIBLE);
					// The asker's avatar URL is used as given, while the expert's avatar is
					// prefixed with AfinalUtil.Host.
					AfinalUtil.doDisply(head, ask.getUser().getAvatar(), AfinalUtil.bmp1, AfinalUtil.bmp1);
				}
			}
		};

		actualListView.setAdapter(adapter);

		if (ask != null) {
			if (App.getInstance().isLogin()) {
				int userID = App.getInstance().getLoginUser().getId();
				int qid = ask.getUser().getId();
				// Only the user who asked sees the follow-up layout; everyone else keeps the
				// comment layout.
				if (userID == qid) {
					Message msg = updateaskanswer.obtainMessage();
					new ExpertorUpdateAskAnswerTask(msg, "askid=" + ask.getId()).execute();
					zwlayout.setVisibility(View.VISIBLE);
					pllayout.setVisibility(View.GONE);
				}
			}

			// The header time is shortened by the same rule the rows use.
			String add_time = ask.getAdd_time();
			if (add_time != null && add_time.length()>17) {
				add_time = add_time.substring(0, 16);
			}
			sj.setText(add_time);
			if (ask.getUser().getNickName() != null && !"".equals(ask.getUser().getNickName())) {
				names.setText(TextUtil.ADDStar(ask.getUser().getNickName()));
			} else {
				names.setText(TextUtil.ADDStar(ask.getUser().getUserName()));
			}
			content.setText("\u95ee\u9898\u8be6\u7ec6\uff1a" + ask.getContent());
			title.setText("\u95ee\u9898\uff1a" + ask.getTitle());

			// The progress dialog opened here is closed by handlerGetList after the list load that
			// handlerGet starts, since handlerGet does not close it itself.
			ProgressUtil.show(context, "\u6570\u636e\u52a0\u8f7d\u4e2d...", false);
			Message msg = handlerGet.obtainMessage();
			new ExpertorGetExpertorDetialByAskID(msg, "id="+ask.getId()).execute();
		}
	}


}
