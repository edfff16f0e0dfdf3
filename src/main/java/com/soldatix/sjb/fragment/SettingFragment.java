/*
 * Settings screen with a version check, cache clearing, about, feedback and logout. showCacheSize
 * measures the cache directory on a background thread. It stores the formatted size in cacheSize
 * and posts what 0, or what 1 when there is no cache path; handler writes the text on the main
 * thread. clearCache reads the shown text back to decide whether there is anything to clean, and
 * measures again after a successful clean. Views are wired in onActivityCreated, after
 * onCreateView has inflated the layout.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.sjb.more.ActAbout;
import com.soldatix.sjb.more.ActFeedback;
import com.soldatix.sjb.more.ActModifyPwd;
import com.soldatix.sjb.more.ActMyProfile;
import com.soldatix.sjb.more.FileCleanService;
import com.soldatix.util.FileUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.widget.MyCustomTitleBar;

import java.io.File;

/*设置*/
public class SettingFragment extends Fragment implements View.OnClickListener{

	MyCustomTitleBar titleBar;
	private View view;
	
	 private TextView  txtCache;
	 
	/**
	 * what 0 shows the size last stored in cacheSize; what 1 means no cache path was available.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				txtCache.setText("当前缓存：" + cacheSize);
				break;
			case 1:
				txtCache.setText("当前缓存：无缓存");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Shared between the measuring thread and the handler; the thread writes it before posting, so
	 * the handler reads the new value.
	 */
	private String cacheSize = "当前缓存：0.00B";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sz, null);
		
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		
        titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right title button closes the host activity.
				getActivity().finish();
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These four rows all go through this fragment's onClick switch.
		RelativeLayout btnUpdate = (RelativeLayout) view.findViewById(R.id.layout_update);
		 btnUpdate.setOnClickListener(this);
		 RelativeLayout btnClear  = (RelativeLayout) view.findViewById(R.id.layout_clear);
		 btnClear.setOnClickListener(this);
		 RelativeLayout btnAbout = (RelativeLayout) view.findViewById(R.id.layout_about);
		 btnAbout.setOnClickListener(this);
		 RelativeLayout btnFeedback = (RelativeLayout) view.findViewById(R.id.layout_feedback);
		 btnFeedback.setOnClickListener(this);
		 
		 Button logout=(Button) view.findViewById(R.id.logout);
		 logout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			    //判断当前用户是否登录
				boolean IsLogin = App.getInstance().isLogin();
				if(IsLogin){
					App.getInstance();
					App.getInstance().logout();
					IsLogin = App.getInstance().isLogin();
			        if(!IsLogin){//判断当前用户是否退出成功
			        	Intent intent=new Intent(getActivity(),MainActivity.class);
			        	// CLEAR_TOP removes the activities above an existing MainActivity, and
			        	// SINGLE_TOP reuses that instance instead of creating a new one.
			        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		startActivity(intent);
			    		UIUtil.doToast("退出登录成功!");
			        }
				}else{
					App.getInstance();
					App.getInstance().logout();
					UIUtil.doToast("您尚未登录!");
				}
				
				
			}
		});
		 		 
		 txtCache= (TextView) view.findViewById(R.id.txt_tip_clear);

		 //当前版本
		 TextView txtVersion = (TextView)view.findViewById(R.id.txt_tip_update);
		 txtVersion.setText("当前版本：" + SystemEnv.getVersionName());
		 
		// Called only after txtCache is found, because the handler writes to it.
		showCacheSize();

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_update:
			updateApk();
			break;
		case R.id.layout_clear:
			clearCache();
			break;
		case R.id.layout_about:
			transfer(ActAbout.class);
			break;
		case R.id.layout_feedback:
			transfer(ActFeedback.class);
			break;
		case R.id.btn_profile:
			transfer(ActMyProfile.class);
			break;
		case R.id.btn_modify_pwd:
			transfer(ActModifyPwd.class);
			break;
		}
	}
	
	/**
	 * 升级
	 */
	private void updateApk() {
		//手工检测更新
		UpdateVersionHandler handler = new UpdateVersionHandler(getActivity(),true);
		handler.doUpdate();
	}
	
	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// The decision rests on the displayed text: the zero-size text or the no-cache text means
		// there is nothing to clean.
		cacheSize = this.txtCache.getText().toString();
		if (cacheSize.equals("当前缓存：0.00B") ||"当前缓存：无缓存".equals(cacheSize)) {
			doToast("没有缓存需要清理");
			return;
		}
		FileCleanService.cleanCache(new FileCleanService.OnFileCleanListener() {
			
			@Override
			public void onSuccess() {
				doToast("缓存清理成功");
				// Measures the size again after a clean; a failed clean leaves the old text.
				showCacheSize();
			}
			
			@Override
			public void onFailed() {
				doToast("缓存清理失败");
			}
		});
	}
	
	/**
	 * 显示缓存
	 */
	public void showCacheSize() {
		// The directory size is computed off the main thread and the result is handed over through
		// handler.
		new Thread() {
			public void run() {
				
				String cachePath = FileUtil.getSDCachePath();
				if (cachePath == null) {
					handler.sendEmptyMessage(1);
				} else {
					File file = new File(cachePath);
					Long size = FileUtil.getFileSize(file);
					cacheSize = TextUtil.FormetFileSize(size);
					handler.sendEmptyMessage(0);
				}
				
				
				
			};
		}.start();
	}

	/**
	 * 跳转到指定界面
	 * 
	 * @param clazz
	 * 跳转Activity
	 */
	public void transfer(Class<?> clazz) {
		// If the activity cannot be started, the exception becomes a toast instead of a crash.
		try {
			Intent intent=new Intent(getActivity(), clazz);
			startActivity(intent);
		} catch (Exception ex) {
			UIUtil.doToast("该功能尚未开发,敬请期待");
			Log.e("LoginActivity", ex.toString());
		}
	}
	 
	/**
	 * 弹出提示
	 * 
	 * @param message
	 * 
	 */
	public static void doToast(String message) {
		UIUtil.doToast(message);
	}
}
