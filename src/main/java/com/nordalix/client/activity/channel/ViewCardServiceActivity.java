/*
 * Shows the services under one channel card, loading them on background threads and drawing them
 * on the main thread. init reads the card id and name from the launching intent, and handler
 * creates this instance's three handlers, which must both happen before load starts its thread.
 * Worker threads wrap the target view and fetched list in a ServiceItem and post it to a handler.
 * That handler calls renderCardServiceItemListView, which builds one row per service and wires
 * buttons that expand sub-items the same way. Static handler fields are shared across instances,
 * and each instance clears only the ones it still owns when destroyed.
 */
package com.nordalix.client.activity.channel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.Service;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ViewCardServiceActivity extends BaseActivity implements BaseInterface{
	
	//页面参数
	Bundle bundle=new Bundle();
	
	//页面控件
	LinearLayout backBut;
	TextView navgateTitleTextView;
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	LinearLayout reloadView;
	LinearLayout cardView;
	LinearLayout reloadButton;
	
	//变量参数
	String cardCategoryID;
	String cardCategoryName;
	
	/** 加载消息模块内容处理句柄 */
	public static Handler showCardListHandler;
	public static Handler showServiceListHandler;
	public static Handler showServiceSubItemListHandler;
	public static Handler messageHandler;
	/** 本实例创建的句柄 */
	private Handler serviceListHandler;
	private Handler serviceSubItemListHandler;
	private Handler ownMessageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_card_service);
		init();
		event();
		// handler() before load(): the loading thread posts to showServiceListHandler
		handler();
		load();
		saveUserAction("view_channel_card_service","service",cardCategoryID+","+cardCategoryName);
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only when still ours; a newer instance that has since replaced the static
		// handler keeps its own.
		if(showServiceListHandler==serviceListHandler){
			showServiceListHandler=null;
		}
		if(showServiceSubItemListHandler==serviceSubItemListHandler){
			showServiceSubItemListHandler=null;
		}
		if(messageHandler==ownMessageHandler){
			messageHandler=null;
		}
		// Drops messages already queued for this instance so they are not handled after destroy.
		serviceListHandler.removeCallbacksAndMessages(null);
		serviceSubItemListHandler.removeCallbacksAndMessages(null);
		ownMessageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void init() {	
		backBut=(LinearLayout)this.findViewById(R.id.backButton);//顶部后退按钮
		navgateTitleTextView=(TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(this.getString(R.string.service_nav_view_card_service));
		cardView=(LinearLayout)findViewById(R.id.cardView);
		reloadButton = (LinearLayout) findViewById(R.id.customButton2);
		reloadButton.setVisibility(View.VISIBLE);
		dataLoadingView=(LinearLayout) this.findViewById(R.id.dataLoadingStateView);
		noDataView=(LinearLayout) this.findViewById(R.id.noDataStateView);
		reloadView=(LinearLayout) this.findViewById(R.id.reloadView);
		// Extras must be present; the card id drives every load and the name becomes the card
		// title.
		bundle=this.getIntent().getExtras();
		cardCategoryID=bundle.getString("channel_card_id");
		cardCategoryName=bundle.getString("channel_card_name");
		// Overrides the title set a few lines above, so this string is the one shown.
		navgateTitleTextView.setText(this.getString(R.string.label_view_card_service));
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ViewCardServiceActivity.this.finish();
			}
		});
		// Both reload controls rerun load(), which refetches the list and reattaches the card
		// click listener.
		reloadButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ViewCardServiceActivity.this.load();
			}
		});
		reloadView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ViewCardServiceActivity.this.load();
			}
		});
	}
	
	@Override
	public void handler() {
		// Created on the main thread, so handleMessage runs there and may touch views posted from
		// worker threads.
		serviceListHandler=showServiceListHandler=new Handler(){
			@Override  
            public void handleMessage(Message msg){  
				ServiceItem serviceItem=(ServiceItem) msg.obj;
				// A null list means the fetch returned nothing, so the no-data view is shown
				// instead of the list; top-level rows are drawn without prices.
				if(serviceItem.getServices()!=null){
					//渲染数据  
		            renderCardServiceItemListView(serviceItem.getServiceListView(),serviceItem.getServices(),false);
		            Animation pushAni=AnimationUtils.loadAnimation(ViewCardServiceActivity.this,R.anim.push_left_in);
					serviceItem.getServiceListView().setAnimation(pushAni);
					serviceItem.getServiceListView().setVisibility(View.VISIBLE);
					serviceItem.getReloadMsgTextView().setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
				}else{
					noDataView.setVisibility(View.VISIBLE);
					serviceItem.getServiceListView().setVisibility(View.GONE);
				}
				// Hidden on both branches so the loading indicator never stays up after a reply.
				dataLoadingView.setVisibility(View.GONE);
            }
		};
		serviceSubItemListHandler=showServiceSubItemListHandler=new Handler(){
			@Override  
            public void handleMessage(Message msg){  
				ServiceItem serviceItem=(ServiceItem) msg.obj;
				// Sub-items render with prices shown; a null list leaves the view untouched.
				if(serviceItem.getServices()!=null){
					//渲染数据  
		            renderCardServiceItemListView(serviceItem.getServiceListView(),serviceItem.getServices(),true);
		            Animation pushAni=AnimationUtils.loadAnimation(ViewCardServiceActivity.this,R.anim.push_left_in);
					serviceItem.getServiceListView().setAnimation(pushAni);
					serviceItem.getServiceListView().setVisibility(View.VISIBLE);
				}
            }
		};
		// Shows any posted String as a long on-screen message.
		ownMessageHandler=messageHandler=new Handler(){
			@Override  
            public void handleMessage(Message msg){  
				String message=(String) msg.obj;
				//弹出信息提示 
				GlobalHelper.outScreenMessage(ViewCardServiceActivity.this, message, Toast.LENGTH_LONG);
            }
		};
	}
	
	private void load() {
		// The threads below post to the handler of this instance.
		final Handler showServiceListHandler=serviceListHandler;
		//显示卡片标题
		TextView cardNameTextView=(TextView)cardView.findViewById(R.id.cardNameTextView);
		cardNameTextView.setText(cardCategoryName);	
		//异步加载卡片内容
		final LinearLayout serviceItemListView=(LinearLayout)cardView.findViewById(R.id.serviceItemListView);
		final TextView reloadServiceTextView=(TextView)cardView.findViewById(R.id.reloadCardServiceMsg);
		//显示加载中的信息提示
		dataLoadingView.setVisibility(View.VISIBLE);
		// Fetch runs off the main thread; the views it needs are captured as finals and handed
		// back inside the ServiceItem.
		Thread loadServiceListThread=new Thread(){
			public void run() {
				ArrayList<Service> channelServices=GlobalHelper.loadChannelCardServiceList(cardCategoryID);
				ServiceItem serviceItem=new ServiceItem();
				serviceItem.setReloadMsgTextView(reloadServiceTextView);
				serviceItem.setServiceListView(serviceItemListView);
				serviceItem.setServices(channelServices);
				Message msg=new Message();
				msg.obj=serviceItem;
				showServiceListHandler.sendMessage(msg);
			};
		};
		loadServiceListThread.start();
		
		LinearLayout cardItemView=(LinearLayout)cardView.findViewById(R.id.cardItemView);
		// Replaced on every load call; a tap refetches only when the list has no rows, so an
		// already rendered list is never reloaded.
		cardItemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//如果卡片下未包含服务子项，则加载
				if(serviceItemListView.getChildCount()<=0){
					Thread loadServiceListThread=new Thread(){
						public void run() {
							ArrayList<Service> channelServices=GlobalHelper.loadChannelCardServiceList(cardCategoryID);
							ServiceItem serviceItem=new ServiceItem();
							serviceItem.setReloadMsgTextView(reloadServiceTextView);
							serviceItem.setServiceListView(serviceItemListView);
							serviceItem.setServices(channelServices);
							Message msg=new Message();
							msg.obj=serviceItem;
							showServiceListHandler.sendMessage(msg);		        	  
						};
					};
					loadServiceListThread.start();
				}
			}});
	}
	
	@SuppressLint("InflateParams")
	private void renderCardServiceItemListView(LinearLayout serviceItemListView,final ArrayList<Service> channelServicesList,boolean isShowPrice){
		// Clears earlier rows so a repeated load does not duplicate them.
		serviceItemListView.removeAllViews();
		Service channelService=new Service();
		int listSize=channelServicesList.size();
		LayoutInflater layoutInflater=this.getLayoutInflater();
		for(int i=0;i<listSize;i++){
			channelService=channelServicesList.get(i);
			View view=layoutInflater.inflate(R.layout.channel_service_list_item, null);
			TextView serviceItemNameTextView=(TextView)view.findViewById(R.id.serviceItemNameTextView);
			serviceItemNameTextView.setText(channelService.getName());
			TextView serviceItemDescTextView=(TextView)view.findViewById(R.id.serviceItemDescTextView);
			serviceItemDescTextView.setText(channelService.getDesc());
			if(isShowPrice){
				LinearLayout servicePriceView=(LinearLayout)view.findViewById(R.id.servicePriceView);
				servicePriceView.setVisibility(View.VISIBLE);
				TextView serviceItemPriceTextView=(TextView)view.findViewById(R.id.serviceItemPriceTextView);
				// A null price or the string "0" shows the green free label; any other value is
				// shown with a currency suffix, so "15" becomes "15" followed by that suffix.
				if(channelService.getPrice()!=null&&!channelService.getPrice().equals("0")){
					serviceItemPriceTextView.setText(channelService.getPrice()+"元");
				}else{
					serviceItemPriceTextView.setTextColor(getResources().getColor(R.color.text_green));
					serviceItemPriceTextView.setText("免费");
				}
			}
			
			// 获取服务代码下的服务项列表
			if(channelService.getServiceChildItem()!=null && channelService.getServiceChildItem().size()>0){
				final ArrayList<Service> subServiceItemList=channelService.getServiceChildItem();
				final LinearLayout subItemListView=(LinearLayout)view.findViewById(R.id.serviceSubItemListView);
				final Button subItemPower=(Button)view.findViewById(R.id.showServiceSutItemButton);
				subItemPower.setVisibility(View.VISIBLE);
				subItemPower.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The first tap, while the sub-list is empty, renders it through the
						// sub-item handler; later taps only toggle its visibility and swap the
						// button label to match.
						if(subItemListView.getChildCount()<=0){
							//修改button标签为：隐藏服务细目
							subItemPower.setText(ViewCardServiceActivity.this.getString(R.string.button_label_hide_service_sub_item));
							Thread loadSubItemListThread=new Thread(){
								public void run() {
									// No reload text view is set here; the sub-item handler never
									// reads it.
									ServiceItem subItemAdapter=new ServiceItem();
									subItemAdapter.setServiceListView(subItemListView);
									subItemAdapter.setServices(subServiceItemList);
									Message msg=new Message();
									msg.obj=subItemAdapter;
									serviceSubItemListHandler.sendMessage(msg);
								};
							};
							loadSubItemListThread.start();
						}else{
							//判断服务子项的显示可见性
							if(subItemListView.getVisibility()==View.VISIBLE){
								//修改button标签为：显示服务细目
								subItemPower.setText(ViewCardServiceActivity.this.getString(R.string.button_label_show_service_sub_item));
								//隐藏服务子项
								subItemListView.setVisibility(View.GONE);
							}else{
								//修改button标签为：隐藏服务细目
								subItemPower.setText(ViewCardServiceActivity.this.getString(R.string.button_label_hide_service_sub_item));
								//显示服务子项
								Animation pushAni=AnimationUtils.loadAnimation(v.getContext(),R.anim.fade);
								subItemListView.setAnimation(pushAni);
								subItemListView.setVisibility(View.VISIBLE);
							}
						}
					}});
			}
			serviceItemListView.addView(view);
		}
	}
	
	//用于在线程与界面间传递服务项
	class ServiceItem{
		
		private LinearLayout serviceListView;
		private ArrayList<Service> services;
		private TextView reloadMsgTextView;
		
		public LinearLayout getServiceListView() {
			return serviceListView;
		}
		public void setServiceListView(LinearLayout serviceListView) {
			this.serviceListView = serviceListView;
		}
		public ArrayList<Service> getServices() {
			return services;
		}
		public void setServices(ArrayList<Service> services) {
			this.services = services;
		}
		public TextView getReloadMsgTextView() {
			return reloadMsgTextView;
		}
		public void setReloadMsgTextView(TextView reloadMsgTextView) {
			this.reloadMsgTextView = reloadMsgTextView;
		}
		
	}
}
