/*
 * Collects and submits an insurance quote request. It prefills the form from BusinessInfo and the
 * saved phone, checks the required fields on submit, and posts every field plus the chosen
 * companies and coverage items as one form request. Company and item choices arrive as messages on
 * two public static Handlers registered in handler(); each message replaces the matching selection
 * field and refreshes its summary text. The request is started from a background thread, and its
 * outcome comes back through showMsgDialogHandler, which shows a dialog and may finish the
 * activity. onDestroy drops pending selection messages and unregisters the static handlers that
 * still belong to this instance.
 */
package com.nordalix.client.activity.insurance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.InsuranceCompanyInfo;
import com.nordalix.client.model.InsuranceItem;
import com.nordalix.client.model.MemberCarInfo;
import com.nordalix.client.model.MemberInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseInterface through init, event and handler, which onCreate calls in that order.
 */
public class InsuranceQueryFormActivity extends BaseActivity implements BaseInterface {
	
	LinearLayout backButton;
	TextView navTitle;
	EditText phoneEditText;
	ImageView clearPhoneButton;
	EditText nameEditText;
	ImageView clearNameButton;
	EditText regDateEditText;
	ImageView clearRegDateButton;
	EditText frameNoEditText;
	ImageView clearFrameNoButton;
	EditText autoModelEditText;
	ImageView clearModelButton;
	EditText plateNoEditText;
	ImageView clearPlateNoButton;
	EditText engineCodeEditText;
	ImageView clearEngineCodeButton;
	EditText idCardEditText;
	ImageView clearIdCardButton;
	Button submitButton;

	//当前用户及车辆信息
	MemberInfo memberInfo;
	MemberCarInfo memberCarInfo;
	
	/**
	 * One client per form instance; submitQuery posts through it and the library calls back into
	 * the response handler asynchronously.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	
	LinearLayout insuranceCompanySelectView;
	TextView insuranceCompanyTextView;
	/**
	 * Public and static so code outside this activity can post a company selection; handleMessage
	 * casts msg.obj to ArrayList<InsuranceCompanyInfo>, so every message must carry one. Set in
	 * handler() and unset in onDestroy.
	 */
	public static Handler getSelectInsuranceCompanyListHandler;
	/**
	 * Holds this instance's own handler so onDestroy can tell whether the static field has since
	 * been taken over by another instance of the form.
	 */
	private Handler ownSelectInsuranceCompanyListHandler;
	LinearLayout insuranceItemSelectView;
	TextView insuranceItemTextView;
	/**
	 * Works like the company handler, but msg.obj must be a HashMap<String, InsuranceItem>.
	 */
	public static Handler getSelectedInsuranceItemHandler;
	private Handler ownSelectedInsuranceItemHandler;
	/**
	 * Receives the submit outcome from submitQuery's callbacks; msg.obj must be the String to
	 * show.
	 */
	public static Handler showMsgDialogHandler;
	
