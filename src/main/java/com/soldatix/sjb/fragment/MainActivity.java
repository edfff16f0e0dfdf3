/*
 * Hosts the center content beside the LeftFragment menu and swaps the center fragment according to
 * the channel id of each selected Category. Selections arrive from the left menu through
 * selectItem, or from other activities through onNewIntent with a "category" extra, which is also
 * mirrored into the menu highlight. The options-menu key shows a full-width MenuDialog whose row
 * shuts the app down, and the back key closes the sliding menu or calls logout().
 */
package com.soldatix.sjb.fragment;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.soldatix.entity.Category;
import com.soldatix.sjb.App;
import com.soldatix.sjb.AppStatusService;
import com.soldatix.sjb.R;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.util.HttpUtil;

/**
 * @Description: 主界面activity，实现主界面的导航
 */
public class MainActivity extends BaseFragmentActivity {

	private RelativeLayout rlMenu;
	private MenuDialog menuDialog=null;

	
	@Override
	protected Fragment getCenterFrame() {
		// Builds menuDialog whenever the base class asks for the center frame; onMenuOpened relies
		// on this having happened.
		initDialog();
		return  super.getCenterFrame();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra gives null, which setCheckedCategory ignores and for which selectItem
		// does nothing beyond the base call.
		Category category=(Category)intent.getSerializableExtra("category");
		leftFragment.setCheckedCategory(category);
		selectItem(category);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b=true;
		// Only the release of a non-repeated back press is handled and consumed: it closes an open
		// menu, otherwise it calls logout(). The key-down and all other keys go to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP  && event.getRepeatCount()==0) {
		    	if (mSlidingMenu.isMenuShowing()) {
		    		mSlidingMenu.toggle();
		    	}
		    	else
				logout();
		}else
			 b= super.dispatchKeyEvent(event);
        return b;
	}
	
	@Override
	protected void goHome() {
		mSlidingMenu.toggle();
		// From a subclass, this brings the existing MainActivity forward through onNewIntent. Here
		// only a MainFragment center is refreshed.
		if (!this.getClass().equals(MainActivity.class)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(intent);
		} else if (center instanceof MainFragment) {
			((MainFragment) center).requestServiceFirst(false);
		}
	}
	
	private void initDialog(){
		menuDialog = new MenuDialog(this);
		menuDialog.setContentView(R.layout.menu_dialog);
		rlMenu = (RelativeLayout) menuDialog.findViewById(R.id.rl_menu);
		rlMenu.setOnClickListener(new View.OnClickListener(){
		  @Override
		  public void onClick(View v) {
			 // Network, notifications, both services and the login state are released before
			 // finish() and the process kill, since nothing after killProcess runs.
			 HttpUtil.shutdown();
		     NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		     manager.cancelAll();
		     Intent intent2=new Intent(MainActivity.this,AppStatusService.class);
			 stopService(intent2);
			 Intent intent3 = new Intent(MainActivity.this, PushService2.class);
			 stopService(intent3);
			 App.getInstance().logout();
			 finish();
			 android.os.Process.killProcess(android.os.Process.myPid());
             System.exit(0);
          } });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// A placeholder item so the menu key leads to onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows the dialog stretched to the display width; returning false keeps the system
		// options menu from opening.
		menuDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); 
		WindowManager.LayoutParams p = menuDialog.getWindow().getAttributes();  
		p.width = d.getWidth();    
		menuDialog.getWindow().setAttributes(p);  
		return false;
	}
	
	
	@Override
	public void selectItem(Category category) {
		super.selectItem(category);
		// Maps channel ids to center fragments: "-1" and "-2" both open MainFragment, differing
		// only in ISINTERCEPT; "7", "1", "10" and "9" open list fragments that receive the
		// category; "0" opens search with an empty TITLE.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(category!=null){
		      if ("-1".equals(category.getChannelid())) {
			      center = new MainFragment();
			      Bundle Data = new Bundle();
			      Data.putBoolean("ISINTERCEPT", true);
			      center.setArguments(Data);
			 }else if ("-2".equals(category.getChannelid())) {
			      center = new MainFragment();
			      Bundle Data = new Bundle();
			      Data.putBoolean("ISINTERCEPT", false);
			      center.setArguments(Data);
			 }else if ("7".equals(category.getChannelid())) {
			     center = new HdListFragment();
			     Bundle Data = new Bundle();
			     Data.putSerializable("category", category);
			     center.setArguments(Data);
			 }else if ("1".equals(category.getChannelid())) {
				 center = new QhListFragment();
				 Bundle Data = new Bundle();
				 Data.putSerializable("category", category);
				 center.setArguments(Data);
			 }
			 else if("0".equals(category.getChannelid())){
		    	  center=new SearchListFragment();
				  Bundle Data = new Bundle();
			      Data.putSerializable("TITLE", "");
				  center.setArguments(Data);	  
		     }
			 else if ("10".equals(category.getChannelid())) {
				 center = new ExpertorListFragment();  //专家
				 Bundle Data = new Bundle();
				 Data.putSerializable("category", category);
				 center.setArguments(Data);
			 }else if ("9".equals(category.getChannelid())) {
				 center = new ImageWaterFallFragment();
				 Bundle Data = new Bundle();
				 Data.putSerializable("category", category);
				 center.setArguments(Data);
			 }
		    // An unmatched channel id leaves center unchanged, so the current center fragment is
		    // committed again.
		    fragmentTransaction.replace(R.id.center_frame, center);
		    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    fragmentTransaction.commit();
        }
	}

}
