/*
 * Runs the feedback screen. The user types feedback and may add a name and phone; the name and
 * phone are prefilled from the member record when one is loaded. The text is sent as a
 * form-encoded POST on a background thread. The phone button dials the current city's service
 * number. Every status or result text is sent as a Message obj to the inherited messageHandler, so
 * the worker thread never touches views directly.
 */
package com.nordalix.client.activity.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置:意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity{
	
	private LinearLayout backButton;
	private TextView navgateTitleTextView;
	private LinearLayout phoneButton;
	private ImageView phoneButIcoImageView;
	private EditText feedbackEditText;
	private Button	 submitButton;
	
	
	private EditText userNameEditText;
	private EditText userPhoneEditText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bestmore_feedback);
		backButton = (LinearLayout)findViewById(R.id.backButton);
		backButton.setOnClickListener(new ButtonBackClickListener());
		
		navgateTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(R.string.bestmore_feedback_nav_title);
		
		phoneButton = (LinearLayout)findViewById(R.id.customButton2);
		phoneButton.setVisibility(View.VISIBLE);
		phoneButIcoImageView =  (ImageView)findViewById(R.id.customImageView2);
		phoneButIcoImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_phone));
		
		
		feedbackEditText = (EditText)findViewById(R.id.feedbackEditText);
		userNameEditText = (EditText)findViewById(R.id.userNameEditText);
		userPhoneEditText = (EditText)findViewById(R.id.userPhoneEditText);
		
		
		submitButton = (Button)findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new ButtonFeedbackClickListener());
		
		phoneButton.setOnClickListener(new CallPhoneListener());
		
		// Prefill happens only when a member record is loaded; otherwise both fields start empty
		// for the user to fill.
		if(BusinessInfo.memberInfo !=null){
			userNameEditText.setText(BusinessInfo.memberInfo.getName());
			userPhoneEditText.setText(BusinessInfo.memberInfo.getPhoneOne());
		}
	}
	
	/**
	 * 拨打客服电话
	 *
	 */
	class CallPhoneListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try{
				// ACTION_CALL places the call without a dialer confirmation and needs the call
				// permission, which Android enforces by throwing SecurityException. The number
				// comes from the record that getCity returns for currentCityPinYin().
				Intent myIntentDial = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:" + getCity(currentCityPinYin()).getCallPhone()));
				startActivity(myIntentDial);
			}catch(SecurityException e){
				// A missing permission becomes a user-facing message instead of crashing the
				// screen.
				Message message = new Message();
				message.obj = "您需要授权并允许应用使用电话功能!";
				messageHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 提交反馈
	 *
	 */
	class ButtonFeedbackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			 // The three texts are read here on the UI thread and captured as final locals, so the
			 // worker thread below reads only these strings.
			 final String  feedback = feedbackEditText.getText().toString();
			 final String userName  = userNameEditText.getText().toString();
			 final String userPhone = userPhoneEditText.getText().toString();
		     // Input that is only whitespace counts as empty and shows the field error instead,
		     // but the untrimmed text is what gets sent.
		     if(feedback.trim().length()>0){
		    	 Message message = new Message();
		    	 message.obj="正在提交...";
		    	 messageHandler.sendMessage(message);
			     // The network call needs a separate thread because Android forbids network access
			     // on the main thread. Each tap with non-empty text starts its own submission.
			     new Thread(){
			    	 public void run(){
				    	doSubFeedBack(userName,userPhone,feedback);
			    	 }
			     }.start();
		     }else{
		    	 feedbackEditText.setError("这里需要您填写一点文字,谢谢!");
		    	 // Focus moves to the field so the error hint is shown where the user must type.
		    	 feedbackEditText.setFocusable(true);
		    	 feedbackEditText.requestFocus();
		     }
		}
	}
	
	
	
	/**
	 * 提交反馈信息
	 */
	private void doSubFeedBack(String userName,String userPhone,String feedback){
		StringBuffer paramBuffer = new StringBuffer();
		// Each value is URL-encoded so that '&' or '=' in user text cannot split or fake a field.
		paramBuffer.append("feedback=").append(URLEncoder.encode(feedback));
		// From the click handler these values come from getText().toString() and are never null,
		// so both pairs are always sent, possibly with empty values.
		if(userName !=null){
			paramBuffer.append("&&uname=").append(URLEncoder.encode(userName));
		}
		if(userPhone !=null){
			paramBuffer.append("&&uphone=").append(URLEncoder.encode(userPhone));
		}
		// A null result is treated below as a failed request.
		String rst = NetUtils.doPOST("http://api.autoclient.example/feedback/post",paramBuffer.toString(),"UTF-8");
		if(rst!=null){
			try {
				JSONObject jsonObj = new JSONObject(rst);
			    // The reply must be a JSON object with a boolean "result". When it is false, the
			    // server's "msg" is shown as-is. A malformed body or a missing key throws
			    // JSONException and falls through to the generic failure text.
			    boolean result = jsonObj.getBoolean("result");
			    if(result){
			    	Message message = new Message();
			    	message.obj = "提交成功,感谢您的反馈,我们会根据情况对您做回访!";
			    	messageHandler.sendMessage(message);
			    }else{
			    	String msg = jsonObj.getString("msg");
			    	Message message = new Message();
			    	message.obj =msg;
			    	messageHandler.sendMessage(message);
			    }
			} catch (JSONException e) {
			   	Message message = new Message();
		    	message.obj ="很抱歉,提交失败,请直接致电给我们!";
		    	messageHandler.sendMessage(message);
			}
		}else{
			// Same failure text as a bad reply, so the user is told to call either way.
			Message message = new Message();
	    	message.obj = "很抱歉,提交失败,请直接致电给我们!";
	    	messageHandler.sendMessage(message);
		}
	}
	

	
	
	/**
	 * 返回
	 *
	 */
	class ButtonBackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			FeedBackActivity.this.finish();
		}
	}

}
