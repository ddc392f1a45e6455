/*
 * Shows a form for adding or editing a delivery address and posts the result to a remote endpoint.
 * onCreate runs init, handler and event in that order. init reads an optional address JSON from
 * the intent extras and fills the fields. handler creates the Handler that the submit path later
 * signals, and event wires up the clear, checkbox and submit listeners. Submitting copies the
 * validated fields into the shared userAddress object, shows the loading view and runs
 * submitNewAddress on a worker thread. That method posts an encoded form body and reports the
 * outcome through messageHandler and the reload Handler.
 */
package com.nordalix.client.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.UserAddress;
import com.nordalix.client.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 新增或编辑收货地址
 */

public class NewAddressActivity extends BaseActivity implements BaseInterface
{
    /**
     * Raw JSON text from the "user_address" extra; it stays empty when the screen adds a new
     * address.
     */
    String userAddressJson = "";
    /**
     * 导航默认返回按钮
     */
    LinearLayout backBut;
    /**
     * 页面标题
     */
    TextView title;
    /**
     * 联系人输入框
     */
    EditText contactEditText;
    /**
     * 清除联系人输入框
     */
    ImageView clearContactButton;
    /**
     * 手机号输入框
     */
    EditText phoneEditText;
    /**
     * 清除手机号输入框
     */
    ImageView clearPhoneButton;
    /**
     * 邮编输入框
     */
    EditText postEditText;
    /**
     * 清除邮编输入框
     */
    ImageView clearPostButton;
    /**
     * 详细地址输入框
     */
    EditText detailAddressEditText;
    /**
     * 清除详细地址输入框
     */
    ImageView clearDetailAddressButton;
    /**
     * 设置默认地址选择框
     */
    CheckBox defaultAddressCheckBox;
    /**
     * 提交按钮
     */
    Button submitButton;

    /**
     * 地址管理对象
     */
    UserAddress userAddress = new UserAddress();

    /**
     * Starts true and becomes false only when init finds the "user_address" extra. It chooses the
     * title text, whether fields are prefilled from the edited address or from the member info,
     * and whether aid is sent empty.
     */
    boolean isNewAddress = true;
    //提交进度条
    LinearLayout dataLoadingView;
    //提交进度条文字
    TextView loadingMsgTextView;

