/*
 * Signs a user in either with a user name and password or with a QQ or Sina Weibo account
 * authorized through ShareSDK, then loads the user's subscriptions and records the session. A
 * password login runs UserLoginTask, whose reply goes to handler. A third-party login runs
 * showUser, whose callbacks reach handleMessage(Message) through authHandler, which starts
 * UserLogin2Task with its reply in handler3; an empty error text there opens showDialog, whose
 * InsertUser2Task reply goes to handler4. For an unlocked user, handler, handler3 and handler4 all
 * start GetSubscribeinfosByUserIDTask2, and its reply in handlerGetList saves the list and calls
 * doAfterLogin. The fields user, loginPwd, plat and the third-party identity strings carry state
 * from one step to the next, so each must be set before a later step reads it.
 */
package com.soldatix.sjb.renew;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.soldatix.entity.Category;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.local.DBUser;
import com.soldatix.sharesdk.JsonUtils;
import com.soldatix.sharesdk.ShareCore;
import com.soldatix.sjb.App;
import com.soldatix.sjb.AppStatusService;
import com.soldatix.sjb.R;
import com.soldatix.sjb.RegisterActivity;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.HttpUtil;
import com.soldatix.util.Md5Util;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetSubscribeinfosByUserIDTask2;
import com.soldatix.webservice.service.java.InsertUser2Task;
import com.soldatix.webservice.service.java.UserLogin2Task;
import com.soldatix.webservice.service.java.UserLoginTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MYLoginFragment extends Fragment implements Handler.Callback, View.OnClickListener, PlatformActionListener {

    private View mView;

    private MyCustomTitleBar titleBar;
    private EditText mEtxtUserName;
    private EditText mEtxtPassWord;
    private Button mBtnOnline;
    private CheckBox mCkboxRemember;
    /**
     * Loaded from DBUser in onCreateView, then replaced by each server reply; handlerGetList and
     * doAfterLogin read its id and write back into it.
     */
    private User user = null;
    /**
     * Plain password as typed, kept because the server only receives the encoded form;
     * doAfterLogin stores it in user, and third-party logins set it to "".
     */
    private String loginPwd = "";
    private Button btn_zc;
    private Handler authHandler;
    /**
     * Platform from the most recent ShareSDK callback; the what == 1 branch of handleMessage reads
     * its stored id, name, token and icon.
     */
    private Platform plat;

    private Button btnQQ;
    private Button btnSina;
    /**
     * Filled in onCreateView with the platforms for which ShareCore.isUseClientToShare returns
     * false.
     */
    private List<Platform> platforms = new ArrayList<Platform>();

    public static final MYLoginFragment newInstance(String sampleText) {
        // Keeps sampleText in the arguments under "bString" so it survives the fragment being
        // recreated.
        MYLoginFragment f = new MYLoginFragment();
        Bundle b = new Bundle();
        b.putString("bString", sampleText);
        f.setArguments(b);
        return f;
    }

    /**
     * Notified through doSuccess as soon as the server returns an unlocked user, before the
     * subscription list is fetched; may be null, so every caller checks it.
     */
    private MainActivity.OnLoginListerner listenner;

    public void setLoginListener(MainActivity.OnLoginListerner listenner) {
        this.listenner = listenner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.new_login, container, false);

        // Paired with ShareSDK.stopSDK in onDestroyView.
        ShareSDK.initSDK(getActivity());

        titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);

        mEtxtUserName = (EditText) mView.findViewById(R.id.etxt_username);
        mEtxtPassWord = (EditText) mView.findViewById(R.id.etxt_password);
        mCkboxRemember = (CheckBox) mView.findViewById(R.id.ckbox_remember);
        btn_zc = (Button) mView.findViewById(R.id.btn_zc);
        mBtnOnline = (Button) mView.findViewById(R.id.btn_login_online);
        mBtnOnline.setOnClickListener(this);

        // Built with this class as its Callback on the thread that runs onCreateView, so messages
        // posted from the platform callbacks are handled there by handleMessage(Message).
        authHandler = new Handler(this);
        btnQQ = (Button) mView.findViewById(R.id.btn_qq);
        btnSina = (Button) mView.findViewById(R.id.btn_sina);

        btnQQ.setOnClickListener(this);
        btnSina.setOnClickListener(this);


        // Turns the title bar's right button into a text-only register button that opens
        // MYRegisterAcitvity; btn_zc below opens RegisterActivity instead.
        titleBar.mGetBtnRight1().setVisibility(View.VISIBLE);
        titleBar.mGetBtnRight1().setCompoundDrawables(null, null, null, null);
        titleBar.mGetBtnRight1().setBackgroundResource(0);
        titleBar.mGetBtnRight1().setText("注册");
        titleBar.mGetBtnRight1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MYRegisterAcitvity.class);
                startActivity(intent);
            }
        });

        btn_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            }
        });

        // The user name is always pre-filled from the stored user; the password and the remember
        // box are filled only when isKeep is 1.
        user = DBUser.find();
        if (user != null) {
            mEtxtUserName.setText(user.getUserName());
            if (user.getIsKeep() == 1) {
                mEtxtPassWord.setText(user.getUserPwd());
                mCkboxRemember.setChecked(true);
            }
        } else {
            mCkboxRemember.setChecked(false);
        }

        // Any change to the user name empties the password field. The listener is attached after
        // the pre-fill above, so filling a remembered password does not clear it.
        mEtxtUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEtxtPassWord.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // For each platform known to ShareSDK, removeAccount(true) clears its stored
        // authorization, and only platforms not set to share through their client are kept in
        // platforms.
        Platform[] tmp = ShareSDK.getPlatformList();
        System.out.println(tmp);
        if (tmp != null)
            for (Platform p : tmp) {
                String name = p.getName();
                p.removeAccount(true);
                System.out.println(name);
                {
                    if (!ShareCore.isUseClientToShare(name)) {
                        platforms.add(p);
                    }
                }
            }

        return mView;
    }

    private String getUserName() {
        // Trimmed, unlike getPassword, so spaces around the name are ignored while spaces in the
        // password count.
        return mEtxtUserName.getText().toString().trim();
    }

    private String getPassword() {
        return mEtxtPassWord.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_online:
                login(true);
                break;
            case R.id.btn_qq: {
                // Shows a progress dialog, registers this class for the platform's result and
                // calls showUser(null); the reply arrives in onComplete, onError or onCancel, and
                // handleMessage(Message) hides the dialog again.
                ProgressUtil.show(getActivity(), "请稍候...", false);
                Platform platformTencent = ShareSDK.getPlatform(QZone.NAME);
                platformTencent.setPlatformActionListener(this);
                platformTencent.SSOSetting(true);
                platformTencent.showUser(null);
            }
            break;
            case R.id.btn_sina: {
                ProgressUtil.show(getActivity(), "请稍候...", false);
                Platform platformSina = ShareSDK.getPlatform(SinaWeibo.NAME);
                platformSina.setPlatformActionListener(this);
                platformSina.SSOSetting(true);
                platformSina.showUser(null);
            }
            break;
        }
    }

    /**
     * Validates both fields with a toast and returns on the first empty one; after validation,
     * only isOnline == true sends a request.
     */
    private void login(boolean isOnline) {
        String userName = getUserName();
        if (TextUtils.isEmpty(userName)) {
            UIUtil.doToast("请输入用户名");
            return;
        }

        String passWord = getPassword();
        if (TextUtils.isEmpty(passWord)) {
            UIUtil.doToast("请输入密码");
            return;
        }

        String imsi = SystemEnv.getIMSI();
        String imei = SystemEnv.getIMEI();
        if (TextUtils.isEmpty(imsi)) {
        }
        if (TextUtils.isEmpty(imei)) {
            SystemEnv.getCurrentMachineSerialNo();
        }


        if (isOnline) {
            ProgressUtil.show(getActivity(), "正在进行登录...", false);
            // Saved here because the handlers have no other access to the plain password.
            loginPwd = passWord;
            Message msg = handler.obtainMessage();
            // The key is the MD5 hex of a fixed string, uppercased and cut to its first 8
            // characters; showDialog derives it the same way, so the two must change together.
            String KEY = Md5Util.getMd5("DTcms").toUpperCase().substring(0, 8);
            String pwd = "";
            // If encrypt throws, pwd stays "" and the request still goes out with an empty
            // userpwd.
            try {
                pwd = Md5Util.toHexString(Md5Util.encrypt(passWord, KEY)).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the user name needs Uri.encode, since the uppercased hex password contains only
            // URL-safe characters.
            new UserLoginTask(msg, "username=" + Uri.encode(userName.trim()) + "&userpwd=" + pwd).execute();
        }
    }

    //登录成功后进行数据处理
    protected void doAfterLogin(boolean isOnline) {
        // Creates a User when none was loaded. It then stores loginPwd, marks the user as last and
        // online, sets isKeep from the remember box and registers the user with App again. DBUser
        // persists the user only for online logins; handlerGetList always passes true.
        if (user == null) {
            user = new User();
        }
        user.setUserPwd(loginPwd);
        user.setIsLast(1);
        user.setIsKeep(mCkboxRemember.isChecked() ? 1 : 0);
        user.setIsOnLine(isOnline ? 1 : 0);
        App.getInstance().login(user);
        if (isOnline) {
            DBUser.saveLoginUser(user);
        }

        UIUtil.doToast("登录成功!");
    }

    /**
     * Reply of UserLoginTask: a non-zero arg1 means failure with an error text in obj, and zero
     * means obj holds the User, so the inner switch only ever sees case 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                CommonUtil.showToast(getActivity(), msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0:
                        user = (User) msg.obj;
                        if (user == null) {
                            UIUtil.doToast("登录失败,请联系管理员");
                        } else {
                            App.getInstance().login(user);
                            // A user with isLock == 1 is sent to MYRegisterAcitvity for SMS
                            // verification, and this path stops there: the listener is not told,
                            // no subscriptions are fetched and doAfterLogin is not called.
                            if (user.getIsLock() == 1) {
                                UIUtil.doToast("请进行短信验证!");
                                Intent intent = new Intent(getActivity(), MYRegisterAcitvity.class);
                                startActivity(intent);
                            } else {
                                if (listenner != null) {
                                    listenner.doSuccess();
                                }
                                new GetSubscribeinfosByUserIDTask2(handlerGetList.obtainMessage(), "userid=" + user.getId()).execute();
                            }

                        }
                        break;
                }
            }
        }
    };

    /**
     * Receives the subscription list for the user set by handler, handler3 or handler4, and stores
     * it under a key built from the user id. For example, id 42 gives the key
     * "42SUBSCRIHEINFOSLIST". It then finishes the login with doAfterLogin(true).
     */
    private Handler handlerGetList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {

                UIUtil.doToast(msg.obj.toString());

            } else {
                switch (msg.arg1) {
                    case 0:
                        List<Subscribeinfos> list = (List<Subscribeinfos>) msg.obj;
                        SubscribeinfosList sub = new SubscribeinfosList();
                        sub.setList(list);
                        PreferenceUtil.save(sub, user.getId() + "SUBSCRIHEINFOSLIST");
                        doAfterLogin(true);

                        break;
                }
            }

        }
    };
    /**
     * Saves each received category with saveOrUpdate, without clearing first, so stored categories
     * missing from a non-empty list remain; a null or empty list clears the table. In both cases
     * MainActivity is opened.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != 0) {
                CommonUtil.showToast(getActivity(), msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0:
                        List<Category> list = (List<Category>) msg.obj;
                        if (list != null && list.size() > 0) {
                            for (Category item : list)
                                DBCategory.saveOrUpdate(item);
                        } else {
                            DBCategory.clear();
                        }

                        transfer(MainActivity.class);
                        break;
                }
            }
        }
    };

    private void transfer(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);

    }

    public void logout() {
        // Nothing happens unless the user confirms. On yes, HTTP work is shut down, notifications
        // are cancelled, both services are stopped and App is logged out before the activity is
        // finished and the process is killed.
        DialogUtil.confirm(getActivity(), "是否确定退出系统?", new DialogUtil.ConfirmListener() {
            @Override
            public void yes() {

                HttpUtil.shutdown();
                NotificationManager notificationManager = (NotificationManager) getActivity()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                Intent intent = new Intent(getActivity(), AppStatusService.class);
                getActivity().stopService(intent);
                Intent intent1 = new Intent(getActivity(), PushService2.class);
                getActivity().stopService(intent1);
                App.getInstance().logout();
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void no() {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShareSDK.stopSDK(getActivity());
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Platform callbacks tag their message with arg1: 1 for complete, 2 for error, 3 for
        // cancel. what stays 0, so handleMessage(Message) only shows the matching toast.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        plat = platform;
        authHandler.sendMessage(msg);
        plat = platform;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Sends two messages in order: the first, with arg1 = 1, shows the success toast; the
        // second, with what = 1, carries the result as JSON and starts the openid login.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        authHandler.sendMessage(msg);

        Message msg2 = new Message();
        msg2.what = 1;
        JsonUtils ju = new JsonUtils();
        String json = ju.fromHashMap(res);
        System.out.println(json);
        msg2.obj = json;
        // Assigned before msg2 is sent, because handling what == 1 reads plat.
        plat = platform;
        authHandler.sendMessage(msg2);
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        plat = platform;
        authHandler.sendMessage(msg);
        error.printStackTrace();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs for every platform message, so the progress dialog from onClick is hidden whatever
        // the outcome. Returning false lets the Handler's own handleMessage run too, which does
        // nothing on a plain Handler.
        ProgressUtil.hide();
        String text;
        switch (msg.what) {
            case 1: {
                System.out.println("what.............................");
                //成功得到授权信息
                id = plat.getDb().getUserId();

                name = plat.getDb().getUserName();
                token = plat.getDb().getToken();
                userIcon = plat.getDb().getUserIcon();
                String s = (String) msg.obj;

                // Maps the platform name to the oauthname sent on registration; any other platform
                // leaves platNo at its previous value.
                if ("SinaWeibo".equals(plat.getName())) {
                    platNo = "sina";
                }
                if ("QZone".equals(plat.getName())) {
                    platNo = "qq";
                    System.out.println("platNo3" + platNo);
                }

                ProgressUtil.show(getActivity(), "正在进行登录...", false);
                // Emptied so that doAfterLogin stores no password for a third-party login.
                loginPwd = "";
                Message msg3 = handler3.obtainMessage();
                new UserLogin2Task(msg3, "openid=" + id).execute();
            }
            break;
            default: {
                switch (msg.arg1) {
                    case 1: {
                        //授权成功
                        text = "授权成功!";
                    }
                    break;
                    case 2: {
                        //授权失败
                        text = "授权失败!";
                    }
                    break;
                    case 3: {
                        //授权取消
                        text = "授权取消!";
                    }
                    break;
                    default: {
                        text = null;
                    }
                    break;
                }
                UIUtil.doToast(text);
            }
        }
        return false;
    }

    /**
     * 1 means bind to an existing account and 2 means register a new one; set by the radio group
     * in showDialog and sent as the type parameter.
     */
    int type = 2;
    private String id = "";
    private String name = "";
    private String token = "";
    private String userIcon = "";
    private String platNo = "";

    private Dialog dialog = null;

    /**
     * Asks for a user name and password to bind the authorized third-party account or register a
     * new account. The dialog is kept in a field so handler3 and handler4 can dismiss it after a
     * successful reply.
     */
    public void showDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog, null);

        dialog.setContentView(view);

        RadioGroup group = (RadioGroup) view.findViewById(R.id.group);
        RadioButton button = (RadioButton) view.findViewById(R.id.bd);
        final RadioButton zc = (RadioButton) view.findViewById(R.id.zc);
        final EditText username = (EditText) view.findViewById(R.id.etxt_username);
        final EditText password = (EditText) view.findViewById(R.id.etxt_password);
        Button btn_qx = (Button) view.findViewById(R.id.btn_qx);
        final Button btn_zc = (Button) view.findViewById(R.id.btn_zc);

        // Checked before the listener is attached, so this does not run onCheckedChanged and type
        // keeps its current value.
        zc.setChecked(true);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch also sets the button label to match the choice and keeps zc's
                // checked state in line with it.
                switch (checkedId) {
                    case R.id.bd:
                        type = 1;
                        btn_zc.setText("绑        定");
                        zc.setChecked(false);
                        break;
                    case R.id.zc:
                        type = 2;
                        btn_zc.setText("注        册");
                        zc.setChecked(true);
                        break;
                }
            }

        });

        btn_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                String userName = username.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    UIUtil.doToast("请输入用户名");
                    return;
                }

                String passWord = password.getText().toString();
                if (TextUtils.isEmpty(passWord)) {
                    UIUtil.doToast("请输入密码");
                    return;
                }

                if (type == 1) {
                    ProgressUtil.show(getActivity(), "正在进行绑定...", false);
                } else {
                    ProgressUtil.show(getActivity(), "正在进行注册...", false);
                }

                loginPwd = passWord;
                Message msg = handler4.obtainMessage();
                // Same key and encoding as login, so the server sees passwords in one format.
                String KEY = Md5Util.getMd5("DTcms").toUpperCase().substring(0, 8);
                String pwd = "";
                try {
                    pwd = Md5Util.toHexString(Md5Util.encrypt(passWord, KEY)).toUpperCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The user name, icon and display name are URL-encoded, while platNo, token and id
                // are appended as stored; the reply goes to handler4.
                new InsertUser2Task(msg, "username=" + Uri.encode(userName) + "&password=" + pwd + "&oauthname=" + platNo + "&token=" + token + "&openid=" + id + "&type=" + type + "&userIcon=" + Uri.encode(userIcon) + "&name=" + Uri.encode(name) + "&ip=" + AfinalUtil.getLocalIpAddress()).execute();
            }
        });


        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Reply of UserLogin2Task. A non-zero arg1 with an empty text means the server has no account
     * for this openid, so the bind-or-register dialog opens; any other text is shown as a toast.
     */
    private Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                if ("".equals(msg.obj.toString())) {
                    showDialog();
                } else {
                    CommonUtil.showToast(getActivity(), msg.obj.toString());
                }
            } else {
                switch (msg.arg1) {
                    case 0:
                        user = (User) msg.obj;
                        if (user == null) {
                            UIUtil.doToast("登录失败,请联系管理员");
                        } else {
                            App.getInstance().login(user);
                            // Closes the bind-or-register dialog if one was opened earlier.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (user.getIsLock() == 1) {
                                UIUtil.doToast("请进行短信验证!");
                                Intent intent = new Intent(getActivity(), MYRegisterAcitvity.class);
                                startActivity(intent);
                            } else {
                                if (listenner != null) {
                                    listenner.doSuccess();
                                }
                                new GetSubscribeinfosByUserIDTask2(handlerGetList.obtainMessage(), "userid=" + user.getId()).execute();
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Reply of InsertUser2Task after binding or registering. A non-zero arg1 shows the server's
     * error text; zero handles the returned User just as handler3 does.
     */
    private Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                CommonUtil.showToast(getActivity(), msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0:
                        user = (User) msg.obj;
                        if (user == null) {
                            UIUtil.doToast("登录失败,请联系管理员");
                        } else {
                            App.getInstance().login(user);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (user.getIsLock() == 1) {
                                UIUtil.doToast("请进行短信验证!");
                                Intent intent = new Intent(getActivity(), MYRegisterAcitvity.class);
                                startActivity(intent);
                            } else {
                                if (listenner != null) {
                                    listenner.doSuccess();
                                }
                                new GetSubscribeinfosByUserIDTask2(handlerGetList.obtainMessage(), "userid=" + user.getId()).execute();
                            }
                        }
                        break;
                }
            }
        }
    };
}
