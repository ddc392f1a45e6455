/*
 * Shows one dealer's service, which the caller names with the "did" and "service_name" extras: its
 * priced items, opening time and the dealer's store addresses. onCreate runs init, handler, event
 * and load in that order. init reads the extras and binds the views. handler builds
 * showDataHandler, event wires the top-bar buttons, and load shows the loading view and fetches
 * the details on a background thread. That thread then posts an empty message, so handleMessage
 * runs on the main thread and either renders the data or shows a no-data view with a reload tap.
 * Each rendered row gets its own listeners for reserving, calling and opening the map, and some of
 * them first route through login when BusinessInfo.memberInfo is null.
 */
package com.nordalix.client.activity.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dealer.DealerDetailActivity;
import com.nordalix.client.activity.dealer.DealerMapViewActivity;
import com.nordalix.client.activity.user.MyCardsActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ServiceHelper;
import com.nordalix.client.model.DealerAddressInfo;
import com.nordalix.client.model.ServiceDetailInfo;
import com.nordalix.client.model.ServiceItemInfo;

/**
 * 
 * @description 服务详细界面
 *
 */
public class ServiceDetailActivity extends BaseActivity implements BaseInterface {

    /** 返回按钮 */
    LinearLayout backBut;
    /** 服务名称 */
    String serviceName;
    /** 服务所属的4s店 ID */
    String dealerID;
    /** 服务所属的4s店名 */
    String dealerName;
    /** 服务详细滚动视图 */
    ScrollView serviceDetailScrollView;
    /** 服务项容器 */
    LinearLayout serviceDetailItemListView;
    /** 营业时间 */
    TextView openingTimeTextView;
    /** 导航栏标题 */
    TextView navgateTitleTextView;
    /** 无数据状态视图 */
    LinearLayout noDataView;
    /** 数据加载动画视图 */
    LinearLayout dataLoadingView;
    /** 4S店地址 */
    LinearLayout dealerAddressListView;
    /** 查看4S店其它服务按钮 */
    Button otherServiceButton;
    /** 服务详细模型 */
    ServiceDetailInfo serviceDetailInfo = new ServiceDetailInfo();
    /** 服务Helper */
    ServiceHelper serviceHelper = new ServiceHelper();
    /** 自定义右按钮一 */
    LinearLayout custBut1;
    /** 自定义右按钮二 */
    LinearLayout dealerHomeButton;
    /** 自定义右按钮二图标视图 */
    ImageView dealerHomeButIcoImageView;
    /** 查看我的卡片按钮 */
    LinearLayout viewMyCardButton;
    /** 显示服务详细数据处理器 */
    Handler showDataHandler;

