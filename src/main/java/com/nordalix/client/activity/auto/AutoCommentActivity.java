/*
 * Collects one rating for each of thirteen car survey items, plus free text, and posts them with
 * the car and member details to a server. onCreate calls init, then event, then handler. init
 * reads the intent extras and binds the views. event wires the listeners and creates one
 * QuotaCommentResult per item, carrying its quota ID. handler builds the Handler that displays
 * status text. Tapping an item opens a rating dialog, and picking a rating turns it into a value
 * ID stored in quotaCommentResultMap. Submitting needs all thirteen entries, and then a background
 * thread sends the form and reports the server's message through messageHandler.
 */
package com.nordalix.client.activity.auto;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.CommentAutoPopDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoCommentActivity extends BaseActivity implements BaseInterface{
	LinearLayout backButton;
	TextView navgateTitleTextView;
	Button submitButton;
	Button viewOtherCommentButton;
	ImageView clearSayImageView;
	EditText sayEditText;
	Dialog commentDialog;
	/**
	 * These five fields are filled from the launching intent's extras in init. They stay null when
	 * the intent carries no extras, and subCommentResult later puts them into the posted form.
	 */
	String brandID;
	String brandName;
	String seriesID;
	String seriesName;
	String plateNum;       //车牌
	/**
	 * Created in handler() on the UI thread. The submit listener and the background submit thread
	 * both send it Messages whose obj is a String, so the text is shown on the thread that created
	 * the handler.
	 */
	Handler messageHandler;
	
	/**
	 * Keyed by quota ID, so rating the same item again replaces its entry instead of adding one. A
	 * size of 13 is what the submit listener treats as every item having been rated. The
	 * background submit thread iterates this map.
	 */
	HashMap<Integer,QuotaCommentResult> quotaCommentResultMap 
	                                         = new HashMap<Integer,QuotaCommentResult>();  
	
	/**
	 * quotaButtonN, resultTextViewN and the N-th QuotaCommentResult built in event belong together
	 * by number. Changing one list without the others pairs a button with the wrong item or label.
	 */
	LinearLayout quotaButton1;
	LinearLayout quotaButton2;
	LinearLayout quotaButton3;
	LinearLayout quotaButton4;
	LinearLayout quotaButton5;
	LinearLayout quotaButton6;
	LinearLayout quotaButton7;
	LinearLayout quotaButton8;
	LinearLayout quotaButton9;
	LinearLayout quotaButton10;
	LinearLayout quotaButton11;
	LinearLayout quotaButton12;
	LinearLayout quotaButton13;
	
	
	TextView resultTextView1;
	TextView resultTextView2;
	TextView resultTextView3;
	TextView resultTextView4;
	TextView resultTextView5;
	TextView resultTextView6;
	TextView resultTextView7;
	TextView resultTextView8;
	TextView resultTextView9;
	TextView resultTextView10;
	TextView resultTextView11;
	TextView resultTextView12;
	TextView resultTextView13;
	
	Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_auto_2);
		
		// init must run before event, because event attaches listeners to the views that init
		// looks up. messageHandler is only used from click handlers, so creating it last still
		// happens before any click.
		init();
		event();
		handler();
	}

	@Override
	public void init() {
		// getExtras returns null when the intent has no extras, which is why the reads below are
		// guarded.
		bundle = this.getIntent().getExtras();
		if(bundle != null){
			brandID = bundle.getString("auto_brand_id");
			brandName = bundle.getString("auto_brand_name");
			seriesID = bundle.getString("auto_series_id");
			seriesName = bundle.getString("auto_series_name"); 
			plateNum = bundle.getString("plate_no");
		}
		
		backButton = (LinearLayout)this.findViewById(R.id.backButton);
		navgateTitleTextView = (TextView)this.findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(getString(R.string.mycar_nav_comment_auto)+":"+seriesName);
		submitButton = (Button)this.findViewById(R.id.submitButton);
		viewOtherCommentButton = (Button)this.findViewById(R.id.viewOtherCommentButton);
		sayEditText = (EditText)this.findViewById(R.id.sayEditText);
		clearSayImageView = (ImageView)this.findViewById(R.id.clearImageView);
		
		quotaButton1 = (LinearLayout)this.findViewById(R.id.quota1);
		quotaButton2 = (LinearLayout)this.findViewById(R.id.quota2);
		quotaButton3 = (LinearLayout)this.findViewById(R.id.quota3);
		quotaButton4 = (LinearLayout)this.findViewById(R.id.quota4);
		quotaButton5 = (LinearLayout)this.findViewById(R.id.quota5);
		quotaButton6 = (LinearLayout)this.findViewById(R.id.quota6);
		quotaButton7 = (LinearLayout)this.findViewById(R.id.quota7);
		quotaButton8 = (LinearLayout)this.findViewById(R.id.quota8);
		quotaButton9 = (LinearLayout)this.findViewById(R.id.quota9);
		quotaButton10 = (LinearLayout)this.findViewById(R.id.quota10);
		quotaButton11 = (LinearLayout)this.findViewById(R.id.quota11);
		quotaButton12 = (LinearLayout)this.findViewById(R.id.quota12);
		quotaButton13 = (LinearLayout)this.findViewById(R.id.quota13);
		
		resultTextView1 = (TextView)this.findViewById(R.id.result1);
		resultTextView2 = (TextView)this.findViewById(R.id.result2);
		resultTextView3 = (TextView)this.findViewById(R.id.result3);
		resultTextView4 = (TextView)this.findViewById(R.id.result4);
		resultTextView5 = (TextView)this.findViewById(R.id.result5);
		resultTextView6 = (TextView)this.findViewById(R.id.result6);
		resultTextView7 = (TextView)this.findViewById(R.id.result7);
		resultTextView8 = (TextView)this.findViewById(R.id.result8);
		resultTextView9 = (TextView)this.findViewById(R.id.result9);
		resultTextView10 = (TextView)this.findViewById(R.id.result10);
		resultTextView11 = (TextView)this.findViewById(R.id.result11);
		resultTextView12 = (TextView)this.findViewById(R.id.result12);
		resultTextView13 = (TextView)this.findViewById(R.id.result13);
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AutoCommentActivity.this.finish();
			}
		});
		
		clearSayImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sayEditText.setText("");
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The count check is the only validation before sending. For example, with 12 of
				// 13 items rated, only the "please finish all items" prompt is sent and nothing is
				// posted.
				if(quotaCommentResultMap.size() == 13){
					// The "submitting" notice is queued before the thread starts, so it is shown
					// even if the post fails.
					Message message = new Message();
					message.obj = "正在提交...";
					messageHandler.sendMessage(message);
					// The post runs off the main thread, because Android does not allow network
					// access on the UI thread. Its results come back only as Messages to
					// messageHandler.
					new Thread(){ 
						public void run() {
							subCommentResult();
						}
					}.start();
				}
				else{
					Message message = new Message();
					message.obj = "请将所有调查项目选完,谢谢...";
					messageHandler.sendMessage(message);
				}
			}
		});
		
		viewOtherCommentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		
		
		// Quota IDs run from 3 to 14, and then 21. Each ID is the switch key in getCommentResult
		// and the suffix of the item_ key in the posted body. Each result object is created once
		// and reused every time its item is rated again.
		QuotaCommentResult qcr1 = new QuotaCommentResult();
		qcr1.setQuotaID(3);
		qcr1.setQuotaName("安全性");
		quotaButton1.setOnClickListener(new QuotaButtonClickListener(qcr1,quotaButton1,resultTextView1));
		
		
		QuotaCommentResult qcr2 = new QuotaCommentResult();
		qcr2.setQuotaID(4);
		qcr2.setQuotaName("舒适性");
		quotaButton2.setOnClickListener(new QuotaButtonClickListener(qcr2,quotaButton2,resultTextView2));
		
		QuotaCommentResult qcr3 = new QuotaCommentResult();
		qcr3.setQuotaID(5);
		qcr3.setQuotaName("油耗");
		quotaButton3.setOnClickListener(new QuotaButtonClickListener(qcr3,quotaButton3,resultTextView3));
		
		QuotaCommentResult qcr4 = new QuotaCommentResult();
		qcr4.setQuotaID(6);
		qcr4.setQuotaName("故障率");
		quotaButton4.setOnClickListener(new QuotaButtonClickListener(qcr4,quotaButton4,resultTextView4));
		
		QuotaCommentResult qcr5 = new QuotaCommentResult();
		qcr5.setQuotaID(7);
		qcr5.setQuotaName("内部设施方便性");
		quotaButton5.setOnClickListener(new QuotaButtonClickListener(qcr5,quotaButton5,resultTextView5));
		
		QuotaCommentResult qcr6 = new QuotaCommentResult();
		qcr6.setQuotaID(8);
		qcr6.setQuotaName("外观");
		quotaButton6.setOnClickListener(new QuotaButtonClickListener(qcr6,quotaButton6,resultTextView6));
		
		QuotaCommentResult qcr7 = new QuotaCommentResult();
		qcr7.setQuotaID(9);
		qcr7.setQuotaName("内饰");
		quotaButton7.setOnClickListener(new QuotaButtonClickListener(qcr7,quotaButton7,resultTextView7));
		
		QuotaCommentResult qcr8 = new QuotaCommentResult();
		qcr8.setQuotaID(10);
		qcr8.setQuotaName("动力");
		quotaButton8.setOnClickListener(new QuotaButtonClickListener(qcr8,quotaButton8,resultTextView8));
		
		QuotaCommentResult qcr9 = new QuotaCommentResult();
		qcr9.setQuotaID(11);
		qcr9.setQuotaName("操控性");
		quotaButton9.setOnClickListener(new QuotaButtonClickListener(qcr9,quotaButton9,resultTextView9));
		
		QuotaCommentResult qcr10 = new QuotaCommentResult();
		qcr10.setQuotaID(12);
		qcr10.setQuotaName("内部空间");
		quotaButton10.setOnClickListener(new QuotaButtonClickListener(qcr10,quotaButton10,resultTextView10));
		
		QuotaCommentResult qcr11 = new QuotaCommentResult();
		qcr11.setQuotaID(13);
		qcr11.setQuotaName("性价比");
		quotaButton11.setOnClickListener(new QuotaButtonClickListener(qcr11,quotaButton11,resultTextView11));
		
		QuotaCommentResult qcr12 = new QuotaCommentResult();
		qcr12.setQuotaID(14);
		qcr12.setQuotaName("空调性能");
		quotaButton12.setOnClickListener(new QuotaButtonClickListener(qcr12,quotaButton12,resultTextView12));
		
		QuotaCommentResult qcr13 = new QuotaCommentResult();
		qcr13.setQuotaID(21);
		qcr13.setQuotaName("售后服务");
		quotaButton13.setOnClickListener(new QuotaButtonClickListener(qcr13,quotaButton13,resultTextView13));
	}

	@Override
	public void handler() {
		// A Handler built with no arguments attaches to the current thread's looper. Since this
		// runs from onCreate, handleMessage runs on the UI thread.
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(AutoCommentActivity.this, message, 0);
			}
		}; 
	}
	
	/**
	 * A new dialog is created on every tap and stored in commentDialog. The rating listeners
	 * dismiss the dialog through that field, so they always act on the most recently opened
	 * dialog.
	 */
	private void showCommentDialog(QuotaCommentResult quotaCommentResult,LinearLayout quotaButton ,TextView rst){
		commentDialog = new CommentAutoPopDialog(this,R.style.PubDialogStyle);
		commentDialog.show();
		
		TextView dialogTitleTextView = (TextView)commentDialog.findViewById(R.id.dialogTitleTextView);
		dialogTitleTextView.setText(quotaCommentResult.getQuotaName()+" 吐槽");
		
		LinearLayout veryGoodButton = (LinearLayout)commentDialog.findViewById(R.id.veryGoodButton);
		LinearLayout goodButton = (LinearLayout)commentDialog.findViewById(R.id.goodButton);
		LinearLayout noramlButton = (LinearLayout)commentDialog.findViewById(R.id.noramlButton);
		LinearLayout badButton = (LinearLayout)commentDialog.findViewById(R.id.badButton);
		LinearLayout tooBadButton = (LinearLayout)commentDialog.findViewById(R.id.tooBadButton);
		
		// Each of the five buttons gets its own listener that holds the same result object, the
		// same item views and a fixed label. That label becomes valueName, and getCommentResult
		// matches it to choose the value ID.
		veryGoodButton.setOnClickListener(new CommentButtonClickListener(quotaCommentResult,"非常满意",quotaButton,rst));
		goodButton.setOnClickListener(new CommentButtonClickListener(quotaCommentResult,"满意",quotaButton,rst));
		noramlButton.setOnClickListener(new CommentButtonClickListener(quotaCommentResult,"一般",quotaButton,rst));
		badButton.setOnClickListener(new CommentButtonClickListener(quotaCommentResult,"不满意",quotaButton,rst));
		tooBadButton.setOnClickListener(new CommentButtonClickListener(quotaCommentResult,"很不满意",quotaButton,rst));
		
		ImageView closeButton = (ImageView)commentDialog.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog.dismiss();
			}
		});
	}
	
	/**
	 * Changes and returns the very object passed in: it sets valueName, then chooses valueID from
	 * the quota ID and the label. Any label other than the first four falls to the final else,
	 * which covers the "very dissatisfied" button. For example, quota 5 with "一般" gives 24, and
	 * quota 21 with "很不满意" gives 108. A quota ID with no case returns null.
	 */
	private QuotaCommentResult getCommentResult(QuotaCommentResult quotaCommentResult,String valueName){
		quotaCommentResult.setValueName(valueName);
		switch (quotaCommentResult.getQuotaID()) {
			// For quotas 3 to 14, the first, second, third and last labels take four consecutive
			// IDs, while "不满意" takes a separate ID from the 92–103 run. Quota 21 uses 104–108 in
			// label order.
			case 3:    // 安全性
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(14);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(15);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(16);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(92);
				}
				else{
					quotaCommentResult.setValueID(17);
				}
				break;
			case 4:   //舒适性
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(18);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(19);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(20);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(93);
				}
				else{
					quotaCommentResult.setValueID(21);
				}
				break;
			case 5:    // 油耗
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(22);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(23);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(24);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(94);
				}
				else{
					quotaCommentResult.setValueID(25);
				}
				break;
			case 6:  // 故障率
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(26);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(27);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(28);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(95);
				}
				else{
					quotaCommentResult.setValueID(29);
				}
				break;
			case 7:    // 内部设施方便性
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(30);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(31);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(32);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(96);
				}
				else{
					quotaCommentResult.setValueID(33);
				}
				break;
			case 8:    // 外观
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(34);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(35);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(36);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(97);
				}
				else{
					quotaCommentResult.setValueID(37);
				}
				break;
			case 9:    // 内饰
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(38);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(39);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(40);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(98);
				}
				else{
					quotaCommentResult.setValueID(41);
				}
				break;
			case 10:    // 动力
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(42);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(43);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(44);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(99);
				}
				else{
					quotaCommentResult.setValueID(45);
				}
				break;
			case 11:    // 操控性
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(46);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(47);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(48);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(100);
				}
				else{
					quotaCommentResult.setValueID(49);
				}
				break;
			case 12:     // 内部空间
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(50);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(51);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(52);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(101);
				}
				else{
					quotaCommentResult.setValueID(53);
				}
				break;
			case 13:    // 性价比
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(54);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(55);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(56);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(102);
				}
				else{
					quotaCommentResult.setValueID(57);
				}
				break;
			case 14:      // 空调性能
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(58);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(59);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(60);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(103);
				}
				else{
					quotaCommentResult.setValueID(61);
				}
				break;
			case 21:      // 售后服务
				if(valueName.equals("非常满意")){
					quotaCommentResult.setValueID(104);
				}
				else if(valueName.equals("满意")){
					quotaCommentResult.setValueID(105);
				}
				else if(valueName.equals("一般")){
					quotaCommentResult.setValueID(106);
				}
				else if(valueName.equals("不满意")){
					quotaCommentResult.setValueID(107);
				}
				else{
					quotaCommentResult.setValueID(108);
				}
				break;
			default:
				quotaCommentResult = null;
				break;
		}
		return quotaCommentResult;
	}
	
	/**
	 * Handles one rating choice in the dialog. It records the result, marks the item as answered,
	 * shows the chosen label under the item, and closes the dialog.
	 */
	class CommentButtonClickListener implements View.OnClickListener{
		QuotaCommentResult commentResult;
		LinearLayout quotaButton;
		String valueName;
		TextView resultTextView;
		public CommentButtonClickListener(QuotaCommentResult qcr,String valueName,LinearLayout quotaButton,TextView rst){
			commentResult = qcr;
			this.valueName = valueName;
			this.quotaButton = quotaButton;
			this.resultTextView = rst;
		}

		@Override
		public void onClick(View v) {
			// This reuses the same result object each time, so an earlier rating of this item is
			// overwritten in place before the map entry is replaced.
			QuotaCommentResult quotaCommentResult = getCommentResult(commentResult, valueName);
			quotaCommentResultMap.put(quotaCommentResult.getQuotaID(), quotaCommentResult);
			// The gray selector background is the visual sign that this item has an answer. It is
			// never reset, even if the item is rated again.
			quotaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray));
			resultTextView.setText(valueName);
			resultTextView.setVisibility(View.VISIBLE);
			
			commentDialog.dismiss();
		}
	}
	
	/**
	 * Opens the rating dialog for one survey item. It holds that item's result object and views so
	 * the dialog's listeners can update them.
	 */
	class QuotaButtonClickListener implements View.OnClickListener{
		QuotaCommentResult quotaCommentResult;
		TextView requltTextView;
		LinearLayout quotaButton;
		public QuotaButtonClickListener(QuotaCommentResult qcr,LinearLayout quotaButton,TextView rtw){
			this.quotaCommentResult = qcr;
			this.quotaButton = quotaButton;
			this.requltTextView  = rtw;
		}
		
		@Override
		public void onClick(View v) {
			showCommentDialog(quotaCommentResult,quotaButton,requltTextView);
		}
	}
	
	/**
	 * Holds one survey item: its quota ID and name, set once in event, and its chosen value ID and
	 * label, set by getCommentResult. The same instance is held by the item's listeners and stored
	 * as a value in quotaCommentResultMap.
	 */
	class QuotaCommentResult{
		String quotaName ;
		String valueName ;
		int quotaID;
		int valueID;
		
		public String getQuotaName() {
			return quotaName;
		}
		public void setQuotaName(String quotaName) {
			this.quotaName = quotaName;
		}
		public String getValueName() {
			return valueName;
		}
		public void setValueName(String valueName) {
			this.valueName = valueName;
		}
		public int getQuotaID() {
			return quotaID;
		}
		public void setQuotaID(int quotaID) {
			this.quotaID = quotaID;
		}
		public int getValueID() {
			return valueID;
		}
		public void setValueID(int valueID) {
			this.valueID = valueID;
		}
	} 
	
	/**
	 * Runs on the background thread started by the submit button. It builds a form body of
	 * key=value pairs joined by "&&", posts it as UTF-8, and turns the reply into a status
	 * Message.
	 */
	private void subCommentResult(){
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("auto_brand_id=").append(brandID);
		// The single-argument URLEncoder.encode uses the platform default charset to escape the
		// text fields.
		buildUrlData.append("&&auto_brand_name=").append(URLEncoder.encode(brandName));
		buildUrlData.append("&&auto_series_id=").append(seriesID);
		buildUrlData.append("&&auto_series_name=").append(URLEncoder.encode(seriesName));
		// The phone number is read from the shared BusinessInfo.memberInfo, not from the intent
		// extras.
		buildUrlData.append("&&phone=").append(BusinessInfo.memberInfo.getPhoneOne());
		// String.valueOf turns a missing plate number into the text "null" before it is encoded.
		buildUrlData.append("&&plate_num=").append(URLEncoder.encode(String.valueOf(plateNum)));
		buildUrlData.append("&&referer=").append("android");
		// The free text goes under item_16, a key that none of the rated quota IDs (3–14 and 21)
		// uses.
		buildUrlData.append("&&item_16=").append(URLEncoder.encode(sayEditText.getText().toString()));
		
		// Adds one item_<quotaID>=<valueID> pair per map entry. For example, quota 5 rated "满意"
		// appends "&&item_5=23". HashMap iteration order is unspecified, so the order of these
		// pairs can vary between submissions.
		Iterator<QuotaCommentResult> iterator = quotaCommentResultMap.values().iterator();
		QuotaCommentResult quotaCommentResult = new QuotaCommentResult();
		while(iterator.hasNext()){
			quotaCommentResult = iterator.next();
			buildUrlData.append("&&item_"+quotaCommentResult.getQuotaID()).append("=")
						.append(quotaCommentResult.getValueID());
		}
		
		// If doPOST throws, this stays an empty string. Parsing it below then throws
		// JSONException, which sends the fallback failure message.
		String serverReturnMsg = "";
		try {
			serverReturnMsg = NetUtils.doPOST("http://reviews.example/survey/create", buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Boolean resultFlag = false;
		// This default text is shown whenever the reply cannot be parsed or lacks the expected
		// fields.
		String reurnMessage = "很抱歉,提交失败,请检查手机是否连接了WIFI或移动网络!";
		
		GlobalHelper.outLog("提交调查结果后反馈数据:"+serverReturnMsg, 0, getLocalClassName());
		
		// If doPOST returns null, no Message is sent at all. The user then sees only the earlier
		// "submitting" notice.
		if(serverReturnMsg != null){
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				// getBoolean and getString throw JSONException when "result" or "message" is
				// missing, which leads to the fallback message. Both outcomes relay the server's
				// own message text, so the user sees whatever the server reports.
				resultFlag = jsonObject.getBoolean("result");
				if(resultFlag){
					Message message = new Message();
					String returnMessage = jsonObject.getString("message");
					message.obj = returnMessage;
					messageHandler.sendMessage(message);
				}
				else{
					Message message = new Message();
					String returnMessage = jsonObject.getString("message");
					message.obj = returnMessage;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message = new Message();
				message.obj = reurnMessage;
				messageHandler.sendMessage(message);
			}
		} 
	}
	
	
}