	//已经选择的保险公司列表
	ArrayList<InsuranceCompanyInfo> selectedComList = new ArrayList<InsuranceCompanyInfo>();
	//已经选择的保险项目列表
	HashMap<String, InsuranceItem> selectedItemMap = new HashMap<String, InsuranceItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_query_form);
		
		// init must run before event, since event attaches listeners to the views init looks up;
		// handler() comes last, after the summary TextViews it writes to exist.
		init();
		event();	
		handler();
	}

	@Override
	protected void onDestroy() {
		if(ownSelectInsuranceCompanyListHandler != null){
			ownSelectInsuranceCompanyListHandler.removeCallbacksAndMessages(null);
			// The static reference is unset only when it still points to this instance's handler;
			// if a newer form instance has already registered its own, nulling it would stop that
			// instance receiving selections.
			if(getSelectInsuranceCompanyListHandler == ownSelectInsuranceCompanyListHandler) getSelectInsuranceCompanyListHandler = null;
		}
		if(ownSelectedInsuranceItemHandler != null){
			ownSelectedInsuranceItemHandler.removeCallbacksAndMessages(null);
			if(getSelectedInsuranceItemHandler == ownSelectedInsuranceItemHandler) getSelectedInsuranceItemHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void init() {
		if(BusinessInfo.memberInfo != null){
			memberInfo = BusinessInfo.memberInfo;
		}
		if(BusinessInfo.carMap != null && BusinessInfo.carMap.size() > 0){
			// Takes whichever car the map's iterator yields first; any other cars in carMap are
			// not used for prefilling.
			memberCarInfo = BusinessInfo.carMap.values().iterator().next();
		}
		
		navTitle = (TextView)findViewById(R.id.navgetTitleTextView);
		navTitle.setText("提交行驶证信息");
		backButton = (LinearLayout)findViewById(R.id.backButton);
		phoneEditText = (EditText)findViewById(R.id.phoneEditText);
		// The saved phone prefills the field only when it is non-empty, otherwise the layout's
		// default stays.
		if(!TextUtils.isEmpty(SystemConfig.getAuthPhoneForSharePref(InsuranceQueryFormActivity.this))){
			phoneEditText.setText(SystemConfig.getAuthPhoneForSharePref(InsuranceQueryFormActivity.this));
		}
		clearPhoneButton = (ImageView)findViewById(R.id.clearPhoneButton);
		nameEditText = (EditText)findViewById(R.id.nameEditText);
		clearNameButton = (ImageView)findViewById(R.id.clearNameButton);
		regDateEditText = (EditText)findViewById(R.id.regDateEditText);
		clearRegDateButton = (ImageView)findViewById(R.id.clearRegDateButton);
		frameNoEditText = (EditText)findViewById(R.id.frameNoEditText);
		clearFrameNoButton = (ImageView)findViewById(R.id.clearFrameNoButton);
		autoModelEditText = (EditText)findViewById(R.id.autoModelEditText);
		clearModelButton = (ImageView)findViewById(R.id.clearModelButton);
		plateNoEditText = (EditText)findViewById(R.id.plateNoEditText);
		clearPlateNoButton = (ImageView)findViewById(R.id.clearPlateNoButton);
		engineCodeEditText = (EditText)findViewById(R.id.engineCodeEditText);
		clearEngineCodeButton = (ImageView)findViewById(R.id.clearEngineCodeButton);
		idCardEditText = (EditText)findViewById(R.id.idCardEditText);
		clearIdCardButton = (ImageView)findViewById(R.id.clearIdCardButton);
		
		if(memberInfo != null){
			nameEditText.setText(memberInfo.getName());
		}
		// Frame number, plate and registration date come from the car; model, engine code and ID
		// card are left for the user to type.
		if(memberCarInfo != null){
			frameNoEditText.setText(memberCarInfo.getFrameNo());
			plateNoEditText.setText(memberCarInfo.getPlateNo());
			regDateEditText.setText(memberCarInfo.getBuyDate());
		}
		
		insuranceCompanySelectView = (LinearLayout)findViewById(R.id.insuranceCompanySelectView);
		insuranceCompanyTextView = (TextView)findViewById(R.id.selectedInsuranceCompanyTextView);
		insuranceItemSelectView = (LinearLayout)findViewById(R.id.insuranceItemSelectView);
		insuranceItemTextView = (TextView)findViewById(R.id.selectedInsuranceItemTextView);
		submitButton = (Button)findViewById(R.id.submitButton);
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clearPhoneButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneEditText.setText("");
			}
		});
		clearNameButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nameEditText.setText("");
			}
		});
		clearRegDateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				regDateEditText.setText("");
			}
		});
		clearFrameNoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				frameNoEditText.setText("");
			}
		});
		clearModelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				autoModelEditText.setText("");
			}
		});
		clearPlateNoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				plateNoEditText.setText("");
			}
		});
		clearEngineCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				engineCodeEditText.setText("");
			}
		});
		clearIdCardButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				idCardEditText.setText("");
			}
		});
		insuranceCompanySelectView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tags the request with from=form for the company selection screen.
				Intent fIntent = new Intent();
				Bundle fBundle = new Bundle();
				fBundle.putString("from", "form");
				fIntent.putExtras(fBundle);
				fIntent.setClass(InsuranceQueryFormActivity.this, SelectInsuranceCompanyActivity.class);
				startActivity(fIntent);
				
			}
		});
		insuranceItemSelectView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent fIntent = new Intent();
				fIntent.setClass(InsuranceQueryFormActivity.this, SelectInsuranceItemActivity.class);
				startActivity(fIntent);
			}
		});
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so only one error shows per
				// tap. The phone must be 11 digits, a 1 then a digit from 3 to 9: 13812345678
				// passes, 12812345678 and 1381234567 fail. Registration date, frame number, plate,
				// engine code and ID card are not checked and may be sent empty.
				if(TextUtils.isEmpty(phoneEditText.getText()) || !phoneEditText.getText().toString().matches("^1[3-9]\\d{9}$")){
					phoneEditText.setError("这个手机号不对哟!");
				}else if(TextUtils.isEmpty(nameEditText.getText())){
					nameEditText.setError("请填写您的姓名!");
				}else if(TextUtils.isEmpty(autoModelEditText.getText())){
					autoModelEditText.setError("请填写车型,请参照行驶证上的车型,这个很重要!");
				}else if(!hasSelectedCompany()){
					// Only the entries marked selected count, as submitQuery sends only those.
					showMessageDialog(null,"请至少选择一家保险公司!");
				}else if(selectedItemMap.size() == 0){
					showMessageDialog(null,"请至少选择一个险种!");
				}else{
					// The progress text goes to the inherited messageHandler, then submitQuery
					// builds the request off the UI thread; the HTTP call itself is asynchronous,
					// so run returns as soon as the request is handed to the client.
					new Thread(){
						public void run(){
							Message mMessage = new Message();
							mMessage.obj = "正在提交您的询价信息,请稍候...";
							messageHandler.sendMessage(mMessage);
							submitQuery();
						}
					}.start();
				}
			}
		});
	}
	
	/**
	 * 提交询价请求
	 */
	public void submitQuery(){
		// Device id, city id and city name come from stored config rather than from the form.
		RequestParams fRequestParams = new RequestParams();
		fRequestParams.put("d", SystemConfig.getPhoneIMEIForSharePref(this));
		fRequestParams.put("cid", currentCityID());
		fRequestParams.put("city", SystemConfig.getCityName(InsuranceQueryFormActivity.this));
		fRequestParams.put("phone", phoneEditText.getText().toString());
		fRequestParams.put("identity_code", idCardEditText.getText().toString());
		
		//准备保险公司请求格式
		StringBuffer comSb = new StringBuffer();
		InsuranceCompanyInfo mInsuranceCompanyInfo = new InsuranceCompanyInfo();
		// Only companies flagged selected are joined, as id_name pairs separated by commas:
		// selected (3, A) and (7, C) with unselected (5, B) between them give 3_A,7_C.
		for(int i=0; i<selectedComList.size(); i++){
			mInsuranceCompanyInfo = selectedComList.get(i);
			if(mInsuranceCompanyInfo.isSelected()){
				if(comSb.length()>0) comSb.append(",");
				comSb.append(mInsuranceCompanyInfo.getId() + "_" + mInsuranceCompanyInfo.getName());
			}
		}
		fRequestParams.put("ps", comSb.toString());
		
		//险种参数
		Iterator<InsuranceItem> forItemIterator = selectedItemMap.values().iterator();
		StringBuffer forItemSb = new StringBuffer();
		InsuranceItem itemChild = new InsuranceItem();
		// Each item becomes one entry: type 1 with options sends name_selectedOption, type 2 with
		// options sends name_ plus its tempMap values joined by slashes, and anything else sends
		// the bare name. Item X of type 1 with option 50 and item Y of type 2 with values a and b
		// give X_50,Y_a/b, in the map's iteration order.
		while(forItemIterator.hasNext()){
			itemChild = forItemIterator.next();
			if(itemChild.getOptionSelectType() == 1 && itemChild.getItemOptions() != null && itemChild.getItemOptions().length > 0){//单一表单上级险种
				forItemSb.append(itemChild.getItemName() + "_" + itemChild.getSelectedItemOptions());
			}else if(itemChild.getOptionSelectType() == 2 && itemChild.getItemOptions() != null && itemChild.getItemOptions().length > 0){//多选上级险种
				Iterator<String> imageMapIterator = itemChild.getTempMap().values().iterator();
				StringBuffer imageSb =  new StringBuffer();
				while(imageMapIterator.hasNext()){
					imageSb.append(imageMapIterator.next());
					if(imageMapIterator.hasNext()) imageSb.append("/");
				}
				forItemSb.append(itemChild.getItemName() + "_" + imageSb.toString());
			}else{//无下级险种
				forItemSb.append(itemChild.getItemName());
			}
			// The comma is added only while more items follow, so there is no trailing separator;
			// an empty map would give an empty string, but the submit check stops that case first.
			if(forItemIterator.hasNext()) forItemSb.append(",");
		}
		fRequestParams.put("it", forItemSb.toString());
		
		// Vehicle and name fields are sent exactly as typed, empty strings included.
		fRequestParams.put("buy_date", regDateEditText.getText().toString());
		fRequestParams.put("car_ident_code", frameNoEditText.getText().toString());
		fRequestParams.put("car_model", autoModelEditText.getText().toString());
		fRequestParams.put("car_plate_number", plateNoEditText.getText().toString());
		fRequestParams.put("engine_code", engineCodeEditText.getText().toString());
		fRequestParams.put("uname", nameEditText.getText().toString());
		try{
			// Every outcome, a failed request too, is reported through showMsgDialogHandler.
			client.post("https://api.insurer-app.example/v2/function/fun_ins_ask", fRequestParams, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					if(!TextUtils.isEmpty(response)){
						try {
							JSONObject fObject = new JSONObject(response);
							// A true "result" sends arg1 1, so the activity closes when the dialog
							// is dismissed. A false result or an empty body sends arg1 2 and the
							// form stays open, as does a body without "result" or "msg".
							if(fObject.getBoolean("result")){
								Message mMessage = new Message();
								mMessage.obj = fObject.getString("msg");
								mMessage.arg1 = 1;
								showMsgDialogHandler.sendMessage(mMessage);
							}else{
								Message mMessage = new Message();
								mMessage.obj = "很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!";
								mMessage.arg1 = 2;
								showMsgDialogHandler.sendMessage(mMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message mMessage = new Message();
							mMessage.obj = "很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!";
							mMessage.arg1 = 2;
							showMsgDialogHandler.sendMessage(mMessage);
						}
					}else{
						Message mMessage = new Message();
						mMessage.obj = "很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!";
						mMessage.arg1 = 2;
						showMsgDialogHandler.sendMessage(mMessage);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Message mMessage = new Message();
					mMessage.obj = "很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!";
					mMessage.arg1 = 2;
					showMsgDialogHandler.sendMessage(mMessage);
				}
			});
		} catch(Exception e){
			// An exception thrown while starting the request only reaches this log; no dialog is
			// shown for it.
			e.printStackTrace();
		}
	}

	@Override
	public void handler() {
		// The chained assignment gives the static field and the private field the same instance,
		// which onDestroy's identity check relies on.
		getSelectInsuranceCompanyListHandler = ownSelectInsuranceCompanyListHandler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// The received list replaces the previous one rather than merging with it;
				// submitQuery and hasSelectedCompany later read the selected flags from this list.
				selectedComList = (ArrayList<InsuranceCompanyInfo>) msg.obj;
				Iterator<InsuranceCompanyInfo> mIterator = selectedComList.iterator();
				StringBuffer comSb = new StringBuffer();
				InsuranceCompanyInfo forCom = new InsuranceCompanyInfo();
				while(mIterator.hasNext()){
					forCom = mIterator.next();
					if(forCom.isSelected()){
						// Selected names A and C render as [A] [C] inside the summary.
						comSb.append("[" + forCom.getName() + "] ");
					}
				}
				insuranceCompanyTextView.setText(Html.fromHtml("您选择的保险公司:<br/><br/>" + comSb.toString() + "<br/><br/><font color='#666666'>如需重新选择,请再次点击[选择保险公司]</font>"));
				insuranceCompanyTextView.setVisibility(View.VISIBLE);
			}
		};
		getSelectedInsuranceItemHandler = ownSelectedInsuranceItemHandler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Replaces the item map wholesale; the submit check and submitQuery read this same
				// object.
				selectedItemMap = (HashMap<String, InsuranceItem>) msg.obj;
				
				Iterator<InsuranceItem> dialogIterator = selectedItemMap.values().iterator();
				StringBuffer forItemSb = new StringBuffer();
				InsuranceItem itemChild = new InsuranceItem();
				while(dialogIterator.hasNext()){
					itemChild = dialogIterator.next();
					String forDialogItemName = "";
					// Type 1 shows [name:option], or [name] when no option is chosen. Every other
					// type, including items without options that submitQuery sends as a bare name,
					// shows the slash-joined tempMap values, so an empty tempMap shows [name:].
					if(itemChild.getOptionSelectType() == 1){//单一表单上级险种
						if(!TextUtils.isEmpty(itemChild.getSelectedItemOptions())){
							forDialogItemName = ":" + itemChild.getSelectedItemOptions();
						}
						forItemSb.append("[" + itemChild.getItemName() + forDialogItemName + "] ");
					}else{//多选上级险种
						Iterator<String> dialogMapIterator = itemChild.getTempMap().values().iterator();
						StringBuffer dialogSb =  new StringBuffer();
						while(dialogMapIterator.hasNext()){
							dialogSb.append(dialogMapIterator.next());
							if(dialogMapIterator.hasNext()) dialogSb.append("/");
						}
						forDialogItemName = dialogSb.toString();
						forItemSb.append("[" + itemChild.getItemName() + ":" + forDialogItemName + "] ");
					}
				}
				
				insuranceItemTextView.setText(Html.fromHtml("您选择的险种:<br/><br/>" + forItemSb.toString() + "<br/><br/><font color='#666666'>如需重新选择,请再次点击[选择保险种类]</font>"));
				insuranceItemTextView.setVisibility(View.VISIBLE);
				
			}
		};
		
		// arg1 == 1 means the activity finishes after the dialog is closed. Any other value keeps
		// the form open. An answer that comes after the user has left the form shows nothing.
		showMsgDialogHandler = new Handler(){
			public void handleMessage(Message msg){
				if(isFinishing()) return;
				String fMsg = (String) msg.obj;
				boolean fFinish = false;
				if(msg.arg1 == 1){
					fFinish = true;
				}
				showMessageDialog(null, fMsg,fFinish);
			}
		};
	}
	
	public void showMessageDialog(String msgTitle,String pushMsg,final boolean isFinish){
		// A new dialog is built for each call, so two results arriving close together stack two
		// dialogs.
		final Dialog dialog = new PublicDialog(InsuranceQueryFormActivity.this, R.style.PubDialogStyle);
		
		// The views are looked up after show(), which creates the dialog's content the first time
		// it is shown.
		dialog.show();
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		TextView msgTitleTextView = (TextView) dialog.findViewById(R.id.dialogTitleTextView); 
		// A null or empty title keeps whatever title the dialog layout provides.
		if(!TextUtils.isEmpty(msgTitle)){
			msgTitleTextView.setText(msgTitle);
		}
		TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText(pushMsg);
		closeButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The close icon and the sure button act the same: dismiss, then finish the
				// activity only when isFinish is true.
				dialog.dismiss();
				if(isFinish) finish();
			}
		});
		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		sureButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(isFinish) finish();
			}
		});
	}

	/**
	 * Returns true at the first entry flagged selected; false for an empty list or one with no
	 * selected entry.
	 */
	private boolean hasSelectedCompany() {
		for (InsuranceCompanyInfo info : selectedComList) {
			if (info.isSelected()) {
				return true;
			}
		}
		return false;
	}
}
