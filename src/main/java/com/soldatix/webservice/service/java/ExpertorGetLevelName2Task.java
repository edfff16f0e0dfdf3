/*
 * Loads a list of HwTabs records off the UI thread and hands it to a Handler through the caller's
 * Message. The listener passed to postDataFromSelf records either an error code and text, or the
 * parsed list with totalNumber in arg2. The value returned is whatever the list field holds once
 * postDataFromSelf returns, which is null if the success callback has not run by then.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.soldatix.entity.HwTabs;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

import java.util.List;

public class ExpertorGetLevelName2Task extends AsyncTask<Void, Void, Object>{
	
	private Message msg;
	private String sendContent;
	private List<HwTabs> list;
	
	public ExpertorGetLevelName2Task(Message msg,String sendContent){
		this.msg = msg;
		this.sendContent = sendContent;
	}

	/**
	 * 结果
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(msg.arg1==0){
			msg.obj = result;
		}
		msg.sendToTarget();
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/getLevelNameList2.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
			@Override
			public void onError() {
				// 999 marks a failed connection and is kept apart from the server's own codes,
				// which the next callback copies.
				msg.arg1 = 999;
				msg.obj = "网络错误";
			}

			@Override
			public void onError(BaseInfo entity) {
				msg.arg1 = Integer.valueOf(entity.errCode);
				msg.obj = entity.errMessage;
			}

			@Override
			public void onEntityLoadComplete(BaseInfo entity) {
				System.out.println("error:" + entity.errCode);
				list = CommonUtil.gson.fromJson(entity.info, new TypeToken<List<HwTabs>>(){}.getType());
				msg.arg2 = entity.totalNumber;
			}
		});
		return list;
	}
}
