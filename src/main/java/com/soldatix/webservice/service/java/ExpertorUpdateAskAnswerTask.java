/*
 * Sends an answer update to the service in the background and reports only the outcome. Nothing
 * from the success payload is read: doInBackground returns user, which stays empty. On success the
 * Handler gets arg1 0 and an empty string in obj, while the error callbacks leave their code in
 * arg1 and their text in obj.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;

public class ExpertorUpdateAskAnswerTask extends  AsyncTask<Void, Void, String>{
	
	private Message msg;
	private String sendContent;
	private String user = "";
	
	public ExpertorUpdateAskAnswerTask(Message msg,String sendContent){
		this.msg = msg;
		this.sendContent = sendContent;
	}

	/**
	 * 结果
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// obj is a string whether the call succeeds or fails, so only arg1 tells the Handler which
		// one happened.
		if(msg.arg1==0){
			msg.obj = result;
		}
		msg.sendToTarget();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/updateAskAnswer.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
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
			}
		});
		return user;
	}

}
