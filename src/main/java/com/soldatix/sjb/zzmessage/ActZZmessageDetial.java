/*
 * Shows one message passed in the intent extra "ZZMessage". The title and content go through
 * HTML-to-text conversion, the sender and time are shown as they are, and each null field becomes
 * an empty string. A non-empty attachment path makes the attachment row tappable. A tap downloads
 * the file into the SD cache folder and opens it, or shows a failure toast.
 */
package com.soldatix.sjb.zzmessage;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatix.common.tools.DownLoadFileListener;
import com.soldatix.common.tools.DownloadFile;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.FileUtil;
import com.soldatix.util.TextUtil;

/**
 * 站内消息-详细  
 */
public class ActZZmessageDetial extends ActBase {
	private TextView txt_attach;
	private TextView etxt_title;
	private TextView etxt_time;
	private TextView etxt_sender;
	private TextView etxt_content;
	private LinearLayout layout_attach;
	private ZZMessage item;

	@Override
	protected void initUI() {
		super.initUI();

		layout_attach = (LinearLayout) findViewById(R.id.layout_attach);
		// Sent by ActZZMessage; when the extra is missing, every view keeps its layout default.
		item = (ZZMessage) getIntent().getSerializableExtra("ZZMessage");
		txt_attach = (TextView) findViewById(R.id.txt_attach);
		etxt_content = (TextView) findViewById(R.id.etxt_content);
		etxt_title = (TextView) findViewById(R.id.etxt_title);
		etxt_time = (TextView) findViewById(R.id.etxt_time);
		etxt_sender = (TextView) findViewById(R.id.etxt_sender);

		if (item != null) {
			if (item.getIfilePath() != null) {
				String path = item.getIfilePath();
				// A null path clears the label, while an empty path shows the no-attachment text,
				// so the two cases look different on screen.
				if (TextUtils.isEmpty(path)) {
					txt_attach.setText("无附件");
				} else {
					txt_attach.setText("点击查看附件");
					layout_attach.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doToast("正在下载附件...");
							// The success callback opens the saved file with the application
							// context; the failure callback only shows a toast.
							DownloadFile.loadFile(new DownLoadFileListener() {
								
								@Override
								public void onFileLoadSuccess(String filePath, String url) {
									FileUtil.openFile(App.getInstance(), filePath);
								}
								
								@Override
								public void onFileLoadFail(String url) {
									doToast("附件下载失败");
								}
							}, item.getIfilePath(), FileUtil.getSDCachePath());
						}
					});
				}
			} else {
				txt_attach.setText("");
			}

			if (item.getIcontent() != null) {
				etxt_content.setText(TextUtil.convertHtmlToText(item.getIcontent()));
			} else {
				etxt_content.setText("");
			}

			if (item.getIsender() != null) {
				etxt_sender.setText(item.getIsender());
			} else {
				etxt_sender.setText("");
			}

			if (item.getItitle() != null) {
				etxt_title.setText(TextUtil.convertHtmlToText(item.getItitle()));
			} else {
				etxt_title.setText("");
			}

			if (item.getIstime() != null) {
				etxt_time.setText(item.getIstime());
			} else {
				etxt_time.setText("");
			}
		}

	}

	/**
	 * 布局设置XML文件ID
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.zzmessage_detial;
	}
}
