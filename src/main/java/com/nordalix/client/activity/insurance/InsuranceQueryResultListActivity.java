/*
 * Lists the device's recent insurance inquiries and opens the quote detail for those that have
 * results. onCreate binds views, creates the handlers and calls load. The worker thread in load
 * fetches the history keyed by a stored device identifier and hands the list to showDataHandler
 * for rendering. reloadDataHandler is static so the detail screen can trigger a fresh load after a
 * booking; onDestroy drops pending messages and clears that static field only while it still
 * points at this instance's handler.
 */
package com.nordalix.client.activity.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.InsuranceHelper;
import com.nordalix.client.model.InsuranceHistory;

import java.util.ArrayList;

/**
 * 车险保险查询历史记录列表
 *
 */
public class InsuranceQueryResultListActivity extends BaseActivity implements BaseInterface {
	
	TextView navTitle;
	LinearLayout backButton;
	LinearLayout dataListView;
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	
	//查询结果数据异步处理
	Handler showDataHandler;
	//通知刷新处理
    public static Handler reloadDataHandler;
    /**
     * Keeps this instance's handler so onDestroy can tell whether the static field was since
     * replaced by a newer instance.
     */
    private Handler ownReloadDataHandler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_query_result_list);
        
        init();
        event();
        handler();
        load();
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (showDataHandler != null) {
    		// Drops a result still queued from a running load; the worker thread itself keeps
    		// running.
    		showDataHandler.removeCallbacksAndMessages(null);
    	}
    	if (ownReloadDataHandler != null) {
    		ownReloadDataHandler.removeCallbacksAndMessages(null);
    		// Clearing only on a match keeps a newer instance's handler registered when an older
    		// instance is destroyed later.
    		if (reloadDataHandler == ownReloadDataHandler) reloadDataHandler = null;
    	}
    }
    
    /**
     *  初始化标题栏、控件
     */
	public void init() {
		navTitle = (TextView) this.findViewById(R.id.navgetTitleTextView);
		navTitle.setText("近期车险询价");
		
		//后退按钮
		backButton = (LinearLayout) this.findViewById(R.id.backButton);
		
		//历史记录列表展示层
		dataListView = (LinearLayout) this.findViewById(R.id.CustomView);

		//加载数据时动画提示层
		dataLoadingView = (LinearLayout) this.findViewById(R.id.dataLoadingStateView);
		
		//无数据提示层
		noDataView = (LinearLayout) this.findViewById(R.id.noDataStateView);
	}

	/**
	 * 事件处理
	 */
	public void event() {
		//回到上一画面
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 创建异步处理信息语柄
	 */
	public void handler() {
		//询价历史数据异步显示处理
		showDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null list and an empty list both lead to the no-data panel, with the old rows
				// removed first.
				ArrayList<InsuranceHistory> insuranceHistories = (ArrayList<InsuranceHistory>) msg.obj;
				if(insuranceHistories != null && insuranceHistories.size() >0){
					showInsuranceHistoryList(insuranceHistories);
					noDataView.setVisibility(View.GONE);
					dataLoadingView.setVisibility(View.GONE);
				}else{
					dataListView.removeAllViews();
					noDataView.setVisibility(View.VISIBLE);
					//加载无数据提示层 点击重新加载
					LinearLayout reloadView = (LinearLayout) noDataView.findViewById(R.id.reloadView);
					
					reloadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							load();
						}
					});
				}
				dataLoadingView.setVisibility(View.GONE);
			}
		};
		
		//通知刷新处理
		reloadDataHandler = ownReloadDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				load();
			}
		};
	}
	
	/**
	 * 加载询价历史数据动画
	 */
	public void load() {
		noDataView.setVisibility(View.GONE);
		dataLoadingView.setVisibility(View.VISIBLE);
		
		new Thread(){
			@Override
			public void run() {
				new InsuranceHelper();
				// The history is looked up by the identifier that SystemConfig returns for this
				// context.
				ArrayList<InsuranceHistory> insuranceHistories = InsuranceHelper.getInsuranceHistory(SystemConfig.getPhoneIMEIForSharePref(InsuranceQueryResultListActivity.this));
				Message message = new Message();
				message.obj = insuranceHistories;
				// The list travels in msg.obj, so each load delivers its own result even when
				// loads overlap.
				showDataHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 将询价历史列表动态添加
	 * @param insuranceHistories
	 */
	private void showInsuranceHistoryList(ArrayList<InsuranceHistory> insuranceHistories) {
		final int listSize = insuranceHistories.size();
		
		LayoutInflater inflater=this.getLayoutInflater();
		
		//刷新时先清除旧的列表项
		dataListView.removeAllViews();
		
		for(int i=0;i<listSize;i++){
			final InsuranceHistory insuranceHistory = insuranceHistories.get(i);
			View convertView = inflater.inflate(R.layout.insurance_query_result_list_item, null);
			
			LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
			
			// Only inquiries with results open the detail screen, passing the inquiry ID under the
			// key query_id that the detail screen reads.
			if(insuranceHistory.isResult()){
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(InsuranceQueryResultListActivity.this, InsuranceQueryResultDetailActivity.class);
						
						Bundle bundle =new Bundle(); 
						bundle.putString("query_id",insuranceHistory.getQueryID()); 
						intent.putExtras(bundle);
						
						startActivity(intent);
					}
				});
			}else{
				itemView.setClickable(false);
			}
			
			TextView carPlateNoTextView = (TextView) convertView.findViewById(R.id.carPlateNoTextView);
			if(!TextUtils.isEmpty(insuranceHistory.getAutoModel())){
				carPlateNoTextView.setText(insuranceHistory.getAutoModel());
				carPlateNoTextView.setVisibility(View.VISIBLE);
			}
			
			TextView queryDateTextView = (TextView) convertView.findViewById(R.id.queryDateTextView);
			queryDateTextView.setText(insuranceHistory.getQueryDate());
			
			TextView isQueryResultTextView = (TextView) convertView.findViewById(R.id.hasQueryResultTextView);
			// Pending inquiries show gray placeholder text; finished ones keep the layout's
			// default text, and only they show the trailing image.
			if(!insuranceHistory.isResult()){
				isQueryResultTextView.setTextColor(getResources().getColor(R.color.text_gray_666666));
				isQueryResultTextView.setText("报价中...");
			}
			isQueryResultTextView.setVisibility(View.VISIBLE);
			
			ImageView itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
			
			if(insuranceHistory.isResult()){
				itemImageView.setVisibility(View.VISIBLE);
			}
			
			dataListView.addView(convertView);
		}
	}
}
