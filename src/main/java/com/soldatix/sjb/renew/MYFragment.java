/*
 * Container fragment that fills R.id.frame with either centerFragment or loginFragment, depending
 * on App's login state. onResume and doJob pick the child, and the login listener set in
 * onActivityCreated swaps to centerFragment after a successful login. The scroll listener given
 * through setLs is handed to centerFragment only in onCreateView, so setLs has to be called before
 * the view is created.
 */
package com.soldatix.sjb.renew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldatix.sjb.App;
import com.soldatix.sjb.R;

public class MYFragment extends Fragment{
	
	private FrameLayout frame;
	/**
	 * Both children are created once per MYFragment and reused on every replace; newInstance's
	 * text argument has no effect on the screen.
	 */
	MYCenterFragment centerFragment= MYCenterFragment.newInstance("Sample Fragment 1");
	MYLoginFragment loginFragment = MYLoginFragment.newInstance("Sample Fragment 6");
	FragmentTransaction fragmentTransaction;
	private View mView;
	
	private MainActivity.OnMainScrollLinstener scrollListener ;
	public MainActivity.OnMainScrollLinstener getLs() {
		return scrollListener;
	}
	
	public void setLs(MainActivity.OnMainScrollLinstener ls) {
		this.scrollListener = ls;
	}
	
	/**
	 * sampleText is ignored; the fragment is created with no arguments.
	 */
	public static final MYFragment newInstance(String sampleText) {
		MYFragment f = new MYFragment();
		return f;
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.new_mycenter, container, false);
		centerFragment.setLs(scrollListener);
		frame = (FrameLayout)mView.findViewById(R.id.frame);
		return mView;
	}
	
	
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  // This transaction is never committed; the field only marks that onActivityCreated has run,
	  // which doJob checks.
	  fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
	  loginFragment.setLoginListener(new MainActivity.OnLoginListerner() {
			@Override
			public void doSuccess() {
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.frame,centerFragment );
				fragmentTransaction.commit();
			}
		});
	 }
	 
	 
	 @Override
	 public void onResume() {
		 super.onResume();
		 FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		// 已显示的fragment不再replace：support-v4的replace会先移除同一个fragment，页面变空
		if(App.getInstance().isLogin()){
			if (!centerFragment.isAdded()) fragmentTransaction.replace(R.id.frame, centerFragment );
		}else{
			if (!loginFragment.isAdded()) fragmentTransaction.replace(R.id.frame, loginFragment );
		}
		// Commits even when neither replace was queued, in which case the transaction is empty.
		fragmentTransaction.commit();
	 }

	 //判断是否已经登录，显示不同的界面
	public void doJob(){
		// Does nothing until onActivityCreated has set the field; unlike onResume, it replaces
		// even a fragment that is already shown.
		if(fragmentTransaction!=null){
			fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			if(App.getInstance().isLogin()){
				fragmentTransaction.replace(R.id.frame,centerFragment);
			}else{
				fragmentTransaction.replace(R.id.frame,loginFragment );
			}
			fragmentTransaction.commit();
		}
	}
}
