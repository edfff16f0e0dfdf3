/*
 * Fetches a user's inbox count and highest message id in the background and hands them to the
 * caller's Message. On errors the listener fills arg1 and obj; on success it parses the entity and
 * stores the total in arg2. onPostExecute then puts the result into obj only while arg1 is still
 * 0, and sends the message to its handler. PushService2 starts it for each periodic check.
 */
package com.soldatix.sjb.zzmessage;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

/**
 * 获取指定用户站内消息的总条数及用户最大的ID
 */
public class GetMessageCountAndMaxIDTask extends AsyncTask<Void, Void, Object> {
	private Message msg;
	private String sendContent;
	private ZZMessageCountAndMaxID item;

	public GetMessageCountAndMaxIDTask(Message msg, String sendContent) {
		this.msg = msg;
		this.sendContent = sendContent;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Keeps any error text the listener stored; with arg1 at 0, the parsed entity goes into
		// obj instead.
		if (msg.arg1 == 0) {
			msg.obj = result;
		}
		msg.sendToTarget();
	}

	@Override
	protected Object doInBackground(Void... params) {
		System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://server.example:8080/SJB_INTERFACE/getRmessageCountAndMaxID.json", sendContent,
				new OnEntityLoadCompleteListener<BaseInfo>() {

					@Override
					public void onError() {
						// 999 marks a network failure and keeps it apart from server error codes.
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
						item = CommonUtil.gson.fromJson(entity.info,
								new TypeToken<ZZMessageCountAndMaxID>() {
								}.getType());
						msg.arg2 = entity.totalNumber;
					}
				});
		// item is set only in the success callback; otherwise this returns null.
		return item;
	}

}
