/*
 * Asks the server for the user's unread-message total and delivers it as a String through the
 * caller's Message. The success callback parses e.info into number and also puts it in msg.obj.
 * doInBackground returns the number as text, and onPostExecute replaces msg.obj with that text
 * when arg1 is 0 before sending.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

/**
 * 获取我的消息总数
 */
public class GetNotReadMessageNumber extends AsyncTask<Void, Void, String>{
	private int number = 0;
	private String user = "";
	private Message msg;	
	private String sendContent;

	public GetNotReadMessageNumber(Message msg, String sendContent) {
		super();
		this.msg = msg;
		this.sendContent = sendContent;
	}
	
	/**
	 * 主线程执行
	 */
    @Override  
    protected void onPostExecute(String result) {  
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
    protected String doInBackground(Void... params) {  
    	System.out.println("进入线程");
		HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
		con.postDataFromSelf("http://api.example:8080/SJB_INTERFACE/getUserMessageTotalNumber.json",sendContent , new OnEntityLoadCompleteListener<BaseInfo>() {
			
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
				number = CommonUtil.gson.fromJson(e.info, Integer.class);
				msg.obj = number;
			}
		});
		// For example, info "7" gives number 7 and a result of "7". If no success callback ran,
		// number keeps its initial 0 and the result is "0".
		return number+"";
    }


}
