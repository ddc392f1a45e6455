/*
 * Shows the signed-in member's joined activities as a column of inflated rows, loading the data on
 * a background thread and drawing it on the main thread through a handler. onCreate finds the
 * views, attaches the listeners and creates the handlers before it starts the first load, because
 * the worker thread posts to showDataHandler. Each row shows dates, remaining uses, the coupon
 * code and the payment state. Tapping parts of a row opens the detail, comment or payment screen,
 * or a dialog listing shop redemption records. A public static handler lets other code ask the
 * current instance to reload, and onDestroy releases it.
 */
package com.nordalix.client.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.active.ActiveDetailForCommentActivity;
import com.nordalix.client.activity.active.ActiveListActivity;
import com.nordalix.client.activity.dialog.ViewShopRecordDialog;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveJoinInfo;
import com.nordalix.client.model.ShopRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyJoinedActivity extends BaseActivity implements BaseInterface{

	LinearLayout backBut,refershButton, joinedActiveListView,dataLoadingView, noDataView, reloadView;
	ScrollView joinedActiveScrollView;
	Button goViewActiveButton;
	TextView navTitleTextView, errMsgTextView;
	/**
	 * Receives the empty message from the worker thread in load; it is created in handler() and
	 * never null-checked, so load must not run before handler().
	 */
	Handler showDataHandler;
	
	/**
	 * Shared by all instances: each new instance overwrites it, and any message sent to it reloads
	 * that instance's list.
	 */
	public static Handler refershDataHandler;
	
	/**
	 * Remembers which handler this instance installed, so onDestroy can tell whether the static
	 * field still belongs to it.
	 */
	private Handler ownRefershDataHandler;
	
	/**
	 * Replaced as a whole by the worker thread in load; a null result is treated like an empty
	 * list.
	 */
	List<ActiveJoinInfo> activeJoinInfos = new ArrayList<ActiveJoinInfo>();
	
	/**
	 * The action and model names are passed with the stored phone to saveUserAction in onCreate.
	 */
	String _ACTION = "my_active";
	String _MODEL = "user";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_joined_active);
		SystemConfig.setServiceOrderFlag(this,false);
		// Order matters: views must be found before listeners attach, and handler() must create
		// showDataHandler before load starts its thread.
		init();
		event();
		handler();
		
		load();
		
		//保持用户交互动作
		this.saveUserAction(_ACTION, _MODEL,SystemConfig.getAuthPhoneForSharePref(this));
	}
	
	@Override
	protected void onDestroy() {
		// Dropping pending messages stops a queued reload from calling load on a destroyed
		// activity. The static field is cleared only when it still points to this instance's
		// handler, so a newer instance that already replaced it keeps its own.
		if(ownRefershDataHandler!=null){
			ownRefershDataHandler.removeCallbacksAndMessages(null);
			if(refershDataHandler==ownRefershDataHandler){
				refershDataHandler = null;
			}
		}
		super.onDestroy();
	}
	

	public void init() {
		joinedActiveListView = (LinearLayout)findViewById(R.id.myjoined_list_view);
		navTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText(R.string.button_label_my_joined);
		backBut = (LinearLayout)findViewById(R.id.backButton);

		// The generic nav-bar slot is made visible because this screen uses it as a refresh
		// button.
		refershButton = (LinearLayout)findViewById(R.id.customButton2);
		refershButton.setVisibility(View.VISIBLE);
		
		joinedActiveScrollView = (ScrollView)findViewById(R.id.joinedActiveScrollView);
		goViewActiveButton = (Button)findViewById(R.id.doActionBut);
		
		errMsgTextView = (TextView)findViewById(R.id.errMsgTextView);
		reloadView = (LinearLayout)findViewById(R.id.reloadView);
		noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		
		dataLoadingView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
	}
	
	private void load(){
		// The loading view is hidden again only by showDataHandler, after the result arrives.
		dataLoadingView.setVisibility(View.VISIBLE);
		final MyJoinedActivity _this = this;
		new Thread(new Runnable(){
			public void run(){
				// Runs off the main thread and uses the id of the member held in
				// BusinessInfo.memberInfo; views are touched only later, in the handler.
				activeJoinInfos = GlobalHelper.loadUserJoinedActiveList(BusinessInfo.memberInfo.getId());
				// The message carries nothing; the handler reads activeJoinInfos directly.
				_this.showDataHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	public void event() {
		
		//返回上一页
		backBut.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				MyJoinedActivity.this.finish();
			}
		});
		
		//刷新当前页
		reloadView.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				load();
			}
		});
		
		refershButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				load();
			}
		});
		
		goViewActiveButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(MyJoinedActivity.this, ActiveListActivity.class);
				MyJoinedActivity.this.startActivity(intent);
			}
		});
	}

	public void handler() {
		showDataHandler = new Handler(){
			public void handleMessage(Message msg){
				
				// Both a null list and an empty list lead to the no-data view with its message.
				if(activeJoinInfos!=null
						&& activeJoinInfos.size()>0){
					showMyJoinedActiveList();
					joinedActiveScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
				else{
					joinedActiveScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					
					errMsgTextView.setText(MyJoinedActivity.this.getString(R.string.error_no_joined_active_data));
				}
				
				// Hidden on both branches, so the spinner goes away whether or not data came back.
				dataLoadingView.setVisibility(View.GONE);
			}
		};

		// Any message posted here, whatever its what value, reloads this instance's list.
		refershDataHandler = new Handler(){
			public void handleMessage(Message msg){
				load();
			}
		};
		ownRefershDataHandler = refershDataHandler;
		
	}
	
	
	private void showMyJoinedActiveList(){
		// Clears the old rows so that a reload rebuilds the list instead of appending to it.
		joinedActiveListView.removeAllViews();
		
		ActiveJoinInfo activeJoinInfo = new ActiveJoinInfo();
		
		LayoutInflater mInflater = getLayoutInflater();
		
		for(int i=0;i<activeJoinInfos.size();i++){
			
			activeJoinInfo = activeJoinInfos.get(i);
			
			//当前活动是否有商家兑换记录
			final ArrayList<ShopRecord> shopRecords = activeJoinInfo.getShopRecords();
			//活动ID
			final String activeID = activeJoinInfo.getActiveID();
			
			// Inflated with no parent; the row is added to the list container at the end of the
			// loop body.
			View convertView = mInflater.inflate(R.layout.user_joined_active_list_item,null);
			RelativeLayout myJoinedActiveItem = (RelativeLayout)convertView.findViewById(R.id.myJoinedActiveItem);
			//活动详情链接
			myJoinedActiveItem.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("aid", activeID);
					intent.putExtras(bundle);
					intent.setClass(MyJoinedActivity.this, ActiveDetailActivity.class);
					MyJoinedActivity.this.startActivity(intent);
				}
			});
			
			
			//参加日期
			TextView joinDateTextView = (TextView)convertView.findViewById(R.id.joinDateTextView);
			joinDateTextView.setText(activeJoinInfo.getJoinDate());
			
			//活动标题
			TextView activeTitleTextView = (TextView)convertView.findViewById(R.id.activeTitleTextView);
			activeTitleTextView.setText(activeJoinInfo.getActiveName());
			
			//过期日期
			TextView activeOverDateTextView = (TextView)convertView.findViewById(R.id.activeOverDateTextView);
			activeOverDateTextView.setText(activeJoinInfo.getExpire());
			
			//剩余次数
			TextView lastUseTimesTextView = (TextView)convertView.findViewById(R.id.lastUseTimesTextView);
			
			//抵用码vo定金抵用码
			TextView autoCodeTextView = (TextView)convertView.findViewById(R.id.autoCodeTextView);
			
			// With zero remaining uses, both the count and the code show the "none left" text,
			// whatever the payment state.
			if(activeJoinInfo.getTimes()==0){
				lastUseTimesTextView.setText("没有了");
				lastUseTimesTextView.setTextColor(getResources().getColor(R.color.text_black));
				
				autoCodeTextView.setText("没有了");
			}
			else{
				lastUseTimesTextView.setText(activeJoinInfo.getTimes()+"次");
				
				// When prepayment is forced, the coupon is hidden until payment is made; for
				// example, times 2, forced payment and not paid shows "2次" and "支付后显示".
				if(activeJoinInfo.isForcePayment()){
					//强制预付定金 ，判断是否已经支付
					if(activeJoinInfo.isPayment()){
						autoCodeTextView.setText(activeJoinInfo.getCoupon());
					}
					else{
						autoCodeTextView.setText("支付后显示");
					}
				}
				else{
					autoCodeTextView.setText(activeJoinInfo.getCoupon());
				}
				
			}
			
			//1.检测当前活动是否有定金or全款定义
			if(activeJoinInfo.getFee()>0){
				LinearLayout payInfoView = (LinearLayout)convertView.findViewById(R.id.payInfoView);
				
				//活动订单号
				TextView orderNoTextView = (TextView)convertView.findViewById(R.id.orderNoTextView);
				orderNoTextView.setText(activeJoinInfo.getOrderNO());
				
				//1.1 定金余额是否大于0
				//若活动定金余额等于0，则说明该订单支付全额
				LinearLayout balanceView = (LinearLayout)convertView.findViewById(R.id.balanceView);
				TextView balanceTextView = (TextView)convertView.findViewById(R.id.balanceTextView);
				
				//根据支付类别处理显示 付定、全额
				TextView feeLabTextView = (TextView)convertView.findViewById(R.id.feeLabTextView);
				
				//活动订单活动费用
				TextView feeTextView = (TextView)convertView.findViewById(R.id.feeTextView);
				
				// A zero balance means the fee was the full price. Fee 300 with balance 0 shows
				// "支付全款:" and hides the balance row. Fee 100 with balance 200 shows "预付定金:" and a
				// balance of 200元.
				if(activeJoinInfo.getFee()>0 && activeJoinInfo.getBalance()==0){
					feeLabTextView.setText("支付全款:");
					balanceView.setVisibility(View.GONE);
				}
				else{
					balanceView.setVisibility(View.VISIBLE);
					feeLabTextView.setText("预付定金:");
					balanceTextView.setText(getString(R.string.public_lab_rmb)+String.valueOf(activeJoinInfo.getBalance())+"元");
				}
				
				feeTextView.setText(getString(R.string.public_lab_rmb)+String.valueOf(activeJoinInfo.getFee())+"元");
				
				//1.2显示订单付款信息
				TextView payStateTextView = (TextView)convertView.findViewById(R.id.payStateTextView);
				
				// The paid and unpaid labels also use balance 0 to tell full payment from a
				// deposit.
				if(activeJoinInfo.isPayment()){
					//显示已经付款
					payStateTextView.setTextColor(getResources().getColor(R.color.text_green));
					
					if(activeJoinInfo.getBalance()==0)
						payStateTextView.setText("已支付全款");
					else
						payStateTextView.setText("已支付定金");
				}
				else{
					//显示未付款
					payStateTextView.setTextColor(getResources().getColor(R.color.text_red));
					
					if(activeJoinInfo.getBalance()==0)
						payStateTextView.setText("未支付全款");
					else
						payStateTextView.setText("未支付定金");
					
					//按钮-付款
					final String activeName = activeJoinInfo.getActiveName();
					final int fee = activeJoinInfo.getFee();
					final String orderNo = activeJoinInfo.getOrderNO();
					Button goPayButton = (Button)convertView.findViewById(R.id.goPayButton);
					
					goPayButton.setOnClickListener(new OnClickListener(){
						public void onClick(View v){
							Intent intent = new Intent(MyJoinedActivity.this,PayCenterActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("order_no", orderNo);
							bundle.putString("order_item", activeName+" 手机端支付定金"+"["+getString(R.string.app_name)+"]");
							bundle.putFloat("order_money", fee);
							intent.putExtras(bundle);
							MyJoinedActivity.this.startActivity(intent);
						}
					});
					
					// The pay button is shown only on unpaid orders.
					goPayButton.setVisibility(View.VISIBLE);
				}
				
				payInfoView.setVisibility(View.VISIBLE);
			}
			
			
			//是否已经使用此项服务
			if(activeJoinInfo.isUsed()){
				// The used marker overlay appears only on services already used.
				RelativeLayout isUsedView = (RelativeLayout)convertView.findViewById(R.id.isUsedView);
				isUsedView.setVisibility(View.VISIBLE);
			}
			
			//评价
			ImageView commentBut = (ImageView)convertView.findViewById(R.id.doCommentButton);
			// The comment button is wired on every row, whatever its payment or use state.
			commentBut.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("aid", activeID);
					intent.putExtras(bundle);
					intent.setClass(MyJoinedActivity.this, ActiveDetailForCommentActivity.class);
					MyJoinedActivity.this.startActivity(intent);
				}
			});
			
			//显示商家兑换记录
			if(shopRecords!=null && shopRecords.size()>0){
				LinearLayout viewShopRecords = (LinearLayout)convertView.findViewById(R.id.viewShopRecords);
				viewShopRecords.setVisibility(View.VISIBLE);
				viewShopRecords.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						showShopRecordDialog(shopRecords);
					}
				});
			}
			
			joinedActiveListView.addView(convertView);
		}
		
		
		
	}
	
	private void showShopRecordDialog(List<ShopRecord> shopRecords){
		final Dialog dialog = new ViewShopRecordDialog(this,R.style.PubDialogStyle);
		dialog.show();
		
		//dialog标题
		TextView navTitleTextView = (TextView)dialog.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.member_nav_shop_records));
		
		// Looked up on the dialog rather than the activity, because these views belong to the
		// dialog's layout.
		ListView shopRecordListView = (ListView)dialog.findViewById(R.id.shop_record_list_view);
		//填充商家兑换记录
		ArrayList<HashMap<String,String>> shopRecordListIndex = new ArrayList<HashMap<String,String>>();
		
		ShopRecord shopRecord = new ShopRecord();
		HashMap<String,String> shopRecordItemMap ;
		for(int i=0;i<shopRecords.size();i++){
			
			shopRecord = shopRecords.get(i);
			
			// Each record gets a fresh map; its keys must match the from-array given to the
			// adapter below.
			shopRecordItemMap = new HashMap<String,String>();
			shopRecordItemMap.put("dealer_name", shopRecord.getPartner());
			shopRecordItemMap.put("time", shopRecord.getAt());
			shopRecordItemMap.put("address", shopRecord.getAddress());
			shopRecordItemMap.put("code", shopRecord.getCoupon());
			
			shopRecordListIndex.add(shopRecordItemMap);
		}
		
		// Keys and view ids pair up by position: dealer_name goes to the dealer name view, time to
		// the date view, address to the address view, and code to the coupon view.
		SimpleAdapter listAdapter = new SimpleAdapter(this,shopRecordListIndex,
				R.layout.user_active_shop_record_list_item,
				new String[]{"dealer_name","time","address","code"},
				new int[]{R.id.dealerNameTextView,R.id.shopDateTextView,R.id.dealerAddressTextView,R.id.shopCouponTextView});
		
		shopRecordListView.setAdapter(listAdapter);
		
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		// Only this button closes the dialog from its own layout.
		closeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		
	}

}
