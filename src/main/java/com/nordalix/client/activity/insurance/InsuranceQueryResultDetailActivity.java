/*
 * Shows the quotes returned for one insurance inquiry and lets the user book one of the quoting
 * companies. onCreate reads the inquiry ID from the intent extras, binds views and builds two
 * main-thread handlers. It then calls load, whose worker thread fetches the detail into
 * insuranceResultDetail and pings showDataHandler. That handler either renders the item column and
 * one column per quote, or shows a tap-to-reload panel. A reserve tap runs submitReserve on
 * another thread, which reports through showMsgDialogHandler and, on success, sets isReservd and
 * asks the history list screen to reload through its static handler.
 */
package com.nordalix.client.activity.insurance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.InsuranceHelper;
import com.nordalix.client.model.InsuranceResultComQuote;
import com.nordalix.client.model.InsuranceResultDetail;
import com.nordalix.client.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车险详情界面
 *
 */
public class InsuranceQueryResultDetailActivity extends BaseActivity implements BaseInterface {
	
	ScrollView quoteDetailScrollView;
	LinearLayout insuranceItemListView;
	LinearLayout dealerQuoteListView;
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	
	
	/**
	 * Written by the worker thread in load and read by showDataHandler after the empty message
	 * arrives; null means the fetch returned nothing.
	 */
	InsuranceResultDetail insuranceResultDetail;
	
	Bundle bundle;
	
	String queryID;
	
	//查询结果数据异步处理
	Handler showDataHandler;
	//异步提示窗口处理
	Handler showMsgDialogHandler;
	
	//是否预约了商家标识
	boolean isReservd = false;
	
