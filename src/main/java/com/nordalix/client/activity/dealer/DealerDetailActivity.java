/*
 * Dealer detail screen that fetches one partner record on a background thread, maps it into a
 * DealerInfo and renders it through a UI-thread handler. onCreate reads the extras, wires the
 * buttons and creates the handler before starting load, so the handler exists before the worker
 * can message it. The worker sets dealerInfo and dealerDesc as shared fields, and the handler
 * shows either the details or the no-data view depending on whether dealerInfo is null. The reload
 * view runs load again, and one footprint is posted each time the screen is created.
 */
package com.nordalix.client.activity.dealer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.comm.WebService;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情: 名称、地址、电话、联系人与介绍(/partner/show)，可拨打电话和查看地图。
 * <p>
 * 调用者传入 did(商家ID)；show_title 为 true 时显示导航栏。
 * </p>
 */
public class DealerDetailActivity extends BaseActivity implements BaseInterface {

	LinearLayout titleBarView;
	LinearLayout backButton;
	TextView navgateTitleTextView;

	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	LinearLayout reloadView;
	ScrollView dealerDetailScrollView;

	TextView dealerNameTextView;
	TextView dealerAddressTextView;
	TextView dealerPhoneTextView;
	TextView dealerContactTextView;
	TextView dealerDescTextView;
	Button callDealerButton;
	Button mapDealerButton;

	/** 商家ID */
	String dealerID = "";

	/** 商家信息，加载失败时为null */
	DealerInfo dealerInfo;

	/** 商家介绍 */
	String dealerDesc = "";

