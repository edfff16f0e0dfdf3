/*
 * Registers a new account from a mobile number, a password, its confirmation and a mail address.
 * initUI wires the form; doSubmit validates it, encrypts the password and starts
 * InsertUserNewTask, whose reply reaches handler. On success the returned account id is passed to
 * SendMessageActivity for SMS verification; errors appear as toasts.
 */
package com.soldatix.sjb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldatix.util.AfinalUtil;
import com.soldatix.util.Md5Util;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.InsertUserNewTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

public class RegisterActivity extends Activity {
    private static final String TAG = "RegisterActivity";
    private Button btn_zc;
    private MyCustomTitleBar titleBar;
    private EditText etxt_username;
    private EditText etxt_password;
    private EditText etxt_password2;
    private EditText etxt_mail;

    /**
     * Holds the encrypted password sent with the registration request.
     */
    private String newPwd;

    /**
     * A nonzero arg1 carries error text. Zero carries the new account's Integer id, passed on
     * under the extra "ID". This screen stays open beneath the verification screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                doToast(msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0:
                        int id = (Integer) msg.obj;
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, SendMessageActivity.class);
                        intent.putExtra("ID", id);
                        startActivity(intent);
                        break;
                }
            }
        }
    };

    /**
     * A return of 0 makes onCreate skip setContentView.
     */
    protected int getLayoutId() {
        return R.layout.register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initUI();
    }

    protected void initUI() {
        titleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
        etxt_username = (EditText) findViewById(R.id.etxt_username);
        // When focus leaves the username, an email-shaped value is copied into the mail field.
        // etxt_mail is looked up below, which is enough because the listener only runs after
        // initUI returns.
        etxt_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //输入焦点变化
                if (!hasFocus) {
                    String username = etxt_username.getText().toString();
                    if (TextUtil.isEMailAddress(username)) {
                        etxt_mail.setText(username);
                    }
                }
            }
        });
        etxt_password = (EditText) findViewById(R.id.etxt_password);
        etxt_password2 = (EditText) findViewById(R.id.etxt_password2);
        etxt_mail = (EditText) findViewById(R.id.etxt_mail);

        titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_zc = (Button) findViewById(R.id.btn_zc);
        btn_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    /**
     * Checks in order that the name is present, the name is a mobile number, both passwords are
     * present and they are equal. The first failed check toasts and stops.
     */
    private void doSubmit() {
        String username = etxt_username.getText().toString();
        String password = etxt_password.getText().toString();
        String password2 = etxt_password2.getText().toString();
        String mail = etxt_mail.getText().toString();

        if (TextUtils.isEmpty(username)) {
            doToast("请输入用户名");
            return;
        }

        if (!TextUtil.isMobileNumber(username)) {
            doToast("用户名格式不正确,请输入正确的手机号!");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            doToast("请输入密码");
            return;
        }

        if (TextUtils.isEmpty(password2)) {
            doToast("请再次输入密码");
            return;
        }

        if (!password.equals(password2)) {
            doToast("两次密码不一致,请重新输入新密码");
            return;
        }

        try {
            newPwd = password;
            // Key derivation and encryption match LoginActivity, so the server receives the
            // password in the same form as at login.
            String KEY = Md5Util.getMd5("DTcms")
                    .toUpperCase().substring(0, 8);
            try {
                newPwd = Md5Util.toHexString(Md5Util.encrypt(password, KEY)).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ProgressUtil.show(this, "正在提交注册信息...", false);
            Message msg = handler.obtainMessage();
            new InsertUserNewTask(msg,
                    "username=" + username + "&password=" + newPwd + "&ip=" + AfinalUtil.getLocalIpAddress()
                            + "&mail=" + mail).execute();

        } catch (Exception e) {
            // Failures while building or starting the request are only logged.
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Static wrapper over UIUtil.doToast, used by the handler and by the checks.
     */
    public static void doToast(String string) {
        UIUtil.doToast(string);
    }
}
