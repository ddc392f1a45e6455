/*
 * Lets the user pick insurance items for the current city, with optional sub-options, and hands
 * the picks to other screens. onCreate runs init, event, handler and load in that order. load
 * fetches the list on a background thread and posts it to showDataHandler, which builds one row
 * per item on the UI thread. Row checkboxes, row taps and sub-item buttons all write into
 * selectedItemMap, keyed by item id, and the options dialog edits those same entries. Submit
 * checks that every selected item with options has a choice, then sends the map to whichever form
 * or photo screen handler is set.
 */
package com.nordalix.client.activity.insurance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.SelectInsuranceItemOptionDialog;
import com.nordalix.client.helper.InsuranceHelper;
import com.nordalix.client.model.InsuranceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SelectInsuranceItemActivity extends BaseActivity implements BaseInterface {

	LinearLayout backButton;
	LinearLayout dataListView;
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	TextView navTitle;
	Button submitButton;
	Handler showDataHandler = null;
	Handler showMsgDialogHandler = null;
	/**
	 * Picks keyed by item id, so putting an id again only replaces its entry. The options dialog
	 * looks entries up here, so an item must be put in before its dialog's listeners fire.
	 */
	HashMap<String,InsuranceItem> selectedItemMap=new HashMap<String,InsuranceItem>();
	
	/**
	 * Replaced by a new instance on every showItemOptionsDialog call. The one made in init lets
	 * isShowing() be called before any options dialog has opened.
	 */
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_item_list);
		
		// Order matters: event and handler use the views found in init, and load posts to
		// showDataHandler, which must exist before the background thread finishes.
		this.init();
		this.event();
		this.handler();
		this.load();
	}

	@Override
	public void init() {
		selectedItemMap.clear();
		dialog = new SelectInsuranceItemOptionDialog(SelectInsuranceItemActivity.this, R.style.PubDialogStyle);
		
		navTitle = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitle.setText("请选择险种");
		backButton = (LinearLayout) findViewById(R.id.backButton);
		dataListView = (LinearLayout) findViewById(R.id.CustomView);
		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		submitButton = (Button)findViewById(R.id.submitButton);
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(selectedItemMap.size()>0){
					//检查是否都选择了
					
					Iterator<InsuranceItem> it = selectedItemMap.values().iterator();
					// The placeholder instance is overwritten on the first loop pass.
					InsuranceItem tmpItem = new InsuranceItem();
					
					while(it.hasNext()){
						tmpItem = it.next();
						// Type 1 (single choice) needs a non-empty selected option string, and
						// type 2 needs at least one entry in the temp map. Items without options,
						// or with any other type, pass. The first failing item stops the submit
						// and names that item.
						if(tmpItem.getItemOptions()!=null && tmpItem.getItemOptions().length>0 && tmpItem.getOptionSelectType() == 1){
							if(TextUtils.isEmpty(tmpItem.getSelectedItemOptions())){
								Message mMessage = new Message();
								mMessage.obj = "险种:"+tmpItem.getItemName()+" 未选择子项目";
								showMsgDialogHandler.sendMessage(mMessage);
								return;
							}
						}else if(tmpItem.getItemOptions()!=null && tmpItem.getItemOptions().length>0 && tmpItem.getOptionSelectType() == 2){
							if(tmpItem.getTempMap().size()==0){
								Message mMessage = new Message();
								mMessage.obj = "险种:"+tmpItem.getItemName()+" 未选择子项目";
								showMsgDialogHandler.sendMessage(mMessage);
								return;
							}
						}
					}
					
					Message mMessage = new Message();
					mMessage.obj = selectedItemMap;
					
					// Both targets are static handler fields on other screens, and each one that
					// is set gets the map. The second send uses Message.obtain(mMessage) because a
					// Message already queued cannot be sent again; the copy carries the same map
					// object.
					if(InsuranceQueryPhotoActivity.getSelectedInsuranceItemHandler!=null){
						InsuranceQueryPhotoActivity.getSelectedInsuranceItemHandler.sendMessage(mMessage);
					}
					if(InsuranceQueryFormActivity.getSelectedInsuranceItemHandler!=null){
						InsuranceQueryFormActivity.getSelectedInsuranceItemHandler.sendMessage(Message.obtain(mMessage));
					}
					
					finish();
				}else{
					showMessageDialog(null, "请选择至少一个险种",SelectInsuranceItemActivity.this);
				}
			}
		});	
	}

	@Override
	public void handler() {
		// Built in onCreate, so the no-argument Handler binds to the UI thread and can touch views
		// when load's thread posts to it.
		showDataHandler = new Handler() { 
			public void handleMessage(Message msg) { 
				//关闭进度
				ArrayList<InsuranceItem> mList = (ArrayList<InsuranceItem>) msg.obj;
				// A null or empty list shows the no-data view, whose reload area calls load again.
				if(mList!=null&&mList.size()>0){
					showInsuranceItemList(mList);
					noDataView.setVisibility(View.GONE);
					dataLoadingView.setVisibility(View.GONE);
				}else{
					noDataView.setVisibility(View.VISIBLE);
					LinearLayout reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
					reloadView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							load();
						}
					});
				}
				// The loading view is hidden in both cases.
				dataLoadingView.setVisibility(View.GONE);
			} 
		};
		
		showMsgDialogHandler = new Handler() { 
			public void handleMessage(Message msg) { 
				
				// Expects a String in msg.obj, as the submit checks send.
				String message =(String) msg.obj;
				showMessageDialog(null, message);
			} 
		};
	}
	
	/**
	 * Shows the loading view, then runs the city lookup off the UI thread and posts the result,
	 * null included, to showDataHandler.
	 */
	public void load(){
		noDataView.setVisibility(View.GONE);
		dataLoadingView.setVisibility(View.VISIBLE);
		Thread thread = new Thread(){
			@Override
			public void run(){
				new InsuranceHelper();
				ArrayList<InsuranceItem> list = InsuranceHelper.getInsuranceItemForCity(currentCityID());
				Message mMessage = new Message();
				mMessage.obj = list;
				showDataHandler.sendMessage(mMessage);
			}
		};
		thread.start();
	}
	
	
	private void showInsuranceItemList(ArrayList<InsuranceItem> list){
		int listSize = list.size();

		LayoutInflater inflater = getLayoutInflater();
		View convertView;
		for(int i=0;i<listSize;i++){
			final InsuranceItem insuranceItem = list.get(i);
			convertView = inflater.inflate(R.layout.insurance_itemlist_item, null);
			TextView itemNameTextView = (TextView)convertView.findViewById(R.id.itemNameTextView);
			itemNameTextView.setText(insuranceItem.getItemName());
			final CheckBox selectCheckBox = (CheckBox)convertView.findViewById(R.id.selectCheckBox);
			// Default items are checked before the listener is attached, so no options dialog
			// opens while rows are built, yet they still enter the map.
			if(insuranceItem.isDefaultSelected()){
				selectCheckBox.setChecked(true);
				selectedItemMap.put(insuranceItem.getId(), insuranceItem);
			}
			// Checking adds the item and opens its options dialog if it has options and none is
			// showing. Unchecking removes it, but any options already chosen stay on the item
			// object.
			selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						selectedItemMap.put(insuranceItem.getId(), insuranceItem);
						if(insuranceItem.getItemOptions()!=null && insuranceItem.getItemOptions().length>0&&!dialog.isShowing()){
							showItemOptionsDialog(insuranceItem.getId(),insuranceItem.getItemOptions(),insuranceItem.getOptionSelectType());
						}
					}else{
						selectedItemMap.remove(insuranceItem.getId());
					}
				}
			});
			LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// setChecked fires the listener above, which already adds or removes the item
					// and may open the dialog. When it has opened one, dialog now refers to that
					// shown dialog, so the isShowing() check below fails and no second dialog
					// opens.
					if(selectCheckBox.isChecked()){
						selectCheckBox.setChecked(false);
						selectedItemMap.remove(insuranceItem.getId());
					}else{
						selectCheckBox.setChecked(true);
						selectedItemMap.put(insuranceItem.getId(), insuranceItem);
						if(insuranceItem.getItemOptions()!=null && insuranceItem.getItemOptions().length>0&&!dialog.isShowing()){
							showItemOptionsDialog(insuranceItem.getId(),insuranceItem.getItemOptions(),insuranceItem.getOptionSelectType());
						}
					}
				}
			});
			LinearLayout helpButton = (LinearLayout)convertView.findViewById(R.id.helpButton);
			helpButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the description screen for this item, passing its id and name.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("insurance_item_id", insuranceItem.getId());
					bundle.putString("insurance_item_name", insuranceItem.getItemName());
					intent.putExtras(bundle);
					intent.setClass(SelectInsuranceItemActivity.this, InsuranceDescActivity.class);
	    			startActivity(intent); 
				}
			});
			Button selectSubItemButton = (Button) convertView.findViewById(R.id.selectSubItemButton);
			if(insuranceItem.getItemOptions()!=null && insuranceItem.getItemOptions().length>0){
				selectSubItemButton.setVisibility(View.VISIBLE);
				selectSubItemButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Put comes first so the dialog's listeners find the entry. If the box was
						// unchecked, setChecked fires the listener, which may open the dialog
						// itself, and the isShowing() guard then skips a second one.
						selectedItemMap.put(insuranceItem.getId(), insuranceItem);
						selectCheckBox.setChecked(true);
						if(!dialog.isShowing()){
							showItemOptionsDialog(insuranceItem.getId(),insuranceItem.getItemOptions(),insuranceItem.getOptionSelectType());
						}
					}
				});
			}
			dataListView.addView(convertView);		
		}

	}
	
	/**
	 * Builds a fresh dialog each time, so earlier picks are not shown as checked. Every listener
	 * writes straight into selectedItemMap.get(itemId), which callers put in before calling.
	 */
	private void showItemOptionsDialog(final String itemId,final String[] data,int type){		
		dialog = new SelectInsuranceItemOptionDialog(SelectInsuranceItemActivity.this, R.style.PubDialogStyle);
		dialog.show();
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.dialogTitleTextView);
		dialogTitle.setText("请选择险种子项目");	
		
		LinearLayout optionListView = (LinearLayout)dialog.findViewById(R.id.optionListView);
		
		// type 1: single choice, otherwise multiple choice
		if(type == 1){
			RadioGroup radioGroup = new RadioGroup(SelectInsuranceItemActivity.this);
			for(int i=0;i<data.length;i++){
				final String option = data[i];
				RadioButton radioButton = new RadioButton(SelectInsuranceItemActivity.this);
				radioButton.setText(option);
				radioButton.setTextColor(getResources().getColor(R.color.text_black));
				radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// The group unchecks the old button when a new one is checked. Clearing
						// only when the unchecked option matches the stored one means switching
						// from A to B leaves B stored, whichever callback runs first.
						InsuranceItem insuranceItem = selectedItemMap.get(itemId);
						if(isChecked){
							insuranceItem.setSelectedItemOptions(option);
						}else if(option.equals(insuranceItem.getSelectedItemOptions())){
							insuranceItem.setSelectedItemOptions("");
						}
						selectedItemMap.put(itemId, insuranceItem);
					}
				});
				radioGroup.addView(radioButton);
			}
			optionListView.addView(radioGroup);
		}else{
			for(int i=0;i<data.length;i++){
				final String option = data[i];
				CheckBox checkBox = new CheckBox(SelectInsuranceItemActivity.this);
				checkBox.setText(option);
				checkBox.setTextColor(getResources().getColor(R.color.text_black));
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// The temp map works as a set: each checked option is stored under its own
						// text, and unchecking removes it.
						InsuranceItem insuranceItem = selectedItemMap.get(itemId);
						if(isChecked){
							insuranceItem.getTempMap().put(option, option);
						}else{
							insuranceItem.getTempMap().remove(option);
						}
						selectedItemMap.put(itemId, insuranceItem);
					}
				});
				optionListView.addView(checkBox);
			}
		}
			
		
		// OK and close both just dismiss, because choices are already stored as they are toggled.
		Button okButton = (Button)dialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});	
		
		ImageView  closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