	Handler showDataHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_detail);
		init();
		event();
		handler();
		load();
		saveUserAction("detail", "4S", dealerID);
	}

	@Override
	public void init() {
		boolean showTitle = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing did leaves an empty ID, and that empty ID is still requested and recorded
			// in the footprint.
			dealerID = bundle.containsKey("did") ? bundle.getString("did") : "";
			showTitle = bundle.getBoolean("show_title");
		}

		titleBarView = (LinearLayout) findViewById(R.id.titleBarView);
		// show_title reads as false when absent, so the bar is hidden unless the caller asks for
		// it.
		titleBarView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		backButton = (LinearLayout) findViewById(R.id.backButton);
		navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText("商家详情");

		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		// reloadView sits inside the no-data view, so it can be tapped only after a failed load.
		reloadView = (LinearLayout) noDataView.findViewById(R.id.reloadView);
		dealerDetailScrollView = (ScrollView) findViewById(R.id.dealerDetailScrollView);

		dealerNameTextView = (TextView) findViewById(R.id.dealerNameTextView);
		dealerAddressTextView = (TextView) findViewById(R.id.dealerAddressTextView);
		dealerPhoneTextView = (TextView) findViewById(R.id.dealerPhoneTextView);
		dealerContactTextView = (TextView) findViewById(R.id.dealerContactTextView);
		dealerDescTextView = (TextView) findViewById(R.id.dealerDescTextView);
		callDealerButton = (Button) findViewById(R.id.callDealerButton);
		mapDealerButton = (Button) findViewById(R.id.mapDealerButton);
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});

		// 直拨电话(多个号码时拨第一个)
		callDealerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dealerInfo == null || TextUtils.isEmpty(dealerInfo.getPhone())) {
					return;
				}
				// For example, "010-1234,020-5678" dials 0101234.
				String phone = dealerInfo.getPhone().split(",")[0].replaceAll("-", "");
				try {
					// ACTION_CALL dials directly and needs the call permission. Without it the
					// SecurityException branch shows a prompt, and no call footprint is saved
					// because that step comes after startActivity.
					Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
					startActivity(myIntentDial);
					saveUserAction("call", "4S", dealerID);
				} catch (SecurityException e) {
					GlobalHelper.outScreenMessage(DealerDetailActivity.this, "您需要授权并允许应用使用电话功能!", 0);
				}
			}
		});

		// 在地图上查看商家位置
		mapDealerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DealerDetailActivity.this, DealerMapViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dname", dealerInfo.getDealerShortName());
				// DealerInfo stores the coordinates as strings, and they are parsed to doubles
				// here. renderDealerInfo shows this button only for non-empty values other than
				// "0".
				bundle.putDouble("jin", Double.valueOf(dealerInfo.getJing()));
				bundle.putDouble("wei", Double.valueOf(dealerInfo.getWei()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void handler() {
		showDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The worker's result decides the view. null from any failure shows the no-data
				// view with its reload option.
				if (dealerInfo != null) {
					renderDealerInfo();
					dealerDetailScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					dealerDetailScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				// The loading view is hidden in both branches.
				dataLoadingView.setVisibility(View.GONE);
			}
		};
	}

	private void load() {
		// The no-data view, with its reload control, is hidden while a load is running.
		noDataView.setVisibility(View.GONE);
		dataLoadingView.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// loadDealerInfo also sets dealerDesc, so both fields are written before the empty
				// message is sent.
				dealerInfo = loadDealerInfo(dealerID);
				showDataHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void renderDealerInfo() {
		// When the title bar is shown, its generic title changes to the short name once data
		// arrives.
		navgateTitleTextView.setText(dealerInfo.getDealerShortName());
		dealerNameTextView.setText(dealerInfo.getDealerName());
		dealerAddressTextView.setText(dealerInfo.getAddress());
		dealerPhoneTextView.setText(dealerInfo.getPhone());
		dealerContactTextView.setText(dealerInfo.getContact());
		dealerDescTextView.setText(dealerDesc);
		// With no phone number the call button is disabled, matching the empty check in its
		// listener.
		callDealerButton.setEnabled(!TextUtils.isEmpty(dealerInfo.getPhone()));
		// 与4S店主页相同: 经纬度都不为空且不为"0"时才可查看地图
		if (dealerInfo.getJing().equals("") || dealerInfo.getWei().equals("")
				|| dealerInfo.getJing().equals("0") || dealerInfo.getWei().equals("0")) {
			mapDealerButton.setVisibility(View.GONE);
		} else {
			mapDealerButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 从 /partner/show 加载商家信息，请求失败或服务器返回失败时返回null
	 */
	private DealerInfo loadDealerInfo(String did) {
		// The ID is appended straight to the detail URL. A null response means the request failed.
		String dealerJson = NetUtils.doGET(WebService.GET_DEALER_DETAIL_URL + did, SystemConfig.IS_DEBUG_MODE);
		GlobalHelper.outLog("商家详情JSON数据:" + dealerJson, 0, getLocalClassName());
		if (dealerJson == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(dealerJson);
			// A false result flag returns null even if partner data is present.
			if (!jsonObject.getBoolean("result")) {
				return null;
			}
			// Only the first partner is used. An empty array or a missing required field throws
			// JSONException, and the catch below turns that into null.
			JSONObject partnerObject = jsonObject.getJSONArray("partner").getJSONObject(0);
			JSONObject locationObject = partnerObject.getJSONObject("location");
			DealerInfo info = new DealerInfo();
			info.setDid(partnerObject.getString("_id"));
			info.setDealerName(partnerObject.getString("name"));
			info.setDealerShortName(partnerObject.getString("short_name"));
			info.setContact(partnerObject.getString("contact"));
			info.setAddress(locationObject.getString("address"));
			// 缺少经度或纬度时都置为""，不显示地图按钮
			try {
				// If jing is present but wei is missing, jing has already been set, so the catch
				// resets both to "".
				info.setJing(locationObject.getString("jing"));
				info.setWei(locationObject.getString("wei"));
			} catch (JSONException e) {
				info.setJing("");
				info.setWei("");
			}
			JSONArray phoneArray = partnerObject.getJSONArray("phone");
			// join writes string elements with their JSON quotes, which are then stripped. For
			// example, ["010-1","020-2"] becomes 010-1,020-2, which the call button splits again.
			info.setPhone(phoneArray.join(",").replaceAll("\"", ""));
			// An absent or JSON-null description becomes "" instead of the text "null" that
			// getString would return.
			dealerDesc = partnerObject.isNull("description") ? "" : partnerObject.getString("description");
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
