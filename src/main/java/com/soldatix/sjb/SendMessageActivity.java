/*
 * Lets a user request a verification code and then submit it with userid, opening LoginActivity on
 * success. Each button starts a background task with a Message from one result handler: handler
 * starts a 300-second countdown on handlerTimer when the code request succeeds, and handler2
 * closes the screen when submission succeeds. handlerTimer re-posts its own tick each second. The
 * back key, the title bar button, a successful submission and onDestroy each cancel queued ticks.
 */
package com.soldatix.sjb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.InsertOrUpdateUserCodeTask;
import com.soldatix.webservice.service.java.UpdateUserStateTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

public class SendMessageActivity extends Activity {
    private static final String TAG = "RegisterActivity";

    private MyCustomTitleBar titleBar;

    private Button hqyzm;
    private Button btn_zc;
    private EditText code;

    /**
     * 手机或邮箱验证码计时变量
     */
    private int recLen = 300;
    /**
     * Id placed in both request strings. initUI sets it to the logged-in user's id, or to the "ID"
     * intent extra when nobody is logged in, with -1 if that extra is absent.
     */
    private int userid=0;

    /**
     * Message 1 is one tick and message 0 drops any queued tick. Starting from 300, the first tick
     * shows 299 after one second. The tick that reaches 0 shows the resend label and re-enables
     * the button instead of re-posting, so a run is 300 ticks.
     */
    private Handler handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    removeMessages(1);
                    break;
                case 1:
                    recLen--;
                    hqyzm.setText("发送成功(" + recLen + "秒)");
                    if(recLen<1){
                        hqyzm.setText("重新获取验证码");
                        hqyzm.setEnabled(true);
                    }else{
                        Message message = handlerTimer.obtainMessage(1);
                        // 1000毫秒
                        handlerTimer.sendMessageDelayed(message, 1000);
                    }
                    break;
            }
        }
    };

    protected int getLayoutId() {
        return R.layout.sendmessage;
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
        if(App.getInstance().getLoginUser()==null){
            userid=getIntent().getIntExtra("ID",-1);
        }else{
            userid=App.getInstance().getLoginUser().getId();
        }
        titleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
        code =(EditText) findViewById(R.id.code);
        titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handlerTimer != null) {
                    handlerTimer.sendEmptyMessage(0);
                }
                finish();
            }
        });

        hqyzm = (Button) findViewById(R.id.hqyzm);
        hqyzm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doHqyzm();
            }
        });

        btn_zc= (Button) findViewById(R.id.btn_zc);
        btn_zc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    /**
     * Result of the code request. A nonzero arg1 is a failure, and obj's text is toasted. When
     * arg1 is 0, recLen is reset to 300, the first tick is queued one second later, and the button
     * stays disabled until the countdown ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                doToast(msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0: {
                        recLen = 300;
                        hqyzm.setText("发送成功(300秒)");
                        Message message = handlerTimer.obtainMessage(1);
                        // 1000毫秒
                        handlerTimer.sendMessageDelayed(message, 1000);
                        hqyzm.setEnabled(false);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 提交发送验证码的请求
     */
    protected void doHqyzm() {
        // The Message comes from handler, so the outcome is handled there. The request string
        // carries only the id, e.g. "userid=42".
        final Message msg = handler.obtainMessage();
        new InsertOrUpdateUserCodeTask(msg,
                "userid="+userid+"").execute();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of a non-repeated back press is intercepted: it stops the countdown,
        // finishes and consumes the event. Every other key goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getRepeatCount() == 0) {
            if (handlerTimer != null) {
                handlerTimer.sendEmptyMessage(0);
            }
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 注册
     */
    private void doSubmit() {
        String inputCode = code.getText().toString();
        // An empty code is rejected without any request. Otherwise a progress dialog is shown,
        // which handler2 hides. For userid 42 and code 1234, the string is "userid=42&str=1234",
        // with the code exactly as typed.
        if (TextUtils.isEmpty(inputCode)) {
            doToast("验证码不能为空");
        } else {
            ProgressUtil.show(this, "正在提交注册信息...", false);
            final Message msg = handler2.obtainMessage();
            new UpdateUserStateTask(msg,
                    "userid=" + userid + "&str="+inputCode).execute();
        }
    }
    /**
     * A nonzero arg1 toasts obj's text and leaves the screen open to retry. When arg1 is 0, the
     * countdown stops, this screen finishes and LoginActivity starts with CLEAR_TOP and
     * SINGLE_TOP. An existing LoginActivity in the task is then reused, and the activities above
     * it are cleared.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                UIUtil.doToast(msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0:
                        doToast("注册成功!");
                        handlerTimer.sendEmptyMessage(0);
                        finish();
                        //跳转至登录页面
                        Intent intent = new Intent(SendMessageActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;
                }
            }
        }
    };
    public static void doToast(String text){
        UIUtil.doToast(text);
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止验证码倒计时
        handlerTimer.removeMessages(1);
        super.onDestroy();
    }

}
