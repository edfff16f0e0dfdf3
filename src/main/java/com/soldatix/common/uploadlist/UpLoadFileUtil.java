/*
 * Queues file uploads as rows in DBUpLoadFile and sends them one at a time. Each row's status is a
 * string code, and the same code goes out as the "STATUS" extra of the ordered broadcast
 * "com.soldatix.sjb.UPLOAD_FILE". upLoad stores a row in status "1" and broadcasts "0".
 * UpLoadReceiver then calls upLoadRecord, which picks a row, marks it "2" and passes it to
 * upLoadItem to run an UploadFileTask. The task's callbacks write progress or the result back to
 * the row and broadcast "3", "4" or "6", which call upLoadRecord again and so chain on to the next
 * row. The shared static isLoading flag keeps a second upload from starting while one runs.
 */
package com.soldatix.common.uploadlist;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.soldatix.common.task.GenericTask;
import com.soldatix.common.task.SimpleTaskListener;
import com.soldatix.common.task.TaskResult;
import com.soldatix.common.task.UploadFileTask;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.NetworkUtil;
import com.soldatix.util.TextUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 上传文件开始类
 * <p/>
 * <p/>
 * <p/>
 * 上传文件步骤
 * 1、存放实体类到数据库
 * 2、发送广播，STATUS=0，接收广播，开始调用upLoadRecord()
 * <p/>
 * 此类主要由广播触发
 * STATUS=0，开始上传文件
 * STATUS=2，正在上传文件（含上传进度）
 * STATUS=3，上传失败
 * STATUS=4，上传成功
 * STATUS=6，上传文件不存在
 * STATUS=7, 网络断开
 * STATUS=8，网络连接
 */
public class UpLoadFileUtil {

    public static final boolean IsRetry = false;
    public static final int MaxRetryTimes = 3;
    /**
     * One fixed id is used for every notify call, so each new message replaces the previous upload
     * notification.
     */
    public static final int NOTIFICATION_UPLOAD = 0x79;
    public static boolean isShowNotification = true;// 是否要上传图标
    /**
     * Set by upLoadRecord when it takes a row, and cleared on each way an upload ends, on cancel,
     * and when no row is left.
     */
    public static boolean isLoading = false;// 是否正在上传
    /**
     * True while the network-watcher thread started in upLoadRecord is polling; also the loop
     * condition that thread checks.
     */
    public static boolean isTestNetWork = false;// 网络断开，程序是否自动监听网络
    /**
     * Kept static so cancel can reach the running task; replaced each time upLoadItem starts an
     * upload.
     */
    private static UploadFileTask task = null;// 上传文件类

