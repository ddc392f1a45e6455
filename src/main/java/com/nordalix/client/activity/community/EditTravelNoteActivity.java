/*
 * Edits the title of an existing post identified by the post_id extra, with the field prefilled
 * from the post_title extra. The submit button shows a progress text and runs doUpdateTravelInfo
 * on a worker thread, which posts the ID and new title and reports the outcome as text. On success
 * it forwards the new title to CommunityActivity.updatePostTitleHandler when that handler is set.
 * It then asks closeActivityHandler to finish the screen on the UI thread.
 */
package com.nordalix.client.activity.community;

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
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.FormVerify;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 修改游记Activity
 * 目前只支持更改游记的主题
 */
public class EditTravelNoteActivity extends BaseActivity implements BaseInterface {

	/**
	 * 自定义控件
	 */
	LinearLayout backButton;
	TextView navgateTitleTextView;

	/**
	 * Both are read from the launching Intent's extras in init(), and postID is sent unchanged as
	 * the id field.
	 */
	String postID;
	String postTitle;

	EditText postTitleEditText;
	ImageView clearImageView;
	Button submitBut;
	/**
	 * Handler
	 */
	Handler closeActivityHandler; // 自动关闭Activity Handler
	Handler formVerfiyHandler; // 表单验证Handler
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnuity_edit_post);
		// handler() creates the Handlers before event() installs the submit listener whose worker
		// thread posts to them.
		init();
		handler();
		event();
	}

	@Override
	public void init() {
		// The launching Intent must carry extras holding post_id and post_title.
		Bundle bundle = getIntent().getExtras();
		postID = bundle.getString("post_id");
		postTitle = bundle.getString("post_title");
		backButton = (LinearLayout) findViewById(R.id.backButton);
		navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText("修改贴子主题");
		postTitleEditText = (EditText)findViewById(R.id.postTitleEditText);
		postTitleEditText.setText(postTitle);
		submitBut = (Button)findViewById(R.id.submitBut);
		clearImageView = (ImageView)findViewById(R.id.clearImageView);
		backButton.setOnClickListener(new ButtonBackClickListener());
	}

	@Override
	public void handler() {

		// Lets the worker thread end the Activity by posting an empty message, so that finish runs
		// on the UI thread.
		closeActivityHandler = new Handler() { // 自动关闭Activity Handler

			@Override
			public void handleMessage(Message msg) {
				EditTravelNoteActivity.this.finish();
			}

		};
		// Expects msg.obj to be a FormVerify and marks that object's EditText with its error text.
		formVerfiyHandler = new Handler() { // 表单验证Handler

			@Override
			public void handleMessage(Message msg) {
				FormVerify formVerify = (FormVerify) msg.obj;
				EditText editText = formVerify.getEditText();
				editText.setError(formVerify.getErrMsg());
			}
		};
	}

	@Override
	public void event() {
		submitBut.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The progress text is posted first, then the request runs on a new thread so the
				// UI stays responsive; each tap starts another request.
				Message message = new Message();
				message.obj = "正在提交...";
				messageHandler.sendMessage(message);
				new Thread() {
					public void run() {
						doUpdateTravelInfo();
					}
				}.start(); // 启动线程
				
			}
			
		});
		clearImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				postTitleEditText.setText("");
			}
			
		});

	}

	/**
	 * <strong>修改一贴主题业务处理</strong><br/>
	 */
	private void doUpdateTravelInfo() {
		String _url = "http://api.travelapp.example/v2/travelnote/update";
		// 构建发送数据
		StringBuffer data = new StringBuffer();
		// The id is appended raw while the title is URL-encoded, and the pairs are joined with &&.
		data.append("id=").append(postID);
		data.append("&&title=").append(URLEncoder.encode(postTitleEditText.getText().toString()));
		// If doPOST throws, this stays "", new JSONObject fails on it, and the catch shows the
		// network-hint text.
		String serverReturnMsg = "";
		// 发送并解析返回数据,数据格式为json,json格式：{"result":true}
		try {
			serverReturnMsg = NetUtils.doPOST(_url, data.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Boolean loginResult = false;
		String returnMsg = "修改失败,请检查手机是否连接了WIFI或移动网络!";
		// 解析返回数据
		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg, 0,
				getLocalClassName());
		if (serverReturnMsg != null) {
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				loginResult = jsonObject.getBoolean("result");
				if (loginResult) {
					Message message = new Message();
					message.obj = "修改成功!";
					messageHandler.sendMessage(message);	
					// The null check lets the update finish when no community handler is
					// registered; the new title is read from the field again.
					if(CommunityActivity.updatePostTitleHandler!=null){
						Message msg = new Message();
						msg.obj = postTitleEditText.getText().toString();
						CommunityActivity.updatePostTitleHandler.sendMessage(msg);						
					}
				    // Closing goes through the Handler because this method runs on a worker
				    // thread.
				    closeActivityHandler.sendEmptyMessage(0);
				} else {
					// A false result shows a fixed failure text, and no other field of the reply
					// is read.
					Message message = new Message();
					message.obj = "修改失败!";
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		} else {
			// A null reply also gets the network-hint text.
			Message message = new Message();
			message.obj = returnMsg;
			messageHandler.sendMessage(message);
		}
	}
	
	/**
	 * <strong>自定义返回按钮</strong>
	 */
	class ButtonBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditTravelNoteActivity.this.finish();
		}
	}	

}
