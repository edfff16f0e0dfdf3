/*
 * Fetches a list of Article records in the background, with sendContent as the posted body, and
 * reports through the caller's Message. The success callback parses info with the shared Gson and
 * stores totalNumber in arg2. The error callbacks set arg1 and obj instead. onPostExecute swaps
 * the list into obj only when arg1 is 0, then sends msg.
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

public class GetArticleListByQhTask extends  AsyncTask<Void, Void, Object>{
	
	private Message msg;
	private String sendContent;
	private List<Article> articleList;
	
	public GetArticleListByQhTask(Message msg,String sendContent){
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
		// The list is read right after this call returns, so the result reflects only callbacks
		// the loader made before returning.
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/getArticleListByQh.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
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
				articleList = CommonUtil.gson.fromJson(entity.info, new TypeToken<List<Article>>(){}.getType());
				msg.arg2 = entity.totalNumber;
			}
		});
		return articleList;
	}

}
