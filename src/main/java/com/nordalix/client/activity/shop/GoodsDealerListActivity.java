/*
 * Lets the buyer pick a self-pickup dealer for one order item, and optionally a voucher at that
 * dealer, then reports the choice back through ShopBuyCenterActivity's static handlers and closes.
 * onCreate reads the intent extras and rebuilds selectedCouponsMap from JSON. It then wires the
 * buttons, creates the UI handler, and starts a background fetch whose result the handler renders
 * as one row per dealer, each with its usable vouchers. Each voucher row is enabled, disabled or
 * marked selected by comparing selectedCouponsMap, curGoodsKey, curGoodsSelectedCoupons and
 * curGoodsSelectedSendDealerID. Split vouchers go through an amount dialog, and replacing a
 * voucher sends the previous item key to the cancel handler before the new voucher is sent.
 */
package com.nordalix.client.activity.shop;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.dialog.SetSplitMoneyDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.model.GoodsCoupons;
import com.nordalix.client.model.GoodsSendDealerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买商品下单时，选择可消费该商品的自提商家的Activity
 */
public class GoodsDealerListActivity extends BaseActivity implements BaseInterface{

	//数据加载进度条视图组件
	LinearLayout dataLoadingView;
	//重新加载数据按钮视图组件
	LinearLayout reloadView;
	/**
	 * Wraps dealerListView; the handler shows it only when the fetch returns at least one dealer,
	 * and otherwise hides it in favour of noDataView.
	 */
	ScrollView dealerScrollView;
	//商家列表显示视图容器组件
	LinearLayout dealerListView;
	//没有数据显示视图组件
	LinearLayout noDataView;
	//页头后退按钮
	LinearLayout backBut;
	//页头自定义按钮1
	LinearLayout custBut;
	//页头标题视图组件
	TextView navTitleTextView;
	//传入的商品id
	String goodsId = "";
	//商品销售价格
	double goodsMoney = 0;
	//消息对象更新页面数据UI用的句柄视图对象
	Handler showDataHandler;
	//加载商家的数据的集合
	ArrayList<DealerInfo> dealerInfos = new ArrayList<DealerInfo>();
	//当前用户编号
	String userId = BusinessInfo.memberInfo.getId();
	//记录当前会员已选中的代金券集合的Map
	HashMap<String,GoodsCoupons> selectedCouponsMap = new HashMap<String,GoodsCoupons>();
	
	//记录当前会员已选中的代金券集合的json序列化字符器Map集合
	String selectedCouposMapJson = "";
	//当前商品订单关联的购物车对象key
	String curGoodsKey = "";
	//当前订单已选中的代金券id
	String curGoodsSelectedCoupons = "";
	//当前订单中的商品已选中的的自提商家id
	String curGoodsSelectedSendDealerID = "";
	//标识当前订单中的商品是否能使用代金券
	boolean isCouponsAble = false;
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order below matters: event attaches listeners to views found in init, and
        // load's thread posts to showDataHandler, which handler must have created first.
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every findViewById there looks inside it.
        setContentView(R.layout.shop_goods_dealer_list);
        
