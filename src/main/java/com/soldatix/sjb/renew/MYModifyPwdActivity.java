/*
 * Lets the logged-in user change their password: initUI wires the submit button to doSubmit, which
 * checks the three fields, encrypts the old and new passwords and starts ChanagPwdTask with a
 * message from handler. The handler runs when the task replies. On code 0 it writes the plain and
 * encrypted new password into the logged-in User, logs that user in again, saves it through DBUser
 * and closes the screen. Any other code shows the reply text. The fields newPwd and newPassword
 * carry the submitted values from doSubmit to the handler.
 */
package com.soldatix.sjb.renew;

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
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.Md5Util;
import com.soldatix.webservice.service.java.ChanagPwdTask;
import com.dorlevel.blood.util.ProgressUtil;

public class MYModifyPwdActivity extends ActNewBase {
	private static final String TAG = "ActModifyPwd";
	private EditText mPwdOld;
	private EditText mPwdNew1;
	private EditText mPwdNew2;
	private Button mBtnSubmit;

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_modifypwd;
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
				doSubmit();
			}
		});
		
	}
	
	/**
	 * The checks run in order and only the first failure is shown: empty old password, empty new
	 * password, empty confirmation, then a mismatch between the two new entries.
	 */
	private void doSubmit(){
		String oldPwd = mPwdOld.getText().toString();
		String newPwd1 = mPwdNew1.getText().toString();
		String newPwd2 = mPwdNew2.getText().toString();
		String userId = App.getInstance().getLoginUser().getId()+"";
		String userName = App.getInstance().getLoginUser().getUserName();

		if (TextUtils.isEmpty(oldPwd)) {
			MYModifyPwdActivity.doToast("请输入旧密码");
		} else if (TextUtils.isEmpty(newPwd1)) {
			MYModifyPwdActivity.doToast("请输入新密码");
		} else if(TextUtils.isEmpty(newPwd2)){
			MYModifyPwdActivity.doToast("请再次输入新密码");
		} 
		else if(!newPwd1.equals(newPwd2)){
			MYModifyPwdActivity.doToast("两次密码不一致,请重新输入新密码");
		}else {
			// Keeps the plain new password now, because newPwd1 is replaced by its encrypted form
			// below and the handler needs both.
			newPwd = newPwd1;
			try {
               // The key is the first 8 characters of the upper-cased MD5 of a fixed string, so
               // every request uses the same key.
               String KEY = Md5Util.getMd5("DTcms").toUpperCase().substring(0,8);
               
               try{
               // Both passwords go out as upper-case hex, so only userName needs Uri.encode in the
               // query string.
               oldPwd = Md5Util.toHexString(Md5Util.encrypt(oldPwd, KEY)).toUpperCase();
               newPwd1 = Md5Util.toHexString(Md5Util.encrypt(newPwd1, KEY)).toUpperCase();
               }catch(Exception e){
            	   e.printStackTrace();
               }
               // The encrypted new password is kept so the handler can store it in the user's
               // password field.
               newPassword = newPwd1;
               
				ProgressUtil.show(this, "正在修改密码...", false);
				// Taking the message from handler makes the task's reply arrive on the UI thread,
				// where the handler hides the progress dialog.
				Message msg = handler.obtainMessage();
				new ChanagPwdTask(msg, "userId=" + userId
						+ "&userName=" + Uri.encode(userName)
						+ "&userPwd=" + oldPwd
						+ "&newUserPwd=" + newPwd1
						).execute();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}
	
	// 用户名或密码错误或其他跟用户相关的提示，都由这里呈现
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			switch (msg.arg1) {
			case 0:
				doToast("密码修改成功");
				User user = App.getInstance().getLoginUser();
				// The null check only guards the two setters; login and saveLoginUser still get
				// the user even when it is null.
				if(user!=null){
					user.setUserPwd(newPwd);
					user.setPassword(newPassword);
				}
				App.getInstance().login(user);
				DBUser.saveLoginUser(user);
				myAnimFinish();
				break;
			default:
				doToast(msg.obj.toString());
			}
		}
	};
	private String newPwd;
	private String newPassword;
}
