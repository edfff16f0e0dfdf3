/*
 * Signs a user in either with a typed username and password or through a QZone or Sina Weibo
 * account authorized via ShareSDK, then loads the user's subscriptions before closing. Each path
 * runs asynchronous tasks that reply through Handlers. A password login replies to handler. A
 * third-party login goes through authHandler (this class's handleMessage) and then handler3. The
 * register-or-bind dialog replies to handler4. Every successful path ends in handlerGetList, which
 * saves the subscription list and calls doAfterLogin. The plat, id, name, token, userIcon and
 * platNo fields carry the third-party account from the authorization callback into the dialog's
 * request.
 */
package com.soldatix.sjb;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.soldatix.entity.Category;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.local.DBUser;
import com.soldatix.sharesdk.JsonUtils;
import com.soldatix.sharesdk.ShareCore;
import com.soldatix.sjb.fragment.MainActivity;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.HttpUtil;
import com.soldatix.util.Md5Util;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetSubscribeinfosByUserIDTask2;
import com.soldatix.webservice.service.java.InsertUser2Task;
import com.soldatix.webservice.service.java.UserLogin2Task;
import com.soldatix.webservice.service.java.UserLoginTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener,PlatformActionListener, Handler.Callback
{
	/**
	 * Account being signed in. It is prefilled from the last stored login in onCreate and replaced
	 * by each task result, before handlerGetList reads its id.
	 */
	private User user = null;
	private EditText mEtxtUserName;
	private EditText mEtxtPassWord;
	private CheckBox mCkboxRemember;
	private Button mBtnOnline;
	private Button btn_zc;
	private MyCustomTitleBar titleBar;

	/**
	 * Platforms from ShareSDK for which ShareCore.isUseClientToShare returns false; filled in
	 * onCreate.
	 */
	private List<Platform> platforms = new ArrayList<Platform>();
	private Button btnQQ;
	private Button btnSina;

	/**
	 * Created on the main thread in onCreate with this activity as callback, so ShareSDK listener
	 * results posted here are handled by handleMessage on that thread.
	 */
	private Handler authHandler;
	private Platform plat;

	/**
	 * Third-party account fields, copied from plat's database after authorization succeeds and
	 * sent with the register-or-bind request.
	 */
	private String id="";
	private String name="";
	private String token="";
	private String userIcon="";
	private String platNo = "";
	/**
	 * Plain password for doAfterLogin to store on the user. It is null for a third-party login, so
	 * no password is set there.
	 */
	private String loginPwd = null;
	/**
	 * Register-or-bind dialog, kept so doAfterLogin can dismiss it when that path succeeds.
	 */
	private Dialog regDialog;

	/**
	 * Receives UserLoginTask results. A nonzero arg1 carries error text in obj; zero carries the
	 * User or null. A non-null user starts the subscription fetch, whose reply goes to
	 * handlerGetList.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				CommonUtil.showToast(LoginActivity.this, msg.obj.toString());
			} else {
				switch (msg.arg1) {
					case 0:
						user = (User) msg.obj;
						if (null != user) {
							Message msg1 = handlerGetList.obtainMessage();
							new GetSubscribeinfosByUserIDTask2(msg1, "userid=" + user.getId()).execute();
						}else{
							UIUtil.doToast("登录失败,请联系管理员");
						}
						break;
				}
			}
		}
	};
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				CommonUtil.showToast(LoginActivity.this, msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					List<Category> list = (List<Category>) msg.obj;
					
					if (list != null && list.size() > 0) {
						for (Category item : list) {
							DBCategory.saveOrUpdate(item);
						}
					}else{
						DBCategory.clear();
					}
					
					transfer(MainActivity.class);
					break;
				}
			}
		}
	};
	
	/**
	 * Final step of every login path. It wraps the subscription list and saves it under the user's
	 * id plus a fixed suffix, e.g. user 42 gives key "42SUBSCRIHEINFOSLIST", then calls
	 * doAfterLogin. It relies on user having been set by the handler that started the fetch.
	 */
	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					List<Subscribeinfos> list = (List<Subscribeinfos>) msg.obj;
					SubscribeinfosList sub = new SubscribeinfosList();
					sub.setList(list);
					
					PreferenceUtil.save(sub, user.getId()+ "SUBSCRIHEINFOSLIST");
					doAfterLogin(true);
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		setContentView(R.layout.login);
		ShareSDK.initSDK(this);
		titleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
		mEtxtUserName = (EditText) findViewById(R.id.etxt_username);
		mEtxtPassWord = (EditText) findViewById(R.id.etxt_password);
		mCkboxRemember = (CheckBox) findViewById(R.id.ckbox_remember);
		btn_zc = (Button)findViewById(R.id.btn_zc);
		
		mBtnOnline = (Button) findViewById(R.id.btn_login_online);
		mBtnOnline.setOnClickListener(this);
		
		authHandler = new Handler(this);
		btnQQ = (Button)findViewById(R.id.btn_qq);
		btnSina = (Button)findViewById(R.id.btn_sina);
		btnQQ.setOnClickListener(this);
		btnSina.setOnClickListener(this);
		
		
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		//注册页面
		btn_zc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		// 从本地获取上次登录的用户信息，并填充相应的控件
		user = DBUser.find();
		// If the stored user chose to be remembered, the password and checkbox are restored too;
		// otherwise only the name is filled.
		if (user != null) {
			mEtxtUserName.setText(user.getUserName());
			if (user.getIsKeep() == 1) {
				mEtxtPassWord.setText(user.getUserPwd());
				mCkboxRemember.setChecked(true);
			}
		} else
			mCkboxRemember.setChecked(false);
		// Any edit of the username clears the password. The watcher is attached after the prefill
		// above, so restoring a remembered password does not wipe it.
		mEtxtUserName.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mEtxtPassWord.setText("");
			}

		});

		// Each platform's stored account is removed, so a third-party login starts without a saved
		// authorization.
		Platform[] tmp = ShareSDK.getPlatformList(this);
		for(Platform p:tmp){
			String name = p.getName();
			p.removeAccount();
			System.out.println(name);
			if(!ShareCore.isUseClientToShare(name)){
				platforms.add(p);
			}
		}

	}

	// 用户名
	private String getUserName() {
		// Trimmed, unlike the password, which is taken exactly as typed.
		return mEtxtUserName.getText().toString().trim();
	}

	// 密码
	private String getPassword() {
		return mEtxtPassWord.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_online:// 在线登录
			login(true);
			break;
			case R.id.btn_qq:

			ProgressUtil.show(LoginActivity.this, "请稍候...", false);
			Platform platformTencent = ShareSDK.getPlatform(LoginActivity.this, "QZone");
			platformTencent.setPlatformActionListener(LoginActivity.this);
			platformTencent.SSOSetting(true);
				
			// showUser(null) requests the authorized account's own profile; the outcome arrives in
			// onComplete, onError or onCancel.
			platformTencent.showUser(null);
			break;
			case R.id.btn_sina:
				ProgressUtil.show(LoginActivity.this, "请稍候...", false);
				Platform platformSina = ShareSDK.getPlatform(LoginActivity.this, "SinaWeibo");

				platformSina.setPlatformActionListener(LoginActivity.this);
				platformSina.SSOSetting(true);

				platformSina.showUser(null);
				break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCurrentAct();
	}

	private void setCurrentAct() {
		UIUtil.setCurrent(this);
	}

	/*
	 * 提交
	 * 
	 */
	private void login(boolean isOnline) {
		// Both fields must be non-empty. For an online login, the password is encrypted with a key
		// built from the first 8 characters of the uppercased MD5 of a fixed string. The encoded
		// name and the uppercased hex cipher text go to UserLoginTask. With isOnline false nothing
		// is sent.
		String userName = getUserName();
		if (TextUtils.isEmpty(userName)) {
			UIUtil.doToast("请输入用户名");
			return;
		}
		String passWord = getPassword();
		if (TextUtils.isEmpty(passWord)) {
			UIUtil.doToast("请输入密码");
			return;
		}
		String imsi = SystemEnv.getIMSI();
		String imei = SystemEnv.getIMEI();
		if (TextUtils.isEmpty(imsi)) {
		}
		if (TextUtils.isEmpty(imei)) {
			SystemEnv.getCurrentMachineSerialNo();
		}
		if (isOnline) {
			ProgressUtil.show(LoginActivity.this, "正在进行登录...", false);
			Message msg = handler.obtainMessage();
			String KEY = Md5Util.getMd5("DTcms").toUpperCase().substring(0, 8);
			String pwd = "";
			try {
				pwd = Md5Util.toHexString(Md5Util.encrypt(passWord, KEY)).toUpperCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Kept in plain form so doAfterLogin can store it on the user.
			loginPwd = passWord;
			new UserLoginTask(msg, "username=" + Uri.encode(userName) + "&userpwd=" + pwd).execute();
		}
	}

	/**
	 * Marks the user as last and online, records the remember choice, registers the user with App
	 * and saves it locally. A locked account (isLock 1) is sent to SendMessageActivity for SMS
	 * verification. In either case the dialog is closed and this screen finishes.
	 */
	protected void doAfterLogin(boolean isOnline) {
		if (null == user) {
			user = new User();
		}
		if (loginPwd != null) {
			user.setUserPwd(loginPwd);
		}
		user.setIsLast(1);
		user.setIsKeep(mCkboxRemember.isChecked() ? 1 : 0);
		user.setIsOnLine(isOnline ? 1 : 0);
		App.getInstance().login(user);
		if (isOnline) {
			DBUser.saveLoginUser(user);
		}
		if (user.getIsLock() == 1) {
			UIUtil.doToast("请进行短信验证!");
			 this.transfer(SendMessageActivity.class);
		}else{
			UIUtil.doToast("登录成功!");
		}
		if (regDialog != null && regDialog.isShowing()) {
			regDialog.dismiss();
		}
		finish();
	}
	
	/**
	 * Starts the given activity and finishes this one. If starting fails, a not-yet-available
	 * toast is shown and the error is logged.
	 */
	private void transfer(Class<?> clazz){
		try{
			Intent intent = new Intent(LoginActivity.this, clazz);
			startActivity(intent);
			finish();	
		}catch(Exception ex){
			UIUtil.doToast("该功能尚未开发,敬请期待");
			Log.e("LoginActivity", ex.toString());
		}
	}

	/*
	 * 退出系统
	 */
	public void logout() {
		// Only after the user confirms: shuts down HTTP, clears notifications, stops both
		// background services and App's session, then ends the whole process.
		DialogUtil.confirm(LoginActivity.this, "是否确定退出系统?", new DialogUtil.ConfirmListener() {
			public void yes() {
				// 释放资源
				HttpUtil.shutdown();
				NotificationManager notificationManager = (NotificationManager) LoginActivity.this.getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
				
				Intent intent = new Intent(LoginActivity.this, AppStatusService.class);
		    	stopService(intent);
		    	
		    	Intent intent2 = new Intent(LoginActivity.this, PushService2.class);
		    	stopService(intent2);
				
				App.getInstance().logout();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				
			}

			@Override
			public void no() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the ShareSDK instance that onCreate initialized.
		ShareSDK.stopSDK(this);
	}

	/**
	 * The listener callbacks post to authHandler with arg1 as the outcome code (1 complete, 2
	 * error, 3 cancelled) and what left at 0. handleMessage turns such messages into a toast.
	 */
	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		this.plat = plat;
		authHandler.sendMessage(msg);
		this.plat =plat;
		
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Sends two messages. The first (what 0, arg1 1) shows the success toast. The second (what
		// 1) carries the result map as JSON and starts the server login. plat is stored before the
		// second is sent because handleMessage reads it.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		authHandler.sendMessage(msg);

		Message msg2 = new Message();
		msg2.what = 1;
		JsonUtils ju =new JsonUtils();
		String json = ju.fromHashMap(res);
		System.out.println(json);
		msg2.obj = json;
		this.plat =plat;
		authHandler.sendMessage(msg2);
		
	}

	@Override
	public void onError(Platform plat, int action, Throwable e) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		this.plat =plat;
		authHandler.sendMessage(msg);
		e.printStackTrace();
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// For what 1, copies the account fields from plat, maps the platform name to platNo
		// ("sina" or "qq") and asks UserLogin2Task about the open id; the reply goes to handler3.
		// Any other message only toasts its arg1 outcome.
		ProgressUtil.hide();
		switch(msg.what) {
			case 1: {
				// 成功
				System.out.println("what.............................");
				id = plat.getDb().getUserId();
				name = plat.getDb().getUserName();
				token = plat.getDb().getToken();
				userIcon = plat.getDb().getUserIcon();
				
				String obj = (String) msg.obj;

				if("SinaWeibo".equals(plat.getName())){
					platNo = "sina";
				}
				if("QZone".equals(plat.getName())){
					platNo = "qq";
					System.out.println("platNo3"+platNo);
				}
				
				ProgressUtil.show(LoginActivity.this, "正在进行登录...", false);
				Message msg3 = handler3.obtainMessage();
				// Cleared so doAfterLogin does not set a password on the third-party user.
				loginPwd = null;
				new UserLogin2Task(msg3, "openid="+ id).execute();
			}break;
			default: {
				String text = null;
				switch(msg.arg1) {
					case 1: {
						text = "授权成功!";
					}break;
					case 2: {
						text = "授权失败!";
					}break;
					case 3: {
						text = "授权取消!";
					}break;
				}
				UIUtil.doToast(text);
			}break;
		}
		return false;
	}
	/**
	 * A nonzero arg1 with an empty message opens the register-or-bind dialog; other errors are
	 * toasted. A returned user continues to the subscription fetch, as in a password login.
	 */
	private Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				if("".equals(msg.obj.toString())){
					showDialog();
				}else{
					CommonUtil.showToast(LoginActivity.this, msg.obj.toString());
				}
				
			} else {
				switch (msg.arg1) {
					case 0:
							user = (User) msg.obj;
						if(user != null){
							new GetSubscribeinfosByUserIDTask2(handlerGetList.obtainMessage(), "userid=" + user.getId()).execute();
						}	
						break;
				}
			}
		}
	};
	/**
	 * Dialog mode sent as the type parameter: 1 binds, 2 registers. It starts at 2 to match the
	 * preselected register button.
	 */
	int type = 2;
	/**
	 * Builds the register-or-bind dialog. Its button sends the typed name and encrypted password,
	 * together with the third-party fields set in handleMessage, to InsertUser2Task, which replies
	 * to handler4.
	 */
	public void showDialog(){
		final Dialog dialog = new Dialog(this);
		regDialog = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(R.layout.dialog, null);
		dialog.setContentView(view);
		final RadioGroup group = (RadioGroup)view.findViewById(R.id.group);
		RadioButton button = (RadioButton)view.findViewById(R.id.bd);
		final RadioButton zc = (RadioButton)view.findViewById(R.id.zc);
		final EditText username = (EditText)view.findViewById(R.id.etxt_username);
		final EditText password = (EditText)view.findViewById(R.id.etxt_password);
		Button btn_qx = (Button)view.findViewById(R.id.btn_qx);
		// The dialog's own button; it shadows the activity's btn_zc field.
		final Button btn_zc = (Button)view.findViewById(R.id.btn_zc);
		zc.setChecked(true);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.bd:
						type = 1;
						btn_zc.setText("绑        定");
						zc.setChecked(false);
						break;
					case R.id.zc:
						type = 2;
						btn_zc.setText("注        册");
						zc.setChecked(true);
						break;
				}
			}
		});
		
		btn_zc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String userName = username.getText().toString();
				if (TextUtils.isEmpty(userName)) {
					UIUtil.doToast("请输入用户名");
					return;
				}
				String passWord = password.getText().toString();
				if (TextUtils.isEmpty(passWord)) {
					UIUtil.doToast("请输入密码");
					return;
				}else{
					if(type == 1){
						ProgressUtil.show(LoginActivity.this, "正在进行绑定...", false);
					}else{
						ProgressUtil.show(LoginActivity.this, "正在进行注册...", false);
					}
						
					Message msg = handler4.obtainMessage();
					
					// Same key derivation and encryption as login, so the server gets the password
					// in the same form.
					String KEY = Md5Util.getMd5("DTcms").toUpperCase().substring(0, 8);
					String pwd = "";
					try {
						pwd = Md5Util.toHexString(Md5Util.encrypt(passWord, KEY)).toUpperCase();
					} catch (Exception e) {
						e.printStackTrace();
					}
					loginPwd = passWord;
					new InsertUser2Task(msg, 
							"username="+Uri.encode(userName)+"&password="+ pwd +"&oauthname="+platNo+"&token="+token+"&openid="+id+"&type="+type+"&userIcon="+Uri.encode(userIcon)+"&name="+Uri.encode(name)+"&ip="+ AfinalUtil.getLocalIpAddress()).execute();
				}
			}
		});
		
		btn_qx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Touching outside does not close the dialog; btn_qx dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * Receives the register-or-bind result. A User continues to the subscription fetch and then to
	 * doAfterLogin, which also dismisses the dialog. A null user or an error is toasted.
	 */
	private Handler handler4 = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				CommonUtil.showToast(LoginActivity.this, msg.obj.toString());
			} else {
				switch (msg.arg1) {
					case 0:
							user = (User) msg.obj;
						
							if(user == null){
								UIUtil.doToast("登录失败,请联系管理员");
								break;
							}
							new GetSubscribeinfosByUserIDTask2(handlerGetList.obtainMessage(), "userid=" + user.getId()).execute();
						break;
				}
			}
		}
	};

}
