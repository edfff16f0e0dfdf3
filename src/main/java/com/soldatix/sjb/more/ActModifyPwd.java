/*
 * Lets a logged-in user change the password; isCheckLogin returns true to request the base
 * screen's login check. doSubmit validates the three fields, encrypts the old and new passwords
 * with a key derived from an MD5 digest, and sends them with ChanagPwdTask. On success the handler
 * writes both the plain and the encrypted new password into the locally saved user, logs that user
 * in again and closes the screen. newPwd and newPassword carry state from doSubmit to the handler.
 */
package com.soldatix.sjb.more;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldatix.entity.User;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.Md5Util;
import com.soldatix.webservice.service.java.ChanagPwdTask;
import com.dorlevel.blood.util.ProgressUtil;

/**
 * 修改密码页面
 *
 */
public class ActModifyPwd extends ActBase  {

	private EditText mPwdOld;

	private EditText mPwdNew1;

	private EditText mPwdNew2;

	private Button mBtnSubmit;
	/**
	 * Plain new password, kept so the handler can store it as userPwd after the server accepts the
	 * change.
	 */
	private String newPwd;
	/**
	 * Encrypted form of the new password, stored as password after success.
	 */
	private String newPassword;
	private static final String TAG = "ActModifyPwd";

	@Override
	protected int getLayoutId() {
		return R.layout.more_modify_pwd;
	}

	@Override
	protected boolean isCheckLogin() {
		return true;
	}

	@Override
	protected void initUI() {
		super.initUI();

		mPwdOld = (EditText) findViewById(R.id.etxt_pwd_old);
		mPwdNew1 = (EditText) findViewById(R.id.etxt_pwd_new1);
		mPwdNew2 = (EditText) findViewById(R.id.etxt_pwd_new2);

		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击提交
				doSubmit();
			}
		});
	}

	private void doSubmit() {
		String oldPwd = mPwdOld.getText().toString();
		String pwd1 = mPwdNew1.getText().toString();
		String pwd2 = mPwdNew2.getText().toString();
		// These are read before any validation, so they rely on getLoginUser returning a user.
		String userId = "" +
		 App.getInstance().getLoginUser().getId();
		String userName =
		 App.getInstance().getLoginUser().getUserName();

		if (TextUtils.isEmpty(oldPwd)) {
			doToast("请输入旧密码");
			return;
		}
		if (TextUtils.isEmpty(pwd1)) {
			doToast("请输入新密码");
			return;
		}
		if (TextUtils.isEmpty(pwd2)) {
			doToast("请再次输入新密码");
			return;
		}
		// Only the two new entries are compared with each other; nothing compares them with the
		// old password.
		if (!pwd1.equals(pwd2)) {
			doToast("两次密码不一致,请重新输入新密码");
			return;
		}
		
		try {
			newPwd=pwd1;
			// The key is the first 8 characters of the upper-cased MD5 of a fixed string. Both
			// passwords are encrypted with it, then turned to upper-case hex.
			String KEY=Md5Util.getMd5("DTcms").toUpperCase().substring(0,8);
			try {
				oldPwd=Md5Util.toHexString(Md5Util.encrypt(oldPwd, KEY)).toUpperCase();
				pwd1=Md5Util.toHexString(Md5Util.encrypt(pwd1, KEY)).toUpperCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			newPassword=pwd1;
			ProgressUtil.show(this, "正在修改密码...", false);
			// 正在发送请求
			Message msg = handler.obtainMessage();
			// The user id and both passwords are appended as they are; only the user name is
			// Uri.encode'd.
			ChanagPwdTask task = new ChanagPwdTask(msg, "userId="
			+ userId
			 + "&userName="
			+ Uri.encode(userName)
			 +"&userPwd="
			+ oldPwd
			 +"&newUserPwd="
			+ pwd1
			);
			task.execute();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// Handle messages from thread
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					doToast("密码修改成功");
					// The stored user is reloaded from the local database, updated with both
					// password forms, then made the login user and saved, so later screens see the
					// new password.
					User user = DBUser.find();
					if (user != null) {
						user.setUserPwd(newPwd);
						user.setPassword(newPassword);
					}
					App.getInstance().login(user);
					DBUser.saveLoginUser(user);
					myAnimFinish();
					break;
				}
			}
		}
	};
}
