/*
 * Shows a grid of car-service buttons, three to a row, and records the device position once
 * through Baidu location. onCreate calls load to fill serviceButtons, then buildFunctionButton to
 * lay them out. load must run first, because the grid is built from that list. A tap on a button
 * opens the dealer list for that service, or the car-wash point list for the button coded
 * clear_car. locationForBaidu starts a location client whose listener stores the first fix in
 * SystemConfig and stops the client.
 */
package com.nordalix.client.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.FunctionButton;

import java.util.ArrayList;

public class ServiceCenterActivity extends BaseActivity implements BaseInterface {

	String TAG = this.getClass().getName(); 
	
	LinearLayout backBut;
	TextView navgateTitleTextView;
	LinearLayout funBoxView;
	/**
	 * Filled once by load. The order here sets each button's position in the grid, left to right
	 * and then top to bottom.
	 */
	ArrayList<FunctionButton> serviceButtons = new ArrayList <FunctionButton>();
	/**
	 * Buttons per row. rowNum is derived from it and from the list size in buildFunctionButton.
	 */
	int colNum = 3 ;
	int rowNum = 0 ;
	/**
	 * Width taken from one sample button and given to every button in the grid.
	 */
	int iconWidth = 0 ;
	/**
	 * Used as the top and bottom margin of each button, in pixels as setMargins takes them.
	 */
	int verticalSpace = 12 ;
	
