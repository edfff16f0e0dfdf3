/*
 * Fetches a single About record in the background and delivers it through the caller's Message. On
 * success the info field is parsed into an About with the shared Gson. onPostExecute places that
 * object in obj while arg1 is 0, then sends msg. If the success callback has not run by the time
 * postDataFromSelf returns, about is still null and the Handler sees arg1 0 with a null obj.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.soldatix.entity.About;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

public class GetAboutTask extends AsyncTask<Void, Void, About>{
	
	private Message msg;
	private String sendContent;
	private About about;
	
	public GetAboutTask(Message msg,String sendContent){
		this.msg = msg;
		this.sendContent = sendContent;
	}

	/**
	 * 结果
	 */
	@Override
	protected void onPostExecute(About result) {
		super.onPostExecute(result);
		if(msg.arg1==0){
			msg.obj = result;
		}
		// Every path reaches sendToTarget, so the Handler gets one message per run, whether the
		// call succeeded or failed.
		msg.sendToTarget();
	}
	
	@Override
	protected About doInBackground(Void... params) {
		System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/getAbout.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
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
				about = CommonUtil.gson.fromJson(entity.info, About.class);
			}
		});
		return about;
	}

}
