/*
 * Sends a delete request to the deleteMyArticleAttachByAttachID endpoint on a background thread
 * and passes the outcome to the caller's Message. On success the server's errMessage is stored in
 * the user field and returned. onPostExecute copies that string into obj when arg1 is 0; otherwise
 * obj keeps the error text set by the listener. It then sends the Message.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;

/**
 * 删除文件
 */
public class ImageDeleteMyArticleAttachByAttachIDTask extends AsyncTask<Void,Void,String>{

	private Message msg;
	private String sendContent;
	/**
	 * Starts as an empty string, so the task returns "" if no success callback ran before
	 * postDataFromSelf returned.
	 */
	private String user = "";
	
	public ImageDeleteMyArticleAttachByAttachIDTask(Message msg,String sendContent){
		this.msg = msg;
		this.sendContent = sendContent;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(msg.arg1  == 0){		
			msg.obj = result;//正确
		}
		msg.sendToTarget();
	}

	@Override
	protected String doInBackground(Void... params) {
		System.out.println("进入线程");
		//开启网络连接
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		//接口方法
		con.postDataFromSelf("http://www.news-service.example:8080/SJB_INTERFACE/deleteMyArticleAttachByAttachID.json", sendContent, new OnEntityLoadCompleteListener<BaseInfo>(){
			
			@Override
			public void onError() {
				msg.arg1 = 999;
				msg.obj="网络错误";
			}

			@Override
			public void onError(BaseInfo entity) {
				msg.arg1 = Integer.valueOf(entity.errCode);
				msg.obj = entity.errMessage;
			}

			@Override
			public void onEntityLoadComplete(BaseInfo entity) {
				System.out.println("error:"+entity.errCode);
				// On success, the server's message text becomes the task result, not any parsed
				// entity data.
				user = entity.errMessage;
			}
			
		});
		return user;
	}

	
}
