/*
 * Activates a membership card: the user types a card number, and the button sends it with the card
 * category id from the "channel_card_id" extra in a GET request on a worker thread. A true
 * "result" in the JSON reply records the user action, builds an ActivedCard from the "crd" object
 * and posts it to activeOkHandler, which fills the detail fields and slides the success panel in.
 * A false result posts the server's "msg" text to messageHandler for an on-screen message, and any
 * parsing or other error posts a generic network message instead. handler runs before event so
 * both handlers exist before the first click.
 */
package com.nordalix.client.activity.channel;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveCardActivity  extends BaseActivity implements  BaseInterface {
	/**
	 * Sent as the cid query parameter with every activation request.
	 */
	String  cardCategoryID ;
	LinearLayout  backBut;
	TextView title;
	/**
	 * Created in handler() on the UI thread, so the worker thread in doActiveCard hands all UI
	 * work to them.
	 */
	Handler  messageHandler, activeOkHandler;
	EditText activeCardNoEditText;
	LinearLayout  activeSuccessView;
	Button doActiveButton;
	TextView cardUserNameTextView, cardCategoryNameTextView, cardNoTextView;
	TextView cardActiveDateTextView, cardExpertDateTextView, openCardDateTextView;
	/**
	 * With _MODEL and the entered card number, passed to saveUserAction only after a successful
	 * activation.
	 */
	String _ACTION = "active_card";
	String _MODEL = "user_center";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_active_card);  
        init();
        handler();
        event();
	}

	@Override
	public void init() {
		backBut = (LinearLayout) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.navgetTitleTextView);
		title.setText(getString(R.string.label_active_card)); 
		activeCardNoEditText = (EditText)findViewById(R.id.activeCardNoEditText);
		activeSuccessView = (LinearLayout) findViewById(R.id.activeSuccessView);
		cardUserNameTextView = (TextView) findViewById(R.id.cardUserNameTextView);
		cardCategoryNameTextView = (TextView) findViewById(R.id.cardCategoryNameTextView);
		cardActiveDateTextView = (TextView) findViewById(R.id.cardActiveDateTextView);
		cardExpertDateTextView = (TextView) findViewById(R.id.cardExpertDateTextView); 
		openCardDateTextView = (TextView) findViewById(R.id.openCardDateTextView);
		cardNoTextView = (TextView)findViewById(R.id.cardNoTextView);
		doActiveButton = (Button)findViewById(R.id.doActiveButton);
		cardCategoryID = this.getIntent().getExtras().getString("channel_card_id");	
	}

	@Override
	public void handler() {
		 messageHandler = new Handler(){ 
			 public void handleMessage(Message msg) {
				 // msg.obj must be a String, either the server's message or the fixed
				 // network-error text.
				 String  message = (String)msg.obj; 
				 GlobalHelper.outScreenMessage(ActiveCardActivity.this, message, 0);
			 }
		 };
		 activeOkHandler = new  Handler(){ 
			 public void handleMessage(Message msg) {
				 // msg.obj must be the ActivedCard built in doActiveCard.
				 ActivedCard  activedCard = (ActivedCard)msg.obj; 
				 cardUserNameTextView.setText(activedCard.getMemberName());
				 cardActiveDateTextView.setText(activedCard.getActiveDate());
				 cardCategoryNameTextView.setText(activedCard.getCardName());
				 cardExpertDateTextView.setText(activedCard.getExCardDate());
				 cardNoTextView.setText(activedCard.getCardNo());
				 openCardDateTextView.setText(activedCard.getOpenCardDate());
				 //加载动画
				 Animation animation = AnimationUtils.loadAnimation(ActiveCardActivity.this, R.anim.push_left_in);
				 // The animation is attached before the panel becomes visible, so it plays as the
				 // panel appears.
				 activeSuccessView.setAnimation(animation);
				 activeSuccessView.setVisibility(View.VISIBLE);
			 }
		 };
	}

	@Override
	public void event() {
		doActiveButton.setOnClickListener(new  View.OnClickListener() {   
			 @Override
			 public void onClick(View view) {
				 // Only empty input is rejected; input that is only spaces is still submitted.
				 if(activeCardNoEditText.getText().length() > 0){
					 GlobalHelper.outScreenMessage(ActiveCardActivity.this, "正在提交卡号...", 0);
					 doActiveCard();
				 }else{		 
					 activeCardNoEditText.setError("会员卡号不能为空!");					 
				 }
			 }
	    });	
		  backBut.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) { 
					ActiveCardActivity.this.finish();	 		
				}
			});
	}
	
	private void  doActiveCard(){
		new Thread() {   
	        public void  run() { 
	        		StringBuffer  buildUrlData = new StringBuffer() ;
	        		// Uri.encode percent-escapes the input, so "A 12" is sent as "A%2012".
	        		buildUrlData.append("?nbr=").append(Uri.encode(activeCardNoEditText.getText().toString()));
	        		buildUrlData.append("&&cid=").append(Uri.encode(cardCategoryID));
					// Stays "" when doGET throws; parsing "" then raises JSONException and the
					// user sees the network message.
					String serverResponseData = "";
					try {
						serverResponseData = NetUtils.doGET("http://api.carclub.example/user/cardactive"+ buildUrlData.toString() , SystemConfig.IS_DEBUG_MODE);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Boolean result = false;
					GlobalHelper.outLog("服务器反馈数据:" + serverResponseData , 0, getLocalClassName());
		            JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(serverResponseData);
						// A missing "result" key also throws JSONException and ends in the network
						// message.
						result = jsonObject.getBoolean("result");
			            if(result){
			            	  Message msg = new Message(); 
			            	  //保存用户行为
				        	  ActiveCardActivity.this.saveUserAction(_ACTION, _MODEL, activeCardNoEditText.getText().toString());
				        	  //读取卡的信息
				        	  JSONObject obj = jsonObject.getJSONObject("crd");  
				        	  ActivedCard  activedCard = new ActivedCard();
				        	  activedCard.setMemberName(obj.getString("n"));
				        	  activedCard.setActiveDate(obj.getString("adt"));
				        	  activedCard.setCardName(obj.getString("cdn"));
				        	  activedCard.setCardNo(obj.getString("cdo"));
			            	  activedCard.setExCardDate(obj.getString("edt"));
			            	  activedCard.setOpenCardDate(obj.getString("sdt"));
			            	  msg.obj =  activedCard;
			            	  activeOkHandler.sendMessage(msg);
			            }else{
			            	  // The server's own text is shown on failure, and a missing "msg" key
			            	  // ends in the network message instead.
			            	  String errMsg = jsonObject.getString("msg");
			            	  Message msg = new Message(); 
			            	  msg.obj = errMsg;
			            	  messageHandler.sendMessage(msg); 
			            }
					} catch (JSONException e) {
						Message msg = new Message(); 
		            	msg.obj = "网络异常,请稍候再试!";
		            	messageHandler.sendMessage(msg); 
					} catch (Exception e) {
						Message msg = new Message(); 
		            	msg.obj = "网络异常,请稍候再试!";
		            	messageHandler.sendMessage(msg); 
					}	 
	        }
		}.start();
	}	
	
	/**
	 * A plain holder for the six card values, copied as strings from the reply and shown without
	 * reformatting.
	 */
	class ActivedCard{
		private String memberName;    //会员姓名
		private String cardName;      //会员卡名称
		private String cardNo;        //卡号 
		private String openCardDate;  //开卡时间
		private String exCardDate;    //到期时间
		private String activeDate;    //激活时间 
		
		public String getMemberName() {
			return memberName;
		}
		public void setMemberName(String memberName) {
			this.memberName = memberName;
		}
		public String getCardName() {
			return cardName;
		}
		public void setCardName(String cardName) {
			this.cardName = cardName;
		}
		public String getCardNo() {
			return cardNo;
		}
		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}
		public String getOpenCardDate() {
			return openCardDate;
		}
		public void setOpenCardDate(String openCardDate) {
			this.openCardDate = openCardDate;
		}
		public String getExCardDate() {
			return exCardDate;
		}
		public void setExCardDate(String exCardDate) {
			this.exCardDate = exCardDate;
		}
		public String getActiveDate() {
			return activeDate;
		}
		public void setActiveDate(String activeDate) {
			this.activeDate = activeDate;
		}
		 
	}

}
