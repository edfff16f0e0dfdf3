/*
 * Posts the caller's request body to the login2 endpoint on a background thread and reports the
 * outcome through the supplied Message. The listener callbacks share two pieces of state with the
 * task: error callbacks write a code into msg.arg1 and text into msg.obj, and the success callback
 * parses the response into the user field. doInBackground returns whatever that field holds once
 * postDataFromSelf returns. onPostExecute then runs on the UI thread and sends the message.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.soldatix.entity.User;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

public class UserLogin2Task extends AsyncTask<Void, Void, User> {
    private Message msg;
    private String sendContent;
    private User user;

    public UserLogin2Task(Message msg, String sendContent) {
        this.msg = msg;
        this.sendContent = sendContent;

    }

    @Override
    protected void onPostExecute(User results) {
        super.onPostExecute(results);
        // arg1 keeps the caller's value unless an error callback overwrote it, so only when it is
        // 0 does the returned user (possibly null) replace obj; otherwise the error text stays in
        // obj.
        if (msg.arg1 == 0) {
            msg.obj = results;
        }
        msg.sendToTarget();
    }

    @Override
    protected User doInBackground(Void... objs) {
        System.out.println("进入线程");
        HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
        con.postDataFromSelf("http://service.example:8080/SJB_INTERFACE/login2.json", sendContent,
                new OnEntityLoadCompleteListener<BaseInfo>() {
                    @Override
                    public void onError() {
                        // 999 marks a failure with no server payload, kept apart from codes the
                        // server sends.
                        msg.arg1 = 999;
                        msg.obj = "网络错误";
                    }

                    @Override
                    public void onError(BaseInfo e) {
                        msg.arg1 = Integer.valueOf(e.errCode);
                        msg.obj = e.errMessage;
                    }

                    @Override
                    public void onEntityLoadComplete(BaseInfo user) {
                        System.out.println("error:" + user.errCode);
                        // The response's info field holds the user as JSON, decoded with the
                        // shared Gson instance into the field returned below.
                        UserLogin2Task.this.user = CommonUtil.gson.fromJson(
                                user.info, User.class);
                    }

                });
        return user;
    }

}
