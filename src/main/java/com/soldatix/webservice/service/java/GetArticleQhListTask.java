/*
 * Loads a list of ArticleQh records in the background and hands it to the caller's Handler. The
 * listener sets either an error code in arg1 with text in obj, or the parsed list with totalNumber
 * in arg2. onPostExecute runs on the UI thread and puts the returned list into obj only while arg1
 * is 0, then sends msg.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.soldatix.entity.ArticleQh;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

import java.util.List;

public class GetArticleQhListTask extends AsyncTask<Void, Void, Object>{
	
	private Message msg;
	private String sendContent;
	/**
	 * Written by the success callback and returned from doInBackground. It stays null if that
	 * callback never runs.
	 */
	private List<ArticleQh> articleQhList;
	
	
	public GetArticleQhListTask(Message msg,String sendContent){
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
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/getArticleQhList.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
			@Override
			public void onError() {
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
				articleQhList = CommonUtil.gson.fromJson(entity.info, new TypeToken<List<ArticleQh>>(){}.getType());
				msg.arg2 = entity.totalNumber;
			}
		});
		return articleQhList;
	}

}
