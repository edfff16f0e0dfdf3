/*
 * Loads ArticleComment records from the service off the UI thread and passes them to a Handler
 * through the caller's Message. The listener either records an error code and text, or parses info
 * into the comment list and copies totalNumber into arg2. onPostExecute attaches the list to obj
 * only while arg1 is 0, then sends msg.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.soldatix.entity.ArticleComment;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

import java.util.List;

public class GetArticleCommentListTask extends AsyncTask<Void, Void, Object>{
	
	private Message msg;
	private String sendContent;
	private List<ArticleComment> articleList;
	
	public GetArticleCommentListTask(Message msg,String sendContent){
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
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/getArticleCommentList.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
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
				articleList = CommonUtil.gson.fromJson(entity.info, new TypeToken<List<ArticleComment>>(){}.getType());
				// arg2 is set only on this success path. After an error it keeps whatever value
				// the caller's Message already held.
				msg.arg2 = entity.totalNumber;
			}
		});
		return articleList;
	}

}
