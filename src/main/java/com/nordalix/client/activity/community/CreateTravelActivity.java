/*
 * Lets the user pick an existing travel note or create a new one, then hands the choice to
 * PatTravelActivity. onCreate wires the views, listeners and main-thread Handlers, then starts two
 * worker threads. One fetches the user's recent notes and the other fetches the city's official
 * activities; each fills a list field and signals a Handler that rebuilds its list on the UI
 * thread. Tapping a recent note passes it straight to PatTravelActivity.setTravelInfoHandler and
 * closes the screen, while tapping an activity prefills the title and remembers the activity's ID.
 * The create button posts the form from a worker thread, and a successful reply passes the new ID
 * and title to the same handler before closing.
 */
package com.nordalix.client.activity.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.model.TravelInfo;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 新建游记Activity
 */
public class CreateTravelActivity extends BaseActivity implements BaseInterface {

	/*
	 * private variable
	 */
	String newTravelTitle; //新建游记标题
	/**
	 * Set from the server reply after a successful create, or from a tapped recent note, and then
	 * passed on as the travel ID.
	 */
	String newTravelID;	   //新建游记的id
	/**
	 * Empty until an official activity row is tapped, and sent as aid, so an empty value means no
	 * linked activity; once chosen it stays set even if the title is edited afterwards.
	 */
	String relateActivityID = ""; //用于关联官方活动的id
	/**
	 * Sent as the public field of the create request and changed only by the check box listener in
	 * event().
	 */
	Boolean isPublic = true;  //是否公开
	/**
	 * Replaced wholesale by the loader thread and then read on the UI thread by
	 * showRecentTravelList; a null or empty list shows the no-data row.
	 */
	ArrayList<TravelInfo> travelInfos = new ArrayList<TravelInfo>(); //得到用户最近发表游记数据
	ArrayList<ActiveInfo> activeInfos = new ArrayList<ActiveInfo>(); //得到官方活动列表数据
	/**
	 * 自定义控件
	 */
	//导航栏控件
	LinearLayout backButton;
	TextView navgateTitleTextView;
	LinearLayout navCreateButton;
	ImageView navCreateButImageView;
	
