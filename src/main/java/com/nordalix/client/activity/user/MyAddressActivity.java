/*
 * Shows the signed-in member's delivery addresses as a list. The list is fetched on a worker
 * thread and drawn on the main thread through Handler messages. onCreate binds the views, wires
 * the click listeners and creates the handlers before the first load. Tapping a row hands that
 * address to ShopBuyCenterActivity's handler, when one is set, and closes the screen. Edit and add
 * open NewAddressActivity. Delete asks for confirmation, calls the helper off the main thread, and
 * removes the row only on success.
 */
package com.nordalix.client.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.shop.ShopBuyCenterActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.UserAddressHelper;
import com.nordalix.client.model.UserAddress;
import com.nordalix.client.utils.JsonUtil;

import java.util.ArrayList;

public class MyAddressActivity extends BaseActivity implements BaseInterface {

    TextView navTitleTextView;

    LinearLayout backBut;
    LinearLayout refershButton;
    LinearLayout addButton;
    ImageView addButImgView;
    ScrollView addressScrollView;
    LinearLayout addressListView;

    TextView errMsgTextView;
    LinearLayout reloadView;
    LinearLayout noDataView;
    LinearLayout dataLoadingView;

    /**
     * Replaced as a whole by the worker thread in load() and read by showDataHandler on the main
     * thread. It can become null if the helper returns null, which the handler checks.
     */
    ArrayList<UserAddress> userAddresses = new ArrayList<UserAddress>();
    /**
     * Captured when the activity object is constructed, so BusinessInfo.memberInfo must already be
     * set or construction throws a NullPointerException.
     */
    String userId = BusinessInfo.memberInfo.getId();

    /**
     * A public static entry point: any message sent to it calls load() on the current instance.
     * onDestroy swaps it for an empty Handler, so later messages do nothing.
     */
    public static Handler reloadHandler;

    /**
     * Keeps this instance's own handler so onDestroy can tell whether the static reloadHandler
     * still points here or was replaced by a newer instance.
     */
    private Handler ownReloadHandler;

    Handler showDataHandler;

