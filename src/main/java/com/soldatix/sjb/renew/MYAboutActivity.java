package com.soldatix.sjb.renew;

import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldatix.entity.About;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.webservice.service.java.GetAboutTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.Date;

/**
 * 关于我们
 */
public class MYAboutActivity extends ActNewBase {

	private WebView	webView;
	private TextView lx;
	private About about;

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_about;
	}

	@Override
	protected void initUI() {
		super.initUI();
		//设置版本号
		TextView version = (TextView)findViewById(R.id.version);
		version.setText("版本"+SystemEnv.getVersionName());
		//当前年
		TextView copyright=(TextView)findViewById(R.id.copyright);
		Object[] obj = new Object[] { (new Date().getYear()+1900) };
		String info = String.format(copyright.getText().toString(), obj);
		copyright.setText(info);

		webView = (WebView)findViewById(R.id.about);

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Colour 0 is fully transparent, so the layout background shows behind the page.
		webView.setBackgroundColor(0);

		lx=(TextView)findViewById(R.id.lx);
		//使链接可点击
		lx.setMovementMethod(LinkMovementMethod.getInstance());

		//设置进度提示
		ProgressUtil.show(this, "正在获取数据...", false);
		//获取一个Message对象
		Message msg = handler1. obtainMessage();
		//发送获取关于我们的请求
		new GetAboutTask(msg, "" ).execute();
	}
	//获取关于我们的数据
	private Handler handler1 = new Handler ()
	{
		public void handleMessage(Message msg)
		{
			// Hidden before the result is checked, so the dialog closes on failure too.
			ProgressUtil.hide();
			if (msg.arg1 != 0)
			{
				doToast(msg.obj.toString());
			}
			else
			{
				switch (msg .arg1)
				{
				case 0:
					about=(About)msg.obj;
					// The about text comes first, then the lx text after a <br>; either part is
					// skipped when null, and a null About loads nothing.
					String content="";
					if(about!=null){
						if(about.getAbout()!=null){
							content=about.getAbout();
						}
						if(about.getLx()!=null){
							content+="<br>"+about.getLx();
						}
						webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