	/**
	 * Rows are inflated and added to these containers in code rather than through an adapter.
	 */
	LinearLayout recentTravelListView;//得到最近游记布局
	LinearLayout officialTravelListView; //得到官方活动布局
	EditText travelProjectEditText; //游记主题
	ImageView clearImageView; //清空游记主题按钮
	CheckBox isPublicCheckBox; //是否公开
	Button createButton; //创建Button
	/**
	 * Handler
	 */
	Handler messageHandler; //消息处理
	Handler showUserRecentTravelListHandler; //显示用户最近游记
	Handler showOfficialTravelListHandler;//显示官方活动列表
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_create);
        // Keeps the soft keyboard closed on entry even though the screen has a title field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // init() must run before event() so the listeners have views to attach to, and handler()
        // must run before the two loads because their worker threads post to the Handlers it
        // creates.
        init();
        event();
        handler();
        loadRecentTravel();
        loadOfficalActiveList();
        
    }
	@Override
	public void init() {
		backButton = (LinearLayout)findViewById(R.id.backButton);
		navgateTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(getString(R.string.travel_nav_create_title));
		navCreateButton = (LinearLayout)findViewById(R.id.customButton2);
		navCreateButImageView = (ImageView)findViewById(R.id.customImageView2);
		navCreateButImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.public_ico_submit));
		navCreateButton.setVisibility(View.VISIBLE);
		recentTravelListView = (LinearLayout)findViewById(R.id.lastTravelListView);
		officialTravelListView = (LinearLayout)findViewById(R.id.officialTravelListView);
		travelProjectEditText = (EditText)findViewById(R.id.travelProjectEditText);
		clearImageView = (ImageView)findViewById(R.id.clearImageView);
		isPublicCheckBox = (CheckBox)findViewById(R.id.isPublicCheckBox);
		createButton = (Button)findViewById(R.id.createButton);
		
	}
	@Override
	public void event() {
		
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});	
		
		navCreateButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});	
		
      isPublicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// isPublic holds the inverse of the box: checked stores false and unchecked stores
			// true.
			isPublic = !isChecked;
			
		}
    	  
      });
      
    //设置新建游记按钮事件
      createButton.setOnClickListener(new CreateTravelButtonClickListener());
      // This replaces the empty listener set above, so the navigation submit icon acts exactly
      // like the create button.
      navCreateButton.setOnClickListener(new CreateTravelButtonClickListener());
      clearImageView.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			travelProjectEditText.setText("");
			
		}
    	  
      });
	}
	@Override
	public void handler() {
		//消息提醒Handler
		messageHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Every sender in this class puts a String in msg.obj.
				String message = (String)msg.obj;
				GlobalHelper.outScreenMessage(CreateTravelActivity.this, message, 0);
			}
			
		};
		//加载并显示用户最近游记
		showUserRecentTravelListHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				showRecentTravelList();
			}
			
		};
		//显示官方活动列表
		showOfficialTravelListHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				showOfficalDriverTravelActivityList();
			}
			
		};
	}
	
	
	/**
	 * <strong>加载最近游记</strong><br/>
	 */
	private void loadRecentTravel(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs off the UI thread; the list field is swapped in, and the empty message only
				// signals that the rows can be rebuilt.
				travelInfos = GlobalHelper.loadUserRecentTravelList(BusinessInfo.memberInfo.getId());
				showUserRecentTravelListHandler.sendEmptyMessage(0);
			}
			
		}).start();
	}
	
	/**
	 * <strong>加载官方活动列表</strong><br/>
	 */
	private void loadOfficalActiveList(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Filtered by currentCityID(), the same city ID that is later sent as cid with the
				// create request.
				activeInfos = GlobalHelper.loadRecentDriverTravelList(currentCityID());
				showOfficialTravelListHandler.sendEmptyMessage(0);
			}
			
		}).start();
	}
	/**
	 * <strong>执行创建游记业务</strong><br/>
	 */
	private void doCreateTravel(){
		String _url = "http://api.travelapp.example/v2/travelnote/create";
		//构建发送数据
		StringBuffer data=new StringBuffer();
		data.append("category=").append("travel_note");
		data.append("&&category_cn=").append(URLEncoder.encode("游记"));
		data.append("&&title=").append(URLEncoder.encode(newTravelTitle));
		data.append("&&aid=").append(relateActivityID);  //附加官方活动
		data.append("&&public=").append(isPublic);
		data.append("&&uid=").append(BusinessInfo.memberInfo.getId());
		data.append("&&cid=").append(currentCityID());
		data.append("&&city=").append(currentCityPinYin());
		// uname takes the nickname when it is non-empty and the account name otherwise.
		data.append("&&uname=").append(URLEncoder.encode(String.valueOf((TextUtils.isEmpty(BusinessInfo.memberInfo.getNickName()))? BusinessInfo.memberInfo.getName():BusinessInfo.memberInfo.getNickName())));
		// If doPOST throws, this stays "", which new JSONObject rejects, so the catch below shows
		// the default network-failure text.
		String serverReturnMsg = "";
		//发送并解析返回数据,数据格式为json,包含result、id、message字段
		try {
			serverReturnMsg = NetUtils.doPOST(_url,data.toString(),"UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Boolean loginResult = false;
		String returnMsg = "很抱歉,创建游记失败,请检查手机是否连接了WIFI或移动网络!";
		//解析返回数据
		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg, 0,getLocalClassName());
		if(serverReturnMsg!=null){
			try {
				JSONObject jsonObject= new JSONObject(serverReturnMsg);
				// getBoolean throws JSONException when result is missing, which lands in the same
				// catch as malformed JSON.
				loginResult = jsonObject.getBoolean("result");
				if(loginResult){
					// The reply's id and the typed title become a TravelInfo that
					// PatTravelActivity receives through its static handler before this screen
					// finishes; a missing id throws, and the catch then shows the default text.
					newTravelID = jsonObject.getString("id"); 
					Message message = new Message();
	    			message.obj = "创建游记成功!";
	    			messageHandler.sendMessage(message);
					TravelInfo newTravel = new TravelInfo();
					newTravel.setTravelID(newTravelID);
					newTravel.setTravelName(newTravelTitle);
					Message msg = new Message();
					msg.obj = newTravel;
					PatTravelActivity.setTravelInfoHandler.sendMessage(msg);
					CreateTravelActivity.this.finish();	
				}else{
					// When result is false, the server's own message text is shown as it is.
					returnMsg = jsonObject.getString("message");
					Message message = new Message();
	    			message.obj = returnMsg;
	    			messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message = new Message();
    			message.obj = returnMsg;
    			messageHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * <strong>点击创建游记</strong>
	 *
	 */
	class CreateTravelButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Only an empty field is rejected; a title made only of spaces has a length of one or
			// more, so it passes and is sent unchanged.
			if(travelProjectEditText.getText().length() ==0 ){
				travelProjectEditText.setError("游记主题不能为空!");
			}else{
				// The title is captured on the UI thread before the worker starts, so
				// doCreateTravel reads this field value rather than the EditText.
				newTravelTitle=travelProjectEditText.getText().toString();   //游记主题
		    	Message message = new Message();
				message.obj = "正在创建游记...";
				messageHandler.sendMessage(message);
				// The network call runs on its own thread, and each valid tap starts another one.
				new Thread(){
					public void run() {
						doCreateTravel();
					}
				}.start(); // 启动线程
			}
		}
		
	}
	
	/**
	 * <strong>显示游记列表</strong><br/>
	 */
	private void showRecentTravelList(){
		// Clears old rows or the empty-state views first, so repeated loads and reload taps do not
		// stack content.
		recentTravelListView.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		if(travelInfos!=null&&travelInfos.size()>0){
			TravelInfo travelInfo =new TravelInfo();
			for(int i=0;i<travelInfos.size();i++){
				View convertView = inflater.inflate(R.layout.subview_list_item, null);
				travelInfo = travelInfos.get(i);
				// Copied into final locals so each row's anonymous listener keeps its own ID and
				// name.
				final String travelName = travelInfo.getTravelName();
				final String travelID = travelInfo.getTravelID();
				LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
				// Selecting an existing note skips creation: the row's ID and name go to
				// PatTravelActivity in the same way as a freshly created note, and the screen
				// closes.
				itemView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						newTravelID = travelID;
						newTravelTitle = travelName;
						TravelInfo newTravel = new TravelInfo();
						newTravel.setTravelID(newTravelID);
						newTravel.setTravelName(newTravelTitle);
						Message msg = new Message();
						msg.obj = newTravel;
						PatTravelActivity.setTravelInfoHandler.sendMessage(msg);					
						CreateTravelActivity.this.finish();						
					}
					
				});
				TextView itemTitleTextView = (TextView)convertView.findViewById(R.id.itemNameTextView);
				itemTitleTextView.setText(travelInfo.getTravelName());
				recentTravelListView.addView(convertView);
			}
		}else{  //无数据显示
			// With no data, both a loading view and a no-data view with a reload area are added.
			// Reload hides the no-data view, shows the loading view and refetches, and the next
			// showRecentTravelList call clears both.
			final View dataLoadingView = inflater.inflate(R.layout.subview_data_loading, null);
			recentTravelListView.addView(dataLoadingView);
			final View noDataView = inflater.inflate(R.layout.subview_no_data, null);
			ImageView alertImageView = (ImageView)noDataView.findViewById(R.id.alertImageView);
			alertImageView.setVisibility(View.GONE);
			LinearLayout reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
			reloadView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					noDataView.setVisibility(View.GONE);
					dataLoadingView.setVisibility(View.VISIBLE);
					loadRecentTravel();
				}				
			});
			noDataView.setVisibility(View.VISIBLE);
			recentTravelListView.addView(noDataView);
		}
	}
	
	/**
	 * <strong>显示官方活动</strong><br/>
	 */
	private void showOfficalDriverTravelActivityList(){
		officialTravelListView.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		if(activeInfos!=null&&activeInfos.size()>0){
			ActiveInfo activeInfo = new ActiveInfo();
			
			for(int i=0;i<activeInfos.size();i++){
				View convertView = inflater.inflate(R.layout.subview_list_item, null);
				activeInfo = activeInfos.get(i);
				final String travelName = activeInfo.getName();
				final String activeID = activeInfo.getActiveID();
				LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
				// Picking an official activity creates nothing: it copies the activity name into
				// the title field for editing and records its ID so the next create request links
				// to it.
				itemView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						newTravelTitle = travelName;
						travelProjectEditText.setText(newTravelTitle);
						relateActivityID = activeID;
						Message message = new Message();
						message.obj = "请修改游记主题,修改完后点击创建按钮即可!";
						messageHandler.sendMessage(message);
					}
					
				});
				TextView itemTitleTextView = (TextView)convertView.findViewById(R.id.itemNameTextView);
				itemTitleTextView.setText(activeInfo.getName());
				officialTravelListView.addView(convertView);
			}
		}else{  //无数据显示
			// Same empty-state and reload handling as the recent list, but the reload refetches
			// the official activities.
			final View dataLoadingView = inflater.inflate(R.layout.subview_data_loading, null);
			officialTravelListView.addView(dataLoadingView);
			final View noDataView = inflater.inflate(R.layout.subview_no_data, null);
			ImageView alertImageView = (ImageView)noDataView.findViewById(R.id.alertImageView);
			alertImageView.setVisibility(View.GONE);
			LinearLayout reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
			reloadView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					noDataView.setVisibility(View.GONE);
					dataLoadingView.setVisibility(View.VISIBLE);
					loadOfficalActiveList();
				}				
			});
			noDataView.setVisibility(View.VISIBLE);
			officialTravelListView.addView(noDataView);
		}
	}
}
