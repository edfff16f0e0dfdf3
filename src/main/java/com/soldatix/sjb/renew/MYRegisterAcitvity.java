/*
 * Registers an account in two server steps and then confirms it with a verification code. The code
 * button either validates and submits the form through doSubmit, or requests a code directly when
 * a user is already logged in. handler receives the new user id and asks for a code. handler3
 * starts a 300-second countdown that handlerTimer drives one tick per second. The register button
 * sends the typed code with userid, and handler2 closes the screen on success. userid and recLen
 * are the state shared across these handlers.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.Md5Util;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.InsertOrUpdateUserCodeTask;
import com.soldatix.webservice.service.java.InsertUserNewTask;
import com.soldatix.webservice.service.java.UpdateUserStateTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

/** 注册 */
public class MYRegisterAcitvity extends ActNewBase {
	private static final String TAG = "RegisterActivity";

	private MyCustomTitleBar titleBar;
	private EditText etxt_username, etxt_password, etxt_password2, etxt_mail,code;
	private Button btn_zc,hqyzm;

	/**
	 * Seconds left before a new code may be requested; handler3 resets it to 300 and each
	 * handlerTimer tick lowers it by one.
	 */
	private  int recLen = 300;

	// 服务器返回数据
	private int userid = -1;
	/**
	 * Password text sent to the server. It starts as the raw password and is replaced by the
	 * uppercase hex result of Md5Util.encrypt only if that call does not throw.
	 */
	private String newPwd;

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_register;
	}

	@Override
	protected void initUI() {
		super.initUI();

		// Sending what 0 removes any pending countdown tick before the screen closes, so no tick
		// fires against a finished activity.
		mTitleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (handlerTimer!=null){
					handlerTimer.sendEmptyMessage(0);
				}
				myAnimFinish();
			}
		});


		// 输入框获取焦点时响应
		etxt_username = (EditText) findViewById(R.id.etxt_username);
		etxt_username
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Runs only on focus loss, so the mail field is filled once the user
						// leaves the username field, not on every keystroke.
						if (!hasFocus) {
							// 用户名输入框失去焦点时，若用户名是邮箱地址则填入电子邮箱输入框
							String username = etxt_username.getText()
									.toString();
							if (TextUtil.isEMailAddress(username)) {
								etxt_mail.setText(username);
							}
						}
					}

				});
		etxt_password = (EditText) findViewById(R.id.etxt_password);
		etxt_password2 = (EditText) findViewById(R.id.etxt_password2);
		etxt_mail = (EditText) findViewById(R.id.etxt_mail);
		code = (EditText) findViewById(R.id.code);
		hqyzm = (Button) findViewById(R.id.hqyzm);

		btn_zc = (Button) findViewById(R.id.btn_zc);
		btn_zc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmit2();
			}
		});
		hqyzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user already has an id, so registration is skipped and a code is
				// requested for that id.
				if (App.getInstance().getLoginUser() != null) {
					userid = App.getInstance().getLoginUser().getId();
					Message msg2 = handler3.obtainMessage();
					new InsertOrUpdateUserCodeTask(msg2, "userid=" + userid).execute();
				}else {
					doSubmit();
				}
			}
		});

		// Prefilling and disabling the account fields means only the mail and code inputs stay
		// editable for a logged-in user.
		if (App.getInstance().getLoginUser() != null) {
			User loginUser = App.getInstance().getLoginUser();
			etxt_username.setText(loginUser.getUserName());
			etxt_password.setText(loginUser.getPassword());
			etxt_password2.setText(loginUser.getPassword());
			etxt_username.setEnabled(false);
			etxt_password.setEnabled(false);
			etxt_password2.setEnabled(false);
		}
	}

	/**
	 * what 0 cancels pending ticks. what 1 lowers recLen, updates the label and reschedules itself
	 * 1000 ms later. When recLen drops below 1 (after 300 ticks from 300), it stops rescheduling
	 * and re-enables the button.
	 */
	private Handler handlerTimer = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					removeMessages(1);
					break;
				case 1:
					recLen--;
					hqyzm.setText("发送成功("+recLen+"秒)");
					if (recLen < 1) {
						hqyzm.setText("重新获取验证码");
						hqyzm.setEnabled(true);
					} else {
						Message message =handlerTimer.obtainMessage(1);
						handlerTimer.sendMessageDelayed(message,1000);
					}

			}
		}
	};

	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// A nonzero arg1 is an error with its text in obj. The fields are unlocked so the user
			// can correct them. The else branch only ever sees arg1 == 0.
			if (msg.arg1 != 0) {
				etxt_username.setEnabled(true);
				etxt_password.setEnabled(true);
				etxt_password2.setEnabled(true);
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
					case 0:
						// Restarting at 300 means the first tick, one second later, shows 299. The
						// button stays disabled until the count runs out.
						recLen = 300;
						hqyzm.setText("发送成功("+recLen+"秒)");
						Message message =handlerTimer.obtainMessage(1);
						handlerTimer.sendMessageDelayed(message,1000);
						hqyzm.setEnabled(false);
						break;
				}
			}

		}
	};

	// 提交开始
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// On success, obj holds the new user id as an Integer. A nonzero arg1 carries an error
			// message instead.
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
					case 0:
						userid = (Integer) msg.obj;

						// The account has just been created, so its fields are locked before the
						// code request goes out under the new id.
						etxt_username.setEnabled(false);
						etxt_password.setEnabled(false);
						etxt_password2.setEnabled(false);

						Message msg2 = handler3.obtainMessage();
						new InsertOrUpdateUserCodeTask(msg2, "userid=" + userid).execute();
						break;

				}

			}
		}
	};

	private void doSubmit() {
		String username = etxt_username.getText().toString();
		String password = etxt_password.getText().toString();
		String password2 = etxt_password2.getText().toString();
		String mail = etxt_mail.getText().toString();
		// Checks run in order. The first one that fails shows its toast, and nothing is sent.
		if (TextUtils.isEmpty(username)) {
			doToast("请输入帐号");
		} else if (!TextUtil.isMobileNumber(username)) {
			doToast("帐号格式不正确,请输入正确的手机号!");
		} else if (TextUtils.isEmpty(password)) {
			doToast("请输入密码");
		} else if (TextUtils.isEmpty(password2)) {
			doToast("请再次输入密码");
		} else if (!password.equals(password2)) {
			doToast("两次密码不一致,请重新输入新密码");
		} else {
			try {
				newPwd = password;
				// The key is the first 8 characters of the uppercased MD5 hex of a fixed string.
				// It is rebuilt on every submit.
				String KEY = Md5Util.getMd5("DTcms").toUpperCase().substring(0, 8);
				try {
					newPwd = Md5Util.toHexString(Md5Util.encrypt(password, KEY)).toUpperCase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ProgressUtil.show(this, "正在提交注册信息...", false);
				Message msg = handler.obtainMessage();
				// Parameters are joined into a query string by concatenation. The task posts its
				// result through msg to handler.
				new InsertUserNewTask(
						msg,
						"username=" + username
								+ "&password=" + newPwd
								+ "&ip=" + AfinalUtil.getLocalIpAddress()
								+ "&mail=" + mail
				).execute();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Sends the code together with the userid stored earlier by handler or the code button; userid
	 * is still -1 if neither has run.
	 */
	private void doSubmit2() {
		String string = code.getText().toString();
		if (TextUtils.isEmpty(string)) {
			UIUtil.doToast("验证码不能为空");
		} else {
			ProgressUtil.show(this, "正在提交注册信息...", false);
			Message msg = handler2.obtainMessage();
			new UpdateUserStateTask(msg, "userid="+userid+"&str=" + string)
					.execute();

		}
	}

	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1!=0){// 根据错误码显示相应的错误信息
				UIUtil.doToast(msg.obj.toString());
			}else{
				switch (msg.arg1) {
				case 0:
					UIUtil.doToast("注册成功!");
					// The countdown is stopped before finishing. CLEAR_TOP with SINGLE_TOP brings
					// an existing MainActivity forward and drops the activities above it.
					handlerTimer.sendEmptyMessage(0);
					finish();
					Intent intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					break;
				}
				
			}
		}
	};

	public static void doToast(String string) {
		UIUtil.doToast(string);
	}

	/**
	 * Pending what 1 ticks are removed so the timer stops touching the code button after the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// 离开页面时停止验证码倒计时
		handlerTimer.removeMessages(1);
		super.onDestroy();
	}

}
