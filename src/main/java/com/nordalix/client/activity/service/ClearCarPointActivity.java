/*
 * Shows the car-wash points for the user's current city as a scrollable list, with a search box
 * that suggests their addresses. onCreate finds the views, creates the result Handler, attaches
 * the listeners, then calls load. load shows the loading view and fetches the points on a worker
 * thread, then posts the list to showDataHandler. The handler replaces points, rebuilds the rows
 * through showData and switches between the list and the no-data view. handler() must run before
 * load() because the worker thread posts to showDataHandler.
 */
package com.nordalix.client.activity.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.user.MyCardsActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ClearCarPoint;

import java.util.ArrayList;

//附近汽车美容-洗车点-列表 activity
public class ClearCarPointActivity extends BaseActivity implements BaseInterface{

	/**
	 * The back button calls backHomeScreen instead of finish, so it leaves this screen by that
	 * route rather than returning to the previous activity.
	 */
	LinearLayout backBut = null;;
	TextView navgateTitleTextView = null;
	
	LinearLayout myCardButton;
	ImageView myCardButtonImageView;
	
	TextView hitTextView;
    AutoCompleteTextView keyEditTextView ;
	ImageView clearImageView ;
	Button searchButton;
	
	ScrollView dataScrollView = null;
	LinearLayout dataItemListView = null;
	LinearLayout noDataView;
	LinearLayout reloadView;
	LinearLayout dataLoadingView ;

	/**
	 * Created in handler() during onCreate on the UI thread, so it is bound to the main looper.
	 * Worker results are touched only there.
	 */
	Handler showDataHandler;

    /**
     * Suggestion source for keyEditTextView, refilled from the point addresses on every showData
     * call.
     */
    ArrayList<String> searchHitList = new ArrayList<String>();
	