    /**
     * The call order matters: handler() must run before load(), because load's thread posts to
     * showDataHandler, and event() needs the views that init() looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail);
        init();
        handler();
        event();
        load();
    }

    /**
     * 初始化控件
     */
    @Override
    public void init() {
        // 取传递过来的参数
        Bundle bundle = getIntent().getExtras();
        // Both "did" and "service_name" are required. "dname" is read only if present, so
        // dealerName can be null when the caller leaves it out.
        if (bundle != null && bundle.containsKey("did") && bundle.containsKey("service_name")) {
            serviceName = bundle.getString("service_name");
            dealerID = bundle.getString("did");
            dealerName = bundle.getString("dname");
        } else {
            //返回参数错误
            Message message = new Message();
            // The error text travels in message.obj to messageHandler. finish() only schedules
            // closing, so the rest of init and onCreate still run after it.
            message.obj = "参数错误";
            messageHandler.sendMessage(message);
            finish();
        }
        // 初始化左导航按钮
        backBut = (LinearLayout) findViewById(R.id.backButton);
        navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
        // The title joins the dealer name and the service name with two spaces.
        navgateTitleTextView.setText(dealerName + "  " + serviceName);
        // 初始化右导航按钮一
        custBut1 = (LinearLayout) findViewById(R.id.customButton1);
        // The first right-hand slot is hidden. The second slot is reused as a dealer home button
        // by swapping in the home icon and making it visible.
        custBut1.setVisibility(View.GONE);
        // 初始化右导航按钮二
        dealerHomeButton = (LinearLayout) findViewById(R.id.customButton2);
        dealerHomeButIcoImageView = (ImageView) findViewById(R.id.customImageView2);
        dealerHomeButIcoImageView.setImageDrawable(getResources().getDrawable(R.drawable.home));
        dealerHomeButton.setVisibility(View.VISIBLE);
        // 初始化服务项容器
        serviceDetailScrollView = (ScrollView) findViewById(R.id.serviceDetailScrollView);
        serviceDetailItemListView = (LinearLayout) findViewById(R.id.serviceDetailItemListView);
        openingTimeTextView = (TextView) findViewById(R.id.openingTimeTextView);
        otherServiceButton = (Button) findViewById(R.id.otherServiceButton);
        // 初始化查看我的卡片按钮
        viewMyCardButton = (LinearLayout) findViewById(R.id.viewMyCardButton);
        // 初始化4S店地址视图容器
        dealerAddressListView = (LinearLayout) findViewById(R.id.dealerAddressListView);
        // 初始化无数据状态视图
        noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
        // 初始化数据加载动画视图
        dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
    }

