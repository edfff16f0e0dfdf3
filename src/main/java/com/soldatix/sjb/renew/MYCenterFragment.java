package com.soldatix.sjb.renew;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorGetNotReadNumberByUserIDTask;
import com.soldatix.webservice.service.java.GetNotReadMessageNumber;
import com.soldatix.widget.MyCustomTitleBar;

public class MYCenterFragment extends Fragment {
	public static final MYCenterFragment newInstance(String sampleText) {
		MYCenterFragment f = new MYCenterFragment();
		return f;
	}

	private ImageView pic;
	private TextView userName;
	private ScrollView scrollView;
	private LinearLayout dy;
	private LinearLayout sew;
	private LinearLayout tw;
	private LinearLayout xx;
	private LinearLayout sjz;
	private TextView number;
	private TextView number2;
	private TextView bjzl;
	private MyCustomTitleBar titleBar;
	private MainActivity.OnMainScrollLinstener ls;

	public MainActivity.OnMainScrollLinstener getLs() {
		return ls;
	}

	public void setLs(MainActivity.OnMainScrollLinstener ls) {
		this.ls = ls;
	}

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.new_my_center, null);
		pic = (ImageView) mView.findViewById(R.id.pic);
		userName = (TextView) mView.findViewById(R.id.userName);
		scrollView = (ScrollView) mView.findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_SCROLL) {
					ls.doDisMiss();
				} else {
					ls.doShow();
				}
				return false;
			}

		});
		dy = (LinearLayout) mView.findViewById(R.id.dy);
		sew = (LinearLayout) mView.findViewById(R.id.sew);
		tw = (LinearLayout) mView.findViewById(R.id.tw);
		xx = (LinearLayout) mView.findViewById(R.id.xx);
		sjz = (LinearLayout) mView.findViewById(R.id.sjz);
		number = (TextView) mView.findViewById(R.id.number);
		number2 = (TextView) mView.findViewById(R.id.number2);
		bjzl = (TextView) mView.findViewById(R.id.bjzl);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		return mView;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					number.setText("（" + msg.obj.toString() + "）");
					break;
				default:
					break;
				}
			}
		}
	};

	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					number2.setText("（" + msg.obj.toString() + "）");
					break;
				default:
					break;
				}
			}
		}
	};

	private void requestService(Integer object) {
		Message msg = handler.obtainMessage();
		new ExpertorGetNotReadNumberByUserIDTask(msg, "userID="
				+ object).execute();
		Message msg2 = handler2.obtainMessage();
		new GetNotReadMessageNumber(msg2, "userID="
				+ object).execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UIUtil.hideInputMethod(getActivity());
		bjzl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transfer(MYMyProfileActivity.class);
			}
		});
		titleBar.mGetBtnRight1().setCompoundDrawables(null, null, null, null);
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transfer(MYSettingActivity.class);
			}
		});

		titleBar.mGetBtnRight1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MYArticleSearchAcitivity.class);
				intent.putExtra("TITLE", "");
				startActivity(intent);
			}
		});
		sew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://www.newspaper.example/TopicList.aspx");
				intent.setDataAndType(content_url, "application/*");
				startActivity(intent);
			}
		});
		dy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://www.newspaper.example/subscribe.html");
				intent.setDataAndType(content_url, "application/*");
				startActivity(intent);
			}
		});
		userName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				transfer(MYMyProfileActivity.class);
			}
		});
		pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				transfer(MYMyProfileActivity.class);
			}
		});

		tw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transfer(MYMyAskListAcitvity.class);
			}
		});
		xx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transfer(MYMyMessageListActivity.class);
			}
		});
		sjz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transfer(MYTimeLineActivity.class);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		User loginUser = App.getInstance().getLoginUser();
		if (loginUser != null) {
			if (loginUser.getAvatar() != null
					&& loginUser.getAvatar().contains("http://")) {
				AfinalUtil.doDisply(pic, loginUser.getAvatar(),
						AfinalUtil.bmp1, AfinalUtil.bmp1);
			} else {
				AfinalUtil.doDisply(pic, loginUser.getAvatar(),
						AfinalUtil.bmp1, AfinalUtil.bmp1);
			}
			if (loginUser.getNickName() != null
					&& !"".equals(loginUser.getNickName())) {
				userName.setText(loginUser.getNickName());
			} else {
				userName.setText("暂无昵称");
			}
			requestService(App.getInstance().getLoginUser().getId());
		} else {
			userName.setText("用户登录");
			pic.setImageDrawable(getResources().getDrawable(R.drawable.mytx));
		}
	}

	public void transfer(Class<?> clazz) {
		try {
			Intent intent = new Intent(getActivity(), clazz);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "该功能尚未开发,敬请期待", Toast.LENGTH_SHORT)
					.show();
			Log.e("transfer", e.toString());
		}
	}

}