    //地址操作后执行方法句柄（重新加载地址列表）
    Handler reloadAddressManagerListHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_address_new);

        //进入页面时始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // init must run before event, because event attaches listeners to the views that init
        // looks up; the other order would leave those fields null.
        init();
        handler();
        event();
    }

    @Override
    public void init()
    {
        // Extras may be absent altogether when the screen opens for a new address, hence the null
        // check.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle)
        {
            //参数是否为空，为空是新增地址，否则认为是编辑
            if (bundle.containsKey("user_address"))
            {
                //获取已有收货地址，执行编辑操作
                userAddressJson = bundle.getString("user_address");
                try
                {
                    // Each getString or getBoolean throws JSONException when its key is missing,
                    // which skips the remaining setters; fields set before the failing key keep
                    // their values.
                    JSONObject userAddressJsonObject = new JSONObject(userAddressJson);
                    userAddress.setAddress(userAddressJsonObject.getString("address"));
                    userAddress.setContact(userAddressJsonObject.getString("contact"));
                    userAddress.setId(userAddressJsonObject.getString("id"));
                    userAddress.setPhone(userAddressJsonObject.getString("phone"));
                    userAddress.setPost(userAddressJsonObject.getString("post"));
                    userAddress.setDefault(userAddressJsonObject.getBoolean("isDefault"));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // This is set after the try block, so the screen is in edit mode even if parsing
                // stopped partway.
                isNewAddress = false;

            }
        }

        backBut = (LinearLayout) findViewById(R.id.backButton);
        title = (TextView) findViewById(R.id.navgetTitleTextView);
        if (isNewAddress)
            title.setText("新增收货地址");
        else
            title.setText("修改收货地址");

        contactEditText = (EditText) findViewById(R.id.contactEditText);
        clearContactButton = (ImageView) findViewById(R.id.clearContactButton);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        clearPhoneButton = (ImageView) findViewById(R.id.clearPhoneButton);
        postEditText = (EditText) findViewById(R.id.postEditText);
        clearPostButton = (ImageView) findViewById(R.id.clearPostButton);
        detailAddressEditText = (EditText) findViewById(R.id.detailAddressEditText);
        clearDetailAddressButton = (ImageView) findViewById(R.id.clearDetailAddressButton);
        defaultAddressCheckBox = (CheckBox) findViewById(R.id.defaultAddressCheckBox);

        // In edit mode every field, including the checkbox, comes from the parsed address. The
        // checkbox is set here before event registers its listener, and userAddress.isDefault
        // already holds the same value.
        if (!isNewAddress)
        {
            contactEditText.setText(userAddress.getContact());
            phoneEditText.setText(userAddress.getPhone());
            postEditText.setText(userAddress.getPost());
            detailAddressEditText.setText(userAddress.getAddress());
            defaultAddressCheckBox.setChecked(userAddress.isDefault());
        }
        else
        {
            //联系人和电话默认从用户对象里取值
            contactEditText.setText(BusinessInfo.memberInfo.getName());
            phoneEditText.setText(BusinessInfo.memberInfo.getPhoneOne());
        }

        dataLoadingView = (LinearLayout)this.findViewById(R.id.dataLoadingStateView);
        loadingMsgTextView = (TextView)this.findViewById(R.id.loadingMsgTextView);
        // The loading view is shared, so its text is fixed here once for the submit progress.
        loadingMsgTextView.setText("正在提交...");

        submitButton = (Button) findViewById(R.id.submitButton);
    }

    @Override
    public void event()
    {
        //返回
        backBut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NewAddressActivity.this.finish();
            }
        });

        clearContactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                contactEditText.setText("");
            }
        });

        clearDetailAddressButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                detailAddressEditText.setText("");
            }
        });

        clearPhoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                phoneEditText.setText("");
            }
        });

        clearPostButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                postEditText.setText("");
            }
        });

        // Keeps userAddress.isDefault in step with the checkbox, so submitNewAddress reads the
        // flag from the model instead of the view.
        defaultAddressCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    userAddress.setDefault(true);
                else
                    userAddress.setDefault(false);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            // Fields are checked in the order contact, phone, address. The first empty one gets an
            // error and stops the submit, so fields later in that order are not copied into
            // userAddress on that attempt.
            @Override
            public void onClick(View view)
            {
                //校验参数
                if (TextUtils.isEmpty(contactEditText.getText())) {
                    contactEditText.setError("请填写联系人!");
                    return;
                } else {
                    userAddress.setContact(contactEditText.getText().toString());
                }

                if (TextUtils.isEmpty(phoneEditText.getText())) {
                    phoneEditText.setError("请填写手机号（座机也可以）!");
                    return;
                } else {
                    userAddress.setPhone(phoneEditText.getText().toString());
                }

                // The postal code is optional: it is copied as typed, possibly empty, with no
                // check.
                userAddress.setPost(postEditText.getText().toString());

                if (TextUtils.isEmpty(detailAddressEditText.getText())) {
                    ((EditText)findViewById(R.id.detailAddressEditText)).setError("请填写详细地址！");
                    return;
                } else {
                    userAddress.setAddress(detailAddressEditText.getText().toString());
                }

                //显示进度条提示收货地址提交中
                if(!dataLoadingView.isShown())
                    dataLoadingView.setVisibility(View.VISIBLE);

                //获取收货地址信息结束
                new Thread() {
                    // The network call runs off the main thread. The loading view is hidden
                    // through post, so the change runs on the UI thread once submitNewAddress
                    // returns, whatever the outcome.
                    public void run() {
                        //提交新地址到接口
                        submitNewAddress();
                        //提交结束后隐藏进度条
                        dataLoadingView.post(new Runnable() {
                            public void run() {
                                dataLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                }.start();
            }
        });
    }

    @Override
    public void handler()
    {
        //地址操作后执行方法句柄（重新加载地址列表）
        reloadAddressManagerListHandler = new Handler()
        {
            // The Handler is created in handler() during onCreate, so messages sent from the
            // worker thread are handled on the activity's thread. It hides the loading view and,
            // when MyAddressActivity's static reloadHandler is set, asks it to reload its list.
            @Override
            public void handleMessage(Message msg)
            {
                dataLoadingView.setVisibility(View.GONE);
                //通知MyAddressActivity重新加载地址列表
                if(MyAddressActivity.reloadHandler != null)
                    MyAddressActivity.reloadHandler.sendEmptyMessage(0);
            }
        };
    }

    /**
     * Turns any value into its String.valueOf text and URL-encodes it as UTF-8. For example, a
     * contact of "Li Ming" becomes "Li+Ming" and a null id becomes "null". Every Java platform
     * supports UTF-8, so the checked exception is rethrown unchecked.
     */
    private static String encodeParam(Object value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void submitNewAddress()
    {
        // Builds a form body whose pairs are joined by "&&", for example
        // uid=42&&aid=&&name=Li+Ming&&...&&default=true when adding.
        StringBuffer putDataSb = new StringBuffer();
        putDataSb.append("uid=").append(encodeParam(BusinessInfo.memberInfo.getId()));

        putDataSb.append("&&aid=");
        // A new address sends an empty aid, while an edit sends the id read from the intent JSON.
        if(isNewAddress)
            putDataSb.append("");
        else
            putDataSb.append(encodeParam(userAddress.getId()));

        putDataSb.append("&&name=").append(encodeParam(userAddress.getContact()));
        putDataSb.append("&&phone=").append(encodeParam(userAddress.getPhone()));
        putDataSb.append("&&post_code=").append(encodeParam(userAddress.getPost()));
        putDataSb.append("&&address=").append(encodeParam(userAddress.getAddress()));
        // The boolean is appended without encoding, as the literal true or false.
        putDataSb.append("&&default=").append(userAddress.isDefault());

        String serverReturnMsg = "";

        try
        {
            // Any exception from the POST is caught and leaves serverReturnMsg empty. That leads
            // to the else branch below, which shows the connectivity failure text.
            serverReturnMsg = NetUtils.doPOST("http://api.autoshop.example/v2/user/putaddress",putDataSb.toString(),"UTF-8");
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
        //提交结果
        Boolean resultBoolean = false;
        //返回消息
        String returnMsg = "新增地址失败!请检查您手机是否连接互联网。";

        //检查反馈结果
        GlobalHelper.outLog("提交收货地址反馈数据:" + serverReturnMsg, 0, this.getLocalClassName());
        // An empty reply means the request failed or returned nothing, so only a non-empty reply
        // is parsed as JSON.
        if(!TextUtils.isEmpty(serverReturnMsg)) {
            try {
                JSONObject resultJsonObject = new JSONObject(serverReturnMsg);
                // getBoolean throws when "result" is missing or not a boolean, which skips both
                // the message and finish. A false result keeps the failure text.
                resultBoolean = resultJsonObject.getBoolean("result");

                if (resultBoolean) {
                    returnMsg = "操作成功";
                    // The list reload is signalled before the message text is sent and before the
                    // activity finishes.
                    reloadAddressManagerListHandler.sendEmptyMessage(0);
                }

                //全部操作结束才发送提示消息
                Message message = new Message();
                // The chosen text travels to messageHandler as message.obj, which keeps any UI
                // work out of this worker thread.
                message.obj = returnMsg;
                // On success the activity then finishes; on failure it stays open and keeps what
                // the user typed.
                messageHandler.sendMessage(message);

                //成功后关闭当前页面,失败时留下用户填写的内容
                if (resultBoolean)
                    this.finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            //全部操作结束才发送提示消息
            Message message = new Message();
            message.obj = returnMsg;
            // This branch mirrors the parsed-reply path, so an empty reply still sends the default
            // failure text.
            messageHandler.sendMessage(message);
        }
    }
}
