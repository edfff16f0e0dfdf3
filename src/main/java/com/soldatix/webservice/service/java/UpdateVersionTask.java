/*
 * Asks the updateVersion endpoint for application package details on a background thread and
 * delivers them as an APKInfo through msg. The request body is always empty. On success, the
 * listener parses entity.info with Gson into apkInfo. On failure, it writes the code and message
 * into arg1 and obj. doInBackground returns apkInfo, and onPostExecute, on the UI thread, puts it
 * in obj when arg1 is 0 before sending msg.
 */
package com.soldatix.webservice.service.java;

import android.os.AsyncTask;
import android.os.Message;

import com.soldatix.entity.APKInfo;
import com.dorlevel.blood.net.HttpUrlConnectionLoader;
import com.dorlevel.blood.net.OnEntityLoadCompleteListener;
import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

/**
 * 检查更新
 */
public class UpdateVersionTask extends AsyncTask<Void, Void, APKInfo> {

    private Message msg;
    private String  sendContent;
    /**
     * Null until the success callback parses a reply, so a handler reading obj on success must
     * allow null.
     */
    private APKInfo apkInfo;

    public UpdateVersionTask(Message msg) {

        this.msg = msg;
        // No caller data is taken, so the post is made with an empty body.
        this.sendContent = "";
    }

    @Override
    protected void onPostExecute(APKInfo result) {
        super.onPostExecute(result);
        // arg1 is still 0 only when no error callback set a nonzero code. A value such as 999
        // keeps the error text in obj.
        if (msg.arg1 == 0) {
            msg.obj = result;
        }
        msg.sendToTarget();
    }

    @Override
    protected APKInfo doInBackground(Void... params) {
        System.out.println("进入线程");
        HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
        con.postDataFromSelf("http://service.example:8080/interface/updateVersion.json", sendContent,
                             new OnEntityLoadCompleteListener<BaseInfo>() {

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
                                     // Gson builds an APKInfo from the JSON text in entity.info,
                                     // and that object becomes the task result.
                                     apkInfo = CommonUtil.gson.fromJson(entity.info, APKInfo.class);
                                 }
                             });
        return apkInfo;
    }
}
