/*
 * Shows Wuhan road segments filtered by area, congestion level and an optional road keyword,
 * loading them on a background thread and drawing them on the UI thread. onCreate builds
 * showDataHandler first, then init looks up views and starts the first load, then event wires the
 * click listeners. Each load bumps loadSeq, and the worker thread posts its result tagged with
 * that number to showDataHandler, which drops stale replies and switches between the list, empty
 * and error views. The area dialog, state dialog and search bar change curArea, switchedState and
 * road and call load again, while showDataList inflates one row with a share button per item.
 */
package com.nordalix.client.activity.traffic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.TrafficStateAreaDialog;
import com.nordalix.client.activity.dialog.TrafficStateSwitchDialog;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.TrafficState;
import com.nordalix.client.model.TrafficStateItem;

import java.util.ArrayList;

/**
 * 武汉市交通信息列表类
 * 
 */
public class WuHanTrafficActivity extends BaseActivity implements BaseInterface {
	
	LinearLayout backBut, showSearchBarBut, switchTrafficAreaBut,
			switchTrafficStateBut, noDataView, reloadView, dataLoadingView,
			trafficStateListView, searchSubBut, mapTrafficButton;

	/**用户行为记录参数**/
	String _ACTION = "click";
	/**
	 * Passed with _ACTION to saveUserAction once per onCreate, with an empty third argument.
	 */
	String _MODEL = "traffic_state";
	
	/**
	 * Replaced by every accepted load result; showDataList and the share buttons read it, so a
	 * share click uses the publish time of the latest accepted load.
	 */
	TrafficState trafficState = new TrafficState();

	TextView navTextView, areaLabel, publishTimeTextView, errMsgTextView,
			stateLabel;

	ArrayList<TrafficStateItem> trafficStates = new ArrayList<TrafficStateItem>();

	ImageView clearImageView, searchButIcoImageView, mapTrafButImageView;

	/**
	 * curArea starts as the first entry of the area dialog and is sent to the loader as is;
	 * curState only feeds the label and the empty-list message; road stays empty until a search is
	 * submitted.
	 */
	String curArea = "汉口路况", curState = "", road = "";

	LinearLayout searchBarView,publishTimeView;

	/**
	 * Numeric filter sent to the loader; the default 3 matches the initial "堵塞" label set in init,
	 * and the state dialog maps its choices to -1, 1, 2 or 3.
	 */
	int switchedState = 3;

	EditText roadSearchKeywordEditText;

	Handler showDataHandler;

	/**
	 * Touched only on the UI thread: load increments it and the handler compares against it.
	 * Example: loads 1 and 2 are in flight and reply 1 arrives last; arg1 is 1 while loadSeq is 2,
	 * so it is ignored.
	 */
	int loadSeq = 0;

	ScrollView trafficStateScrollView;
	
