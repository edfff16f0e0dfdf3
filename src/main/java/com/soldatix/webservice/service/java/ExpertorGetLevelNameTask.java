/*
 * Retrieves a list of strings from the service in the background and delivers it through the
 * caller's Message. Error callbacks write arg1 and obj. Success parses info with the shared Gson
 * into List<String> and copies totalNumber into arg2. onPostExecute then replaces obj with the
 * list only while arg1 is 0.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

import java.util.List;

public class ExpertorGetLevelNameTask extends  AsyncTask<Void, Void, Object>{
	
	private Message msg;
	private String sendContent;
	private List<String> list;
	
	public ExpertorGetLevelNameTask(Message msg,String sendContent){
		this.msg = msg;
		this.sendContent = sendContent;
	}

	/**
	 * 结果
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The caller's Message must arrive with arg1 at 0, as a freshly obtained one does, or a
		// successful list is never attached.
		if(msg.arg1==0){
			msg.obj = result;
		}
		msg.sendToTarget();
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://www.service.example:8080/SJB_INTERFACE/getLevelNameList.json",sendContent, new OnEntityLoadCompleteListener<BaseInfo>() {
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
				list = CommonUtil.gson.fromJson(entity.info, new TypeToken<List<String>>(){}.getType());
				msg.arg2 = entity.totalNumber;
			}
		});
		return list;
	}

}
