/*
 * Searches articles in the background, with sendContent as the request body, and returns the
 * matches through the caller's Message. Success parses info into a List<Article> and copies the
 * server's totalNumber into arg2, so the Handler gets the count alongside the list in obj. Errors
 * put a code in arg1 and text in obj, and onPostExecute leaves them untouched.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.soldatix.entity.Article;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

import java.util.List;

public class GetAllArticleListByKeyWordsTask extends  AsyncTask<Void, Void, Object>{
	
	private Message msg;
	private String sendContent;
	private List<Article> articleList;
	
	public GetAllArticleListByKeyWordsTask(Message msg,String sendContent){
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
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/getAllArticleByKeyWords.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
			@Override
			public void onError() {
				msg.arg1 = 999;
				msg.obj = "网络错误";
			}

			@Override
			public void onError(BaseInfo entity) {
				// Any code other than 0 makes onPostExecute keep errMessage in obj. An errCode of
				// 0 would instead let the list, possibly null, replace it.
				msg.arg1 = Integer.valueOf(entity.errCode);
				msg.obj = entity.errMessage;
			}

			@Override
			public void onEntityLoadComplete(BaseInfo entity) {
				System.out.println("error:" + entity.errCode);
				articleList = CommonUtil.gson.fromJson(entity.info, new TypeToken<List<Article>>(){}.getType());
				msg.arg2 = entity.totalNumber;
			}
		});
		return articleList;
	}

}