	//百度地图位置服务
	LocationClient mLocationClient ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_center);
		init();
		load();
		buildFunctionButton();
		handler();
		event();
		
    	//百度定位服务
    	locationForBaidu() ;
		//记录事件统计日志
    	saveUserAction("click", "service", "");
	}

	@Override
	public void init() {
		backBut=(LinearLayout)findViewById(R.id.backButton);
		navgateTitleTextView=(TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(getString(R.string.service_nav_title));
		
		funBoxView = (LinearLayout)findViewById(R.id.funBoxView);
		
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the car-wash list, back here finishes the activity and returns to the
				// previous screen.
				ServiceCenterActivity.this.finish();
			}
		});
	}

	@Override
	public void handler() {
		
	}

	private void load() {
		// Eleven buttons are added. Every one except the eighth uses its Chinese label as arg1,
		// which becomes the service_name extra on click.
		FunctionButton serviceButton_1 = new FunctionButton() ;
		serviceButton_1.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_px));
		serviceButton_1.setFunLabel("普洗");
		serviceButton_1.setArg1("普洗") ;
		serviceButtons.add(serviceButton_1) ;
		
		FunctionButton serviceButton_2 = new FunctionButton() ;
		serviceButton_2.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_jx));
		serviceButton_2.setFunLabel("精洗");
		serviceButton_2.setArg1("精洗") ;
		serviceButtons.add(serviceButton_2) ;
		
		FunctionButton serviceButton_3 = new FunctionButton() ;
		serviceButton_3.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_lsqx));
		serviceButton_3.setFunLabel("内室清洗");
		serviceButton_3.setArg1("内室清洗") ;
		serviceButtons.add(serviceButton_3) ;
		
		FunctionButton serviceButton_4 = new FunctionButton() ;
		serviceButton_4.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_ktqx));
		serviceButton_4.setFunLabel("空调清洗");
		serviceButton_4.setArg1("空调清洗") ;
		serviceButtons.add(serviceButton_4) ;
		
		FunctionButton serviceButton_5 = new FunctionButton() ;
		serviceButton_5.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_pgdl));
		serviceButton_5.setFunLabel("抛光打蜡");
		serviceButton_5.setArg1("抛光打蜡") ;
		serviceButtons.add(serviceButton_5) ;

		FunctionButton serviceButton_6 = new FunctionButton() ;
		serviceButton_6.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_sgdl));
		serviceButton_6.setFunLabel("手工打蜡");
		serviceButton_6.setArg1("手工打蜡") ;
		serviceButtons.add(serviceButton_6) ;
		
		FunctionButton serviceButton_7 = new FunctionButton() ;
		serviceButton_7.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_cc));
		serviceButton_7.setFunLabel("整车除臭");
		serviceButton_7.setArg1("整车除臭") ;
		serviceButtons.add(serviceButton_7) ;
		
		FunctionButton serviceButton_8 = new FunctionButton() ;
		serviceButton_8.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_px));
		serviceButton_8.setFunLabel(getString(R.string.clear_car_nav_title));
		// The eighth button has no arg1 and is told apart only by this funCode in the click
		// listener. It reuses the first button's icon.
		serviceButton_8.setFunCode("clear_car") ;
		serviceButtons.add(serviceButton_8) ;
		
		FunctionButton serviceButton_9 = new FunctionButton() ;
		serviceButton_9.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_dj));
		serviceButton_9.setFunLabel("代驾");
		serviceButton_9.setArg1("代驾") ;
		serviceButtons.add(serviceButton_9) ;
		
		FunctionButton serviceButton_10 = new FunctionButton() ;
		serviceButton_10.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_jy));
		serviceButton_10.setFunLabel("救援");
		serviceButton_10.setArg1("救援") ;
		serviceButtons.add(serviceButton_10) ;
		
		FunctionButton serviceButton_11 = new FunctionButton() ;
		serviceButton_11.setFunIcon(getResources().getDrawable(R.drawable.srv_ico_cw));
		serviceButton_11.setFunLabel("车务代办");
		serviceButton_11.setArg1("车务代办") ;
		serviceButtons.add(serviceButton_11) ;
		
	}

	private void buildFunctionButton() {
		int screenWidth = getScreenWidth() ;
		LayoutInflater inflater = getLayoutInflater();
		// Inflated only to be measured. Each real button gets its own inflated view inside the
		// loop.
		View view = inflater.inflate(R.layout.subview_function_button, null);
		iconWidth = getViewWidth(view) ;
        LinearLayout.LayoutParams funButLayParm = new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.WRAP_CONTENT);   
        // This centers each button in a cell one colNum-th of the screen wide. For example, width
        // 720, three columns and icon 160 give (240 - 160) / 2 = 40 on each side.
        int margin = (screenWidth / this.colNum - iconWidth) / 2;
        funButLayParm.setMargins(margin, verticalSpace, margin, verticalSpace);
        
        LinearLayout.LayoutParams rowLayParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        //重复列表
		int srvButsSize = serviceButtons.size() ;
		
        //生成行视图
        if(srvButsSize % colNum == 0){
        	rowNum = srvButsSize / colNum ; 
        }else{
        	rowNum = srvButsSize / colNum + 1 ;
        }
        int nextStartIndex = 0 ;
        
		// i counts rows from 1, which the next-start calculation below relies on.
		for (int i = 1; i <= rowNum; i++) {
			//每一行都设置一个图层
			LinearLayout funRowlayout=new LinearLayout(this);
			funRowlayout.setLayoutParams(rowLayParm);
			
			int rowFunButTotal = 0 ; 
            // Starts at the row's first index and stops after colNum buttons or at the end of the
            // list, whichever comes first.
            for(int j = nextStartIndex ; j < srvButsSize ; j++){
            	final FunctionButton functionButtonObj = serviceButtons.get(j) ;
            	View funButView = inflater.inflate(R.layout.subview_function_button, null);	
            	
            	LinearLayout functionButton = (LinearLayout)funButView.findViewById(R.id.functionButton);
            	// The same LayoutParams instance is shared by every button, so all buttons have
            	// the same width and margins.
            	functionButton.setLayoutParams(funButLayParm);
            	functionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The default target, used for every button whose funCode is not
						// clear_car.
						Intent intent = new Intent(ServiceCenterActivity.this,ServiceDealerListActivity.class);
						// 洗车网点 lists the city's car-wash points instead of a service's dealers
						if ("clear_car".equals(functionButtonObj.getFunCode())) {
							intent.setClass(ServiceCenterActivity.this, ClearCarPointActivity.class);
						}
						Bundle bundle = new Bundle() ;
						// ServiceDealerListActivity reads the service under "service_name"; every
						// arg1 set in load() equals its label (the car-wash button has none).
						bundle.putString("service_name", functionButtonObj.getArg1()) ;
						intent.putExtras(bundle) ;
						startActivity(intent) ;
					}
				}); 
            	
            	
                //设置Icon属性
                ImageView funIcoImageView = (ImageView)funButView.findViewById(R.id.buttonIconImageView);
                funIcoImageView.setImageDrawable(functionButtonObj.getFunIcon());

                //设置Label属性
                TextView funLabelTextView = (TextView)funButView.findViewById(R.id.buttonLabelTextView);
                funLabelTextView.setText(functionButtonObj.getFunLabel());

                //加入到行图层
                funRowlayout.addView(funButView);
                
			    rowFunButTotal += 1 ;
			    // Ends the row once it holds colNum buttons. The remaining buttons go to the next
			    // row.
			    if(rowFunButTotal == colNum){
			    	break;
			    }
			    
            }
            
            //将行图层加入到主视图
            funBoxView.addView(funRowlayout);
            // Because i is 1-based, i * colNum is the first index of the next row: after row 1 it
            // is 3, after row 2 it is 6.
            nextStartIndex = i * colNum ;
		}
	}
	
    //百度定位服务
    public void locationForBaidu(){
    	mLocationClient = new LocationClient(this); 
    	mLocationClient.registerLocationListener(new MyLocationListenner());
    	
    	LocationClientOption option = new LocationClientOption();
    	// GPS is left off, so fixes come from the SDK's other location sources.
    	option.setOpenGps(false);
    	
    	/**
		 * 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		 */
    	option.setCoorType("bd09ll");   

    	/**
		 * 可选，设置发起定位请求的间隔，int类型，单位ms
		 * 如果设置为0，则代表单次定位，即仅定位一次，默认为0
		 * 如果设置非0，需设置1000ms以上才有效
		 */
    	option.setScanSpan(5000);
    	
    	// The options must be set before start for the 5000 ms interval and bd09ll coordinates to
    	// apply.
    	mLocationClient.setLocOption(option);
    	mLocationClient.start();
    	// Asks for a fix right after start instead of waiting for the first scheduled scan.
    	mLocationClient.requestLocation();
    }
    
    
    /**
     * Inner class so it can reach mLocationClient and the activity context.
     */
    public class MyLocationListenner implements BDLocationListener {
		@Override
        public void onReceiveLocation(BDLocation location) {
			// Stopped on the first callback, so the 5000 ms scan span never repeats and only one
			// position is stored per visit.
			mLocationClient.stop();
			if (location != null) {
				double wei = location.getLatitude() ;
				double jin = location.getLongitude() ; 
				
				// Longitude (jin) is passed before latitude (wei). Both are turned into strings by
				// concatenation, for example "116.4" and "39.9".
				SystemConfig.setPosition(ServiceCenterActivity.this, jin+"", wei+"") ;
			}
        }
        
        public void onReceivePoi(BDLocation poiLocation) {
        
        }
    }

}
