/*
 * Shows one expert question in detail: a header with the asker, time, title and content, the
 * expert's profile, and a pull-to-refresh list of answers, plus a follow-up box for the asker and
 * a comment box for everyone else. Loading is chained: onActivityCreated fills the header and
 * requests the expert by question id, that reply's handler requests the answer list, and the list
 * handler hides the progress dialog. Each web task is given a Message from one of the Handlers,
 * where arg1 of 0 means success and any other value has obj shown as a toast. The question arrives
 * as the serializable argument EXPERTORASK and every step reads it.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.soldatix.entity.Expertor;
import com.soldatix.entity.ExpertorAsk;
import com.soldatix.entity.ExpertorAskAnswer;
import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorAddAskAnswerTask;
import com.soldatix.webservice.service.java.ExpertorAddAskCommentTask;
import com.soldatix.webservice.service.java.ExpertorGetAskAnswerTask;
import com.soldatix.webservice.service.java.ExpertorGetExpertorDetialByAskID;
import com.soldatix.webservice.service.java.ExpertorUpdateAskAnswerTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

/**
 * 专家追问详细
 * 
 * 
 */
public class ExpertorAskDetialFragment extends Fragment {
	private MyCustomTitleBar titleBar;
	private View view;
	private LinearLayout zwlayout;
	private EditText zwcontent;
	private LinearLayout pllayout;
	private EditText plcontent;
	private Button zwbutton;
	private Button pl;
	private ImageView head;
	private TextView name;
	private TextView level;
	private TextView mz;
	private TextView zzmm;
	private TextView xl;
	/**
	 * Answers from the last successful list load, replaced whole on each reload.
	 */
	private List<ExpertorAskAnswer> list;
	private ListPageAdapter<ExpertorAskAnswer> adapter;
	private ListView actualListView;
	/**
	 * 专家问题
	 */
	private ExpertorAsk ask;
	/**
	 * 专家详细
	 */
	private Expertor expertor;
	private TextView sj;
	private TextView names;
	private TextView content;
	private TextView title;
	/**
	 * Hidden once any list load succeeds; nothing in this class shows it again.
	 */
	private TextView mNoDataView;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Result of posting a follow-up: on success it clears the input and reloads the answers, and
	 * the isAdded check stops it touching views after the fragment is detached.
	 */
	private Handler addaskanswer = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					UIUtil.doToast("追问成功!");
					if (!isAdded()) {
						break;
					}
					zwcontent.setText("");
					requestService();
					break;
				default:
					break;
				}
			}
		};
	};
	/**
	 * Result of ExpertorUpdateAskAnswerTask; it only hides the progress dialog and otherwise
	 * ignores the outcome.
	 */
	private Handler updateaskanswer = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
			} else {
				switch (msg.arg1) {
				case 0:
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * Result of loading the answers: onRefreshComplete runs on every reply so the pull spinner
	 * stops even on failure, and on success the adapter's data is cleared before being set, so
	 * repeated refreshes do not duplicate rows.
	 */
	private Handler handlerGetList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					// On success the task is expected to put a List of ExpertorAskAnswer in obj;
					// this cast is unchecked.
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
		};
	};

	/**
	 * Result of loading the expert: requestService runs first, so the answer list loads whether or
	 * not this lookup succeeded, and the progress dialog shown before it is hidden by
	 * handlerGetList rather than here.
	 */
	private Handler handlerGet = new Handler() {
		public void handleMessage(android.os.Message msg) {
			requestService();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					Expertor result = (Expertor) msg.obj;
					expertor = result;
					if (expertor != null) {
						// The expert's image path is prefixed with AfinalUtil.Host, while the
						// asker's avatar in the rows is used as given.
						AfinalUtil.doDisply(head, AfinalUtil.Host
								+ expertor.getHeadImg(), AfinalUtil.bmp4,
								AfinalUtil.bmp4);
						name.setText(expertor.getExpertorName());
						level.setText(expertor.getLevelName());
						mz.setText(expertor.getNation());
						zzmm.setText(expertor.getPolitical());
						xl.setText(expertor.getEducation());
					}
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.expertor_ask_detial, null);
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		ask = (ExpertorAsk) getArguments().getSerializable("EXPERTORASK");
		zwlayout = (LinearLayout) view.findViewById(R.id.zwlayout);
		zwcontent = (EditText) view.findViewById(R.id.zwconent);
		pllayout = (LinearLayout) view.findViewById(R.id.pllayout);
		plcontent = (EditText) view.findViewById(R.id.plconent);
		zwbutton = (Button) view.findViewById(R.id.zwbutton);
		zwbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = addaskanswer.obtainMessage();
				// Without a login the follow-up is sent with userid 0.
				Integer userID = 0;
				User userinfoEntity = App.getInstance().getLoginUser();
				if (userinfoEntity != null) {
					userID = userinfoEntity.getId();
					String nickname = userinfoEntity.getNickName();
					if (nickname == null || "".equals(nickname)) {
						nickname = userinfoEntity.getUserName();
					}
				}
				String content = zwcontent.getText().toString();
				// Blank input and anything over 140 characters are rejected before any dialog or
				// request; exactly 140 passes.
				if (TextUtils.isEmpty(content)) {
					UIUtil.doToast("追问内容不能为空!");
					return;
				} else if (content.length() > 140) {
					UIUtil.doToast("追问字数不能超过140字符");
					return;
				}
				ProgressUtil.show(getActivity(), "正在追问...", false);
				// Content is URL-encoded because it goes into a query string; the ids are appended
				// as they are.
				ExpertorAddAskAnswerTask task = new ExpertorAddAskAnswerTask(
						msg, "id=" + ask.getId() + "&expertorid="
								+ ask.getExpert_id() + "&content=" + Uri.encode(content)
								+ "&userid=" + userID);
				task.execute();
			}
		});
		pl = (Button) view.findViewById(R.id.pl);
		pl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts a comment, or opens the comment list instead when the box is empty.
				Message msg = insertReplyHandler.obtainMessage();
				Integer userID = 0;
				// Stays the anonymous label when nobody is logged in; otherwise the nickname is
				// used, falling back to the user name when it is null or empty.
				String userName = "匿名用户";
				String content = "";
				String articlestr = "";
				if (ask != null) {
					articlestr = ask.getId();
				}
				String attachid = "0";
				User userinfoEntity = App.getInstance().getLoginUser();
				if (userinfoEntity != null) {
					userID = userinfoEntity.getId();
					userName = userinfoEntity.getNickName();
					if (userName == null || "".equals(userName)) {
						userName = userinfoEntity.getUserName();
					}
				}
				content = plcontent.getText().toString();

				// An empty comment box is treated as a request to browse comments, not as an
				// error.
				if (TextUtils.isEmpty(content)) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							ExpertorAskCommentListActivity.class);
					intent.putExtra("EXPERTORASK", ask);
					startActivity(intent);
					return;
				} else if (content.length() > 140) {
					UIUtil.doToast("评论字数不能超过140字符");
					return;
				}
				ProgressUtil.show(getActivity(), "正在评论...", false);
				// attachid is always 0 from this screen; articleID is the question id, or empty
				// when no question was passed, and userName and content are encoded.
				ExpertorAddAskCommentTask task = new ExpertorAddAskCommentTask(
						msg, "articleID=" + articlestr + "&userID=" + userID
								+ "&userName=" + Uri.encode(userName) + "&content="
								+ Uri.encode(content) + "&attachid=" + attachid);
				task.execute();
			}

		});
		head = (ImageView) view.findViewById(R.id.head);
		name = (TextView) view.findViewById(R.id.name);
		level = (TextView) view.findViewById(R.id.level);
		mz = (TextView) view.findViewById(R.id.mz);
		zzmm = (TextView) view.findViewById(R.id.zzmm);
		xl = (TextView) view.findViewById(R.id.xl);
		mNoDataView = (TextView) view.findViewById(R.id.txt_nodata);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				CommonUtil.getLabel(getActivity()));
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										CommonUtil
												.getLabel(getActivity()));
						// Both pull directions run the same full reload, since requestService
						// takes no page parameter.
						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView
								.getCurrentMode()) {
							requestService();
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView
								.getCurrentMode()) {
							requestService();
						}
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										CommonUtil
												.getLabel(getActivity()));
					}
				});
		actualListView = mPullRefreshListView.getRefreshableView();
		// This local head shadows the head field; the header row holds the question's time, asker,
		// content and title.
		View head = LayoutInflater.from(getActivity()).inflate(
				R.layout.expertor_ask_detial_list_top, null);
		sj = (TextView) head.findViewById(R.id.sj);
		names = (TextView) head.findViewById(R.id.name);
		content = (TextView) head.findViewById(R.id.content);
		title = (TextView) head.findViewById(R.id.title);
		// The header is added before setAdapter, since older Android releases throw if
		// addHeaderView is called after it.
		actualListView.addHeaderView(head);

		adapter = new ListPageAdapter<ExpertorAskAnswer>(getActivity(),
				R.layout.expertor_ask_detial_list_item) {

			@Override
			protected void refreshView(int i, ExpertorAskAnswer item, View view) {
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.layout);
				LinearLayout layout2 = (LinearLayout) view
						.findViewById(R.id.layout2);
				ImageView head2 = (ImageView) view.findViewById(R.id.head2);
				ImageView head = (ImageView) view.findViewById(R.id.head);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView sj = (TextView) view.findViewById(R.id.sj);
				TextView content = (TextView) view.findViewById(R.id.content);
				String add_time = item.getAddDate();
				// Times longer than 17 characters are cut to their first 16, so a 19-character
				// value keeps characters 0 to 15; values of 16 or 17 characters stay whole.
				if (add_time != null && add_time.length() > 17) {
					add_time = add_time.substring(0, 16);
				}
				sj.setText(add_time);
				content.setText(item.getContents());
				if (item.getIsExpert() == 0) {
					// expertor stays null until handlerGet succeeds, so rows drawn earlier show an
					// empty name and no image.
					name.setText(expertor != null ? expertor.getExpertorName() : "");
					layout.setGravity(Gravity.RIGHT);
					layout2.setGravity(Gravity.RIGHT);
					head.setVisibility(View.GONE);
					content.setGravity(Gravity.RIGHT);
					head2.setVisibility(View.VISIBLE);
					if (expertor != null) {
						AfinalUtil.doDisply(head2, AfinalUtil.Host
								+ expertor.getHeadImg(), AfinalUtil.bmp1,
								AfinalUtil.bmp1);
					}
				} else {
					if (ask.getUser().getNickName() != null
							&& !"".equals(ask.getUser().getNickName())) {
						name.setText(ask.getUser().getNickName());
					} else {
						name.setText(ask.getUser().getUserName());
					}
					content.setGravity(Gravity.LEFT);
					layout.setGravity(Gravity.LEFT);
					layout2.setGravity(Gravity.LEFT);
					head2.setVisibility(View.GONE);
					head.setVisibility(View.VISIBLE);
					AfinalUtil.doDisply(head,
							ask.getUser().getAvatar(), AfinalUtil.bmp1,
							AfinalUtil.bmp1);
				}
			}
		};
		actualListView.setAdapter(adapter);
		// The left button asks the hosting BaseFragmentActivity to show its side menu, and the
		// cast assumes that host.
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (App.getInstance().isLogin()) {
			if (ask != null) {
				int userID = App.getInstance().getLoginUser().getId();
				int askuserid = ask.getUser().getId();
				if (userID == askuserid) {
					Message msg = updateaskanswer.obtainMessage();
					ExpertorUpdateAskAnswerTask task = new ExpertorUpdateAskAnswerTask(
							msg, "askid=" + ask.getId());
					task.execute();
					zwlayout.setVisibility(View.VISIBLE);
					pllayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (ask != null) {
			if (App.getInstance().isLogin()) {
				int userID = App.getInstance().getLoginUser().getId();
				int askuserid = ask.getUser().getId();
				if (userID == askuserid) {
					Message msg = updateaskanswer.obtainMessage();
					ExpertorUpdateAskAnswerTask task = new ExpertorUpdateAskAnswerTask(
							msg, "askid=" + ask.getId());
					task.execute();
					zwlayout.setVisibility(View.VISIBLE);
					pllayout.setVisibility(View.GONE);
				}
			}
			// Uses the same trimming rule as the answer rows.
			String add_time = ask.getAdd_time();
			if (add_time != null && add_time.length() > 17) {
				add_time = add_time.substring(0, 16);
			}
			sj.setText(add_time);
			if (ask.getUser().getNickName() != null
					&& !"".equals(ask.getUser().getNickName())) {
				names.setText(ask.getUser().getNickName());
			} else {
				names.setText(ask.getUser().getUserName());
			}
			content.setText("问题详细：" + ask.getContent());
			title.setText("问题：" + ask.getTitle());
			// Shown here and hidden by handlerGetList, after handlerGet has chained to
			// requestService.
			ProgressUtil.show(getActivity(), "数据加载中...", false);
			Message msg = handlerGet.obtainMessage();
			ExpertorGetExpertorDetialByAskID task = new ExpertorGetExpertorDetialByAskID(
					msg, "id=" + ask.getId());
			task.execute();
		}
	}

	/**
	 * Reloads every answer for the question, sending a logged-out viewer as userid -1, unlike the
	 * posting code, which uses 0. Does nothing without a question.
	 */
	protected void requestService() {
		int userID = -1;
		if (App.getInstance().isLogin()) {
			userID = App.getInstance().getLoginUser().getId();
		}
		if (ask != null) {
			Message msg = handlerGetList.obtainMessage();
			ExpertorGetAskAnswerTask task = new ExpertorGetAskAnswerTask(msg,
					"askID=" + ask.getId() + "&userid=" + userID);
			task.execute();
		}
	}

	/**
	 * Result of posting a comment: on success it clears the box and opens the comment list for the
	 * same question; on failure it only shows the returned text.
	 */
	private Handler insertReplyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					UIUtil.doToast("评论成功!");
					if (!isAdded()) {
						break;
					}
					if (plcontent != null) {
						plcontent.setText("");
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							ExpertorAskCommentListActivity.class);
					intent.putExtra("EXPERTORASK", ask);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	};
}
