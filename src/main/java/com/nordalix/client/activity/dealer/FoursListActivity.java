/*
 * Lists the dealers selling one brand in the current city and opens a dealer's detail screen on
 * tap. The brand id and name arrive as intent extras, from the other-brands grid of the brand
 * screen. load() fetches the dealers on a worker thread into dealerInfos and posts to
 * showDataListHandler. On the main thread, that handler either renders one row per dealer or shows
 * the no-data view with its retry button.
 */
package com.nordalix.client.activity.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.helper.FoursHelper;
import com.nordalix.client.model.DealerInfo;

import java.util.ArrayList;

public class FoursListActivity extends BaseActivity implements BaseInterface  {
	
	static String _ACTION = "click";
	static String _MODEL = "4S";
	
	LinearLayout backBut;
	TextView title;	
	ScrollView dataScrollView;
	LinearLayout foursListView;
	LinearLayout noDataView;
	LinearLayout dataLoadingView;
	LinearLayout reloadView;
	
	/**
	 * Replaced wholesale by each fetch result; the handler treats null and empty alike.
	 */
	ArrayList<DealerInfo> dealerInfos = new ArrayList<DealerInfo>();
	String brandID;
	String brandName;
	
	FoursHelper foursHelper = new FoursHelper();
	
	Handler showDataListHandler;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.fours_list);
        init();
        event();
        handler();
        load();
        
        saveUserAction(_ACTION, _MODEL, "");        
    }

    public void init() {
    	Bundle bundle = getIntent().getExtras();
		
		// Both keys are required; FoursBrandActivity's other-brand buttons put them as strings.
		if(bundle.containsKey("auto_brand_id") && bundle.containsKey("auto_brand_name")) {
			brandID = bundle.getString("auto_brand_id");
			brandName = bundle.getString("auto_brand_name");
		}else{
			
			// The message goes to messageHandler inherited from BaseActivity. finish() only
			// requests closing, so the lookups below still run with brandID and brandName left
			// null.
			Message message =new Message();
			message.obj = "非法参数";
			messageHandler.sendMessage(message);
			this.finish();
		}
		
    	backBut = (LinearLayout)findViewById(R.id.backButton);
    	
    	title = (TextView)findViewById(R.id.navgetTitleTextView);
    	// The title is built from the brand name received in the extras.
    	title.setText("销售" + brandName + "的4S店");
    	
    	dataScrollView = (ScrollView)findViewById(R.id.dataScrollView);
    	foursListView = (LinearLayout)findViewById(R.id.foursListView);
    	
    	noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		dataLoadingView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
    }

    public void event() {
    	backBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}    		
    	});
    	
		reloadView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				load();
			}
		});
    }

	@Override
	public void handler() {
		// Created on the main thread in onCreate, so rendering in handleMessage happens where
		// views may be changed.
		showDataListHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			if(dealerInfos != null && dealerInfos.size() > 0){
    				renderFoursListView();
    				dataScrollView.setVisibility(View.VISIBLE);    				
    				noDataView.setVisibility(View.GONE);
    			}else{
    				dataScrollView.setVisibility(View.GONE);    				
    				noDataView.setVisibility(View.VISIBLE);
    			}

    			if(dataLoadingView.isShown())dataLoadingView.setVisibility(View.GONE);
    		}
    	};
	}
	

    
    /**
     * 数据加载
     */
    private void load() {
    	if(noDataView.isShown()) noDataView.setVisibility(View.GONE);
    	dataLoadingView.setVisibility(View.VISIBLE);
    	
    	new Thread (){
    		@Override
    		public void run() {
    			// Fetches dealers for the current city and brand off the main thread, then signals
    			// the handler with an empty message.
    			dealerInfos = foursHelper.getFoursListForBrand(currentCityID(), brandID);
    			showDataListHandler.sendEmptyMessage(0);
    		}
    	}.start();	
    }
    
    
	private void renderFoursListView() {
		int listSize = dealerInfos.size();		
		LayoutInflater layoutInflater = getLayoutInflater();
		
		DealerInfo dealerInfo = new DealerInfo();
		
		for (int i=0;i<listSize;i++) {
			
			dealerInfo = dealerInfos.get(i);
			
			// Final copies are captured by the click listener below, since the loop variable is
			// reassigned on each pass.
			final String dealerID = dealerInfo.getDid();
			final String dealerName = dealerInfo.getDealerName();
			final String dealerAddress = dealerInfo.getAddress();
			final String phone = dealerInfo.getPhone();
			
			View convertView = layoutInflater.inflate(R.layout.fours_list_item, null);
			
			LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
			
			itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {					
					Intent intent = new Intent();
			    	Bundle bundle = new Bundle();
			    	bundle.putString("did", dealerID);
			    	bundle.putString("dname", dealerName);
			    	bundle.putString("address", dealerAddress);
			    	// The phone number loses its hyphens, and brandID is parsed to an int,
			    	// matching the extras the recommended-brand buttons send to FourSActivity.
			    	bundle.putString("phone",  phone.replaceAll("-", "") );
			    	bundle.putInt("auto_brand_id", Integer.parseInt(brandID));
			    	bundle.putString("from", "sale");
			    	
			    	intent.putExtras(bundle);
			    	intent.setClass(FoursListActivity.this, FourSActivity.class);
			    	startActivity(intent);		
			    	
				}					
			});
			
			TextView dealerNameTextView = (TextView)convertView.findViewById(R.id.dealerNameTextView);
			dealerNameTextView.setText(dealerInfo.getDealerName());
			
			TextView dealerAddressTextView = (TextView)convertView.findViewById(R.id.dealerAddressTextView);
			dealerAddressTextView.setText(dealerInfo.getAddress());	        
	        
			// Rows are appended in list order to the container inside the ScrollView.
			foursListView.addView(convertView);
		}
	}
}
