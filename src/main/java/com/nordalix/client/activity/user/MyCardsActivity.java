/*
 * Shows the signed-in member's cards as swipeable pages in a ViewPager, with a row of dots marking
 * the current page. onCreate wires views, listeners and handlers before load(), because load's
 * background thread posts to showDataHandler when the card list arrives. That handler builds one
 * page per card, the dots and a fresh adapter, or shows the empty state instead. Per-card buttons
 * dial customer service, start activation, open payment or open the card's services. Activation
 * runs on a worker thread, reports through messageHandler and triggers a reload through the static
 * reloadHandler, which onDestroy clears only if it still holds this instance's handler.
 */
package com.nordalix.client.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.channel.ViewCardServiceActivity;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.service.CardAndServerActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.MemberCardInfo;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardsActivity extends BaseActivity implements BaseInterface {
	/**
	 * Action and module tags passed to saveUserAction when the screen opens and after a successful
	 * activation.
	 */
	String _ACTION = "active_card";
	String _MODEL = "user";
	
	LinearLayout backBut;
	TextView navgateTitleTextView;	
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	ViewPager cardViewPager;
	LinearLayout pageView;
	LinearLayout reloadView;
	Button applyOtherVipIDButton;
	Handler messageHandler;
	
	/**
	 * One inflated page per card, in the same order as cardInfos, so a pager position indexes both
	 * lists.
	 */
	ArrayList<View> viewList = new ArrayList<View>();
	
	/**
	 * Static so other code can ask the live card screen to reload; it holds the handler of the
	 * most recently created instance.
	 */
	public static Handler reloadHandler;
	/**
	 * The handler this instance created, kept so onDestroy can tell whether the static field still
	 * refers to it.
	 */
	private Handler ownReloadHandler;
	
	/**
	 * Page the pager last reported as primary; tagPointHandler highlights the dot at this index.
	 */
	int curPos = 0;
	ArrayList<MemberCardInfo> cardInfos = new ArrayList<MemberCardInfo>();
	Handler showDataHandler;
	int curView = 0;
	Handler tagPointHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置当前的视图
		setContentView(R.layout.user_card_main);
		//初始化操作
		init();
		//事件
		event();
		//handler(先于load: 加载线程向showDataHandler发消息)
		handler();
		//数据加载
		load();
		
		//记录用户动作
		saveUserAction(_ACTION, _MODEL, "");
	}
	
	@Override
	protected void onDestroy() {
		if(ownReloadHandler != null){
			// Drops queued reload messages so load() is not run for a destroyed screen.
			ownReloadHandler.removeCallbacksAndMessages(null);
			// Cleared only when no newer instance has replaced it; if a second card screen was
			// created later, its handler stays registered.
			if(reloadHandler == ownReloadHandler) reloadHandler = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread from showDataHandler and rebuilds viewList from cardInfos; the pager
	 * reads viewList through MyPagerAdapter.
	 */
	private void showMemberCardList(){
		MemberCardInfo memberCardInfo = new MemberCardInfo();
		LayoutInflater inflater = getLayoutInflater();
		//重新加载时清除旧的卡片视图
		viewList.clear();

		for (int i = 0; i < cardInfos.size();i++) {
			View conentView = inflater.inflate(R.layout.user_card_list_item,null);
			memberCardInfo = cardInfos.get(i);
			// Final copies captured by the click listeners below, since memberCardInfo is
			// reassigned on each pass of the loop.
			final String cardCategoryID = memberCardInfo.getCardCategory();
			final String cardName = memberCardInfo.getCardName();
			final String orderNO = memberCardInfo.getOrderNo();
			// The price text is parsed to a float for the payment screen; non-numeric text throws
			// NumberFormatException here.
			final float orderPrice = Float.parseFloat(memberCardInfo.getPrice());
			final String priceDesc = memberCardInfo.getPayDesc();
		
			TextView cardNameTxt = (TextView)conentView.findViewById(R.id.cardNameTextView);
			cardNameTxt.setText(memberCardInfo.getCardName());

			TextView cardStateTxt = (TextView)conentView.findViewById(R.id.cardStateTextView);
			
			// Card type 2 additionally shows its balance row, prefixed with the currency label.
			if(memberCardInfo.getCardType() == 2){
				//可充值的卡类型
				LinearLayout cardBalanceView = (LinearLayout)conentView.findViewById(R.id.cardBalanceView);
				TextView balanceTextView = (TextView)conentView.findViewById(R.id.balanceTextView);
				balanceTextView.setText(getString(R.string.public_lab_rmb) + memberCardInfo.getBalance());
				cardBalanceView.setVisibility(View.VISIBLE);
			}
			
			LinearLayout cardNOView = (LinearLayout)conentView.findViewById(R.id.cardNoView);
			// A card number of empty text or the literal text "null" means the card is still being
			// issued, so only the service-call button is offered.
			if(memberCardInfo.getCardNo().equals("null") || memberCardInfo.getCardNo().equals("")){
				cardStateTxt.setText("正在办理中...");
				Button callCustomServiceCenterButton = (Button)conentView.findViewById(R.id.callCustomServiceCenterButton);
				callCustomServiceCenterButton.setVisibility(View.VISIBLE);
				
				callCustomServiceCenterButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						try{
							//打电话
							Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:" + "4001234567" ));  
							startActivity(myIntentDial);
							saveUserAction("call_nianshen", _MODEL, "");
						}catch(SecurityException e){
							GlobalHelper.outScreenMessage(MyCardsActivity.this, "您需要授权并允许应用使用电话功能!", 0);
						}
					}
				});
			}else{
				TextView cardNOTxt = (TextView)conentView.findViewById(R.id.cardNoTextView);
				cardNOTxt.setText("NO." + memberCardInfo.getCardNo());
				cardNOView.setVisibility(View.VISIBLE);
				
				//有卡号显示开通日期和过期时期
				TextView openCardDate = (TextView)conentView.findViewById(R.id.openCardDateTextView);
				openCardDate.setText(memberCardInfo.getAddDate());
				TextView expertDateTxt = (TextView)conentView.findViewById(R.id.expertDateTextView);
				// Same empty-or-"null" rule for the activation date: a numbered card without one
				// is not yet activated and gets an activate button.
				if(memberCardInfo.getActiveDate().equals("null") || memberCardInfo.getActiveDate().equals("")){
					//未激活，不可使用
					//激活卡操作
					final String cardNo = memberCardInfo.getCardNo();
					cardStateTxt.setText("未激活,不可使用");
					Button doActiveButton = (Button)conentView.findViewById(R.id.doActiveButton);
					doActiveButton.setVisibility(View.VISIBLE);
					doActiveButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							//直接激活
							Message message = new Message();
							message.obj = "正在激活...";
							messageHandler.sendMessage(message);
							doActiveCard(cardNo,cardCategoryID);
						}
					});

				}else{
					//已激活,可使用
					cardStateTxt.setTextColor(this.getResources().getColor(R.color.public_blue));
					cardStateTxt.setText("可使用");
					// This fixed expiry string is displayed as "never expires" instead of as a
					// date.
					if(memberCardInfo.getExpireDate().equals("2112-12-25")){
						expertDateTxt.setText("永不过期");
					}else{
						expertDateTxt.setText(memberCardInfo.getExpireDate());
					}
				}
			}
			

			// The payment row appears only for a price above zero; free cards show no paid or
			// unpaid state.
			if(Float.parseFloat(memberCardInfo.getPrice()) > 0){
				LinearLayout payState = (LinearLayout)conentView.findViewById(R.id.payStateView);
				payState.setVisibility(View.VISIBLE);
				TextView stateTxt = (TextView)conentView.findViewById(R.id.payStateTextView);
						
				if(memberCardInfo.isPay()){
					stateTxt.setText("已支付");
				}else{
					stateTxt.setText("未支付");
					Button goPayBtn = (Button)conentView.findViewById(R.id.goPayButton);
					goPayBtn.setVisibility(View.VISIBLE);
					goPayBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The payment screen receives the order number, a description built
							// from card name plus pay description plus a mobile-payment suffix,
							// and the parsed amount.
							Intent intent = new Intent(MyCardsActivity.this,PayCenterActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("order_no", orderNO);
							bundle.putString("order_item", cardName + priceDesc + " 手机端支付");
							bundle.putFloat("order_money", orderPrice);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					
				}
				
			}

			
			LinearLayout viewCardServiceView = (LinearLayout)conentView.findViewById(R.id.viewCardServiceItem);
			viewCardServiceView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("channel_card_id",cardCategoryID);
					bundle.putString("channel_card_name", cardName);
					
		    		Intent intent = new Intent();
		    		intent.putExtras(bundle);
		    		intent.setClass(MyCardsActivity.this, ViewCardServiceActivity.class);
		    		startActivity(intent);
				}
			});
			
			viewList.add(conentView);
			
		}
	}
	
	/**
	 * Called from onCreate, from a tap on reloadView and from reloadHandler; it shows the loading
	 * view at once and lets showDataHandler hide it.
	 */
	private void load(){
		dataLoadingView.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				// The network fetch runs off the main thread; the result replaces cardInfos and
				// the UI is updated only after the empty message reaches showDataHandler.
				cardInfos = GlobalHelper.loadUserCardList(MyCardsActivity.this, BusinessInfo.memberInfo.getId());
				showDataHandler.sendEmptyMessage(0);
			};
		}.start();
	}    
	
	@Override
	public void init() {
		//无数据视图
		noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		//加载中视图
    	dataLoadingView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		backBut = (LinearLayout)findViewById(R.id.backButton);
		navgateTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(getString(R.string.member_nav_my_card));
		cardViewPager = (ViewPager)findViewById(R.id.cardViewPager);
		reloadView = (LinearLayout)findViewById(R.id.reloadView);
		applyOtherVipIDButton = (Button)findViewById(R.id.applyOtherVipIDButton);
		pageView = (LinearLayout)findViewById(R.id.pageView);
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reloadView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				load();
			}
		});
		
		applyOtherVipIDButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
	    		Bundle bundle = new Bundle();
	    		//不是从首页进入
	    		bundle.putBoolean("is_back_home",false);
	    		Intent intent = new Intent();
	    		intent.putExtras(bundle);
	    		intent.setClass(MyCardsActivity.this,CardAndServerActivity.class);
	    		startActivity(intent);

			}
		});
	}

	@Override
	public void handler() {
		showDataHandler = new Handler(){
			@Override
			@SuppressLint({ "HandlerLeak", "HandlerLeak" })
			public void handleMessage(Message msg) {
				// A null or empty result shows the no-data view with the empty-list message
				// instead of the pager.
				if(cardInfos != null && cardInfos.size() > 0){
					showMemberCardList();
					buildPageView();
					// A new adapter is set on each load, so the pager rebuilds its pages from the
					// fresh viewList.
					cardViewPager.setAdapter(new MyPagerAdapter());
					cardViewPager.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					cardViewPager.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					TextView errTxt = (TextView)noDataView.findViewById(R.id.errMsgTextView);
					errTxt.setText(getString(R.string.error_card_list_empty));
				}
				dataLoadingView.setVisibility(View.GONE);
			}
		};
		
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(MyCardsActivity.this, message, 0);
			}
		};
		
		// Both fields get the same handler: the static one for callers elsewhere, the private one
		// for the identity check in onDestroy.
		reloadHandler = ownReloadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				load();
			}
		};
		
		tagPointHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Example: with 3 cards and curPos 1, dots 0 and 2 get the plain page image and
				// dot 1 gets the current-page image.
				for(int i=0; i< pageView.getChildCount(); i++){
					View v = pageView.getChildAt(i);
					if( i == curPos){
						ImageView imgView = (ImageView)v.findViewById(R.id.pointImageView);
						imgView.setImageDrawable(MyCardsActivity.this.getResources().getDrawable(R.drawable.curent_page));
					}else{
						ImageView imgView = (ImageView)v.findViewById(R.id.pointImageView);
						imgView.setImageDrawable(MyCardsActivity.this.getResources().getDrawable(R.drawable.page));
					}
				}
			}
		};
	}
	
	//激活卡
	private void doActiveCard(final String activeCardNo,final String activeCardCategoryID){
		// The request and JSON parsing run on a worker thread; every user-visible result goes back
		// through messageHandler.
		new Thread(){
			public void run() {
				//生成参数
				StringBuffer buildUrlData = new StringBuffer();
				// Card number and category id are appended as query parameters of the activation
				// request.
				buildUrlData.append("?nbr=").append(activeCardNo);
				buildUrlData.append("&&cid=").append(activeCardCategoryID);
				String serverResponseData = "";
				String requestUrl = "http://api.cardclub.example/user/cardactive" + buildUrlData.toString();
				try {
	        		// If the request throws, serverResponseData stays empty, the JSONObject
	        		// constructor then fails, and the generic network-error message is shown.
	        		serverResponseData = NetUtils.doGET(requestUrl,SystemConfig.IS_DEBUG_MODE);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Boolean activeIsSuccess = false;
				GlobalHelper.outLog("服务器反馈数据:" + serverResponseData, 0 ,getLocalClassName());
				try {
					JSONObject jsonObject = new JSONObject(serverResponseData);
					// A true "result" shows success and reloads the list; false shows the server's
					// own "msg" text.
					activeIsSuccess = jsonObject.getBoolean("result");
					if(activeIsSuccess){
						Message msg = new Message();
						msg.obj = "激活成功!";
						messageHandler.sendMessage(msg);
						//刷新界面
						if(reloadHandler != null) reloadHandler.sendEmptyMessage(0);
						//记录用户动作
						saveUserAction(_ACTION, _MODEL, activeCardNo);
					}else{
						String errMsg = jsonObject.getString("msg");
						Message msg = new Message();
						msg.obj = errMsg;
						messageHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.obj = "网络异常,请稍候再试!";
					messageHandler.sendMessage(msg);		
				}catch (Exception e) {
					Message msg = new Message();
					msg.obj = "网络异常,请稍候再试!";
					messageHandler.sendMessage(msg);			
				}
			};
		}.start();
	}	
	
	private void buildPageView(){
    	int size = cardInfos.size();
        LayoutInflater inflater = getLayoutInflater();
        // Old dots are removed first so repeated loads do not add more dots each time.
        pageView.removeAllViews();
        if(size >0){
            for(int i=0; i<size; i++){
            	//显示轮询的点
                View view = inflater.inflate(R.layout.subview_point, null);
                pageView.addView(view);
            }
        	// Highlights the dot for curPos once the new dots exist.
        	tagPointHandler.sendEmptyMessage(0);
        }
    }
    
	
	/**
	 * Serves the prebuilt views in viewList; each page's key object is the view itself.
	 */
	class MyPagerAdapter extends PagerAdapter{

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the same view it adds.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			// Removes the page that has moved out of the pager's kept range; the view stays in
			// viewList for reuse.
			container.removeView(viewList.get(position));
		}
		 
		@Override
		public int getItemPosition(Object object){
			// POSITION_NONE makes the pager treat every existing page as gone whenever the data
			// set changes, so all pages are re-created.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}   
		 
		@Override
		public void setPrimaryItem (View container, int position, Object object){
			// The pager calls this repeatedly during layout; the dot refresh is posted only when
			// the position actually changes.
			if( position != curPos){
				curPos = position;
				tagPointHandler.sendEmptyMessage(0);
			}
		}
		 		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager adds the prebuilt view for this position instead of inflating a new one.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
}
