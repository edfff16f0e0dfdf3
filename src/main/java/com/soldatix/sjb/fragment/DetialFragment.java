/*
 * Shows one article: its title, a shortened add time, a click count, a link to its comments and
 * its HTML body in a WebView whose text size the reader picks. onCreateView inflates the layout,
 * reads the Article from the fragment arguments and wires the size radio group and title-bar
 * buttons; onActivityCreated then calls setData, which fills the views and loads the content. The
 * chosen text size is kept through UIUtil.setTextsize and read back with UIUtil.getTextsize, so
 * the choice is restored each time setData runs.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.soldatix.entity.Article;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.widget.MyCustomTitleBar;

public class DetialFragment extends Fragment {
	/**
	 * Argument key under which the Serializable Article must be passed; setData reads its fields
	 * without a null check.
	 */
	public static final String ARTICLE = "ARTICLE";
	public static final String TITLE = "TITLE";
	private View view;
	MyCustomTitleBar titleBar;
	
	private TextView title;
	private TextView pl;
	private TextView plNumber;
	private TextView time;
	private RadioGroup group;
	private RadioButton small;
	private RadioButton normal;
	private RadioButton big;
	private WebView webView;
	
	private Article article;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detial, null);
		article=(Article)getArguments().getSerializable(ARTICLE);
		
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		webView = (WebView) view.findViewById(R.id.webView);
		title=(TextView)view.findViewById(R.id.title);
		time=(TextView)view.findViewById(R.id.time);
		group = (RadioGroup) view.findViewById(R.id.group);
		small = (RadioButton) view.findViewById(R.id.small);
		normal = (RadioButton) view.findViewById(R.id.normal);
		big = (RadioButton) view.findViewById(R.id.big);
		// The buttons map one step up from their names: small gives NORMAL, normal gives LARGER,
		// big gives LARGEST; each choice is applied to the WebView and also stored through UIUtil
		// so later articles open at the same size.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.normal:
					webView.getSettings().setTextSize(
							WebSettings.TextSize.LARGER);
					UIUtil.setTextsize(WebSettings.TextSize.LARGER);
					break;
				case R.id.small:
					webView.getSettings().setTextSize(
							WebSettings.TextSize.NORMAL);
					UIUtil.setTextsize(WebSettings.TextSize.NORMAL);
					break;
				case R.id.big:
					webView.getSettings().setTextSize(
							WebSettings.TextSize.LARGEST);
					UIUtil.setTextsize(WebSettings.TextSize.LARGEST);
					break;
				}
			}
		});
		
		plNumber=(TextView)view.findViewById(R.id.plNumber);
		pl=(TextView)view.findViewById(R.id.pl);
		
		
		// Casts the host to BaseFragmentActivity, so this fragment only works inside such an
		// activity.
		titleBar.mGetBtnLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setData runs here rather than in onCreateView because it needs the views found there and
		// an attached activity for getActivity().
		setData(article);
	}
	
	public void setData(final Article article) {
		String add_time=article.getAdd_time();
		// Keeps only the first 10 characters when the value is longer than 11; a 19-character
		// timestamp becomes its first 10 characters, while an 11-character one is shown whole.
		if(add_time!=null&&add_time.length()>11){
			add_time=add_time.substring(0,10);
		}
		title.setText(article.getTitle());
		time.setText(add_time);
		plNumber.setText(article.getClick());
		// The comment list receives the whole Article under the extra key "Article".
		pl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), ArticleCommentListActivity.class);
				intent.putExtra("Article", article);
				getActivity().startActivity(intent);
			}
		});
		// Comments are shown only when getIs_msg() is exactly "1"; any other value, including
		// null, hides both the link and the count.
		if(!"1".equals(article.getIs_msg())){
			pl.setVisibility(View.GONE);
			plNumber.setVisibility(View.GONE);
		}
		webView.getSettings().setSupportZoom(false); // 不支持放大和缩小
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(PluginState.ON_DEMAND);
		// 设置透明
		webView.setBackgroundColor(0);
		DisplayMetrics dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		// With no stored size the page opens at LARGER with the middle button checked; checking a
		// button fires the group listener, which applies and stores the same size again.
		TextSize textsize=UIUtil.getTextsize();
		if(textsize==null){
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			normal.setChecked(true);
		}else{
			webView.getSettings().setTextSize(textsize);
			if(textsize==WebSettings.TextSize.NORMAL){
				small.setChecked(true);
			}else if(textsize==WebSettings.TextSize.LARGER){
				normal.setChecked(true);
			}else{
				big.setChecked(true);
			}
		}
		
		String content=article.getContent();
		// A null body becomes an empty string so the script below can still be appended.
		if(content != null ){
			content=AfinalUtil.srcWithHost(content);
		}else{
			content="";
		}
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		// Appends a script that, once the page loads, sets the width of any image wider than the
		// page's client width to 300.
		content+="<script>window.onload = function () {var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++){if(objs[i].width>document.documentElement.clientWidth){objs[i].width=300}}}</script>" ;
		// A null base URL means relative links in the content are not resolved against a host
		// here; AfinalUtil.srcWithHost has already rewritten the image sources.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
}