    Handler removeDeledAddressViewHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_address_manager);
        init();
        event();
        // handler() must run before load(), because the worker thread posts to showDataHandler; if
        // that field were still null, the background thread would throw.
        handler();

        load();
    }

    public void init() {
        //标题部分
        navTitleTextView = ((TextView) findViewById(R.id.navgetTitleTextView));
        navTitleTextView.setText("我的收货地址");
        backBut = ((LinearLayout) findViewById(R.id.backButton));
        refershButton = ((LinearLayout) findViewById(R.id.customButton2));
        refershButton.setVisibility(View.VISIBLE);
        addButton = ((LinearLayout) findViewById(R.id.customButton1));
        addButImgView = ((ImageView) findViewById(R.id.customImageView1));
        addButImgView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_add));
        addButton.setVisibility(View.VISIBLE);

        addressScrollView = ((ScrollView) findViewById(R.id.addressScrollView));
        addressListView = ((LinearLayout) findViewById(R.id.addressListView));

        errMsgTextView = ((TextView) findViewById(R.id.errMsgTextView));
        reloadView = ((LinearLayout) findViewById(R.id.reloadView));
        noDataView = ((LinearLayout) findViewById(R.id.noDataStateView));
        dataLoadingView = ((LinearLayout) findViewById(R.id.dataLoadingStateView));
    }

    private void load() {
        // The loading view stays visible until showDataHandler hides it, whether or not data
        // arrived.
        if (!dataLoadingView.isShown()) {
            dataLoadingView.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network work happens off the main thread; the views are touched only after the
                // message reaches showDataHandler.
                userAddresses = UserAddressHelper.getUserAddressList(userId);
                showDataHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    public void event() {
        //返回按钮事件
        backBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAddressActivity.this.finish();
            }
        });
        //当消息状态是出现网络连接错误时，点击重新加载消息
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        //点击重新加载消息
        refershButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        //点击添加地址
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyAddressActivity.this, NewAddressActivity.class);
                startActivity(intent);
            }
        });
    }


    public void handler() {
        showDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null or empty result hides the scroll view and shows the no-data view;
                // otherwise the rows are rebuilt before the list is made visible.
                if (userAddresses != null && userAddresses.size() > 0) {
                    showMyAddressList();
                    addressScrollView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    addressScrollView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                dataLoadingView.setVisibility(View.GONE);
            }
        };

        // Both fields hold the same instance, so onDestroy can compare the static field against
        // its own copy.
        reloadHandler = ownReloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MyAddressActivity.this.load();
            }
        };

        //删除某条信息在界面的显示
        removeDeledAddressViewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is the root view of the deleted row, sent by the delete thread in
                // showDelSureDialog.
                View view = (View) msg.obj;
                addressListView.removeView(view);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Pending reload messages are dropped. The static field is reset only if it still refers
        // to this instance, so a handler set by a newer instance is left alone.
        if (ownReloadHandler != null) {
            ownReloadHandler.removeCallbacksAndMessages(null);
            if (reloadHandler == ownReloadHandler) {
                reloadHandler = new Handler();
            }
        }
        super.onDestroy();
    }

    //显示列表
    private void showMyAddressList() {
        // Clearing first stops a refresh from appending a second copy of every row.
        addressListView.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < userAddresses.size(); i++) {
            // Declared final so the click listeners below capture this row's address rather than
            // the loop index.
            final UserAddress userAddress = userAddresses.get(i);

            final View convertView = inflater.inflate(R.layout.member_address_item, null);
            LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.obj = userAddress;
                    // With no checkout handler set, tapping a row simply closes the screen without
                    // sending anything.
                    if (ShopBuyCenterActivity.acceptSelectedAddressHandler != null) {
                        ShopBuyCenterActivity.acceptSelectedAddressHandler.sendMessage(message);
                    }
                    MyAddressActivity.this.finish();
                }
            });

            TextView contactTextView = (TextView) convertView.findViewById(R.id.contactTextView);
            contactTextView.setText(userAddress.getContact());
            // Only the default address gets its contact name in red; the other rows keep the
            // layout's color.
            if (userAddress.isDefault()) {
                contactTextView.setTextColor(getResources().getColor(R.color.text_red));
            }
            TextView phoneTextView = (TextView) convertView.findViewById(R.id.phoneTextView);
            phoneTextView.setText(userAddress.getPhone());
            TextView addressTextView = ((TextView) convertView.findViewById(R.id.addressTextView));
            // For example, an address "12 Main St" with post "100000" shows as "12 Main St
            // 邮编:100000".
            addressTextView.setText(userAddress.getAddress() + " 邮编:" + userAddress.getPost());

            //编辑按钮
            LinearLayout editAddressButton = (LinearLayout) convertView.findViewById(R.id.editAddressButton);
            editAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The edit path passes the address as JSON under "user_address", while the add
                    // button starts NewAddressActivity with no extras. That lets the target screen
                    // tell editing from adding.
                    bundle.putString("user_address", JsonUtil.toJson(userAddress));
                    intent.putExtras(bundle);
                    intent.setClass(MyAddressActivity.this, NewAddressActivity.class);
                    startActivity(intent);
                }
            });


            //删除按钮
            LinearLayout delAddressButton = (LinearLayout) convertView.findViewById(R.id.delAddressButton);
            delAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's root view is passed along so that a successful delete removes
                    // exactly this row, not one found by index.
                    showDelSureDialog(convertView, userAddress.getId());
                }
            });

            addressListView.addView(convertView);
        }
    }

    //确认删除对话框
    private void showDelSureDialog(final View view, final String addressId) {
        final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
        dialog.show();
        TextView msg = (TextView) dialog.findViewById(R.id.msgTextView);
        msg.setText(getString(R.string.prompt_delete_msg));
        Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);

        ok_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.obj = "正在删除,请稍候...";
                // A progress text is posted through messageHandler before the worker thread
                // starts.
                messageHandler.sendMessage(message);

                // The delete call runs off the main thread. On success it posts a success text,
                // then the row removal. On failure it posts only the failure text, and the row
                // stays.
                new Thread() {
                    public void run() {
                        Message message1 = new Message();
                        // Reads the member id again at delete time rather than using the cached
                        // userId field.
                        if (UserAddressHelper.delAddress(BusinessInfo.memberInfo.getId(), addressId)) {
                            message1.obj = "删除地址成功!";
                            messageHandler.sendMessage(message1);
                            //在界面移除该view
                            Message message2 = new Message();
                            message2.obj = view;
                            removeDeledAddressViewHandler.sendMessage(message2);
                        } else {
                            message1.obj = "删除地址失败!";
                            messageHandler.sendMessage(message1);
                        }
                    }
                }.start();

                // The dialog closes at once; the result arrives later through the handlers, not
                // through the dialog.
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
