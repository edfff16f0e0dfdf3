/*
 * Base activity: onCreate stores itself, restores app-wide state, then builds the UI, and onResume
 * restores again and registers the activity with UIUtil. resetSystemEnv re-initialises the App
 * singleton whenever the static isInit flag is false, for example after the process was recreated,
 * restoring the service URL and any stored login user. initUI sets the layout from getLayoutId and
 * wires the title bar and home button only when the layout contains them. Subclasses supply
 * getLayoutId and may override goHome or initUI.
 */
package com.soldatix.sjb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.entity.User;
import com.soldatix.local.DBUser;
import com.soldatix.util.UIUtil;
import com.soldatix.widget.MyCustomTitleBar;

public abstract class ActBase extends Activity {

   protected Activity mActivity;
   private boolean isCheckLogin = false;

   protected boolean isOnline = false;

   //title bar
   protected MyCustomTitleBar mTitleBar;

   protected TextView txtNav = null;

   //home button
   protected Button btnHome = null;

   protected boolean isCheckLogin() {
      return isCheckLogin;
   }

   //	layout resource id
   protected abstract int getLayoutId();


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      mActivity = this;

      this.resetSystemEnv();

      initUI();

   }

   /**
    * Runs on every create and resume, but does work only while App.isInit is false. The flag is
    * set before the saved user is loaded, so later calls skip the whole block.
    */
   private void resetSystemEnv() {

      App app = ((App) this.getApplication());
      if (app == null || !App.isInit) {
         App.setInstance(app);
         App.isInit = true;

         SystemEnv.setWebServiceURL(false);

         User user = DBUser.find();
         if (user != null) {
            App.getInstance().login(user);
         }

         Log.e("ActBase", "系统资源被回收,App恢复");
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.resetSystemEnv();
      UIUtil.setCurrent(this);
   }

   private void setCurrentAct() {
   }

   /**
    * 判断是否需要登录
    */
   public boolean isNeedLogin() {
      return !App.getInstance().isLogin();
   }

   public void gotoLogin() {
   }

   /**
    * 初始化UI
    */
   protected void initUI() {

      // A subclass returning 0 gets no content view here, so the lookups below find nothing and
      // mTitleBar and btnHome stay null.
      if (this.getLayoutId() != 0) {
         this.setContentView(this.getLayoutId());
      }

//      头部
      mTitleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);

      if (mTitleBar != null) {
         // The title bar's right button closes the activity through myAnimFinish.
         mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               myAnimFinish();
            }
         });
      }

      btnHome = (Button) findViewById(R.id.btn_home);
      if (btnHome != null) {
         btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               goHome();
            }
         });
      }
   }

   public final User getLoginUser() {
      return App.getInstance().getLoginUser();
   }

   public final String getLoginUserId() {
      User user = this.getLoginUser();
      // Returns "0" when no user is logged in; otherwise it returns the user id as text.
      return (user == null) ? "0" : ("" + user.getId());
   }

   public static void doToast(String info) {
      // 创建并显示Toast
      UIUtil.doToast(info);
   }

   /**
    * Override point for closing the screen; by default it calls finish on the stored activity.
    */
   public void myAnimFinish() {
      mActivity.finish();
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      myAnimFinish();
   }

   public void goHome() {
   }

   public void transfer(Class<?> clazz) {
      // startActivity throws when the target class is not declared as an activity. The exception
      // is caught, logged, and a not-yet-available toast is shown instead.
      try {
         Intent it = new Intent(this, clazz);
         this.startActivity(it);
      } catch (Exception ex) {
         Toast.makeText(this, "该功能尚未开发,敬请期待", Toast.LENGTH_SHORT).show();
         Log.e("transfer", ex.toString());
      }
   }

}