    /**
     * Replaced whole by each handler message, not appended to. It is read only on the UI thread.
     */
    ArrayList<ClearCarPoint> points = new ArrayList<ClearCarPoint>();
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_clear_car);
		init();
		// Must come before load(), whose worker thread dereferences showDataHandler.
		handler();
		event();

        load();
	}
	
	@Override
	public void init() {	
		backBut=(LinearLayout)findViewById(R.id.backButton);
		navgateTitleTextView=(TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(getString(R.string.clear_car_nav_title));

		myCardButton = (LinearLayout)findViewById(R.id.customButton2);
		myCardButtonImageView = (ImageView) findViewById(R.id.customImageView2);
		myCardButtonImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.public_ico_cards));
		myCardButton.setVisibility(View.VISIBLE);
		
		hitTextView = (TextView)findViewById(R.id.hitTextView);
		keyEditTextView = (AutoCompleteTextView)findViewById(R.id.keyEditTextView);
		clearImageView = (ImageView)findViewById(R.id.clearImageView);
		searchButton = (Button)findViewById(R.id.searchButton);
		
		dataScrollView = (ScrollView)findViewById(R.id.dataScrollView);
		dataItemListView = (LinearLayout)findViewById(R.id.dataItemListView);
		noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		reloadView = (LinearLayout)findViewById(R.id.reloadView);
		dataLoadingView =(LinearLayout)findViewById(R.id.dataLoadingStateView);
	}
	
	@Override
	public void event() {
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backHomeScreen();
			}
		});
		
		// Tapping reload repeats the whole fetch, and its result replaces the previous list and
		// rows.
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        load();
			}
		});	
		
		clearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyEditTextView.setText("") ;
			}
		});
		
		hitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leads where the card button does: a guest logs in first, as MyCardsActivity
				// needs the member.
				myCardButton.performClick();
			}
		});
		
		myCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A null memberInfo means no member is logged in. The login screen is started with
				// MyCardsActivity's class name under "to" instead of opening the cards screen.
				if(BusinessInfo.memberInfo == null){
					Bundle bundle =new Bundle();
					GlobalHelper.outScreenMessage(ClearCarPointActivity.this, getString(R.string.prompt_first_user_auth_msg), Toast.LENGTH_SHORT);
					bundle.putString("to", MyCardsActivity.class.getName());
	    			intent.putExtras(bundle);	
					intent.setClass(ClearCarPointActivity.this, UserLoginActivity.class);
				}else{
					intent.setClass(ClearCarPointActivity.this, MyCardsActivity.class);
				}
				startActivity(intent);
			}
		});
		
	}
	
	/*获取页面显示的数据*/
	@Override
	public void handler() {
		showDataHandler = new Handler(){
        	public void handleMessage(Message msg){
				// Unchecked cast of whatever load posted, which may be null or empty.
				points = (ArrayList<ClearCarPoint>) msg.obj;
				if(points!=null && points.size()>0){
					showData();
					// The title carries the count, for example 5 points gives the nav title
					// followed by "(5)". The empty branch leaves the title as it was.
					navgateTitleTextView.setText(getString(R.string.clear_car_nav_title)+"("+points.size()+")");
					dataScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					dataScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				
				// Hidden in both branches, so a failed or empty load still clears the spinner.
				dataLoadingView.setVisibility(View.GONE);
        	}
        };
	}

	/*加载页面需要掉的方法*/
	private void load() {
		// Shown on the UI thread before the worker starts, so the spinner is visible during the
		// fetch.
		dataLoadingView.setVisibility(View.VISIBLE);
		
		//逻辑计算
		new Thread(new Runnable(){
			@Override
			public void run() {
				
				String cid = currentCityID() ;
				// Runs on the worker thread; the handler replaces the list reference rather than
				// filling it; a null or empty result leads the handler to show the no-data view.
				ArrayList<ClearCarPoint> loaded = GlobalHelper.loadClearCarPointForCity(cid) ;
				
				// The what code 0 is not read by the handler. Only obj matters.
				showDataHandler.obtainMessage(0, loaded).sendToTarget();
			}
		}).start();
			
	}
	
	private void showData() {
		
		//清除视图里面的子组件
		dataItemListView.removeAllViews();
		
		// Cleared so suggestions from an earlier load do not pile up after a reload.
		searchHitList.clear();
		ClearCarPoint savetmp = new ClearCarPoint() ;
		LayoutInflater inflater=this.getLayoutInflater();
		
		for (int i = 0; i < points.size(); i++) {
			ClearCarPoint point = points.get(i) ;
			// Captured as final so each row's call icon dials that row's own number, not the last
			// one in the loop.
			final String phone = point.getPhone();
			
			//list item view
			View convertView = inflater.inflate(R.layout.service_clear_car_list_item, null);
			
			//洗车点名称
			TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
			nameTextView.setText(point.getName());
			
			//洗车点价格
			TextView priceTextView = (TextView)convertView.findViewById(R.id.priceTextView);
			priceTextView.setText(point.getPrice());
			
			//洗车点地址
			TextView addressTextView = (TextView)convertView.findViewById(R.id.addressTextView);
			addressTextView.setText(point.getAddress());
			
			// Addresses, not names, feed the suggestions, so typing matches address text.
			searchHitList.add(point.getAddress());
			
			//洗车点电话
			TextView phoneTextView = (TextView)convertView.findViewById(R.id.phoneTextView);
			phoneTextView.setText(point.getPhone());
			
			//打手机图标
			ImageView callImageView = (ImageView)convertView.findViewById(R.id.callImageView);
			callImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The CALL action starts the call directly instead of opening the dialer with
					// the number filled in.
					Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
					startActivity(myIntentDial); 
				}
			}); 
			
			dataItemListView.addView(convertView);
		} 
		
	    // Built after the loop so the adapter holds every address, one line each in the platform's
	    // single-line drop-down layout.
	    ArrayAdapter<String> adapt = new ArrayAdapter<String>(ClearCarPointActivity.this,android.R.layout.simple_dropdown_item_1line,searchHitList);    
	    keyEditTextView.setAdapter(adapt);  
	    
	}
	
}