        //初始化页面视图组件
        init();
        //事件处理
        event();
        //线程更新页面UI事件处理
		handler();
		//加载商家数据信息
		load();
    }

    /**
	 * 页面初使化，主要是获取当前UI页面中的能与用户操作时需要的所有组件
	 */
	public void init() {
		//获取传入的商品id
		Bundle bundle = this.getIntent().getExtras();
		// Extras are read only when goods_id is present; otherwise goodsId stays empty,
		// isCouponsAble stays false and no voucher is treated as already selected.
		if(bundle!=null&&bundle.containsKey("goods_id")){
			goodsId = bundle.getString("goods_id");
			// Passed to the dealer query and shown in the split-amount dialog; Bundle.getDouble
			// yields 0 when the key is absent.
			goodsMoney = bundle.getDouble("goods_money");
			// Drives both the page title and the flag sent with the dealer query.
			isCouponsAble = bundle.getBoolean("goods_use_coupons_able");
			//传入的当前订单的代金券信息
			curGoodsSelectedCoupons = bundle.getString("goods_used_coupons");
			//传入的当前订单中的商品已选中的的自提商家id
			curGoodsSelectedSendDealerID = bundle.getString("goods_used_send_dealer_id");
			
			//传入的已选择的整个订单的代金券集合状态的Map的json数据字符
			selectedCouposMapJson = bundle.getString("selected_coupons_map");
			//存放当前商品订单关联的购物车对象key
			curGoodsKey = bundle.getString("order_goods_key");
			//如果已选的代金券json存在且不为空
			if(!TextUtils.isEmpty(selectedCouposMapJson)){
				//加载已选的代金券json数据到Map中，供判断使用检查该代金券不能重复
				loadSelectedGoodsCouponsJson();
			}
		}
		
		navTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		if(isCouponsAble){
			navTitleTextView.setText("选择自提商家及代金券");
		}else{
			navTitleTextView.setText("选择自提商家");
		}
		//页头后退按钮
		backBut = (LinearLayout)findViewById(R.id.backButton);
		//页头自定义按钮1
	    custBut = (LinearLayout)findViewById(R.id.customButton1);
	    custBut.setVisibility(View.GONE);
	    
	    //商家显示列表滚动窗口视图组件容器
	    dealerScrollView = (ScrollView)findViewById(R.id.dealerScrollView);
	    //商家列表显示视图容器组件
	    dealerListView = (LinearLayout)findViewById(R.id.dealerListView);
	    
	    //重新加载数据按钮视图组件
	    reloadView = (LinearLayout)findViewById(R.id.reloadView);
	    //没有数据显示视图组件
	    noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
	    //数据加载进度条视图组件
	    dataLoadingView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
	    
	}

	/**
     * 加载商家信息
     */
    private void load(){
    	// isShown is true only if the view and all its ancestors are visible, so this puts the
    	// loading view back on screen whenever it is not; on a reload it brings the spinner back
    	// after the previous result hid it.
    	if(!dataLoadingView.isShown()){
  		   //显示loading画面
  		   dataLoadingView.setVisibility(View.VISIBLE);
  	    }
		 // The fetch runs off the main thread; it writes dealerInfos directly, and the handler
		 // reads that field on the main thread once the message arrives.
		 new Thread(new Runnable()
	     {
	       public void run()
	       {
	    	 // The result replaces the whole list; a null result is treated by the handler the
	    	 // same as an empty one.
	    	 dealerInfos = ShopHelper.getGoodsSaleDealers(goodsId,isCouponsAble,goodsMoney,userId,null,null);
	    	 // The message carries no data, so the handler decides what to show only from
	    	 // dealerInfos.
	    	 showDataHandler.sendEmptyMessage(0);
	       }
	     }).start();
    }
    
	/**
	* 事件监听处理
	*/
	public void event() {

		// Back simply closes the screen, so nothing is sent to ShopBuyCenterActivity and the order
		// keeps its previous choice.
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回上一页面
			    finish();
			}
			});
		
		// Reload reruns load without clearing the list, so old rows stay until the new result is
		// handled.
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			  //重新加载数据事件
			  load();
			}
		});
	}
	
	/**
	 * 新线程更新UI时需采用这中handler机制,更新显示商家列表
	 */
	public void handler() {
	    // Created with the no-argument constructor during onCreate, so it is bound to the main
	    // thread's looper, and handleMessage may touch views.
	    showDataHandler = new Handler(){
	    	    /** 
	             * 当有消息发送出来的时候就执行Handler的这个方法 
	             */ 
	           @Override 
	           public void handleMessage(Message msg){
	        	   //判断集合是否有值
		    		if(dealerInfos!=null&&dealerInfos.size()>0){
		    			// Every completed fetch rebuilds all rows from scratch.
		    			showDealerList();
		    			//设置商家列表滚动视图组件可见
		    			dealerScrollView.setVisibility(View.VISIBLE);
		    			//设置没有数据视图不可见
		    			noDataView.setVisibility(View.GONE);
		    		}else{
		    			//设置商家列表滚动视图组件不可见
		    			dealerScrollView.setVisibility(View.GONE);
			    		//设置可见没有数据视图
			    		noDataView.setVisibility(View.VISIBLE);
		    		}
	    		//设置 界面数据加载状态进度视图不可见
	    		dataLoadingView.setVisibility(View.GONE);
	           } 
	        }; 
	}
	//显示商家列表
	 private void showDealerList(){		 
		 	//先移除所有视图
		 	dealerListView.removeAllViews();
			// Each dealer becomes one inflated row, added in list order, with listeners for
			// choosing the dealer, calling it and toggling its voucher list.
			LayoutInflater inflater = this.getLayoutInflater();
			//遍历数据集合循环构建每项记录视图
			for(int i = 0;i < dealerInfos.size();i++){
				// Final so that each row's listeners capture this row's dealer.
				final DealerInfo dealerInfo = dealerInfos.get(i);
				//商家记录视图
			    View convertView = inflater.inflate(R.layout.shop_goods_dealer_list_item, null);
			    //商家记录项显示视图
			    LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
			    //商家记录项显示视图加监听
			    itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Tapping the row picks the dealer without a voucher: the dealer's id,
						// address, contact, name and phone are copied into a GoodsSendDealerInfo
						// that becomes the message object.
						Message message = new Message();
						GoodsSendDealerInfo sendDealerInfo = new GoodsSendDealerInfo();
						sendDealerInfo.setId(dealerInfo.getDid());
						sendDealerInfo.setAddress(dealerInfo.getAddress());
						sendDealerInfo.setContact(dealerInfo.getContact());
						sendDealerInfo.setDealerName(dealerInfo.getDealerName());
						sendDealerInfo.setPhone(dealerInfo.getPhone());
						
						message.obj = sendDealerInfo;
					
						// If ShopBuyCenterActivity has no handler set, the choice is dropped but
						// the screen still closes.
						if(ShopBuyCenterActivity.setDealerHandler!=null){
							ShopBuyCenterActivity.setDealerHandler.sendMessage(message);
						}
						finish();
					}
				});
			    //商家名称显示视图
			    TextView  dealerNameTextView = (TextView)convertView.findViewById(R.id.dealerNameTextView);
			    dealerNameTextView.setText(dealerInfo.getDealerName());
			    //商家地址显示视图
			    TextView  dealerAddressTextView = (TextView)convertView.findViewById(R.id.dealerAddressTextView);
			    dealerAddressTextView.setText(dealerInfo.getAddress());
			    //如果有距离信息则显示与之的距离
			    if(!TextUtils.isEmpty(dealerInfo.getDistance())){
			    	//显示距离视图
				    TextView  distanceTextView = (TextView)convertView.findViewById(R.id.distanceTextView);
				    // The distance is shown with a kilometre unit; rows with an empty distance
				    // leave this view as the layout defines it.
				    distanceTextView.setText(dealerInfo.getDistance()+"公里");
				    distanceTextView.setVisibility(View.VISIBLE);
			    }
			    
			    //拨打商家电话按钮
			    LinearLayout callDealerButton = (LinearLayout)convertView.findViewById(R.id.callDealerButton);
			    callDealerButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An empty phone number does nothing; starting ACTION_CALL without the
						// phone permission throws SecurityException, which becomes a toast instead
						// of a crash.
						try{
							if(!TextUtils.isEmpty(dealerInfo.getPhone())){
							  Intent myIntentDial = new Intent("android.intent.action.CALL",  
							          Uri.parse("tel:"+dealerInfo.getPhone()));
							  startActivity(myIntentDial);  
							}
						}catch(SecurityException e){
							GlobalHelper.outScreenMessage(GoodsDealerListActivity.this,"您需要授权并允许车事通使用电话功能!", 0);
						}
						
					}
				});
			    //商家可用代金券显示容器
			    final LinearLayout ableCouponsView = (LinearLayout)convertView.findViewById(R.id.ableCouponsView);
			    //代金券显示列表容器
			    final LinearLayout ableCouponsListView = (LinearLayout)convertView.findViewById(R.id.ableCouponsListView);
			    //展开折叠按钮容器
			    LinearLayout downIcoButton = (LinearLayout)convertView.findViewById(R.id.downIcoButton);
			    //展开折叠图标显示imageView
			    final ImageView downIcoImageView = (ImageView)convertView.findViewById(R.id.downIcoImageView);
			    //检查商家可用代金券的情况
			    if(null!=dealerInfo.getAbleCouponsMap()&&dealerInfo.getAbleCouponsMap().size()>0){
			    	//给展开折叠按钮加监听
			    	downIcoButton.setOnClickListener(new View.OnClickListener() {
						
						// This toggle listener is attached only for dealers whose voucher map is
						// non-empty; for the rest the toggle is inert and ableCouponsView keeps
						// its layout default.
						@Override
						public void onClick(View v) {
							// The current visibility decides the toggle: a shown list collapses at
							// once with the right icon, while a hidden one fades in with the down
							// icon.
							if(ableCouponsListView.isShown()){
								ableCouponsListView.setVisibility(View.GONE);
								downIcoImageView.setImageDrawable(getResources().getDrawable(R.drawable.right));
							}else{
								Animation animation = AnimationUtils.loadAnimation(GoodsDealerListActivity.this, R.anim.fade);
								ableCouponsListView.setAnimation(animation);
								ableCouponsListView.setVisibility(View.VISIBLE);
								downIcoImageView.setImageDrawable(getResources().getDrawable(R.drawable.down));
							}
						}
					});
			    	
			    	//构建代金券显示界面
			    	showCouponsList(dealerInfo,ableCouponsListView);
			    	//显示可用代金券容器
			    	ableCouponsView.setVisibility(View.VISIBLE);
			    }
			    //添加商家记录到列表视图中
			    dealerListView.addView(convertView);
			}//end for
	}
	
	//构建代金券集合视图
	private void showCouponsList(final DealerInfo dealerInfo,LinearLayout listView){
		//清空集合显示列表视图
		listView.removeAllViews();
		// Builds one row per usable voucher in the dealer's map, in the map's key order, and sets
		// each row's state from selectedCouponsMap.
		LayoutInflater inflater = getLayoutInflater();
		Iterator<String> couponsKeyIterator = dealerInfo.getAbleCouponsMap().keySet().iterator();
		while(couponsKeyIterator.hasNext()){
			String couponsKey = couponsKeyIterator.next();
			// The map value is cast to GoodsCoupons; its key is only used for the lookup.
			final GoodsCoupons coupons = (GoodsCoupons) dealerInfo.getAbleCouponsMap().get(couponsKey);
			//判断代金券是否可用
			if(coupons.isUseAble()&&!(coupons.isSplit()&&coupons.getAmount()==0)){
				// Rows are built only for vouchers flagged usable, and split vouchers with a face
				// amount of 0 are skipped; e.g. a usable split voucher with amount 0 gets no row,
				// while a usable non-split one with amount 0 still does.
				View convertView = inflater.inflate(R.layout.shop_goods_coupons_list_item, null);
				//代金券记录显示项容器
				final LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
				//设置代金券记录显示容器背景
				itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray));
				//代金券名称显示视图
				TextView couponsNameTextView = (TextView)convertView.findViewById(R.id.couponsNameTextView);
				couponsNameTextView.setText(coupons.getName());
				//已用代金券信息显示容器
				LinearLayout selectedFlagView = (LinearLayout)convertView.findViewById(R.id.selectedFlagView);
				//取消使用已选的代金券按钮
				Button cancelUseButton = (Button)convertView.findViewById(R.id.cancelUseButton);
				//代金券不能使用时说明
				TextView dotUseDescTextView = (TextView)convertView.findViewById(R.id.dotUseDescTextView);
				//代金券不能使用时说明显示容器
				LinearLayout dotUserDescView = (LinearLayout)convertView.findViewById(R.id.dotUseDescView);
				//代金券可用标志图片
				ImageView ableFlagImageView = (ImageView)convertView.findViewById(R.id.ableFlagImageView);
				//给可用代金券记录项加监听
				itemView.setOnClickListener(new View.OnClickListener() {
					
					// With no voucher yet chosen for this item, a non-split voucher is sent at
					// once with the dealer attached and the screen closes, and a split one opens
					// the amount dialog; otherwise the replace-confirm dialog runs instead.
					@Override
					public void onClick(View v) {
						//判断当前订单是否已选中过代金券
						if(TextUtils.isEmpty(curGoodsSelectedCoupons)){
							//非可分零代金券直接使用该代金券
							if(!coupons.isSplit()){
								//将整个商家的信息设置到代金券中
								Message message = new Message();
								GoodsSendDealerInfo sendDealerInfo = new GoodsSendDealerInfo();
								sendDealerInfo.setId(dealerInfo.getDid());
								sendDealerInfo.setAddress(dealerInfo.getAddress());
								sendDealerInfo.setContact(dealerInfo.getContact());
								sendDealerInfo.setDealerName(dealerInfo.getDealerName());
								sendDealerInfo.setPhone(dealerInfo.getPhone());
								//将商家信息设置到代金券对象中
								coupons.setSendDealerInfo(sendDealerInfo);
								// The dealer travels inside the voucher, so this one message sets
								// both the voucher and the pickup dealer.
								message.obj = coupons;
								//发送消息
								if(ShopBuyCenterActivity.setOneGoodsCouponsHandler!=null){
									ShopBuyCenterActivity.setOneGoodsCouponsHandler.sendMessage(message);
								}
								finish();
							//可分零代金券需要设置该订单使用多少金额后再使用。
							}else{
								setCouponsSplitMoneyDialog(coupons, dealerInfo);
							}
						}else{
							showGoodsNewSelectCouponsSureDialog(coupons,curGoodsSelectedCoupons, dealerInfo);
						}
					}
				});
				
				//如果该代金券已被选中
				if(selectedCouponsMap.containsKey(coupons.getId())){
					//已选中当前订单处理可用标识
					itemView.setClickable(false);
					//设置不可用标志图标
					ableFlagImageView.setImageDrawable(getResources().getDrawable(R.drawable.coupon_disable));
					//判断已选中的代金券是否属于当前商品
					if(selectedCouponsMap.get(coupons.getId()).getOrderGoodsKey().equals(curGoodsKey)){
						//判断是否为当前商家
						if(curGoodsSelectedSendDealerID.equals(dealerInfo.getDid())){
							//显示代金券被选中标志视图:包括取消按钮
							selectedFlagView.setVisibility(View.VISIBLE);
							// Reached only when the voucher is chosen for this same order item at
							// this same dealer: the selected flag with its cancel button shows and
							// the row stays unclickable.
							cancelUseButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showCancelUseCouponsSureDialog(itemView,coupons, dealerInfo);
								}
							});
						//不是当前商家但与之是同一个商品，给当前代金券启用，待用户选择时更换
						}else{
							//代金券项启用
							itemView.setClickable(true);
							//设置可用标志图标
							ableFlagImageView.setImageDrawable(getResources().getDrawable(R.drawable.coupon));
							//当前代金券加监听事件
							itemView.setOnClickListener(new View.OnClickListener() {
								
								// Same order item but a different dealer: the row is re-enabled
								// and re-bound, so tapping offers to move the voucher, and with it
								// the pickup dealer, to this row.
								@Override
								public void onClick(View v) {
									//弹出提示框让用户更换代金券
									showGoodsNewSelectCouponsSureDialog(coupons,curGoodsSelectedCoupons, dealerInfo);
								}
							});
						}
					}else{
						// Chosen for another item in the order: the row keeps the disabled icon,
						// stays unclickable and explains why.
						dotUseDescTextView.setText("此代金券已用于订单中其它商品");
						dotUserDescView.setVisibility(View.VISIBLE);
					}
				//代金券没有被选中过
				}else{
					// A voucher absent from selectedCouponsMap keeps the listener set above.
					itemView.setClickable(true);
				}
				//代金券面额显示视图
				TextView moneyTextView = (TextView)convertView.findViewById(R.id.moneyTextView);
				//是否可分零代金券
				if(coupons.isSplit()){
					//判断当前订单是否已选择可分零代金券
					if(selectedCouponsMap.containsKey(coupons.getId())){
						// For a split voucher already chosen, the balance comes from the copy
						// rebuilt from selected_coupons_map rather than from the fetched voucher.
						moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元，可用余额："+ 
								getString(R.string.rmb)+selectedCouponsMap.get(coupons.getId()).getSplitedBalanceMoney()+"元");
					}else{
						moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元，可用余额："+
								getString(R.string.rmb)+coupons.getSplitedBalanceMoney()+"元");
					}
				//不可分零代金券显示
				}else{
					// Non-split vouchers show only their face amount.
					moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元");
				}
				//是否可分零标志视图
				TextView isSplitTextView = (TextView)convertView.findViewById(R.id.isSplitTextView);
				//判断代金券是否可分零
				if(coupons.isSplit()){
					isSplitTextView.setText("可分零，可用于多个订单");
				}else{
					
					isSplitTextView.setText("不分零，一次性用完");
				}
				//将代金券记录对象添加到集合视图容器中
				listView.addView(convertView);
			}
		}//end while
	}//end showList
	
	/**
	 * 取消使用代金券确认对话框
	 * @param view 代金券记录视图
	 * @param coupons
	 * @param dealerInfo
	 */
	private void showCancelUseCouponsSureDialog(final View view, final GoodsCoupons coupons,final DealerInfo dealerInfo){
		//取消使用当前代金券对话框
		final Dialog dialog = new PublicDialog(GoodsDealerListActivity.this, R.style.PubDialogStyle);
		// On confirm, the row is turned back into a selectable voucher in place, without
		// refetching the dealer list.
		dialog.show();
		//信息内容组件
		TextView msgTextView = (TextView)dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("您确定要取消使用此代金券吗?");
		//提交按钮
		Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		//监听
		ok_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//通知取消该商品已使用的代金券
				GoodsCoupons cCoupons = selectedCouponsMap.get(coupons.getId());
				Message message = new Message();
				// The cancel message's object is the order-goods key String of the selected copy,
				// not the voucher itself.
				message.obj = cCoupons.getOrderGoodsKey();
				if(ShopBuyCenterActivity.cancelGoodsCouponsHandler!=null){
					ShopBuyCenterActivity.cancelGoodsCouponsHandler.sendMessage(message);
				}
				
				// sendMessage only queues the cancel, so this toast appears before the receiver
				// has handled it.
				GlobalHelper.outScreenMessage(GoodsDealerListActivity.this, "操作成功!", 0);
				
				//代金券记录项
				final LinearLayout itemView = (LinearLayout)view.findViewById(R.id.itemView);
				//代金券被选中标志视图:包括取消按钮
				LinearLayout selectedFlagView = (LinearLayout)view.findViewById(R.id.selectedFlagView);
				// The row is reset in place: flag hidden, usable icon restored, clickable again.
				selectedFlagView.setVisibility(View.GONE);
				
				//恢复可用标志图标
				ImageView ableFlagImageView = (ImageView)view.findViewById(R.id.ableFlagImageView);
				ableFlagImageView.setImageDrawable(getResources().getDrawable(R.drawable.coupon));
				//代金券项启用
				itemView.setClickable(true);
				
				// The new listener matches the unselected path of showCouponsList but has no
				// replace branch, since nothing is selected for this item after the confirm.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//非可分零代金券直接使用该代金券
						if(!coupons.isSplit()){
							//将整个商家的信息设置到代金券中
							Message message = new Message();
							GoodsSendDealerInfo sendDealerInfo = new GoodsSendDealerInfo();
							sendDealerInfo.setId(dealerInfo.getDid());
							sendDealerInfo.setAddress(dealerInfo.getAddress());
							sendDealerInfo.setContact(dealerInfo.getContact());
							sendDealerInfo.setDealerName(dealerInfo.getDealerName());
							sendDealerInfo.setPhone(dealerInfo.getPhone());
							//将商家信息设置到代金券对象中
							coupons.setSendDealerInfo(sendDealerInfo);
							message.obj = coupons;
							//发送消息
							if(ShopBuyCenterActivity.setOneGoodsCouponsHandler!=null){
								ShopBuyCenterActivity.setOneGoodsCouponsHandler.sendMessage(message);
							}
							finish();
						//可分零代金券需要设置该订单使用多少金额后再使用。
						}else{
							setCouponsSplitMoneyDialog(coupons, dealerInfo);
						}
					}
				});
				TextView moneyTextView = (TextView)view.findViewById(R.id.moneyTextView);
				//是否可分零代金券
				if(coupons.isSplit()){
					//判断当前订单是否已选择可分零代金券
					if(selectedCouponsMap.containsKey(coupons.getId())){
						// This runs before the map entry is removed below, so containsKey can
						// still be true and the balance still comes from the selected copy.
						moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元，可用余额："+
								getString(R.string.rmb)+selectedCouponsMap.get(coupons.getId()).getSplitedBalanceMoney()+"元");
					}else{
						moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元，可用余额："+
								getString(R.string.rmb)+coupons.getSplitedBalanceMoney()+"元");
					}
					//不可分零代金券显示
				}else{
					moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元");
				}
				
				// Clearing both fields sends later taps on other rows down the nothing-selected
				// path instead of the replace dialog.
				selectedCouponsMap.remove(curGoodsSelectedCoupons);
				curGoodsSelectedCoupons="";
				curGoodsSelectedSendDealerID="";
				//隐藏当前对话框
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
	
	/**
	 * 设置代金券分零金额对话框
	 * @param coupons 分零代金券对象
	 * @param dealerInfo 关联代金券的商家对象
	 */
	private void setCouponsSplitMoneyDialog(final GoodsCoupons coupons,final DealerInfo dealerInfo){
		// Asks how much of a split voucher's remaining balance this item uses, as a whole number.
		final Dialog dialog = new SetSplitMoneyDialog(GoodsDealerListActivity.this, R.style.PubDialogStyle);
		dialog.show();
		//对话框标题组件
		TextView dialogTitleTextView = (TextView)dialog.findViewById(R.id.dialogTitleTextView);
		dialogTitleTextView.setText("设定代金券分零金额");
		//提交按钮
		Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		//显示商品金额与代金券可用余额
		TextView couponsNameTextView = (TextView)dialog.findViewById(R.id.couponsNameTextView);
		// Shows the goods price next to the voucher's remaining balance so the buyer can choose an
		// amount.
		couponsNameTextView.setText("商品金额:"+getString(R.string.rmb)+goodsMoney+"元\n"
				+"代金券可用余额:"+getString(R.string.rmb)+coupons.getSplitedBalanceMoney()+"元");
		//当前商品使用代金券金额
		final EditText splitMoneyEditText = (EditText)dialog.findViewById(R.id.splitMoneyEditText);
		//监听
		ok_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断用户输入的金额是否为空
				if(!TextUtils.isEmpty(splitMoneyEditText.getText())){
					// Input that is not a whole number, such as 30.5, or that is too large for an
					// int, throws NumberFormatException and becomes 0, which the range check below
					// rejects.
					int temp;
					try{
						temp = Integer.parseInt(splitMoneyEditText.getText().toString());
					}catch(NumberFormatException e){
						temp = 0;
					}
					//判断符合要求的数额
					if(temp>0&&temp<=coupons.getSplitedBalanceMoney()){
						//通知取消先前已选择的代金券
						GoodsCoupons cCoupons = selectedCouponsMap.get(curGoodsSelectedCoupons);
						// The range check accepted 0 < temp <= remaining balance; e.g. with
						// balance 100, 100 passes while 0 and 101 do not. If
						// curGoodsSelectedCoupons is empty or not in the map, get returns null and
						// no cancel is sent.
						if(cCoupons!=null&&ShopBuyCenterActivity.cancelGoodsCouponsHandler!=null){
							Message cancelMessage = new Message();
							cancelMessage.obj = cCoupons.getOrderGoodsKey();
							ShopBuyCenterActivity.cancelGoodsCouponsHandler.sendMessage(cancelMessage);
						}
						//大于0与小于或等于代金券金额
						Message message = new Message();
						GoodsSendDealerInfo sendDealerInfo = new GoodsSendDealerInfo();
						sendDealerInfo.setId(dealerInfo.getDid());
						sendDealerInfo.setAddress(dealerInfo.getAddress());
						sendDealerInfo.setContact(dealerInfo.getContact());
						sendDealerInfo.setDealerName(dealerInfo.getDealerName());
						sendDealerInfo.setPhone(dealerInfo.getPhone());
						//将商家信息设置到代金券对象中
						coupons.setSendDealerInfo(sendDealerInfo);
						//将分零金额设置到代金券对象中
						coupons.setSplitMoney(temp);
						//设置可分零代金券可分零余额
						coupons.setSplitedBalanceMoney(coupons.getSplitedBalanceMoney()-temp);
						// The remaining balance is the previous balance minus the chosen part. For
						// example, 100 - 30 = 70.
						message.obj = coupons;
						//发送代金券使用相关信息
						if(ShopBuyCenterActivity.setOneGoodsCouponsHandler!=null){
							// The voucher now carries the dealer, the split amount and the reduced
							// balance.
							ShopBuyCenterActivity.setOneGoodsCouponsHandler.sendMessage(message);
						}
						// The activity is finished and the dialog is dismissed explicitly as well.
						finish();dialog.dismiss();
					}else{
						// A non-empty but invalid entry keeps the dialog open with an error on the
						// field.
						splitMoneyEditText.setError("请输入大于0且小于或等于代金券余额整数");
					}
				}else{
					// An empty field gets a longer hint that also points to the close button.
					splitMoneyEditText.setError("请输入大于0且小于或等于代金券余额整数,或者点击对话框右上角关闭按钮。");
				}
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭对话框
				dialog.dismiss();
			}
		});
	}

	/**
	 * 新选择的代金券确认框
	 * @param newCoupons 新选中的代金券对象
	 * @param oldCouponsId 先前已选择的代金券id
	 * @param dealerInfo 关联代金券的商家对象
	 */
	private void showGoodsNewSelectCouponsSureDialog(final GoodsCoupons newCoupons,final String oldCouponsId,final DealerInfo dealerInfo){
		// Confirms replacing the voucher already chosen for this item; the warning says the pickup
		// dealer changes too, because the new voucher carries this row's dealer.
		final Dialog dialog = new PublicDialog(GoodsDealerListActivity.this, R.style.PubDialogStyle);
		dialog.show();
		//信息内容组件
		TextView msgTextView = (TextView)dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("您确定使用当前代金券替换商品先前已选择的代金券吗?\n注意：修改代金券将同时修改自提商家!");
		//提交按钮
		Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		//监听
		ok_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//通知取消先前已选择的代金券
				GoodsCoupons cCoupons = selectedCouponsMap.get(oldCouponsId);
				// For a split coupon the split dialog sends this cancel once the amount is confirmed.
				if(cCoupons!=null&&!newCoupons.isSplit()){
					Message message = new Message();
					message.obj = cCoupons.getOrderGoodsKey();
					if(ShopBuyCenterActivity.cancelGoodsCouponsHandler!=null){
						ShopBuyCenterActivity.cancelGoodsCouponsHandler.sendMessage(message);
					}
				}
				//对于新代金券，如果是分零代金券，则需要设置金额后再传入替换后的代金券信息
				if(newCoupons.isSplit()){
					// The split dialog sends the cancel and the new coupon and closes this
					// activity, so this confirm dialog is only dismissed here.
					setCouponsSplitMoneyDialog(newCoupons, dealerInfo);
					//关闭当前对话框
					dialog.dismiss();
				//不分零代金券，则保存替换后的代金券信息
				}else{
					// Non-split replacement: after any cancel above, the new voucher with this
					// dealer attached is sent, a toast confirms and the screen closes.
					Message message2 = new Message();
					GoodsSendDealerInfo sendDealerInfo = new GoodsSendDealerInfo();
					sendDealerInfo.setId(dealerInfo.getDid());
					sendDealerInfo.setAddress(dealerInfo.getAddress());
					sendDealerInfo.setContact(dealerInfo.getContact());
					sendDealerInfo.setDealerName(dealerInfo.getDealerName());
					sendDealerInfo.setPhone(dealerInfo.getPhone());
					//将商家信息设置到代金券对象中
					newCoupons.setSendDealerInfo(sendDealerInfo);
					message2.obj = newCoupons;
					if(ShopBuyCenterActivity.setOneGoodsCouponsHandler!=null){
						ShopBuyCenterActivity.setOneGoodsCouponsHandler.sendMessage(message2);
					}
					
					GlobalHelper.outScreenMessage(GoodsDealerListActivity.this, "操作成功!", 0);
					finish();
				}
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭对话框
				dialog.dismiss();
			}
		});
	 }	
	 /**
	  * 将传入的已选代金券json数据加载到selectedCouponsMap中
	  */
	 private void loadSelectedGoodsCouponsJson(){
			// Each top-level key of the JSON becomes a map key, and each value object must hold
			// all nine fields read below; getInt, getString and the others throw JSONException
			// when a field is missing or has the wrong type.
			try {
				//将传入的json字串转换成json对象
				JSONObject jsonObject = new JSONObject(selectedCouposMapJson);
				//遍历 存放已选中代金券的json对象
				Iterator<String> iterator = jsonObject.keys(); 
				while(iterator.hasNext()){
					String key = iterator.next();
					JSONObject couponsJsonObj = jsonObject.getJSONObject(key);
					GoodsCoupons goodsCoupons = new GoodsCoupons();
					goodsCoupons.setAmount(couponsJsonObj.getInt("amount"));
					goodsCoupons.setDotUseDesc(couponsJsonObj.getString("dotUseDesc"));
					goodsCoupons.setId(couponsJsonObj.getString("id"));
					goodsCoupons.setName(couponsJsonObj.getString("name"));
					goodsCoupons.setSplit(couponsJsonObj.getBoolean("isSplit"));
					goodsCoupons.setUseAble(couponsJsonObj.getBoolean("isUseAble"));
					goodsCoupons.setOrderGoodsKey(couponsJsonObj.getString("orderGoodsKey"));
					goodsCoupons.setSplitMoney(couponsJsonObj.getDouble("splitMoney"));
					goodsCoupons.setSplitedBalanceMoney(couponsJsonObj.getDouble("splitedBalanceMoney"));
					
					// showCouponsList looks entries up by voucher id, so only entries whose JSON
					// key equals a voucher id are ever matched.
					selectedCouponsMap.put(key, goodsCoupons);
				}
				
			} catch (JSONException e) {
				// The catch wraps the whole loop, so a bad entry stops the load there: entries put
				// before it stay and the rest are dropped, with the error only printed.
				e.printStackTrace();
			}
	 }
}
