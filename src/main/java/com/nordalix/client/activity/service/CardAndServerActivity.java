/*
 * Shows the member cards for the current city as pager tabs, the services each card covers, and
 * lets a member apply for or pay for a card. onCreate finds the views, wires the back and reload
 * clicks, creates the UI-thread handlers and then starts the card load on a background thread.
 * Background threads never touch views: they post to a handler, which renders. The card list fills
 * viewTitles and viewList, whose indexes match the pager pages. Paging sets curPos and curCardID,
 * updates the price panel and apply button, and loads that card's services once. Applying posts to
 * the server, refreshes the member's cards and may open a payment dialog.
 */
package com.nordalix.client.activity.service;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.MemberCardInfo;
import com.nordalix.client.model.MemberService;
import com.nordalix.client.model.Service;
import com.nordalix.client.model.ServiceCard;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAndServerActivity extends BaseActivity implements BaseInterface {

	/**
	 * Replaced wholesale by the background load in loadCardData; showCardHandler reads its card
	 * list on the UI thread once that load posts back.
	 */
	MemberService memberService = new MemberService();
	/**
	 * One entry per loaded card, in list order; an index here is the same pager page, tab title
	 * and viewList entry.
	 */
	ArrayList<ServiceCard> viewTitles = new ArrayList<ServiceCard>();
	/**
	 * Pages are inflated once per card by initTabView and reused by the adapter, so a page keeps
	 * its rendered service list after it scrolls away.
	 */
	ArrayList<View> viewList = new ArrayList<View>();

	/**
	 * Starts at 0 because showCardHandler loads page 0 itself; setPrimaryItem acts only when the
	 * pager reports a different index.
	 */
	int curPos = 0;
	int cardViewWidth = 0;
	String cityID = "";
	String userID = "";
	/**
	 * CARD_ID, CARD_NAME, CARD_PRICE and CARD_PRICE_DESC are set by setCardInfoViewHandler from
	 * the card on screen and read by the apply and pay steps.
	 */
	String CARD_ID = "";
	String CARD_NAME = "";
	int CARD_PRICE = 0;
	String CARD_PRICE_DESC = "";
	/**
	 * Looked up in the member's card map when a sub-service reserve button is pressed, to check
	 * the member holds the card on the current page.
	 */
	String curCardID = "";

	/**
	 * Set from a successful apply reply and passed to the payment screen as the order number.
	 */
	String cardApplyOrderID = "";
	
	LinearLayout backBut;
	TextView navTitleTextView;
	LinearLayout cardServiceView;
	Button regCardButton;
	TextView cardPriceTextView;
	TextView cardPriceUnitTextView;

	ViewPager cardServiceViewPager;
	PagerTabStrip pagerTabStrip; // ViewPager的指导
	LinearLayout dataLoadingView; // 加载数据提示View
	LinearLayout noDataView; // 无数据提示View
	TextView errMsgTextView; // 无数据提示标签
	LinearLayout reloadView; // 重新加载数据按钮View

	/**
	 * All handlers are created in handler() on the UI thread, so their handleMessage runs there
	 * even when a background thread sends the message.
	 */
	Handler showCardHandler; 
	Handler showServiceHandler; 
	Handler messageHandler;
	Handler setCardInfoViewHandler; 
	/**
	 * Static, so it can be reached without an instance; doApplyCard posts to it after refreshing
	 * the member's cards.
	 */
	public static Handler changeRegCardButtonHandler;
	Handler showCardPayDialogHandler;
	
	public static Handler applyCardHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_card);

		// handler() must run before loadCardData, because the load thread posts to showCardHandler
		// and would find that field still null.
		init();
		event();
		handler();
		loadCardData();
		
		
	}

	@Override
	public void init() {
		
		// Read once; every card and service request in this screen uses it.
		cityID = currentCityID();
		
		backBut = (LinearLayout) this.findViewById(R.id.backButton);
		navTitleTextView = (TextView) this.findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText(this.getString(R.string.service_nav_card_srv));

		cardServiceView = (LinearLayout) this.findViewById(R.id.cardServiceView);

		regCardButton = (Button) this.findViewById(R.id.regCardButton);
		cardPriceTextView = (TextView) this.findViewById(R.id.cardPriceTextView);
		cardPriceUnitTextView = (TextView) this.findViewById(R.id.cardPriceUnitTextView);
		
		cardServiceViewPager = (ViewPager) this.findViewById(R.id.cardServiceViewPager);

		pagerTabStrip = (PagerTabStrip) this.findViewById(R.id.pagertab);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.block_blue));
		pagerTabStrip.setDrawFullUnderline(true);
		pagerTabStrip.setTextColor(getResources().getColor(R.color.public_gray));
		pagerTabStrip.setBackgroundColor(Color.WHITE); //设置为白色

		dataLoadingView = (LinearLayout) this.findViewById(R.id.dataLoadingStateView);
		noDataView = (LinearLayout) this.findViewById(R.id.noDataStateView);
		errMsgTextView = (TextView) this.findViewById(R.id.errMsgTextView);
		reloadView = (LinearLayout) this.findViewById(R.id.reloadView);
		
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		reloadView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Repeats the whole card load, including the loading indicator.
				loadCardData();
			}
		});
		
		
	}
	
	/**
	 * 加载会员卡列表
	 */
	private void loadCardData() {
		
		// The indicator is hidden again by showCardHandler, whichever branch it takes.
		dataLoadingView.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {

				// userID keeps its previous value, empty at first, when no member is logged in.
				if (BusinessInfo.memberInfo != null)
					userID = BusinessInfo.memberInfo.getId();

				// The result replaces memberService; the empty message only signals completion,
				// and showCardHandler reads the field itself.
				memberService = GlobalHelper.loadMemberServiceTwo(cityID, userID, "", true);
				showCardHandler.sendEmptyMessage(0);
			}
		}.start();

	}
	
	/**
	 * 加载当前会员卡的服务列表
	 */
	private void loadCardServiceData() {

		
		// Loads lazily per page: if the page's list container already has children, nothing is
		// fetched, so returning to a page reuses what was rendered.
		LinearLayout serviceListView = (LinearLayout) viewList.get(curPos).findViewById(R.id.CustomView);

		if (serviceListView.getChildCount() <= 0) { //无内容后加载数据

			((LinearLayout) viewList.get(curPos).findViewById(R.id.dataLoadingStateView)).setVisibility(View.VISIBLE);
			// The card and index are captured before the thread starts because curPos can change
			// while the request runs; arg1 carries the index back so the result lands on the page
			// that asked.
			final ServiceCard serviceCard = viewTitles.get(curPos);
			final int pos = curPos;
			
			new Thread() {
				public void run() {
					
					MemberService memberService = GlobalHelper.loadMemberServiceTwo(cityID, "", serviceCard.getId(), false);

					Message message = new Message();
					// obj holds the list only when it is non-empty, otherwise null, which
					// showServiceHandler treats as no data.
					message.obj = (memberService != null && memberService.getServiceList().size() > 0) ? memberService.getServiceList() : null;
					message.arg1 = pos;
					showServiceHandler.sendMessage(message);
				}
			}.start();
		}
	}
	
	@Override
	public void handler() {

		showServiceHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				// Both state views are looked up on the page named by arg1, not on the current
				// page.
				final LinearLayout noDataView = (LinearLayout) viewList.get(msg.arg1).findViewById(R.id.noDataStateView);
				final LinearLayout dataLoadingView = (LinearLayout) viewList.get(msg.arg1).findViewById(R.id.dataLoadingStateView);
				
				if (msg.obj != null) { //若有数据显示
					
					final ArrayList<Service> services = (ArrayList<Service>) msg.obj;
					if (services != null && services.size() > 0) {
						
						LinearLayout serviceListView = (LinearLayout) viewList.get(msg.arg1).findViewById(R.id.CustomView);
						renderServiceListView(serviceListView, services);
						noDataView.setVisibility(View.GONE);
						
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}
				} else { //无数据显示
					noDataView.setVisibility(View.VISIBLE);
				}

				// The page's reload link hides its no-data view and calls loadCardServiceData,
				// which fetches again because the list container is still empty.
				LinearLayout reloadView = (LinearLayout) noDataView.findViewById(R.id.reloadView);
				reloadView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						noDataView.setVisibility(View.GONE);
						loadCardServiceData();
					}
				});

				dataLoadingView.setVisibility(View.GONE);
			}
		};
		
		showCardHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// With cards, the order matters: titles first, then one page per title, then the
				// adapter that reads both, then the price and services for index 0. Without cards
				// the whole card panel is hidden and the screen-level no-data view shown.
				if (memberService != null && memberService.getCardList() != null && memberService.getCardList().size() > 0) {

					renderCardListView();
					
					initTabView();
					cardServiceViewPager.setAdapter(new MyPagerAdapter());
					cardServiceViewPager.setCurrentItem(0);

					//默认选中第一个卡ID
					curCardID =  viewTitles.get(0).getId();
					
					//显示卡信息
					showCardPrice();

					loadCardServiceData();
					cardServiceView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					cardServiceView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				dataLoadingView.setVisibility(View.GONE);
				
			}
		};
		
		 
		//显示返回的处理数据集
		messageHandler = new Handler()
		{	public void handleMessage(Message msg) {	
				// Posted from background threads so the toast-style message is shown from the UI
				// thread.
				String message = (String) msg.obj;
				 GlobalHelper.outScreenMessage(CardAndServerActivity.this, message, 1);
			}
		};
		
		
		//显示卡信息handler
		setCardInfoViewHandler = new Handler()
		{	public void handleMessage(Message msg) {
				
				ServiceCard serviceCard = (ServiceCard)msg.obj;
				
				// A price of "0" shows the free label in white at size 35; any other value, say
				// "120", shows the currency label plus 120 in orange-red at size 40.
				if(serviceCard.getPrice().equals("0")){
					cardPriceTextView.setText("免费");
					cardPriceTextView.setTextSize(35);
					cardPriceTextView.setTextColor(getResources().getColor(R.color.text_white));
				}else{
					cardPriceTextView.setText(getString(R.string.public_lab_rmb)+serviceCard.getPrice());
					cardPriceTextView.setTextSize(40);
					cardPriceTextView.setTextColor(getResources().getColor(R.color.public_orange_red));
				}
				
				// The unit line is hidden when the card has no price description.
				if(serviceCard.getPriceDesc()!=null && serviceCard.getPriceDesc().length()>0){
					cardPriceUnitTextView.setText(serviceCard.getPriceDesc());
					cardPriceUnitTextView.setVisibility(View.VISIBLE);
				}else{
					cardPriceUnitTextView.setVisibility(View.GONE);
				}
				
				cardPriceTextView.setVisibility(View.VISIBLE);
				
				CARD_ID = serviceCard.getId();
				// "0" gives 0 and "120" gives 120; doApplyCard opens the pay dialog only when this
				// is above zero.
				CARD_PRICE = Integer.parseInt(serviceCard.getPrice());
				CARD_NAME = serviceCard.getName();
				CARD_PRICE_DESC = serviceCard.getPriceDesc();
				
				
				// The button's state depends on CARD_ID, so it is redrawn only after the field is
				// set.
				changeRegCardButtonHandler.sendEmptyMessage(0);
			}
		};
		
		changeRegCardButtonHandler = new Handler()
		{	public void handleMessage(Message msg) {
				// Logged in with a non-empty member id: the button depends on whether the member's
				// card map already holds this card.
				if(BusinessInfo.memberInfo!=null && BusinessInfo.memberInfo.getId().length()>0){
					if(BusinessInfo.memberInfo.getCards()!=null && BusinessInfo.memberInfo.getCards().size()>0 && BusinessInfo.memberInfo.getCards().containsKey(CARD_ID)){
						regCardButton.setText("您已拥有此卡");
						regCardButton.setEnabled(false);
					}else{
						regCardButton.setText("申请成为会员");
						regCardButton.setVisibility(View.VISIBLE);
						regCardButton.setEnabled(true);
						
						regCardButton.setOnClickListener(new OnClickListener(){
				
							@Override
							public void onClick(View arg0) {
								Message message = new Message();
						    	message.obj = "正在提交申请...";
								messageHandler.sendMessage(message);
								
								new Thread() {  
								    public void run() {  
								    	// The apply request is network I/O, so it runs off the UI
								    	// thread; its reply comes back through handlers.
								    	doApplyCard(CARD_ID);
								    }  
								}.start();  
								
							}
							
						});
					}
				}else{
					// With no member, the button only prompts and opens the login screen.
					regCardButton.setText("申请成为会员");
					regCardButton.setVisibility(View.VISIBLE);
					regCardButton.setEnabled(true);
					
					regCardButton.setOnClickListener(new OnClickListener(){
			
						@Override
						public void onClick(View arg0) {
							
							Message message = new Message();
					    	message.obj = "请先登录后再点击[申请成为会员]按钮!";
							messageHandler.sendMessage(message);
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The login screen gets this class name under "from".
							bundle.putString("from",CardAndServerActivity.class.getName());
							intent.putExtras(bundle);
							intent.setClass(CardAndServerActivity.this, UserLoginActivity.class); 
							startActivity(intent); 
						}
						
					});
				}
			}
		};
		
		//显示付款对话框handler
		showCardPayDialogHandler = new Handler()
		{
			public void handleMessage(Message msg) {
				// Lets doApplyCard, which runs on a background thread, open the dialog on the UI
				// thread.
				showGoPayDialog();
			}
		};
		
		
	}

	
	/**
	 * Builds one row per service into the given container, each with an expandable list of its
	 * child services. Child rows get a reserve button when reservable, otherwise a call button.
	 */
	private void renderServiceListView(LinearLayout serviceListView, ArrayList<Service> serviceList) {

		Service service = new Service();

		Service subService = new Service();

		int listSize = serviceList.size();
		LayoutInflater inflater = getLayoutInflater();

		for (int i = 0; i < listSize; i++) {

			service = serviceList.get(i);

			// 加载列表View
			View convertView = inflater.inflate(R.layout.service_center_service_list_item, null);

			final ImageView downIcoImageView = (ImageView) convertView.findViewById(R.id.downIcoImageView);
			final LinearLayout serviceItemView = (LinearLayout) convertView.findViewById(R.id.serviceItemView);

			TextView serviceItemNameTextView = (TextView) convertView.findViewById(R.id.serviceItemNameTextView);
			serviceItemNameTextView.setText(service.getName());
			
			TextView serviceItemDescTextView = (TextView) convertView.findViewById(R.id.serviceItemDescTextView);
			serviceItemDescTextView.setText(service.getDesc());

			final LinearLayout spaceLineView = (LinearLayout) convertView.findViewById(R.id.spaceLineView);
			spaceLineView.setVisibility(View.VISIBLE);

			final LinearLayout subItemListView = (LinearLayout) convertView.findViewById(R.id.serviceSubItemListView);
			subItemListView.setVisibility(View.GONE);

			// Only services with children get the expand toggle; the rest stay collapsed with the
			// separator line shown.
			if (service.getServiceChildItem() != null && service.getServiceChildItem().size() > 0) {

				serviceItemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Toggle: when expanded, collapse and show the right arrow and the
						// separator; when collapsed, fade the list in, show the down arrow and
						// hide the separator.
						if (subItemListView.getVisibility() == View.VISIBLE) {
							
							subItemListView.setVisibility(View.GONE);
							downIcoImageView.setImageResource(R.drawable.right);
							
							Animation animation = AnimationUtils.loadAnimation(CardAndServerActivity.this, R.anim.fade);
							spaceLineView.setAnimation(animation);
							
							spaceLineView.setVisibility(View.VISIBLE);
							
						} else {
							Animation animation = AnimationUtils.loadAnimation(CardAndServerActivity.this, R.anim.fade);
							subItemListView.setAnimation(animation);
							
							subItemListView.setVisibility(View.VISIBLE);
							downIcoImageView.setImageResource(R.drawable.down);
							
							spaceLineView.setVisibility(View.GONE);
							
						}
					}
				});

				for (int j = 0; j < service.getServiceChildItem().size(); j++) {
					
					subService = (Service) service.getServiceChildItem().get(j);
					
					final String serviceID = subService.getId();
					final String serviceName = subService.getName();
					// Copied into finals for the click listener; a price of "0" is passed on as
					// the free label.
					final String servicePrice = subService.getPrice().equals("0") ? "免费" : subService.getPrice();
					
					View subServiceView = inflater.inflate(R.layout.service_center_service_sub_list_item, null);
					
					//子服务项的样式和文字设置
					TextView subSrvNameTextView = (TextView) subServiceView.findViewById(R.id.serviceItemNameTextView);
					subSrvNameTextView.setText(subService.getName());

					TextView subSrvDescTextView = (TextView) subServiceView.findViewById(R.id.serviceItemDescTextView);
					subSrvDescTextView.setText(subService.getDesc());

					TextView subSrvPriceTextView = (TextView) subServiceView.findViewById(R.id.serviceItemPriceTextView);

					// A null or "0" price shows the free label in green; otherwise the price with
					// the yuan suffix, e.g. "30元".
					if (subService.getPrice() != null && !subService.getPrice().equals("0")) {
						subSrvPriceTextView.setText(subService.getPrice() + "元");
					} else {
						subSrvPriceTextView.setTextColor(getResources().getColor(R.color.text_green));
						subSrvPriceTextView.setText("免费");
					}

					// Reservable children get a reserve button; all others get a call button
					// instead.
					if (subService.isReserveable()) { //是否可预订，有预约或者呼叫电话
						
						Button reserveButton = (Button) subServiceView.findViewById(R.id.reserveButton);
						reserveButton.setVisibility(View.VISIBLE);
						reserveButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
								// Reserving needs a logged-in member who holds the card on the
								// current page with a card number that is neither empty nor the
								// text "null".
								if (BusinessInfo.memberInfo != null) { //是否有登录用户
									
									if (BusinessInfo.memberInfo.getCards() != null 
											&& BusinessInfo.memberInfo.getCards().containsKey(curCardID)) { //默认卡列表 内包含此卡

										if(!((MemberCardInfo) BusinessInfo.memberInfo.getCards().get(curCardID)).getCardNo().equals("") 
												&& !((MemberCardInfo) BusinessInfo.memberInfo.getCards().get(curCardID)).getCardNo().equals("null")){
											
											Bundle bundle = new Bundle();
											bundle.putString("service_id", serviceID);
											bundle.putString("service_name", serviceName);
											bundle.putString("service_price", servicePrice);
	
											Intent intent = new Intent();
											intent.putExtras(bundle);
											intent.setClass(CardAndServerActivity.this, ServiceReserverActivity.class);
											startActivity(intent);
										}else{
											
											// Card held but with no usable number: the member is
											// told to have it activated.
											GlobalHelper.outScreenMessage(CardAndServerActivity.this,"很抱歉,您当前选定的会员卡未开通,请联系客服开通!", 1);
											
										}
									} else {
										
										GlobalHelper.outScreenMessage(CardAndServerActivity.this,"很抱歉,您当前没有此会员卡,请先点击屏幕右上角[申请成为会员]按钮申请.", 1);
									
									}
								} else {
								
									// No member: prompt, then open the login screen.
									Message message = new Message();
									 message.obj = getString(R.string.prompt_first_user_auth_msg);
									 messageHandler.sendMessage(message);
									 
									Intent intent = new Intent();
									intent.setClass(CardAndServerActivity.this, UserLoginActivity.class); 
									startActivity(intent); 
								}

							}
						});
						
					}else{
						
						Button callButton = (Button) subServiceView.findViewById(R.id.callButton);
						callButton.setVisibility(View.VISIBLE);
						callButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								
								// The direct-call intent throws SecurityException when the call
								// permission is not granted; that is caught and the user asked to
								// grant it.
								try{
									
									Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:4000000000"));
									startActivity(myIntentDial);  
								}catch(SecurityException ex){
									GlobalHelper.outScreenMessage(CardAndServerActivity.this, "您需要授权并允许应用使用电话功能!", 0);
								}
							}
						});
					}
					
					subItemListView.addView(subServiceView);
				}
			} else {
				subItemListView.setVisibility(View.GONE);
			}

			serviceListView.addView(convertView);
		}
	}

	private void renderCardListView() {

		// Appends each loaded card to viewTitles in list order.
		int listSize = memberService.getCardList().size();
		ServiceCard card = new ServiceCard();
		for (int i = 0; i < listSize; i++) {
			card = (ServiceCard) memberService.getCardList().get(i);
			viewTitles.add(card);
		}
	}
	

	/**
	 * 申请会员卡
	 */
	private void doApplyCard(String cardID) {
		
		// Form body with the card id and the logged-in member's id; this method assumes a member
		// is logged in, which the button branch that calls it checks.
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("cardId=").append(cardID);
		buildUrlData.append("&&uid=").append(BusinessInfo.memberInfo.getId());
		
		// 申请会员返回的结果信息
		String serverResponseData = "";	
		
		// On any failure the response stays empty, so the JSON parse below throws JSONException
		// and the user sees the network error message.
		try {
			serverResponseData = NetUtils
					.doPOST("http://api.vendor.example/v2/user/applycard", buildUrlData.toString(), "UTF-8");
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		GlobalHelper.outLog("服务器反馈数据:"+serverResponseData, 0, this.getLocalClassName());
		
		try {
			
			JSONObject jsonObject = new JSONObject(serverResponseData);
			// Missing "msg" or "result" keys also throw, and end in the same network error
			// message.
			String errMsg = jsonObject.getString("msg");
			boolean result = jsonObject.getBoolean("result");
			
			// The server's message is shown whether or not the apply succeeded.
			Message msg = new Message();
			msg.obj = errMsg;
			messageHandler.sendMessage(msg);
			
			if (result) {
				cardApplyOrderID = jsonObject.getString("orderid");
				
				 // Refreshes the member's card list on another thread, then redraws the button so
				 // it can show the card as already owned.
				 new Thread() {  
					    public void run() {  
					    	GlobalHelper.loadUserCardList(CardAndServerActivity.this,BusinessInfo.memberInfo.getId());
					    	changeRegCardButtonHandler.sendEmptyMessage(0);
					    } 
					}.start();
					
				// Paid card: CARD_PRICE 120 opens the pay dialog; a free card with 0 shows only
				// the server message.
				if(CARD_PRICE>0){
					showCardPayDialogHandler.sendEmptyMessage(0);
				}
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
		
	}

	/**
	 * Inflates one page per title and gives it its index as view id.
	 */
	private void initTabView() {

		LayoutInflater inflater = getLayoutInflater();

		for (int i = 0; i < viewTitles.size(); i++) {
			View tabView = inflater.inflate(R.layout.subview_custom_scroll_view, null);
			tabView.setId(i);
			viewList.add(tabView);
		}
	}

	
	/**
	 * Posts the current card to setCardInfoViewHandler, which redraws the price panel and the
	 * apply button.
	 */
	private void showCardPrice(){
		
		ServiceCard serviceCard = viewTitles.get(curPos);
		Message message = new Message();
		message.obj = serviceCard;
		setCardInfoViewHandler.sendMessage(message);
		
	}
	
	/**
	 * ViewPager适配器
	 * 
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so the key matches by identity.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Only detaches the view; viewList keeps it, so its rendered content survives.
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild pages whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return viewTitles.get(position).getName();
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {

			// Runs each time the pager settles on a page; the guard keeps repeated calls for the
			// same page from redrawing and reloading, and skips page 0 at start, which
			// showCardHandler already loaded.
			if (position != curPos) {
				curPos = position;
				
				curCardID = viewTitles.get(position).getId();
				
				showCardPrice();
				
				loadCardServiceData();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Re-adds the cached page view rather than inflating a new one.
			container.addView(viewList.get(position));

			return viewList.get(position);
		}
	}

	
	//当前页子项传递处理对象
	class ServiceChildItemHandler {
		/**
		 * Pairs a service category name with its list of services.
		 */
		private String serviceCategoryName; //子项的服务类别名称
		private ArrayList<Service> services; //子项的服务内容
		
		public String getServiceCategoryName() {
			return serviceCategoryName;
		}
		public void setServiceCategoryName(String serviceCategoryName) {
			this.serviceCategoryName = serviceCategoryName;
		}
		public ArrayList<Service> getServices() {
			return services;
		}
		public void setServices(ArrayList<Service> services) {
			this.services = services;
		}
	}
	
	/**
	 * 显示提示付款对话框
	 */
	private void showGoPayDialog(){
		
		// Views are looked up after show(), once the dialog has built its content.
		final Dialog dialog = new PublicDialog(this,R.style.PubDialogStyle);
		dialog.show();
		
		((TextView)dialog.findViewById(R.id.msgTextView)).setText("您申请的会员卡是收费卡,支付后方可使用,现在就去支付吗?");
		
		Button  ok_but = (Button)dialog.findViewById(R.id.sureButton);
		
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		
		ok_but.setText("去支付");
		
		ok_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Records the pay action for this card before leaving.
				saveUserAction("pay", "card", CARD_ID);
				
				Intent intent = new Intent(CardAndServerActivity.this, PayCenterActivity.class);
				Bundle bundle =new Bundle();
				bundle.putString("order_no", cardApplyOrderID);
				bundle.putString("order_item", CARD_NAME+CARD_PRICE_DESC+" 手机端支付");
				// The int card price is sent as a float amount, e.g. 120 becomes 120.0.
				bundle.putFloat("order_money", CARD_PRICE);
				
				intent.putExtras(bundle);
			    
				startActivity(intent);
				dialog.dismiss();
				// Every exit from the dialog, pay, close or back, also finishes this screen.
				finish();
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		

		Button cancel_but = (Button)dialog.findViewById(R.id.cancelButton);
		cancel_but.setVisibility(View.VISIBLE);
		cancel_but.setText("返回");
		
		cancel_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
	}
	
	
}