    /**
     * 判断是否开始上传
     *
     * @return
     */
    public static boolean isNeedStartUpLoad() {
        // Returns true when the logged-in user has a row in status "2" or "1"; unlike
        // upLoadRecord, failed rows in status "3" are not counted.
        boolean flag = false;

        // 数据库有未上传的文件
        if (App.getInstance().isLogin()) {
            UpLoadEntity itemData = null;
            List<UpLoadEntity> data = DBUpLoadFile.getDataByStatus("2", App.getInstance().getLoginUser().getId() + "");
            if (data != null && data.size() > 0) {
                itemData = data.get(0);
            } else {
                data = DBUpLoadFile.getDataByStatus("1", App.getInstance().getLoginUser().getId() + "");
                if (data != null && data.size() > 0) {
                    itemData = data.get(0);
                }
            }
            if (itemData != null) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 上传
     *
     * @param context
     */
    public static void upLoadRecord(Context context) {
        // Returns before touching isLoading, so a later call after login can still start.
        if (!App.getInstance().isLogin()) {

            return;
        }
        // While an upload runs, further calls return at once; the running upload's own end
        // broadcast triggers the next call.
        if (isLoading) {
            return;
        } else {
            isLoading = true;
        }
        UpLoadEntity itemData = null;
        // Priority is "2" (interrupted or in progress), then "1" (new), then "3" (failed), taking
        // the first row of each list. For example, with no "2" rows and one "1" and one "3" row,
        // the "1" row is sent first, and the failed row is retried only afterwards.
        List<UpLoadEntity> data = DBUpLoadFile.getDataByStatus("2", App.getInstance().getLoginUser().getId() + "");
        if (data != null && data.size() > 0) {
            itemData = data.get(0);
        } else {
            data = DBUpLoadFile.getDataByStatus("1", App.getInstance().getLoginUser().getId() + "");
            if (data != null && data.size() > 0) {
                itemData = data.get(0);
            } else {
                data = DBUpLoadFile.getDataByStatus("3", App.getInstance().getLoginUser().getId() + "");
                if (data != null && data.size() > 0) {
                    itemData = data.get(0);
                }
            }
        }
        // No row is left in any of the three statuses, so the flag is cleared and a completion
        // message is shown.
        if (itemData == null) {
            //上传完毕
            isLoading = false;
            String msg = "文件上传已完成";
            showNotification(context, msg);
        } else {
            // The row is marked "2" before the network check, so if the network is down it is
            // picked first on the next call.
            itemData.setProgress("0");
            itemData.setStatus("2");
            DBUpLoadFile.upDate(itemData);
            // 开始上传，判断网络是否断开
            if (!NetworkUtil.isNetworkAvailable()) {
                // Cleared so that the "8" broadcast sent when the network returns can start the
                // upload again.
                isLoading = false;
                String msg = "等待网络...";
                showNotification(context, msg);
                Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE");
                intent.putExtra("STATUS", "7");
                context.sendOrderedBroadcast(intent, null);
                // isTestNetWork 是否自动监听网络
                if (!isTestNetWork) {
                    isTestNetWork = true;
                    new Thread() {
                        @Override
                        public void run() {
                            while (isTestNetWork) {// 监听网络断开
                                SystemClock.sleep(5000);
                                if (NetworkUtil.isNetworkAvailable()) {
                                    Intent intent1 = new Intent(
                                            "com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
                                    intent1.putExtra("STATUS", "8");
                                    context.sendOrderedBroadcast(intent1, null);
                                    isTestNetWork = false;
                                }
                            }
                        }
                    }.start();
                }
            } else {
                // Lets any running watcher thread leave its loop at its next check, since the
                // network is already up.
                isTestNetWork = false;
                String msg = itemData.getFileName() + "上传中...";
                showNotification(context, msg);
                Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE");
                intent.putExtra("STATUS", "2");
                context.sendOrderedBroadcast(intent, null);
                upLoadItem(context, itemData);
            }
        }
    }

    private static void upLoadItem(final Context context,
                                   final UpLoadEntity item) {
        // The flag must be released here, or every later upLoadRecord call would return early.
        if (item == null) {
            isLoading = false;
            return;
        }
        String URL = AfinalUtil.Host + "tools/upload_ajax.ashx";
        String ext = item.getEntityExt();
        String footprintID = item.getEntityId();
        String articleid = item.getEntityType();
        String typeMedia = item.getTypeMedia();
        String entityPath = item.getEntityPath();
        // A missing file is marked "6" with isNeedUpLoad "2", so it is not picked again; the "6"
        // broadcast makes the receiver move on to the next row.
        if (!FileUtil.isExist(entityPath)) { // 文件不存在
            isLoading = false;
            item.setStatus("6");
            item.setIsNeedUpLoad("2");
            DBUpLoadFile.upDate(item);
            Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
            intent.putExtra("STATUS", "6");
            context.sendOrderedBroadcast(intent, null);
        } else {
            // Parts are added only when typeMedia is "1"; for any other value the request is sent
            // with an empty multipart entity.
            MultipartEntity entity = new MultipartEntity();
            // typeMedia: 文件类型，只有类型1会附带参数和文件
            if ("1".equals(typeMedia)) {
                //参数设置
                try {
                    entity.addPart("action", new StringBody("footprint"));
                    entity.addPart("articleid", new StringBody(articleid));
                    entity.addPart("image", new FileBody(new File(entityPath)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            task = new UploadFileTask(URL, entity, new SimpleTaskListener(
                    context) {
                @Override
                public void onProgressUpdate(GenericTask task, Object param,
                                             Object tag) {
                    // Each progress report rewrites the row and broadcasts "2". UpLoadReceiver
                    // does not act on "2", so this only informs listeners and starts no new
                    // upload.
                    int progress = (Integer) param;
                    item.setProgress(progress + "");
                    item.setStatus("2");
                    DBUpLoadFile.upDate(item);
                    // 推送上传进度
                    Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE");
                    intent.putExtra("STATUS", "2");
                    context.sendOrderedBroadcast(intent, null);
                    Log.d("uploadTask", "进度:" + progress + ",tag:" + tag);
                }

                @Override
                protected void onSuccess(TaskResult.TaskResultItem result, Object tag) {
                    // Cleared before the "4" broadcast so that the upLoadRecord call it triggers
                    // is not turned away.
                    isLoading = false;
                    // 获取系统当前时间
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss ");
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    String str = formatter.format(curDate);

                    item.setProgress("100");
                    item.setStatus("4");
                    // isNeedUpLoad "2" marks the row as finished, as for a missing file.
                    item.setIsNeedUpLoad("2");
                    item.setCompleteTime(str);
                    DBUpLoadFile.upDate(item);

                    // 上传成功，推送结果
                    Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
                    intent.putExtra("STATUS", "4");
                    context.sendOrderedBroadcast(intent, null);

                }

                @Override
                protected void onNetworkError(Object tag) {
                    // The network, server and local error callbacks all do the same thing: reset
                    // progress, store "3" and broadcast "3". The receiver then calls upLoadRecord,
                    // which sends this row again only after no "2" or "1" rows remain.
                    isLoading = false;
                    item.setProgress("0");
                    item.setStatus("3");
                    DBUpLoadFile.upDate(item);
                    // 上传失败，推送失败
                    Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
                    intent.putExtra("STATUS", "3");
                    context.sendOrderedBroadcast(intent, null);
                }

                @Override
                protected void onServerError(Object tag) {
                    isLoading = false;
                    item.setProgress("0");
                    item.setStatus("3");
                    DBUpLoadFile.upDate(item);
                    // 上传失败，推送失败
                    Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
                    intent.putExtra("STATUS", "3");
                    context.sendOrderedBroadcast(intent, null);
                }

                @Override
                protected void onLocalError(Integer errorCode,
                                            String errorMessage, Object Tag) {
                    isLoading = false;
                    item.setProgress("0");
                    item.setStatus("3");
                    DBUpLoadFile.upDate(item);
                    // 上传失败，推送失败
                    Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
                    intent.putExtra("STATUS", "3");
                    context.sendOrderedBroadcast(intent, null);
                }
            });
            // Runs asynchronously; this method returns at once, and the flow resumes in the
            // callbacks above.
            task.execute();
        }

    }

    /**
     * 停止上传文件
     */
    public static void cancel() {
        // Cleared first so a new upLoadRecord can start even if the task has not stopped yet. The
        // row keeps status "2" and is resumed first next time.
        isLoading = false;
        if (task != null) {
            int trys = 0;
            // Makes up to three passes 200 ms apart. Each pass stops if the task is finished or
            // cancelled, and otherwise calls cancel(false), which does not interrupt a running
            // task. For example, pass 1 calls cancel, and pass 2 sees isCancelled and breaks.
            while (true) {
                try {
                    trys++;
                    if (trys > 3) {
                        break;
                    }
                    AsyncTask.Status status = task.getStatus();
                    if (status.equals(AsyncTask.Status.FINISHED)
                            || task.isCancelled()) {
                        // 任务已完成或已被取消
                        break;
                    }
                    task.cancel(false);
                } catch (Exception e) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            // Dropped whether or not the cancel took effect.
            task = null;
        }
    }

    /**
     * 上传文件出开始类
     * <p/>
     * 1、存放实体类到数据库
     * 2、发送广播，STATUS=0
     * <p/>
     * 接收广播
     * STATUS=0，开始上传文件
     * STATUS=2，正在上传文件（含上传进度）
     * STATUS=3，上传失败
     * STATUS=4，上传成功
     * STATUS=6，上传文件不存在
     *
     * @param context  显示提示语
     * @param ArticleID 文章ID
     * @param id       数据ID
     * @param filePath 文件路径
     * @param typeMedia 文件是啥
     */
    public static void upLoad(Context context, String ArticleID, String id,
                              String filePath, String typeMedia) {
        if (filePath == null) {
            Toast.makeText(context, "路径为空", Toast.LENGTH_SHORT).show();
        } else {
            // Only paths that contain "/" are accepted. For example, "/sdcard/a/b.jpg" gives
            // fileName "b.jpg" and fileType ".jpg".
            int last = filePath.lastIndexOf("/");
            if (last != -1) {
                String fileName = filePath.substring(last + 1);
                String fileType = "";
                try {
                    // With no "." lastIndexOf returns -1 and substring throws, so the catch leaves
                    // fileType "". A dot only in a folder name is ignored, as only fileName is searched.
                    fileType = fileName.substring(fileName.lastIndexOf("."),
                            fileName.length());
                } catch (Exception e) {
                }
                File aFile = new File(filePath);
                // File.length returns 0 for a file that does not exist, so the row is still
                // stored; the missing file is caught later in upLoadItem with status "6".
                String fileSize = TextUtil.FormetFileSize(aFile.length());
                // 1、存放实体类到数据库
                UpLoadEntity tItem = new UpLoadEntity();
                tItem.setEntityType(ArticleID);
                tItem.setEntityId(id);
                tItem.setEntityPath(filePath);
                tItem.setEntityExt(fileType);
                tItem.setTypeMedia(typeMedia);
                tItem.setProgress("0");
                // New rows start in status "1" with isNeedUpLoad "1", which makes them eligible in
                // upLoadRecord's second priority.
                tItem.setStatus("1");
                tItem.setFileName(fileName);
                tItem.setCompleteTime("");
                tItem.setSize(fileSize);
                tItem.setIsNeedUpLoad("1");
                DBUpLoadFile.insert(tItem);
                // 2、发送广播
                Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
                intent.putExtra("STATUS", "0");
                // UpLoadReceiver maps "0" to upLoadRecord, which starts the upload unless one is
                // already running.
                context.sendOrderedBroadcast(intent, null);
            } else {
                Toast.makeText(context, "上传文件路径不正确", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public static void showNotification(Context context, String str) {
        // When the flag is false, no notification is shown, but the upload itself still runs.
        if (isShowNotification) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            final Notification notification = new Notification();
            notification.icon = R.drawable.logo_32;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除通知
            notification.when = System.currentTimeMillis();// 发送时间
            notification.tickerText = "文件上传中...";
            Intent intent = new Intent();
            intent.setClass(context, ActUpLoadList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call;
            // tapping the notification opens ActUpLoadList.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, "上传提示", str,
                    contentIntent);
            notificationManager.notify(NOTIFICATION_UPLOAD, notification);
        }

    }
}
