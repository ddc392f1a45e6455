/*
 * Android screen that looks up traffic violations for a plate number and frame number and keeps a
 * per-device history of past lookups. onCreate loads the saved history string, parses it into a
 * map and wires views, listeners and the result handler. It then fills the fields from the Intent
 * extras or from the last saved values and programmatically taps submit. Submit validates and
 * upper-cases the input, updates the history, and runs subQuery on a worker thread; the result
 * returns to showDataHandler tagged with a query number. History lives both as a
 * "plate,frame|plate,frame" string and as a map keyed by plate, and the methods rewrite one from
 * the other.
 */
package com.nordalix.client.activity.traffic;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.TrafficQueryHistoryDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.City;
import com.nordalix.client.model.TrafficQueryHistory;
import com.nordalix.client.model.TrafficQueryResult;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交通违章查询资讯页
 * 
 */
public class TrafficBreakQueryActivity extends BaseActivity implements BaseInterface{

	LinearLayout backButton;
	TextView navgateTitleTextView;
	LinearLayout shareButton;
	ImageView shareButtonImageView;
	LinearLayout helpButton;
	EditText carPlateNoEditText;
	EditText carFrameNoEditText;
	Button submitQueryBut;
	ImageView clearImageView1;
	ImageView clearImageView2;
	LinearLayout dataLoadingStateView;
	TextView loadingMsgTextView;
	Handler showDataHandler;
	LinearLayout queryResultView;
	LinearLayout queryResultBox;
	String plateNo;//由Intent传入的车牌号
	String frameNo;//由Intent传入的车架号
	/**
	 * _ACTION is set to "do_query" by each worker thread after it posts its result, so it holds
	 * "click" only until the first query finishes.
	 */
	String _ACTION = "click",_MODEL = "query";
	/**
	 * Replaced wholesale by the handler with the list a worker produced; it can be null when that
	 * query failed.
	 */
	ArrayList<TrafficQueryResult> queryResults = new ArrayList<TrafficQueryResult>();
	/**
	 * Incremented on the UI thread once per accepted submit and sent as Message.what, so the
	 * handler can drop results of older queries.
	 */
	int queryCount = 0;//最近一次提交的查询序号
	Button autoWriteBut;
	TextView resultCount;//查询结果条数显示
	/**
	 * Keyed by plate number, so each plate has one entry and a later frame number overwrites the
	 * earlier one. HashMap iteration order is unspecified, so rebuilt strings and the history
	 * dialog follow no insertion order.
	 */
	HashMap<String,TrafficQueryHistory> queryHistorieMap =  new HashMap<String, TrafficQueryHistory>();
	/**
	 * Format is "plate,frame" pairs joined by "|"; an empty string means no history.
	 */
	String trafficQueryHistory="";//从本地缓存中获取退出软件前的查询记录
	public ArrayList<City> cityList = new ArrayList<City>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.traffic_query);
		// The history must be loaded and parsed before any submit runs, because the submit
		// listener reads and extends both the string and the map.
		trafficQueryHistory = SystemConfig.getTrafficQueryHistoryForSharePref(TrafficBreakQueryActivity.this);
		splitTrafficQueryHistory();
		init();
		event();
		// handler() must come before checkBundle and the performClick below, because the worker
		// thread started by a click posts to showDataHandler.
		handler();
		saveUserAction(_ACTION,_MODEL,"");
		
		// Both branches set the field text, which replaces any city prefix written by init. The
		// programmatic click goes through the same validation as a manual tap, so blank or short
		// stored values end in a toast or field error instead of a request.
		if(!this.checkBundle()){
			carPlateNoEditText.setText(SystemConfig.getCarPlateNoForSharePref(TrafficBreakQueryActivity.this));
			carFrameNoEditText.setText(SystemConfig.getCarFrameNoForSharePref(TrafficBreakQueryActivity.this));
			submitQueryBut.performClick();
		}
		
	}

	public void init() {
		backButton = (LinearLayout)findViewById(R.id.backButton);
		
		navgateTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(getString(R.string.query_nav_title));
		shareButton = (LinearLayout)findViewById(R.id.customButton2);
		shareButtonImageView = (ImageView)findViewById(R.id.customImageView2);
		shareButtonImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_share));
		helpButton = (LinearLayout)findViewById(R.id.helpButton);
		carPlateNoEditText = (EditText)findViewById(R.id.carPlateNoEditText);
		resultCount = (TextView)findViewById(R.id.resultCount);
		carFrameNoEditText = (EditText)findViewById(R.id.carFrameNoEditText);
		submitQueryBut = (Button)findViewById(R.id.submitQueryBut);
		clearImageView1 = (ImageView)findViewById(R.id.clearImageView1);
		clearImageView2 = (ImageView)findViewById(R.id.clearImageView2);
		dataLoadingStateView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		loadingMsgTextView = (TextView)dataLoadingStateView.findViewById(R.id.loadingMsgTextView);
		loadingMsgTextView.setTextColor(getResources().getColor(R.color.text_black));
		loadingMsgTextView.setText(getString(R.string.query_load_querying));
		queryResultView = (LinearLayout)findViewById(R.id.queryResultView);
		queryResultBox = (LinearLayout)findViewById(R.id.queryResultBox);
		autoWriteBut = (Button)findViewById(R.id.autoWriteBut);
		
		//设置车牌号预设数据，如重庆车牌:渝   武汉车牌:鄂
		if(carPlateNoEditText.getText().length()==0)
			setCarPlateNoBeforeStr(SystemConfig.getCityName(TrafficBreakQueryActivity.this));

	}
	
	/**
	 * 从Intent中读取车牌号和车架号并提交查询
	 * @return 是否带有参数
	 */
	private boolean checkBundle(){
		// Any non-null extras bundle counts as carrying parameters, whether or not it contains
		// these two keys.
		boolean isCheckBundle = false;
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			isCheckBundle = true;
			plateNo = bundle.getString("plate_no");
			carPlateNoEditText.setText(plateNo);
			
			frameNo = bundle.getString("framework_no");
			carFrameNoEditText.setText(frameNo);
			
			submitQueryBut.performClick();
		}
		return isCheckBundle;
	}

	public void handler(){
		showDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Drops stale results: if queries 1 and 2 were submitted and query 1's list
				// arrives after queryCount became 2, it is ignored, and the loading view stays
				// visible until query 2 reports.
				if(msg.what!=queryCount)
					return;
				queryResults = (ArrayList<TrafficQueryResult>)msg.obj;
				// Three outcomes: a non-empty list is displayed; null means a network, JSON or
				// null-response failure in subQuery; an empty list covers both "no records" and a
				// server reply with result false or a non-null msg.
				if(queryResults!=null&&queryResults.size()>0){
					showQueryResult();
					resultCount.setText("您有 "+queryResults.size()+" 条违章信息");
					resultCount.setVisibility(View.VISIBLE);
					queryResultView.setVisibility(View.VISIBLE);
				}else if(queryResults==null){
					queryResultView.setVisibility(View.GONE);
					GlobalHelper.outScreenMessage(TrafficBreakQueryActivity.this, "查询失败,请稍后重试", 0);
				}else{
					queryResultView.setVisibility(View.GONE);
					GlobalHelper.outScreenMessage(TrafficBreakQueryActivity.this, "当前车牌未查询到违章记录", 0);
				}
				// Reached in every branch, so the loading view is hidden once the latest query has
				// reported.
				dataLoadingStateView.setVisibility(View.GONE);
			}
		};
	}

	public void event() {
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TrafficBreakQueryActivity.this.finish();
			}
			
		});
		
		helpButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showMessageDialog("违章查询帮助", 
						"1.车牌号请输入全称,如 渝A12345;\n"+
						"2.车架号请查看您的行驶证上的车辆识别码,请注意区分数字θ和字母o;\n"+
						"3.车牌号和车架号都不区分大小写.\n"+
						"4.数据来自当地交管网,如遇交管网繁忙可能出现无违章记录,你可以多查询几次以确定是否有违章."
						,TrafficBreakQueryActivity.this);
			}
		});
		
		clearImageView1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				carPlateNoEditText.setText("");
			}
		});
		
		clearImageView2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				carFrameNoEditText.setText("");
			}
		});
		
		submitQueryBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Rules: both fields non-empty, plate exactly 7 characters (as in "渝A12345"),
				// frame at least 17 characters. Each failure shows its own message and starts no
				// request.
				if(carPlateNoEditText.length()>0&&carFrameNoEditText.length()>0){
					if(carPlateNoEditText.length()>0&&carPlateNoEditText.length()==7){
						
						if(carFrameNoEditText.length()>0&&carFrameNoEditText.length()>=17){
							queryResultView.setVisibility(View.GONE);
							dataLoadingStateView.setVisibility(View.VISIBLE);
							

							// Upper-casing makes history keys and request values the same
							// regardless of how the user typed them.
							final String queryPlateNo = carPlateNoEditText.getText().toString().toUpperCase();
							final String queryFrameNo = carFrameNoEditText.getText().toString().toUpperCase();
							// The last plate and frame are persisted before the request, so they
							// are kept even if the query fails.
							SystemConfig.setCarFrameNo(TrafficBreakQueryActivity.this, queryFrameNo);
							SystemConfig.setCarPlateNo(TrafficBreakQueryActivity.this, queryPlateNo);
							if(TextUtils.isEmpty(trafficQueryHistory)){
								trafficQueryHistory = queryPlateNo+","+queryFrameNo;
								splitTrafficQueryHistory();
							}else{
									// checkPlateNoIsExist matches on the plate alone and, when it
									// finds it, already writes the new frame number into the map
									// entry; the else branch below then rebuilds the string from
									// the map.
									if(!checkPlateNoIsExist(queryPlateNo, queryFrameNo)){
										GlobalHelper.outLog("车牌号没有查询过,记录到历史查询", 1, TrafficBreakQueryActivity.class.getSimpleName());
										// Re-parsing the whole extended string puts every pair
										// again; existing keys get the same values back and only
										// the new plate adds an entry.
										trafficQueryHistory += "|"+queryPlateNo+","+queryFrameNo;
										splitTrafficQueryHistory();
									}else{
										StringBuffer temp = new StringBuffer();
										// The rebuilt string follows HashMap order, so the saved
										// order can change after any repeat query.
										for(TrafficQueryHistory history : queryHistorieMap.values()){
											if(temp.length()>0)
												temp.append("|");
											temp.append(history.getPlateNo()).append(",").append(history.getFrameNo());
										}
										trafficQueryHistory = temp.toString();
									}
							}
							
							SystemConfig.setTrafficQueryHistory(TrafficBreakQueryActivity.this, trafficQueryHistory);
							
							// The id is taken and incremented on the UI thread before the worker
							// starts, and captured as a final for the message tag.
							final int queryId = ++queryCount;
							new Thread(new Runnable(){
								@Override
								public void run() {
									// The network call runs off the main thread; showDataHandler
									// was created in onCreate, so its handleMessage runs on the
									// main thread.
									ArrayList<TrafficQueryResult> results = subQuery(queryPlateNo,queryFrameNo);
									showDataHandler.obtainMessage(queryId, results).sendToTarget();
									
									_ACTION = "do_query";
									// Logged after the result is posted, so it does not delay the
									// display.
									saveUserAction(_ACTION,_MODEL,queryPlateNo);
								}
						    }).start();
						}else{
							carFrameNoEditText.setError("这里填错了:车架号位数不足17位.");
						}
					}else{
						carPlateNoEditText.setError("这里填错了:车牌号位数必须是7位,如 渝AA1234.");
					}
				}else{
					GlobalHelper.outScreenMessage(TrafficBreakQueryActivity.this, "车牌号或车辆识别码为空,请正确输入!", 0);
				}
			}
			
		});
		
		
		autoWriteBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty stored frame number is treated as "nothing saved" and stops here.
				if(SystemConfig.getCarFrameNoForSharePref(TrafficBreakQueryActivity.this).equals("")){
					GlobalHelper.outScreenMessage(TrafficBreakQueryActivity.this, "没有找到本地车牌信息,无法为您自动填写.", 0);
				}else{
					trafficQueryHistory = SystemConfig.getTrafficQueryHistoryForSharePref(TrafficBreakQueryActivity.this);
					if(!trafficQueryHistory.equals("")){
						// The dialog lists entries from queryHistorieMap, which this screen keeps
						// in step with the string it just reloaded.
						showTrafficQueryHistoryDialog();
					}else{
						carPlateNoEditText.setText(SystemConfig.getCarPlateNoForSharePref(TrafficBreakQueryActivity.this));
						carFrameNoEditText.setText(SystemConfig.getCarFrameNoForSharePref(TrafficBreakQueryActivity.this));
						GlobalHelper.outScreenMessage(TrafficBreakQueryActivity.this, "已经自动为您填写最后一次查询的车牌信息.", 0);
					}
				}
			}	
		});
	}
	
	/**
	 * 查询请求
	 * @param plateNO 车牌号
	 * @param frameNo 车架号
	 * @return 查询结果
	 */
	public ArrayList<TrafficQueryResult> subQuery(String plateNO,String frameNo){
		// Returns null when doGET throws, when the reply is null or on any JSON error; returns an
		// empty list when result is false or msg is present; otherwise one entry per record. The
		// query is ?plate_number=<plate>&&engine_number=<frame>&&device_id=<id>, plus &&uid=<id>
		// when memberInfo is set. device_id is appended without URL encoding.
		ArrayList<TrafficQueryResult> results = new ArrayList<TrafficQueryResult>();
		StringBuffer buildUrlData = new StringBuffer("?");
		buildUrlData.append("plate_number=").append(URLEncoder.encode(plateNO)).append("&&");
		buildUrlData.append("engine_number=").append(URLEncoder.encode(frameNo)).append("&&");
		buildUrlData.append("device_id=").append(SystemConfig.getPhoneIMEIForSharePref(TrafficBreakQueryActivity.this));
		if(BusinessInfo.memberInfo!=null){
			buildUrlData.append("&&uid=").append(BusinessInfo.memberInfo.getId());
		}
		String getUrl = "http://api.carservice.example/user/traffic"+buildUrlData.toString();
		String serverReturnMsg = "";
		try {
			// Any exception here becomes null, which the handler shows as "query failed".
			serverReturnMsg = NetUtils.doGET(getUrl,SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Boolean result =  false;
		GlobalHelper.outLog("违章查询反馈数据:"+serverReturnMsg, 0, this.getLocalClassName());
		if(serverReturnMsg!=null){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(serverReturnMsg);
				// getBoolean throws JSONException when "result" is absent or not boolean-like,
				// which also returns null.
				result = jsonObject.getBoolean("result");
				// isNull is true both for a missing "msg" and for a JSON null, so either lets
				// records be parsed.
				if(result&&jsonObject.isNull("msg")){
					JSONArray jsonArray = jsonObject.getJSONArray("record");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jb = jsonArray.getJSONObject(i);
						
						TrafficQueryResult trafficQueryResult = new TrafficQueryResult();
						// Every key is required: one missing field in any record throws, and the
						// whole query returns null, discarding records already parsed.
						trafficQueryResult.setTime(jb.getString("time"));
						trafficQueryResult.setLocation(jb.getString("location"));
						trafficQueryResult.setAgency(jb.getString("agency"));
						trafficQueryResult.setAmount(jb.getString("amount"));
						trafficQueryResult.setCategory(jb.getString("category"));
						trafficQueryResult.setDetail(jb.getString("detail"));
						trafficQueryResult.setScore(jb.getString("score"));
						results.add(trafficQueryResult);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}								
		}else{
			return null;
		}
		return results;
	}
	
	public void showQueryResult(){
		LayoutInflater inflater = getLayoutInflater();

		if(queryResults!=null&&queryResults.size()>0){
			// Old rows are removed first, so showing a new result never appends to the previous
			// list.
			queryResultBox.removeAllViews();
			TrafficQueryResult result= new TrafficQueryResult();
			for (int i = 0; i < queryResults.size(); i++) {
				result = queryResults.get(i);
				View resultView = inflater.inflate(R.layout.traffic_query_result,null);
				TextView resultTime = (TextView)resultView.findViewById(R.id.resultTimeTextView);
				resultTime.setText(result.getTime());
				TextView resultLocal = (TextView)resultView.findViewById(R.id.resultLocalTextView);
				resultLocal.setText(result.getLocation());
				TextView resultScore = (TextView)resultView.findViewById(R.id.resultScoreTextView);
				resultScore.setText(result.getScore());
				TextView resultMoney = (TextView)resultView.findViewById(R.id.resultMoneyTextView);
				resultMoney.setText(result.getAmount());
				TextView resultContent = (TextView)resultView.findViewById(R.id.resultContentTextView);
				resultContent.setText(result.getDetail());
				TextView resultManger = (TextView)resultView.findViewById(R.id.resultMangerTextView);
				resultManger.setText(result.getAgency());
				queryResultBox.addView(resultView);
			}
		}
	}
	
	/**
	 * 根据城市不同设置车牌前缀字符默认
	 * @param cityName
	 */
	public void setCarPlateNoBeforeStr(String cityName){
		// Only these two city names get a plate prefix; any other name leaves the field unchanged.
		if(cityName.equals("重庆")){
			carPlateNoEditText.setText("渝");
		}else if(cityName.equals("武汉")){
			carPlateNoEditText.setText("鄂");
		}
	}
	
	/**
	 * 弹出交通违章记录框
	 */
	private void showTrafficQueryHistoryDialog(){
		final Dialog dialog = new TrafficQueryHistoryDialog(this,R.style.PubDialogStyle);
		dialog.show();
		
		// Lookups come after show(), which runs the dialog's onCreate on first display.
		TextView navTitleTextView = (TextView)dialog.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.query_nav_choose_history));
		final LinearLayout trafficQueryHistoryListView = (LinearLayout)dialog.findViewById(R.id.trafficQueryHistoryListView);
		//关闭
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
		
		Button clearButton = (Button)dialog.findViewById(R.id.clearBut);
		clearButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears the stored string, the visible rows, the map and the in-memory string
				// together, so the next submit starts a fresh history.
				SystemConfig.setTrafficQueryHistory(TrafficBreakQueryActivity.this, "");
				trafficQueryHistoryListView.removeAllViews();
				queryHistorieMap.clear();
				trafficQueryHistory="";
			}
		});	
		
		LayoutInflater inflater = getLayoutInflater();
		TrafficQueryHistory queryHistory = new TrafficQueryHistory();
		trafficQueryHistoryListView.removeAllViews();
		
		// One row per map entry, that is per distinct plate.
		Iterator<TrafficQueryHistory> iterator = queryHistorieMap.values().iterator();
		while (iterator.hasNext()) {
			final View view = inflater.inflate(R.layout.traffic_query_history_list_item, null);
			queryHistory = iterator.next();
			// Per-row finals keep each listener bound to its own row's values rather than to the
			// reused queryHistory variable.
			final String plateNo = queryHistory.getPlateNo();
			final String frameNo= queryHistory.getFrameNo();
			//点击历史查询项操作
			LinearLayout queryHistoryItem = (LinearLayout)view.findViewById(R.id.queryHistoryItem);
			queryHistoryItem.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					carPlateNoEditText.setText(plateNo);
					carFrameNoEditText.setText(frameNo);
					
					// Selecting a row submits through the normal validation path and then closes
					// the dialog.
					submitQueryBut.performClick();
					dialog.dismiss();
				}
			});	
			
			TextView plateNoTextView = (TextView)view.findViewById(R.id.plateNoTextView);
			plateNoTextView.setText(queryHistory.getPlateNo());
			TextView frameNoTextView = (TextView)view.findViewById(R.id.frameNoTextView);
			frameNoTextView.setText(queryHistory.getFrameNo());
			
			//删除历史查询项操作
			LinearLayout deleteQueryHistoryItemBut = (LinearLayout)view.findViewById(R.id.deleteQueryHistoryItemBut);
			deleteQueryHistoryItemBut.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Deletes by plate, the map key, and removes only this row instead of
					// rebuilding the list.
					deleteTrafficQueryHistory(plateNo);
					trafficQueryHistoryListView.removeView(view);
				}
			});	
			
			trafficQueryHistoryListView.addView(view);
		}
	}
	
	/**
	 * 分割历史查询字符串
	 */
	public void splitTrafficQueryHistory(){
		if(!TextUtils.isEmpty(trafficQueryHistory)){
			// "|" and "," are escaped because String.split takes a regex. The map is not cleared
			// here, so parsing merges into existing entries.
			String[] trafficQueryHistoryArray = trafficQueryHistory.split("\\|");
			if(trafficQueryHistoryArray!=null&&trafficQueryHistoryArray.length>0){
				for (int i = 0; i < trafficQueryHistoryArray.length; i++) {
					TrafficQueryHistory queryHistory = new TrafficQueryHistory();
					String[] tmp = trafficQueryHistoryArray[i].split("\\,");
					// Segments without exactly one comma are skipped: "渝A12345,ABC||bad" yields
					// one entry, since the empty segment and "bad" each split into one part.
					// String.split also drops trailing empty strings.
					if(tmp.length==2){
						queryHistory.setPlateNo(tmp[0]);
						queryHistory.setFrameNo(tmp[1]);
						queryHistorieMap.put(tmp[0], queryHistory);
					}
				}
			}
		}
	}
	
	/**
	 * 删除单个历史查询记录并保存到本地的缓存文件
	 * @param plateNo 要删除的车牌号
	 */
	public void deleteTrafficQueryHistory(String plateNo){
		// Removing a plate that is not present leaves the map unchanged, and the string is still
		// rewritten below.
		if(queryHistorieMap.containsKey(plateNo))
			queryHistorieMap.remove(plateNo);
		
		StringBuffer temp = new StringBuffer();
		int i=0;
		Iterator<TrafficQueryHistory> iterator = queryHistorieMap.values().iterator();
		TrafficQueryHistory queryHistory = new TrafficQueryHistory();
		while (iterator.hasNext()) {
			 queryHistory = iterator.next();
			 temp.append(queryHistory.getPlateNo()).append(",").append(queryHistory.getFrameNo());
			 // i runs from 0 to size-1, so this check always holds and every entry is followed by
			 // "|". For example, two entries give "A,X|B,Y|". splitTrafficQueryHistory tolerates
			 // the trailing and doubled separators this produces.
			 if(i<queryHistorieMap.size())
				 temp.append("|");
			 i++;
		}
		trafficQueryHistory = temp.toString();
		SystemConfig.setTrafficQueryHistory(TrafficBreakQueryActivity.this, trafficQueryHistory);
	}
	
	/**
	 * 某车牌号是否查询过
	 * @param plateNo 要查询的车牌号
	 * @param frameNo 要查询的车架号
	 * @return 查询结果
	 */
	public boolean checkPlateNoIsExist(String plateNo,String frameNo){
		boolean result = false;
		if(queryHistorieMap.containsKey(plateNo)){
			TrafficQueryHistory queryHistory = queryHistorieMap.get(plateNo);
			// Matching is by plate only. For an existing plate with a new frame number, this
			// returns true and the stored frame is overwritten rather than a second entry being
			// added.
			queryHistory.setFrameNo(frameNo);//更新车架号
			queryHistorieMap.put(plateNo, queryHistory);
			result = true;
		}
		return result;
	}
}
