/*
 * Loads the user's articles that carry image attachments and passes them to the caller's Handler
 * via the supplied Message. The background post fills the article field or the error fields on msg
 * through the listener. onPostExecute picks the list or the error text depending on arg1, then
 * sends the message.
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

/**
 * 获取本人的带附件图片文章
 */
public class GetMyImageListTask extends AsyncTask<Void, Void, Object>{
	
	private Message msg;	
	private String sendContent;
	private List<Article> articleList;
	
	public GetMyImageListTask(Message msg, String sendContent) {
		super();
		this.msg = msg;
		this.sendContent = sendContent;
	}
	
	/**
	 * 主线程执行
	 */
    @Override  
    protected void onPostExecute(Object result) {  
    	super.onPostExecute(result);
        if(msg.arg1==0){
        	msg.obj = result;
        }
        msg.sendToTarget();
    }

    /**
     * 子线程任务
     */
    @Override  
    protected Object doInBackground(Void... params) {  
    	System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://api.example:8080/SJB_INTERFACE/getMyArticleAttachList.json",sendContent , new OnEntityLoadCompleteListener<BaseInfo>() {
			
			@Override
			public void onError() {
				msg.arg1 = 999;//999表示网络错误代码
				msg.obj = "网络错误";
			}
			
			@Override
			public void onError(BaseInfo e) {
				// The server's errCode becomes arg1, so any nonzero code makes onPostExecute leave
				// this errMessage in msg.obj untouched.
				msg.arg1 = Integer.valueOf(e.errCode);
				msg.obj = e.errMessage;
			}
			
			@Override
			public void onEntityLoadComplete(BaseInfo e) {
				System.out.println("error:"+e.errCode);
				// The TypeToken subclass carries the List<Article> type so that Gson produces
				// Article instances.
				articleList = CommonUtil.gson.fromJson(e.info, new TypeToken<List<Article>>() {}.getType());
				msg.arg2 = e.totalNumber;//记录总数
			}
		});
		return articleList;
    }  

}