	//预约成功后的商家名称
	String reservdDealerName = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_query_result);
        
        // init must run before handler and load, because both the handlers and load use the views
        // and queryID that init assigns.
        init();
        event();
        handler();
        load();
        
    }
    
    /**
     *  初始化标题栏、控件
     */
	public void init() {
		// The extras are expected to be present; the history list screen puts the inquiry ID under
		// the key query_id.
		bundle = this.getIntent().getExtras();
		queryID = bundle.getString("query_id");//取得Query ID 用来参与服务器端查询
		
		quoteDetailScrollView = (ScrollView) this.findViewById(R.id.quoteDetailScrollView);
		insuranceItemListView = (LinearLayout) this.findViewById(R.id.insuranceItemListView);
		dealerQuoteListView = (LinearLayout) this.findViewById(R.id.dealerQuoteListView);
		
		//加载数据时动画提示层
		dataLoadingView = (LinearLayout) this.findViewById(R.id.dataLoadingStateView);
		//无数据提示层
		noDataView = (LinearLayout) this.findViewById(R.id.noDataStateView);
	}

	/**
	 * 事件处理
	 */
	public void event() {
		
	}
	
	/**
	 * 创建异步处理信息语柄
	 */
	public void handler() {
		//查询结果数据异步处理
		showDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Columns are rendered only for a non-null result; a null result hides the scroll
				// view and shows the no-data panel instead.
				if(insuranceResultDetail != null){
					showInsuranceQueryResultDetail();
					quoteDetailScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					dataLoadingView.setVisibility(View.GONE);
				}else{
					quoteDetailScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					
					//加载无数据提示层 点击重新加载
					LinearLayout reloadView = (LinearLayout) noDataView.findViewById(R.id.reloadView);
					
					// Tapping the no-data panel reruns load, which hides the panel again and
					// starts a fresh fetch.
					reloadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							load();
						}
					});
				}
				// Hidden in both branches so the loading panel never stays up after a fetch ends.
				dataLoadingView.setVisibility(View.GONE);
			}
		};
		
		//异步提示窗口处理
		showMsgDialogHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// msg.obj carries the text to show; every sender in this class puts a String
				// there.
				String showMsg = (String)msg.obj;
				showMessageDialog(null,showMsg);
			}
		};
	}
	
	/**
	 * 加载数据动画
	 */
	public void load() {
		noDataView.setVisibility(View.GONE);
		dataLoadingView.setVisibility(View.VISIBLE);
		
		new Thread(){
			@Override
			public void run() {
				new InsuranceHelper();
				// The field is assigned before the message is sent, so the handler sees this
				// fetch's result when it runs.
				insuranceResultDetail = InsuranceHelper.getInsuranceQueryResultDetail(queryID);
				showDataHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void showInsuranceQueryResultDetail() {
		LayoutInflater inflater=this.getLayoutInflater();
		
		// One row per entry of getInsuranceItems; the first row is drawn in red as the column
		// heading.
		for(int i=0;i<insuranceResultDetail.getInsuranceItems().length;i++){
			final String item = insuranceResultDetail.getInsuranceItems()[i];
			View convertView = inflater.inflate(R.layout.insurance_query_category_item, null);
			
			TextView insuranceItemTextView = (TextView) convertView.findViewById(R.id.insuranceItemTextView);
			
			if(i == 0){
				insuranceItemTextView.setTextColor(getResources().getColor(R.color.text_red));
			}
			
			// Only the first underscore becomes a line break, e.g. "A_B_C" shows as "A" above
			// "B_C".
			insuranceItemTextView.setText(item.replaceFirst("_", "\n"));
			insuranceItemListView.addView(convertView);
		}
		
		// Column width per quote: on a 1080 px screen cw is 980, so one quote gets 880 px, two get
		// 440 px each, and three or more keep the fixed 200 px; the height is 50 dp in pixels.
		int cw = this.getScreenWidth()-100;
		int height = this.dip2px(this, 50f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,height); 
		if(insuranceResultDetail.getQuotes().size() == 1){
			params = new LinearLayout.LayoutParams(cw-100,height); 
		}else if(insuranceResultDetail.getQuotes().size() > 1 && insuranceResultDetail.getQuotes().size() < 3){
			params = new LinearLayout.LayoutParams((cw-100)/2,height);
		}
		
		// One column per quote, headed by the dealer name, with one money cell per entry of
		// getQuote whose first cell is red.
		for(int i=0;i<insuranceResultDetail.getQuotes().size();i++){
			final InsuranceResultComQuote comQuote = insuranceResultDetail.getQuotes().get(i);
			View convertView = inflater.inflate(R.layout.insurance_query_item, null);
			LinearLayout columnHeadView = (LinearLayout) convertView.findViewById(R.id.columnHeadView);
			columnHeadView.setLayoutParams(params);
			
			TextView insuranceCompanyNameTextView = (TextView) convertView.findViewById(R.id.insuranceCompanyNameTextView);
			insuranceCompanyNameTextView.setText(comQuote.getDealerName());
			
			//报价金额
			LinearLayout itemMoneyListView = (LinearLayout) convertView.findViewById(R.id.itemMoneyListView);
			for(int j=0;j<comQuote.getQuote().length;j++){
				View moneyView = inflater.inflate(R.layout.insurance_query_quote_item, null);
				
				TextView quoteTextView = (TextView) moneyView.findViewById(R.id.quoteTextView);
				
				if(j==0){
					quoteTextView.setTextColor(getResources().getColor(R.color.text_red));
				}
				//判断是不是JSON数组,否则就是普通字段
				StringBuffer tempSb = new StringBuffer(comQuote.getQuote()[j]);
				// Any value containing a bracket is parsed as a JSON array and its elements are
				// joined by commas in smaller text, e.g. ["x","y"] shows as "x,y"; if parsing
				// fails, whatever was joined before the error, possibly nothing, is shown.
				if(tempSb.indexOf("[") >=0){
					StringBuffer joinedSb = new StringBuffer();
					try {
						JSONArray jsonArray = new JSONArray(tempSb.toString());
						for(int s=0;s<jsonArray.length();s++){
							joinedSb.append(jsonArray.getString(s));
							if(s<jsonArray.length()-1){
								joinedSb.append(",");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tempSb = joinedSb;
					quoteTextView.setTextSize(12);
				}
				quoteTextView.setText(tempSb.toString());
				
				itemMoneyListView.addView(moneyView);
			}
			
			Button reserveButton = (Button) convertView.findViewById(R.id.reserveButton);
			
			// When the inquiry already has a booked company, only that dealer's button is shown,
			// relabelled and made unclickable, and the other buttons keep their layout defaults;
			// otherwise each button is shown and can start a booking.
			if(!TextUtils.isEmpty(insuranceResultDetail.getReserveInsuranceCompanyID())){
				if(comQuote.getDealerID().equals(insuranceResultDetail.getReserveInsuranceCompanyID())){
					reserveButton.setText("已预约\n此商家");
					reserveButton.setClickable(false);
					reserveButton.setVisibility(View.VISIBLE);
				}
				
			}else{
				reserveButton.setVisibility(View.VISIBLE);
				reserveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isReservd is set by submitReserve after a successful booking, so later
						// taps on any button show the booked dealer's name instead of booking
						// again.
						if(!isReservd){
							Message message = new Message();
							message.obj = "正在提交预约,请稍候...";
							messageHandler.sendMessage(message);
							
							// The network call runs off the main thread; its outcome comes back
							// only through showMsgDialogHandler.
							new Thread() {
								@Override
								public void run() {
									submitReserve(comQuote.getDealerID(),comQuote.getDealerName(),queryID);
								}
							}.start();
						}else{
							Message message = new Message();
							message.obj = "您已经成功预约了 "+reservdDealerName+",一次询价成功,只能预约一家保险公司.";
							showMsgDialogHandler.sendMessage(message);
						}
					}
				});
			}
			
			dealerQuoteListView.addView(convertView);
		}
	}
	
	/**
	 * Posts the dealer and inquiry IDs, then reads the boolean result field of the JSON reply. An
	 * empty reply, a failed request, a reply that is not JSON or lacks result, and result false
	 * all end with the same failure text; only result true marks the booking and notifies the list
	 * screen.
	 */
	public void submitReserve(String dealerId,String dealerName,String queryID){
		
    	StringBuffer sb = new StringBuffer();
    	// The body comes out as p=<dealerId>&&i=<queryID>, with a doubled ampersand between the
    	// two pairs.
    	sb.append("p=").append(dealerId);
    	sb.append("&&i=").append(queryID);
    	
		String serverReturnMsg = "";
		try {
			// A thrown exception leaves serverReturnMsg empty, which routes to the failure branch
			// below.
			serverReturnMsg = NetUtils.doPOST("http://api.autoquote.example/v2/function/fun_ins_ask", sb.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Boolean hasReserve = false;
		String returnMsg = "很抱歉,预约失败失败,请检查手机是否连接了WIFI或移动网络后重试!";
		
		GlobalHelper.outLog("提交保险预约信息反馈数据:" + serverReturnMsg,0, getLocalClassName());
		if(!TextUtils.isEmpty(serverReturnMsg)){
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				
				 hasReserve = jsonObject.getBoolean("result");
				 
				 if(hasReserve){
					 
					 // Set before the success dialog is posted, so taps from this point on take
					 // the already-booked branch.
					 isReservd = true;
					 reservdDealerName = dealerName;
					 
					//通知上一级刷新询价纪录数据
					 if(InsuranceQueryResultListActivity.reloadDataHandler != null){
						 // The list screen clears this static handler when it is destroyed, so the
						 // null check skips the refresh in that case.
						 InsuranceQueryResultListActivity.reloadDataHandler.sendEmptyMessage(0);
					 }
					 
					 Message message = new Message();
					 message.obj = "预约成功!保险公司工作人员将在2小时内与您取得联系,请保持手机畅通!";
					 showMsgDialogHandler.sendMessage(message);
				 }else{
					 
					Message message = new Message();
					message.obj = returnMsg;
					showMsgDialogHandler.sendMessage(message);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				message.obj = returnMsg;
				showMsgDialogHandler.sendMessage(message);
			}
		}else{
			
			Message message = new Message();
			message.obj = returnMsg;
			showMsgDialogHandler.sendMessage(message);
		}
	}
}
