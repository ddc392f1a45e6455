/*
 * Runs a login screen that signs a user in with either a password or an SMS code, chosen by a
 * checkbox. onCreate calls init, then event, then handler, then the avatar load; init reads the
 * "from"/"to" extras and binds views, event attaches click listeners, and handler builds the
 * Handlers. Each network call (requesting a code, submitting the login) and the avatar decode runs
 * on its own Thread and reports back only by posting Messages to those Handlers, which update the
 * views. A successful login stores the returned member JSON, notifies CardAndServerActivity if its
 * handler is set, logs the action, and navigates according to the extras.
 */
package com.nordalix.client.activity.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.service.CardAndServerActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.UserHeaderImage;
import com.nordalix.client.utils.MD5Util;
import com.nordalix.client.utils.NetUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements BaseInterface {

    EditText phoneEditText;

    Button doLoginBut;

    LinearLayout regNewUserBut2;

    ImageView clearImageView1;

    EditText passwordEditText;

    EditText authCodeEditText;

    /**
     * The code-entry row and the password row; the checkbox listener shows one and hides the
     * other, and submitLogin reads the checkbox to decide which field is sent.
     */
    LinearLayout inputAuthCodeView;
    LinearLayout inputPassView;

    ImageView clearImageView2;
    /**
     * Taken from the "from" extra; when non-empty, a successful login just finishes this activity
     * instead of starting another screen.
     */
    String formActivity;
    /**
     * Taken from the "to" extra and used as a class name for a ComponentName in this app's
     * package; it is consulted only when formActivity is empty.
     */
    String toActivity;
    Bundle bundle;
    /**
     * Shows msg.obj as a screen message, so every sender must put a String in obj; worker threads
     * use it to report outcomes.
     */
    Handler messageHandler;

    ImageView regNewUserButIcoImageView;

    /**
     * Expects a UserHeaderImage in msg.obj and puts its drawable into lastLoginUserHeadImageView.
     */
    Handler showMemberHeaderHandler;

    ImageView lastLoginUserHeadImageView;

    // 获取验证码相关
    Button sendAuthCodeBut;

    /**
     * Receives the remaining seconds as an Integer from the countdown thread and rewrites the
     * send-code button label.
     */
    Handler alormClockHandler;

    /**
     * Posted to after the server accepts a code request; it disables the send button and starts
     * the countdown.
     */
    Handler disableClickButHandler;

    CheckBox lostPassCheckBox;

    /**
     * _ACTION and _MODEL are passed to saveUserAction, together with the phone number, after a
     * successful login.
     */
    String _ACTION = "login";

    String _MODEL = "user_center";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_login);
        // init must run first because event dereferences the views it binds; handler must run
        // before loadLastLoginUserHeaderImage, whose thread posts to showMemberHeaderHandler.
        this.init();
        this.event();
        this.handler();
        this.loadLastLoginUserHeaderImage();
    }

    @Override
    public void event()
    {
        lostPassCheckBox.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The fade animation is attached only to the row being revealed; the hidden row
                // simply goes GONE.
                Animation anim = AnimationUtils.loadAnimation(UserLoginActivity.this, R.anim.fade);

                // Checked means SMS-code mode: the code row appears and a hint says to tap the
                // get-code button first.
                if (lostPassCheckBox.isChecked()) {
                    inputAuthCodeView.setAnimation(anim);
                    inputAuthCodeView.setVisibility(View.VISIBLE);
                    inputPassView.setVisibility(View.GONE);
                    GlobalHelper.outScreenMessage(UserLoginActivity.this,
                            "请先点击【获取验证码】按钮,再填写收到的短信中的验证码.", 0);
                }
                else {
                    inputAuthCodeView.setVisibility(View.GONE);
                    // The code is cleared when leaving code mode, so switching back later starts
                    // with an empty field.
                    authCodeEditText.setText("");

                    inputPassView.setAnimation(anim);
                    inputPassView.setVisibility(View.VISIBLE);

                }
            }
        });

        doLoginBut.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The number must be 11 digits: a 1, then 3–9, then nine more digits. For example
                // "13812345678" passes, while "12812345678" fails on its second digit and the
                // click stops with an inline error.
                if (!phoneEditText.getText().toString()
                        .matches("^1[3-9]\\d{9}$")) {
                    phoneEditText.setError("手机号格式不正确!");
                    return;
                }
                else {
                    if (lostPassCheckBox.isChecked()) {
                        // 验证码
                        if (authCodeEditText.getText().length() > 0) {
                            // In code mode the login is submitted directly, without saving the
                            // phone or showing the loading message that password mode shows.
                            Thread splashTimerThread = new Thread()
                            {
                                public void run()
                                {
                                    submitLogin();
                                }
                            };
                            splashTimerThread.start();

                        }
                        else {
                            authCodeEditText.setError("验证码不能为空!");
                            return;
                        }
                    }
                    else {
                        // 密码
                        if (passwordEditText.getText().length() > 0) {
                            // 保存手机号
                            SystemConfig.setAuthPhone(UserLoginActivity.this, phoneEditText.getText().toString());

                            // The loading text is queued to the UI thread before the worker
                            // starts, so it appears while the POST blocks.
                            Message sendMessage = new Message();
                            sendMessage.obj = UserLoginActivity.this.getString(R.string.loading_login_msg);
                            messageHandler.sendMessage(sendMessage);

                            // submitLogin blocks on the network, so it runs off the UI thread and
                            // reports only through messageHandler.
                            Thread splashTimerThread = new Thread()
                            {
                                public void run()
                                {
                                    submitLogin();
                                }
                            };
                            splashTimerThread.start();

                        }
                        else {
                            passwordEditText.setError("密码不能为空!");
                            return;
                        }
                    }

                }

            }
        });

        // 清除按钮
        clearImageView1.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clears only the phone field.
                phoneEditText.setText("");
            }
        });

        // 清除按钮
        clearImageView2.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clears only the password field; the code field has no clear button here.
                passwordEditText.setText("");
            }
        });

        // 获取验证码事件
        sendAuthCodeBut.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The length check and the same phone pattern must both pass before a code is
                // requested.
                if (phoneEditText.getText().length() == 11
                        && phoneEditText.getText().toString()
                                .matches("^1[3-9]\\d{9}$")) {
                    Thread sendAuthThread;
                    sendAuthThread = new Thread()
                    {
                        public void run()
                        {
                            // The request blocks on the POST, so it runs on its own thread.
                            requestSendAuthCode();
                        }
                    };

                    sendAuthThread.start();

                }
                else {
                    phoneEditText.setError("请输入正确的手机号后点击[获取验证码]按钮!");
                    return;
                }
            }
        });

        regNewUserBut2.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Opens the registration screen without finishing this one, so Back returns here.
                Intent intent = new Intent();
                intent.setClass(UserLoginActivity.this, RegistActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests an SMS code for the entered phone. It posts "phone=...&&deviceid=...", and on a
     * true "result" it shows a notice, triggers the 60-second button lockout and saves the phone.
     * A false result shows the server's "msg". If the POST throws, the response stays an empty
     * string, the JSONObject constructor throws, and the network-error text is shown.
     */
    private void requestSendAuthCode()
    {
        StringBuffer sendPhoneData = new StringBuffer();
        sendPhoneData.append("phone=").append(phoneEditText.getText())
                .append("&&");
        sendPhoneData.append("deviceid=").append(
                SystemConfig.getPhoneIMEIForSharePref(this));

        String serverResponseData = "";

        try {
            serverResponseData = NetUtils.doPOST("http://api.service.example/user/verify", sendPhoneData.toString(), "UTF-8");
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        Boolean addVisitException = false;
        GlobalHelper.outLog("发送手机号后服务器反馈数据:" + serverResponseData, 0, this.getLocalClassName());
        try {
            JSONObject jsonObject = new JSONObject(serverResponseData);
            // getBoolean throws JSONException when "result" is missing or not boolean, which lands
            // in the network-error branch.
            if (jsonObject.getBoolean("result")) {
                Message msg = new Message();
                msg.obj = "短信验证码已经发出,请注意查收短信!";
                this.messageHandler.sendMessage(msg);

                // 禁止发送按钮
                this.disableClickButHandler.sendEmptyMessage(0);

                // 认证手机号保存进SharePref
                SystemConfig.setAuthPhone(this, phoneEditText.getText()
                        .toString());

            }
            else {
                String errMsg = jsonObject.getString("msg");
                Message msg = new Message();
                msg.obj = errMsg;
                this.messageHandler.sendMessage(msg);
            }
        }
        catch (JSONException e) {
            Message msg = new Message();
            msg.obj = "网络异常,请稍候再试!";
            this.messageHandler.sendMessage(msg);
        }
        catch (Exception e) {
            Message msg = new Message();
            msg.obj = "网络异常,请稍候再试!";
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Builds and submits the login on a worker thread. The body is "phone=P&&code=C" in code mode
     * or "phone=P&&password=H" in password mode, where H is the MD5 of the password. It then
     * appends "&&appid=android&&deviceid=..." in both cases. The checkbox is read here at submit
     * time, not when the button was clicked.
     */
    private void submitLogin()
    {

        StringBuffer sendDataBuff = new StringBuffer();
        sendDataBuff.append("phone=").append(phoneEditText.getText())
                .append("&&");

        if (lostPassCheckBox.isChecked()) {
            sendDataBuff.append("code=").append(authCodeEditText.getText());
        }
        else {
            // The password is hashed by MD5Util from its string bytes before being appended, so
            // the plain text is not put in the body.
            sendDataBuff.append("password=").append(MD5Util.getMD5(passwordEditText.getText().toString().getBytes()));
        }

        sendDataBuff.append("&&appid=").append("android");
        sendDataBuff.append("&&deviceid=").append(
                SystemConfig.getPhoneIMEIForSharePref(this));

        // 只记录地址,不记录密码或验证码
        String sendDataUrl = "http://api.service.example/user/verify";
        // Only the endpoint is logged, keeping the password or code out of the log.
        GlobalHelper.outLog(sendDataUrl, 0, this.getLocalClassName());
        String serverResponseData = "";

        try {
            serverResponseData = NetUtils.doPOST("http://api.service.example/user/verify", sendDataBuff.toString(), "UTF-8");
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        // A thrown POST leaves the empty string, not null, so that case reaches the JSON parse and
        // ends in its exception branch with the same server-error text.
        if (serverResponseData != null) {

            Boolean addVisitException = false;

            GlobalHelper.outLog("提交短信验证后服务器反馈数据:" + serverResponseData, 0, this.getLocalClassName());
            try {
                JSONObject jsonObject = new JSONObject(serverResponseData);
                // A true "result" means success; the full response text is stored as the member's
                // auth JSON and also loaded into member info.
                if (jsonObject.getBoolean("result")) {
                    // 提示登陆成功
                    Message message = new Message();
                    message.obj = getString(R.string.success_login_success_msg);
                    this.messageHandler.sendMessage(message);

                    // 本地保存登陆用户信息JSON数据
                    SystemConfig.setMemberAuthInfoJson(this, serverResponseData);
                    GlobalHelper.loadMemberInfo(this, serverResponseData);

                    // The static handler on CardAndServerActivity is notified only when it is
                    // non-null, so that screen can refresh its card button.
                    if (CardAndServerActivity.changeRegCardButtonHandler != null) {
                        CardAndServerActivity.changeRegCardButtonHandler
                                .sendEmptyMessage(0);
                    }

                    // 如有from activity by intent extras,则跳转回去
                    if (formActivity != null && formActivity.length() > 0) {
                        this.finish();
                    }
                    else if (toActivity != null && toActivity.length()>0) {
                    	Intent intent = new Intent(Intent.ACTION_MAIN);
                    	// toActivity is resolved against this app's package, so it must name an
                    	// activity class declared in it.
                    	ComponentName comp = new ComponentName(this,toActivity);
                    	intent.setComponent(comp);
        	            startActivity(intent);
        	            this.finish();
                    }
                    else {
                        Intent intent2 = new Intent(UserLoginActivity.this,
                                MemberCenterActivity.class);
                        startActivity(intent2);

                        this.finish();
                    }

                    // 记录日志
                    saveUserAction(_ACTION, _MODEL, phoneEditText.getText()
                            .toString());

                }
                else {
                    // A false result shows the server-supplied "msg" and leaves the user on this
                    // screen to retry.
                    String errMsg = jsonObject.getString("msg");
                    Message message = new Message();
                    message.obj = errMsg;
                    this.messageHandler.sendMessage(message);
                }
            }
            catch (JSONException e) {
                // A missing "result" or "msg" key, or a body that isn't JSON, shows the generic
                // server-error text.
                Message message = new Message();
                message.obj = "服务器异常,请稍候再试!";
                this.messageHandler.sendMessage(message);
            }
        }
        else {
            Message message = new Message();
            message.obj = "服务器异常,请稍候再试!";
            this.messageHandler.sendMessage(message);
        }
    }

    @Override
    public void init()
    {
        // Extras are optional; without them both targets stay null and success goes to
        // MemberCenterActivity.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                formActivity = bundle.getString("from");
            }
            if (bundle.containsKey("to")) {
            	toActivity = bundle.getString("to");
            }
        }

        phoneEditText = (EditText) this.findViewById(R.id.authPhoneEditText);

        // 预填手机号
        phoneEditText.setText(SystemConfig.getAuthPhoneForSharePref(this));

        passwordEditText = (EditText) this.findViewById(R.id.userPassEditText);

        authCodeEditText = (EditText) this.findViewById(R.id.authCodeEditText);

        doLoginBut = (Button) this.findViewById(R.id.do_login);

        clearImageView1 = (ImageView) this.findViewById(R.id.clearImageView1);
        clearImageView2 = (ImageView) this.findViewById(R.id.clearImageView2);

        regNewUserBut2 = (LinearLayout) this.findViewById(R.id.registButton);

        lastLoginUserHeadImageView = (ImageView) this
                .findViewById(R.id.lastLoginUserHeadImageView);

        sendAuthCodeBut = (Button) this.findViewById(R.id.sendAuthCodeBut);

        inputPassView = (LinearLayout) this.findViewById(R.id.inputPassView);
        inputAuthCodeView = (LinearLayout) this.findViewById(R.id.inputCodeView);
        lostPassCheckBox = (CheckBox) this
                .findViewById(R.id.lostPassCheckBox);

        // 缓存中已有MemberJSON则提示重新登陆,否则加载会员信息
        SharedPreferences dataPerference = getSharedPreferences(
                "GC_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        String auth_member_json = dataPerference.getString("member_json", "");

        // Stored member JSON triggers a prompt to log in again; only when none is stored and
        // BusinessInfo.memberInfo is null does it call loadMemberInfo.
        if (!"".equals(auth_member_json)) {
            Toast.makeText(this, R.string.prompt_relogin_msg, Toast.LENGTH_LONG)
                    .show();
        }
        else {
            if (BusinessInfo.memberInfo == null) {
                GlobalHelper.loadMemberInfo(this, auth_member_json);
            }
        }
        
        //预先填写上次输入的手机号
        String beforePhone = SystemConfig.getAuthPhoneForSharePref(this);
        // Prefills the phone again from the same saved value, this time only when it is non-empty.
        if(!beforePhone.equals(""))
        	phoneEditText.setText(beforePhone);
    }

    @Override
    public void handler()
    {

        // 加载登陆用户头像Handler
        showMemberHeaderHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {

                // The cast assumes every message to this handler carries a UserHeaderImage.
                UserHeaderImage userHeaderImage = (UserHeaderImage) msg.obj;
                lastLoginUserHeadImageView.setImageDrawable(userHeaderImage
                        .getDrawable());
            }

        };

        messageHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                String message = (String) msg.obj;
                GlobalHelper.outScreenMessage(UserLoginActivity.this, message,
                        0);
            }
        };

        alormClockHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // The label shows "N秒后可重试"; when N reaches 0 the button is re-enabled and its
                // original label restored.
                Integer scend = (Integer) msg.obj;
                sendAuthCodeBut.setText(scend + "秒后可重试");

                if (scend == 0) {
                    sendAuthCodeBut.setEnabled(true);
                    sendAuthCodeBut.setText(getString(R.string.label_send_authcode));
                }
            }
        };

        disableClickButHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Disabling happens on the UI thread before the countdown thread starts, so the
                // button can't be tapped again during the wait.
                sendAuthCodeBut.setEnabled(false);
                disableAuthCodeBut();
            }
        };

    }

    private void disableAuthCodeBut()
    {

        Thread disableAuthCodeButThread = new Thread()
        {

            public void run()
            {
                // Each loop sleeps one second, then posts the current value and decrements it, so
                // the label shows 60, 59, … 1 at one-second steps. The post after the loop sends
                // 0, which re-enables the button about 60 seconds after it was disabled.
                int scend = 60;

                while (scend != 0) {

                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message sendMessage = new Message();
                    sendMessage.obj = scend;
                    alormClockHandler.sendMessage(sendMessage);

                    scend = scend - 1;
                }

                Message sendMessage = new Message();
                sendMessage.obj = scend;
                alormClockHandler.sendMessage(sendMessage);
            }
        };

        disableAuthCodeButThread.start();

    }

    /**
     * 加载用户头像
     */
    private void loadLastLoginUserHeaderImage()
    {

        // The avatar is loaded only when a file already exists at the configured path; otherwise
        // the image view keeps its layout default.
        final String localImgPath = SystemConfig.getMemberHeaderPath(this);

        File newFile = new File(localImgPath);

        if (newFile.exists()) {

            GlobalHelper.outLog("本地存在用户头像图片,PATH:" + localImgPath, 0,
                    MemberCenterActivity.class.getName());

            Thread loadUserHeaderImageThread = new Thread()
            {
                public void run()
                {

                    // Decoding the file happens on the worker thread; only the finished drawable
                    // is passed to the UI thread.
                    Drawable drawable = Drawable
                            .createFromPath(localImgPath);

                    UserHeaderImage userHeaderImage = new UserHeaderImage();
                    userHeaderImage.setDrawable(drawable);
                    Message message = new Message();
                    message.obj = userHeaderImage;
                    // Delivered to showMemberHeaderHandler, which sets it on
                    // lastLoginUserHeadImageView.
                    showMemberHeaderHandler.sendMessage(message);
                }
            };

            loadUserHeaderImageThread.start();

        }
    }

}