    /**
     * 事件监听
     */
    @Override
    public void event() {
        // 返回按钮事件监听
        backBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 4s店首页按钮事件监听
        dealerHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The dealer page is opened with only the dealer id.
                intent.setClass(ServiceDetailActivity.this, DealerDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("did", dealerID);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // 查看我的卡片按钮事件监听
        viewMyCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A non-null memberInfo counts as logged in. Otherwise the login screen is opened
                // and given MyCardsActivity's class name under "to".
                if (BusinessInfo.memberInfo != null) {
                    intent.setClass(ServiceDetailActivity.this, MyCardsActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("to", MyCardsActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.setClass(ServiceDetailActivity.this, UserLoginActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * handler接收事情处理
     */
    @Override
    public void handler() {
        // 显示服务详细处理器(重写handleMessage方法)
        showDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // serviceDetailInfo starts as an empty model, but each load() replaces it with
                // whatever getServiceDetail returns, so null here means the fetch gave nothing.
                if (serviceDetailInfo != null) {
                    rendServiceDetail();
                    serviceDetailScrollView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    // A tap anywhere on the reload area calls load() again, which shows the
                    // spinner and repeats the whole fetch-and-post cycle.
                    LinearLayout reloadView = (LinearLayout) noDataView.findViewById(R.id.reloadView);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            load();
                        }
                    });
                }
                // isShown is true only when the view and all its ancestors are visible, so the
                // loading view is hidden only in that case.
                if (dataLoadingView.isShown()) {
                    dataLoadingView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * 从服务层获取服务详细数据，并把处理结果通过handle把处理状态返回handler
     */
    private void load() {
        // 显示动画
        dataLoadingView.setVisibility(View.VISIBLE);
        // The fetch runs off the main thread, and the result comes back through showDataHandler
        // because the views may only be changed on the main thread.
        new Thread() {
            @Override
            public void run() {
                // The result is written to the shared field before the message is sent, so
                // handleMessage reads the new value. The message's what value 0 is not examined.
                serviceDetailInfo = ServiceHelper.getServiceDetail(serviceName, dealerID);
                //发送数据处理结果标识(发送到handleMessage方法处理)
                showDataHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 服务详情视图加载
     */
    private void rendServiceDetail() {
        // 动态加载服务项
        LayoutInflater inflater = getLayoutInflater();
        // Both lists are rebuilt from scratch on each render. removeAllViews keeps a reload from
        // stacking duplicate rows.
        int serviceItemSize = serviceDetailInfo.getServiceItemInfos().size();
        serviceDetailItemListView.removeAllViews();
        ServiceItemInfo serviceItemInfo = new ServiceItemInfo();
        for (int i = 0; i < serviceItemSize; i++) {
            serviceItemInfo = (ServiceItemInfo) serviceDetailInfo.getServiceItemInfos().get(i);
            final String serviceID = serviceItemInfo.getServiceID();
            final String serviceName = serviceItemInfo.getServiceName();
            // Prices arrive as strings and are parsed to doubles. The final copies are captured by
            // the reserve listener below.
            final double serviceMemberPrice = Double.parseDouble(serviceItemInfo.getMemberPrice());
            final double serviceSrcPrice = Double.parseDouble(serviceItemInfo.getSrcPrice());
            // 是否支持支付
            final boolean isPayment = serviceItemInfo.isPayment();
            View serviceItemView = inflater.inflate(R.layout.service_detail_item, null);
            // 服务名称
            TextView serviceItemNameTextView = (TextView) serviceItemView.findViewById(R.id.serviceItemNameTextView);
            serviceItemNameTextView.setText(serviceItemInfo.getServiceName());
            TextView memberPriceLabelTextView = (TextView) serviceItemView.findViewById(R.id.memberPriceLabelTextView);
            TextView memberPriceTextView = (TextView) serviceItemView.findViewById(R.id.memberPriceTextView);
            // 会员价
            double mPrice = Double.parseDouble(serviceItemInfo.getMemberPrice());
            // A member price strictly between 0 and 1 is a discount ratio, shown as tenths: 0.85
            // gives label "会员折扣:" and "8.5折". A price of 1 or more is a currency amount truncated
            // to int, so 199.9 shows as 199. A price of 0 or less shows a green "免费".
            if (mPrice > 0 && mPrice < 1) {
                memberPriceLabelTextView.setText("会员折扣:");
                memberPriceTextView.setText((10 * mPrice) + "折");
            } else if (mPrice >= 1) {
                memberPriceTextView.setText(getString(R.string.rmb) + (int) mPrice);
            } else {
                memberPriceTextView.setTextColor(getResources().getColor(R.color.text_green));
                memberPriceTextView.setText("免费");
            }
            // 预约按钮
            Button reserveButton = (Button) serviceItemView.findViewById(R.id.reserveButton);
            // The code makes the button visible only when both the original and member prices are
            // positive. In every other case it keeps the visibility the layout gives it.
            if (serviceSrcPrice > 0 && serviceMemberPrice > 0) {
                reserveButton.setVisibility(Button.VISIBLE);
            }
            reserveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 是否已登录
                    if (BusinessInfo.memberInfo != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("service_id", serviceID);
                        // The local serviceName shadows the field, so the outer instance is named
                        // explicitly to append the page's service name to the item's name.
                        bundle.putString("service_name", serviceName + ServiceDetailActivity.this.serviceName);
                        String servicePrice = "";
                        // For a discount ratio the price sent is the ratio times the original
                        // price, rounded: 0.85 × 200 gives "170". Otherwise it is the member price
                        // truncated, so 199.9 gives "199".
                        if (serviceMemberPrice > 0 && serviceMemberPrice < 1) {
                            servicePrice = String.valueOf(Math.round(serviceMemberPrice * serviceSrcPrice));
                        } else {
                            servicePrice = String.valueOf((int) serviceMemberPrice);
                        }
                        bundle.putString("service_price", servicePrice);
                        bundle.putString("did", dealerID);
                        bundle.putString("dname", dealerName);
                        // The key is spelled "is_supoort_payment" and carries the item's payment
                        // flag. The receiving screen must read this exact key.
                        bundle.putBoolean("is_supoort_payment", isPayment);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(ServiceDetailActivity.this, ServiceReserverActivity.class);
                        startActivity(intent);
                    } else {
                        //提示您的账号需要进行第一次认证
                        Message message = new Message();
                        // When not logged in, a first-authentication prompt is posted, and then
                        // login is opened with this activity's class name under "from".
                        message.obj = getString(R.string.prompt_first_user_auth_msg);
                        messageHandler.sendMessage(message);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("from", ServiceDetailActivity.class.getName());
                        intent.putExtras(bundle);
                        intent.setClass(ServiceDetailActivity.this, UserLoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // 服务描述
            TextView serviceDescTextView = (TextView) serviceItemView.findViewById(R.id.serviceDescTextView);
            // An item with an empty or null description hides the description row instead of
            // showing blank text.
            if (TextUtils.isEmpty(serviceItemInfo.getServiceDesc())) {
                serviceDescTextView.setVisibility(View.GONE);
            } else {
                serviceDescTextView.setText(serviceItemInfo.getServiceDesc());
            }
            serviceDetailItemListView.addView(serviceItemView);
        }
        // 设置营业时间
        if (!TextUtils.isEmpty((serviceDetailInfo.getOpeningTime()))) {
            openingTimeTextView.setText(serviceDetailInfo.getOpeningTime());
        }
        // 加载4s店地址视图
        int shopSize = serviceDetailInfo.getDealerAdderssInfos().size();
        dealerAddressListView.removeAllViews();
        DealerAddressInfo dealerAddressInfo = new DealerAddressInfo();
        for (int i = 0; i < shopSize; i++) {
            dealerAddressInfo = (DealerAddressInfo) serviceDetailInfo.getDealerAdderssInfos().get(i);
            final String dealerPhone = dealerAddressInfo.getPhone();
            final String jin = dealerAddressInfo.getJin();
            final String wei = dealerAddressInfo.getWei();
            View itemView = inflater.inflate(R.layout.service_detail_dealer_address_item, null);
            TextView shopAddressTextView = (TextView) itemView.findViewById(R.id.shopAddressTextView);
            // The first address is labelled as the head store with a red bold tag, and every later
            // one as a branch in blue. Html.fromHtml turns the font markup into styled text.
            if (i == 0) {
                shopAddressTextView.setText(Html.fromHtml("<font color='red'><b>【总店】</b></font>" + dealerAddressInfo.getAddress()));
            } else {
                shopAddressTextView.setText(Html.fromHtml("<font color='blue'><b>【分店】</b></font>" + dealerAddressInfo.getAddress()));
            }
            TextView dealerPhoneTextView = (TextView) itemView.findViewById(R.id.dealerPhoneTextView);
            dealerPhoneTextView.setText(dealerAddressInfo.getPhone());
            // 拔打电话
            LinearLayout callDealerButton = (LinearLayout) itemView.findViewById(R.id.callDealerButton);
            callDealerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Dashes are stripped from the number, so "010-1234" becomes
                        // "tel:0101234". ACTION_CALL dials directly and throws SecurityException
                        // without call permission, which is caught and shown as a short toast.
                        Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + dealerPhone.replaceAll("-", "")));
                        startActivity(myIntentDial);
                    } catch (SecurityException ex) {
                        GlobalHelper.outScreenMessage(ServiceDetailActivity.this, "您需要授权并允许本应用使用电话功能!", Toast.LENGTH_SHORT);
                    }
                }
            });
            // 导航按钮
            LinearLayout navgateDealerButton = (LinearLayout) itemView.findViewById(R.id.navgateDealerButton);
            // A coordinate equal to the exact string "0" disables map navigation for that row, and
            // no click listener is attached in that case.
            if (dealerAddressInfo.getJin().equals("0") || dealerAddressInfo.getWei().equals("0")) {
                navgateDealerButton.setClickable(false);
            } else {
                navgateDealerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ServiceDetailActivity.this, DealerMapViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dname", dealerName);
                        // The stored coordinate strings are parsed to doubles only at tap time.
                        // is_show_plan is always sent as true.
                        bundle.putDouble("jin", Double.valueOf(jin));
                        bundle.putDouble("wei", Double.valueOf(wei));
                        bundle.putBoolean("is_show_plan", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
            dealerAddressListView.addView(itemView);
        }
    }
}