	/**
	 * Set to "武汉" in init and used only in share text; the loader gets its own city value inside
	 * load.
	 */
	String city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_state);
		handler();
		init();
		event();
		saveUserAction(_ACTION, _MODEL, "");
	}

	@Override
	public void init() {
		backBut = (LinearLayout) findViewById(R.id.backButton);

		navTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navTextView.setText(getString(R.string.road_nav_title));

		
		mapTrafficButton = (LinearLayout)findViewById(R.id.customButton1);
		mapTrafButImageView = (ImageView)findViewById(R.id.customImageView1);
		mapTrafButImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_traffic));
		
		// The map button is made visible only when a position is available at this point;
		// otherwise its layout visibility is left unchanged.
		String[] pos = SystemConfig.getPosition(WuHanTrafficActivity.this);
		if(pos!=null){
			mapTrafficButton.setVisibility(LinearLayout.VISIBLE);
		}
		
		showSearchBarBut = (LinearLayout) findViewById(R.id.customButton2);
		
		searchButIcoImageView = (ImageView)findViewById(R.id.customImageView2);
		searchButIcoImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_search));
		showSearchBarBut.setVisibility(LinearLayout.VISIBLE);
		
		
		
		trafficStateScrollView = (ScrollView) findViewById(R.id.trafficStateScrollView);

		trafficStateListView = (LinearLayout) findViewById(R.id.trafficStateListView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);

		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);

		reloadView = (LinearLayout) findViewById(R.id.reloadView);

		clearImageView = (ImageView) findViewById(R.id.clearImageView);

		searchBarView = (LinearLayout) findViewById(R.id.serachView);
		
		publishTimeView = (LinearLayout)findViewById(R.id.publishTimeView);
		publishTimeTextView = (TextView) findViewById(R.id.publishTimeTextView);
		switchTrafficAreaBut = (LinearLayout) findViewById(R.id.switchTrafficAreaBut);
		areaLabel = (TextView) findViewById(R.id.areaLabel);

		switchTrafficStateBut = (LinearLayout) findViewById(R.id.switchTrafficStateBut);
		stateLabel = (TextView) findViewById(R.id.trafficStateLabel);

		searchSubBut = (LinearLayout) findViewById(R.id.searchBut);
		roadSearchKeywordEditText = (EditText) findViewById(R.id.roadSearchKeywordTextView);

		// Label, curState and the default switchedState of 3 must agree so the first load matches
		// what the screen shows.
		stateLabel.setText("堵塞▼");
		curState = "堵塞";
		city = "武汉";
		
		areaLabel.setText(curArea + "▼");

		switchTrafficStateBut.setVisibility(LinearLayout.VISIBLE);
		switchTrafficAreaBut.setVisibility(LinearLayout.VISIBLE);

		// The first load starts here, after every view it touches has been looked up and after
		// onCreate has made showDataHandler.
		load();

	}

	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backHomeScreen();
			}
		});

		reloadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});

		
		mapTrafficButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Position is read again at click time; element 0 goes in as "jin" and element 1
				// as "wei", each parsed to double.
				String[] pos = SystemConfig.getPosition(WuHanTrafficActivity.this);
				
				Intent intent = new Intent();
	             intent.setClass(WuHanTrafficActivity.this,
	            		 CityTrafficMapActivity.class);
	             
	             Bundle bundle = new Bundle();
	             bundle.putDouble("jin", Double.parseDouble(pos[0]));
	             bundle.putDouble("wei", Double.parseDouble(pos[1]));
	             
	             intent.putExtras(bundle);
	             startActivity(intent);
			}
			
		});
		
		switchTrafficAreaBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTrafficStateAreaDialog();
			}
		});

		switchTrafficStateBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTrafficStateSwitchDialog();
			}
		});

		showSearchBarBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides at once without animation; showing applies the fade animation first.
				if (searchBarView.getVisibility() == LinearLayout.VISIBLE)
					searchBarView.setVisibility(LinearLayout.GONE);
				else {
					Animation animation = AnimationUtils.loadAnimation(
							WuHanTrafficActivity.this, R.anim.fade);
					searchBarView.setAnimation(animation);
					searchBarView.setVisibility(LinearLayout.VISIBLE);
				}
			}
		});
		
		searchSubBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is captured only on submit; the clear icon just empties the field,
				// so road keeps its old value until the next submit.
				road = roadSearchKeywordEditText.getText().toString();
				load();
			}
		});

		clearImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roadSearchKeywordEditText.setText("");
			}
		});
	}

	public void load() {
		// Hidden again by the handler only when a reply matching the latest load number arrives.
		dataLoadingView.setVisibility(LinearLayout.VISIBLE);
		// Captured as final so the thread posts the number of its own load, not the value of
		// loadSeq when it finishes.
		final int seq = ++loadSeq;
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String currentCity = "wuhan";
				// Runs off the UI thread. The result is passed to showDataHandler, which stores it
				// in the field. curArea, road and switchedState are read when the thread runs,
				// so a newer selection made before then is used.
				TrafficState result = GlobalHelper.loadTrafficStateList(currentCity,curArea, road,
						switchedState);
				// The message carries the result and its load number; older loads are ignored.
				showDataHandler.sendMessage(showDataHandler.obtainMessage(0, seq, 0, result));
			}
		});
		thread.start();
	}

	@Override
	public void handler() {
		// Created in onCreate on the main thread, so the no-argument Handler runs handleMessage on
		// the UI thread, where views may be changed.
		showDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 != loadSeq) {
					return;
				}
				trafficState = (TrafficState) msg.obj;
				// Three outcomes: a null item list shows the network error text, an empty list
				// shows the no-segment text with curState, and a non-empty list rebuilds the rows.
				if (trafficState.getTrafficStateItems() != null) {
					if (trafficState.getTrafficStateItems().size() > 0) {
						// showDataList only appends, so old rows are removed first to avoid
						// duplicates.
						trafficStateListView.removeAllViews();
						publishTimeTextView.setText(trafficState.getPublishTime());

						showDataList();
						
						publishTimeView.setVisibility(LinearLayout.VISIBLE);
						trafficStateScrollView.setVisibility(ScrollView.VISIBLE);
						noDataView.setVisibility(LinearLayout.GONE);
					} else {
						publishTimeView.setVisibility(LinearLayout.GONE);
						
						noDataView.setVisibility(LinearLayout.VISIBLE);
						TextView errTextView = (TextView) noDataView
								.findViewById(R.id.errMsgTextView);
						errTextView.setText("当前区域没有[" + curState + "]的路段!");
						
						trafficStateScrollView.setVisibility(ScrollView.GONE);
					}
				} else {
					noDataView.setVisibility(LinearLayout.VISIBLE);
					TextView errTextView = (TextView) noDataView
							.findViewById(R.id.errMsgTextView);
					errTextView.setText("网络异常,请检查手机是否正常访问互联网后点击重试!");
					
					trafficStateScrollView.setVisibility(ScrollView.GONE);
				}
				// Reached by each accepted reply whatever the branch, so the loading view never
				// stays up after the latest load returns.
				dataLoadingView.setVisibility(LinearLayout.GONE);
			}
		};
	}

	/**
	 * 展示数据列表
	 */
	private void showDataList() {

		if (trafficState.getTrafficStateItems() != null) {
			int listSize = trafficState.getTrafficStateItems().size();

			LayoutInflater inflater = getLayoutInflater();
			View convertView;
			LinearLayout layout;
			ImageView stateImageView;

			// Overwritten on the first pass of the loop; the initial object is never shown.
			TrafficStateItem trafficStateItem = new TrafficStateItem();

			TextView lineTextView;
			for (int i = 0; i < listSize; i++) {
				trafficStateItem = trafficState.getTrafficStateItems().get(i);
				// Inflated without a parent and then appended to the list container below.
				convertView = inflater.inflate(R.layout.traffic_state_list_item,
						null);
				layout = (LinearLayout) convertView
						.findViewById(R.id.listItemView);

				lineTextView = (TextView) convertView
						.findViewById(R.id.lineTextView);
				lineTextView.setText(trafficStateItem.getLine());

				stateImageView = (ImageView) convertView
						.findViewById(R.id.stateImageView);
				
				String state = "";
				// Code 3 gives red and "堵塞", 2 yellow and "拥挤", 1 green and "通畅"; any other number
				// keeps the layout's default image and leaves state empty in the share text.
				if (Integer.parseInt(trafficStateItem.getStateCode()) == 3) {
					stateImageView.setImageResource(R.drawable.red_ball);
					state = "堵塞";
				} else if (Integer.parseInt(trafficStateItem.getStateCode()) == 2) {
					stateImageView.setImageResource(R.drawable.yellow_ball);
					state = "拥挤";
				} else if (Integer.parseInt(trafficStateItem.getStateCode()) == 1) {
					stateImageView.setImageResource(R.drawable.green_ball);
					state = "通畅";
				}
				
				// Copied into finals per row so each share listener keeps its own line and state
				// text.
				final String line = trafficStateItem.getLine();
				final String stateText = state;
				Button shareBut = (Button)convertView.findViewById(R.id.share_but);
				
				shareBut.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SEND);  
						// With city "武汉", curArea "汉口路况" and line X the title is "[武汉.汉口路况]X";
						// curArea is read at click time, so it reflects the area selected then,
						// not when the row was built.
						String shareTitle = "["+city+"."+curArea+"]"+line;
						String shareContent = "["+city+"."+curArea+"]"+line+" 目前交通状况为: "+stateText+" ,发布时间:" + trafficState.getPublishTime() + " " + getString(R.string.label_share_before);
						intent.setType("text/plain");  
						intent.putExtra(Intent.EXTRA_SUBJECT,shareTitle); 
						intent.putExtra(Intent.EXTRA_TEXT, shareContent);  
						startActivity(Intent.createChooser(intent, shareTitle)); 
					}
				});
				

				trafficStateListView.addView(convertView);
			}
		}
	}

	/**
	 * 展示区域对话框
	 */
	private void showTrafficStateAreaDialog() {
		final Dialog dialog = new TrafficStateAreaDialog(this,
				R.style.PubDialogStyle);
		// The dialog is shown before its title, list and close views are looked up.
		dialog.show();

		TextView navTitleTextView = (TextView) dialog
				.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.road_nav_choose_road));

		LinearLayout listView = (LinearLayout) dialog
				.findViewById(R.id.trafficStateListView);

		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		LayoutInflater inflater = getLayoutInflater();
		View view;
		LinearLayout itemView;
		TextView areaTextView;
		// The chosen string goes straight into curArea and is sent to the loader unchanged, so
		// these names are the area values the loader receives.
		final String[] areaArray = {"汉口路况", "武昌路况", "汉阳路况",
				"一环路况", "二环路况", "三环路况"};
		
		listView.removeAllViews();

		for (int i = 0; i < areaArray.length; i++) {
			view = inflater.inflate(R.layout.traffic_state_area_list_item, null);

			final String area = areaArray[i];

			itemView = (LinearLayout) view.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Label and curArea are updated before load so the worker thread reads the new
					// area, then the dialog closes.
					areaLabel.setText(area + "▼");
					curArea = area;
					load();
					dialog.dismiss();
				}
			});

			areaTextView = (TextView) view.findViewById(R.id.areaTextView);
			areaTextView.setText(area);

			listView.addView(view);
		}
	}

	/**
	 * 展示交通状态切换对话框
	 */
	private void showTrafficStateSwitchDialog() {
		final Dialog dialog = new TrafficStateSwitchDialog(this,
				R.style.PubDialogStyle);
		dialog.show();
		TextView navTitleTextView = (TextView) dialog
				.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.road_nav_choose_state));
		LinearLayout listView = (LinearLayout) dialog
				.findViewById(R.id.trafficStateListView);
		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LayoutInflater inflater = getLayoutInflater();
		View view;
		// Array position also picks the icon in the switch below, so reordering entries changes
		// which ball each state shows.
		final String[] stateArray = {"所有", "通畅", "拥挤", "堵塞"};

		LinearLayout itemView;
		TextView stateTextView;
		ImageView stateIconImageView;
		listView.removeAllViews();

		for (int i = 0; i < stateArray.length; i++) {
			view = inflater.inflate(R.layout.traffic_state_sw_list_item, null);
			final String state = stateArray[i];
			itemView = (LinearLayout) view.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stateLabel.setText(state + "▼");
					curState = state;
					// Maps the text to the loader's code: "所有" gives -1, "通畅" 1, "拥挤" 2, "堵塞" 3,
					// the same codes showDataList colours by.
					if (state.equals("所有")) {
						switchedState = -1;
					} else if (state.equals("通畅")) {
						switchedState = 1;
					} else if (state.equals("拥挤")) {
						switchedState = 2;
					} else if (state.equals("堵塞")) {
						switchedState = 3;
					}
					// switchedState is set before load so the new filter is read by the worker
					// thread.
					load();
					dialog.dismiss();
				}
			});
			stateTextView = (TextView) view.findViewById(R.id.stateTextView);
			stateTextView.setText(state);
			stateIconImageView = (ImageView) view
					.findViewById(R.id.stateIconImageView);
			// Switches on the index, not the text: 0 gray, 1 green, 2 yellow, 3 red, matching the
			// order of stateArray.
			switch (i) {
			case 0:
				stateIconImageView.setImageResource(R.drawable.gray_ball);
				break;
			case 1:
				stateIconImageView.setImageResource(R.drawable.green_ball);
				break;
			case 2:
				stateIconImageView.setImageResource(R.drawable.yellow_ball);
				break;
			case 3:
				stateIconImageView.setImageResource(R.drawable.red_ball);
				break;
			}
			listView.addView(view);
		}
	}
}
