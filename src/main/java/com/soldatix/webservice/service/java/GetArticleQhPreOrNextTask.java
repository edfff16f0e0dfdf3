/*
 * Fetches the ArticleQh record for a neighbouring article and hands it to the caller's Message.
 * doInBackground posts sendContent, and the listener writes the decoded record into a field or
 * writes error details onto msg. onPostExecute then runs on the UI thread and sends the message,
 * putting the record in msg.obj only when no error code was set.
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

/**
 * 获取上一篇或下一篇信息
 */
public class GetArticleQhPreOrNextTask extends AsyncTask<Void, Void, ArticleQh>{

	private Message msg;
	private String sendContent;
	/**
	 * Set only by the success callback; doInBackground returns whatever this holds when
	 * postDataFromSelf returns, so it may be null.
	 */
	private ArticleQh articleQh;

	public GetArticleQhPreOrNextTask(Message msg,String sendContent) {
		super();
		this.msg = msg;
		this.sendContent = sendContent;
	}

	@Override
	protected void onPostExecute(ArticleQh result) {
		super.onPostExecute(result);
		// arg1 stays 0 unless an error callback replaced it, so on failure msg.obj keeps the error
		// text instead of being overwritten with a null result.
		if(msg.arg1==0){
			msg.obj = result;
		}
		msg.sendToTarget();
	}

	@Override
	protected ArticleQh doInBackground(Void... params) {
		System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://api.example:8080/SJB_INTERFACE/getArticleQhPreOrNext.json",sendContent , new OnEntityLoadCompleteListener<BaseInfo>() {
			
			@Override
			public void onError() {
				msg.arg1 = 999;//999表示网络错误代码
				msg.obj = "网络错误";
			}
			
			@Override
			public void onError(BaseInfo e) {
				msg.arg1 = Integer.valueOf(e.errCode);
				msg.obj = e.errMessage;
			}
			
			@Override
			public void onEntityLoadComplete(BaseInfo e) {
				System.out.println("error:"+e.errCode);
				articleQh = CommonUtil.gson.fromJson(e.info, new TypeToken<ArticleQh>() {}.getType());
				msg.arg2 = e.totalNumber;//记录总数
			}
		});
		return articleQh;
	}

}
