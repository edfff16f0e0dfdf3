/*
 * Posts sendContent to the getExpertorDetialByAskID.json endpoint in the background, parses info
 * into one Expertor and delivers it through the caller's Message. The success callback puts the
 * object in obj itself, and onPostExecute, seeing arg1 still 0, assigns the returned value again
 * before sending.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.soldatix.entity.Expertor;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

public class ExpertorGetExpertorDetialByAskID extends AsyncTask<Void, Void, Object> {
	private Message msg;
	private String sendContent;
	private Expertor expertor;

	public ExpertorGetExpertorDetialByAskID(Message msg, String sendContent) {
		this.msg = msg;
		this.sendContent = sendContent;

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (msg.arg1 == 0) {
			msg.obj = result;
		}
		msg.sendToTarget();
	}

	@Override
	protected Object doInBackground(Void... params) {
		System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();

		con.postDataFromSelf(
				"http://www.service.example:8080/SJB_INTERFACE/getExpertorDetialByAskID.json",
				sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {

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
						// A TypeToken of a plain class gives the same Type as Expertor.class, so
						// info must hold a single JSON object, not an array.
						expertor=  CommonUtil.gson.fromJson(entity.info,
								new TypeToken<Expertor>() {
								}.getType());
						
						msg.arg2 = entity.totalNumber;
						// Stored here as well as returned, so obj already holds the object before
						// onPostExecute runs.
						msg.obj=expertor;

					}
				});
		return expertor;
	}
}
