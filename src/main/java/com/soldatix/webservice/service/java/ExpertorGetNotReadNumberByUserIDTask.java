/*
 * Asks the service for an unread count and delivers it as a decimal string in the caller's
 * Message. On success the listener parses info as an Integer into number and also stores it in
 * obj. onPostExecute then replaces that value with the returned string while arg1 is 0, so info
 * "5" gives obj the string "5", not the Integer 5.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

public class ExpertorGetNotReadNumberByUserIDTask extends  AsyncTask<Void, Void, String>{
	
	private Message msg;
	private String sendContent;
	private String user = "";
	private int number = 0;
	
	public ExpertorGetNotReadNumberByUserIDTask(Message msg,String sendContent){
		this.msg = msg;
		this.sendContent = sendContent;
	}

	/**
	 * 结果
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(msg.arg1==0){
			msg.obj = result;
		}
		msg.sendToTarget();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/getNotReadNumberByUserID.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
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
				number = CommonUtil.gson.fromJson(entity.info, Integer.class);
				msg.obj = number;
			}
		});
		// After an error, number stays 0 and "0" is returned, yet obj keeps the error text because
		// arg1 is nonzero.
		return ""+number;
	}

}
