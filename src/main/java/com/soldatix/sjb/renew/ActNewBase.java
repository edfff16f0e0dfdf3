/*
 * Provides the shared base for the app's activities. On each create it restores app-wide state if
 * the application was rebuilt, hides the soft keyboard and records the activity as current in
 * UIUtil. It then calls initUI, which applies the layout from the subclass's getLayoutId and makes
 * the title bar's left button close the screen with a slide-down animation. Further helpers read
 * the logged-in user, show toasts and start other activities with roll transitions.
 */
package com.soldatix.sjb.renew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.entity.User;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.util.UIUtil;
import com.soldatix.widget.MyCustomTitleBar;

public abstract class ActNewBase extends Activity {
	private boolean isCheckLogin = false;

	protected boolean isCheckLogin() {
		return isCheckLogin;
	}

	protected Activity mActivity;

	protected Context context;

	protected boolean isOnline = false; // 是否默认已为网络状态

	protected TextView txtNav = null;

	protected Button btnHome = null;

	protected MyCustomTitleBar mTitleBar;

	public ActNewBase() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		// Runs before super.onCreate so that the App instance and any stored login are back in
		// place before initUI or subclass code reads App.getInstance().
		resetSystemEnv();
		super.onCreate(savedInstanceState);
		UIUtil.hideInputMethod(mActivity);
		setCurrentAct(mActivity);
		initUI();
	}
	
	/**
	 * Rebuilds state only when getApplication returns null or App.isInit is false, then re-logs-in
	 * the user returned by DBUser.find. It is repeated in onResume but skipped while App.isInit
	 * stays true.
	 */
	private void resetSystemEnv()
	{
		//如果系统资源被回收,App重新初始化！
		App app = (App) getApplication();
		if (app==null||!App.isInit)
		{
			App.setInstance(app);
			App.isInit = true;
			//默认为非测试地址
			SystemEnv.setWebServiceURL(false);
		
			User user = DBUser.find();
			if(user != null){
					App.getInstance().login(user);
			}
			
			
			Log.e("ActBase", "系统资源被回收,App恢复");
		}
		
	}

	@Override
	protected void onResume() {
		resetSystemEnv();
		UIUtil.setCurrent(this);
		super.onResume();
	}

	/**
	 * A null act leaves both UIUtil.current and context unchanged.
	 */
	protected void setCurrentAct(Activity act) {
		if (null != act) {
			UIUtil.current = act;
			context = act;
		}
	}

	public boolean isNeedLogin() {
		return App.getInstance().isLogin() ? false : true;
	}
	/**
	* 子类Activity需要实现
	* @return
	*/
	protected abstract int getLayoutId();

	/**
	 * A layout id of 0 skips setContentView. mTitleBar stays null unless the layout contains
	 * R.id.title_bar, so subclasses that use it rely on that view.
	 */
	protected void initUI() {
		if (getLayoutId() != 0)
			setContentView(getLayoutId());

		mTitleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
		if (mTitleBar != null)
			mTitleBar.mSetOnLeftButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myAnimFinish();
				}
			});

	}

	public final User getLoginUser() {
		return App.getInstance().getLoginUser();
	}

	public final String getLoginUserId() {
		User user = getLoginUser();
		// Returns "0" when nobody is logged in; otherwise it returns the id as text, e.g. id 42
		// gives "42".
		return (null == user) ? "0" : (user.getId() + "");
	}

	public static void doToast(String string) {
		UIUtil.doToast(string);
	}

	// 动画Finish
	public void myAnimFinish() {
		mActivity.finish();
		mActivity.overridePendingTransition(0, R.anim.roll_down);
	}

	// 重写返回键，实现转场动画
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		myAnimFinish();
	}

	// Activity转场动画
	public void transfer(Class<?> clazz) {
		try {
			Intent intent = new Intent(this, clazz);
			startActivity(intent);
			// The transition must follow startActivity to apply to this switch; any exception,
			// such as an unregistered target class, shows a short toast and logs instead.
			overridePendingTransition(R.anim.roll_up, R.anim.roll);
		} catch (Exception e) {
			Toast.makeText(this, "该功能尚未开发,敬请期待", Toast.LENGTH_SHORT).show();
			Log.e("transfer", e.toString());
		}

	}
}
