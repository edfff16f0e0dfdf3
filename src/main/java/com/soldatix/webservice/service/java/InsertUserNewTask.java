/*
 * Submits user data to the insertUserNew endpoint off the main thread and reports a single integer
 * from the reply through msg. The success callback parses entity.info as an Integer, stores it in
 * number and also in msg.obj. Error callbacks instead set arg1 and obj. doInBackground returns
 * number. onPostExecute, on the UI thread, writes that number into obj when arg1 is 0, then sends
 * msg.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

/**
 * 用户界面 插入用户信息
 */
public class InsertUserNewTask extends AsyncTask<Void, Void, Integer> {

    private Message msg;
    private String  sendContent;
    /**
     * Defaults to 0, which is what the task returns, and reports on the success path, when no
     * success callback assigns it.
     */
    private int     number = 0;

    public InsertUserNewTask(Message msg, String sendContent) {

        this.msg = msg;
        this.sendContent = sendContent;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (msg.arg1 == 0) {
            msg.obj = result;
        }
        msg.sendToTarget();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        System.out.println("进入线程");
        HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
        con.postDataFromSelf("http://service.example:8080/interface/insertUserNew.json", sendContent,
                             new OnEntityLoadCompleteListener<BaseInfo>() {

                                 @Override
                                 public void onError() {

                                     msg.arg1 = 999;
                                     msg.obj = "网络错误";
                                 }

                                 @Override
                                 public void onError(BaseInfo entity) {

                                     // A nonzero code stops onPostExecute from replacing this
                                     // message; a code of 0 lets the returned number overwrite it.
                                     msg.arg1 = Integer.valueOf(entity.errCode);
                                     msg.obj = entity.errMessage;
                                 }

                                 @Override
                                 public void onEntityLoadComplete(BaseInfo entity) {

                                     System.out.println("error:" + entity.errCode);
                                     number = CommonUtil.gson.fromJson(entity.info, Integer.class);
                                     // obj is set here as well, and onPostExecute later writes the
                                     // same returned number again when arg1 is 0.
                                     msg.obj = number;
                                 }
                             });
        return number;
    }
}
