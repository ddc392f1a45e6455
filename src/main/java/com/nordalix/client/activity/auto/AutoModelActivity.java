/*
 * Lists the car models of one series and opens a model's parameter screen when a row is tapped.
 * The series id, series name and brand name come from the launching intent's extras. load shows a
 * loading dialog, fetches the models into autoModels on a worker thread, then posts to
 * showModelListHandler. That handler renders one row per model on the main thread, slides the list
 * in and dismisses the dialog.
 */
package com.nordalix.client.activity.auto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.helper.AutoHelper;
import com.nordalix.client.model.AutoModel;

import java.util.ArrayList;

public class AutoModelActivity extends BaseActivity implements BaseInterface{
	
	LinearLayout backBut;
	TextView title;	
	RelativeLayout modelView;
	LinearLayout modelListView;
	LoadingMsgDialog progressDialog;
	Handler showModelListHandler;
	Handler messageHandler;
	
	LinearLayout noDataView;
	LinearLayout reloadView;
	
	String seriesID;
	String seriesName;
	String brandName;
	String modelID;
	String modelName;
	
	ArrayList<AutoModel> autoModels=new ArrayList<AutoModel>();
	
	/**
	 * Order matters: init reads seriesID before load fetches by it and before the action is saved
	 * with it, and handler must exist before load's thread posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_model);
		init();
		event();			
		handler();
		load();
		saveUserAction("view_auto_series", "autodb", seriesID);
	}
	
	@Override
	public void init() {
		// getExtras is dereferenced directly, so this screen must be started with extras. A
		// missing key leaves the matching field null, which then appears as the text null in the
		// title.
		Bundle bundle=getIntent().getExtras();		
		seriesID=bundle.getString("auto_series_id");
		seriesName=bundle.getString("auto_series_name");
		brandName=bundle.getString("auto_brand_name");
		
		backBut = (LinearLayout) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.navgetTitleTextView);
		title.setTextSize(16);
		// For brand A and series B the title reads [A]B followed by the fixed suffix.
		title.setText("["+brandName+"]"+seriesName+" 下的车型");
		modelView=(RelativeLayout) findViewById(R.id.modelView);
		modelListView=(LinearLayout) findViewById(R.id.modelListView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		reloadView = (LinearLayout) findViewById(R.id.reloadView);
	}
	
	@Override
	public void event() {
		backBut.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v) {
				AutoModelActivity.this.finish();
			};	   
	    });
		reloadView.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v) {
				load();		
			};	   
	    });
	}

	@Override
	public void handler() {
		showModelListHandler=new Handler(){
			public void handleMessage(Message msg){
				// A null or empty result shows the no-data view, where reload can retry.
				if(autoModels!=null && autoModels.size()>0){
					renderModelListView();
					Animation clip_out = AnimationUtils.loadAnimation(AutoModelActivity.this, R.anim.push_left_in);
					modelView.setAnimation(clip_out);
					modelView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					modelView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				// The dialog is dismissed on both outcomes.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		};
	}
	
	private void load(){
		// Each load creates and shows a new dialog, replacing the reference that the handler
		// dismisses.
		progressDialog=new LoadingMsgDialog(this,R.style.PubDialogStyle,getString(R.string.loading_model_data_msg));
		progressDialog.show();
		new Thread(){
			public void run(){
				// autoModels is written on the worker thread and read by the handler only after
				// the message arrives.
				autoModels=AutoHelper.getAutoModelList(seriesID);
				showModelListHandler.sendEmptyMessage(0);
			}		
		}.start();		
	}
	
	/*
	 * 渲染车型数据
	 */
	private void renderModelListView(){
		 AutoModel autoModel=new AutoModel();		 
		 int listSize=autoModels.size();
		 LayoutInflater inflater=getLayoutInflater();
		 for(int i=0;i<listSize;i++){
			 autoModel=autoModels.get(i);
			 // Copied into final locals so that each row's click listener captures its own model's
			 // values.
			 final String modelID=autoModel.getId();
			 final String modelName=autoModel.getName();
			 final String modelPic=autoModel.getPic();
			 
			 View convertView=inflater.inflate(R.layout.auto_model_list_item, null);		
			 LinearLayout modelItemView=(LinearLayout) convertView.findViewById(R.id.modelItemView);
			 modelItemView.setOnClickListener(new View.OnClickListener(){
				 public void onClick(View v){				
					 	// Forwards the brand and series names, plus the model id, the model name
					 	// and the picture under the key url, to AutoParamActivity.
					 	Bundle bundle=new Bundle();
						bundle.putString("auto_brand_name", brandName);
						bundle.putString("auto_series_name", seriesName);
						bundle.putString("auto_model_id", modelID);
						bundle.putString("auto_model_name",modelName);	
						bundle.putString("url",modelPic);
						Intent intent=new Intent();
						intent.putExtras(bundle);						
						intent.setClass(AutoModelActivity.this, AutoParamActivity.class);
						startActivity(intent);		
				 }
			 });
			 TextView modelNameTextView=(TextView)convertView.findViewById(R.id.modelNameTextView); //车型名称
			 modelNameTextView.setText(autoModel.getName());
			 TextView modelPriceTextView=(TextView)convertView.findViewById(R.id.modelPriceTextView); //车型报价
			 // Prices are shown as a range in units of ten thousand; for example, a minimum of
			 // 12.5 and a maximum of 18 give 12.5万--18万.
			 modelPriceTextView.setText(autoModel.getMinPrice()+"万--"+autoModel.getMaxPrice()+"万");
			 TextView outYearTextView=(TextView)convertView.findViewById(R.id.modelOutYearTextView); //车型年款
			 outYearTextView.setText(autoModel.getOutYear());
			 TextView modelPllTextView=(TextView)convertView.findViewById(R.id.modelPllTextView); //车型排气量
			 // Displacement gets a litre suffix; for example, 1.6 becomes 1.6升.
			 modelPllTextView.setText(autoModel.getPll()+"升");
			 
			 // Rows are appended, so the list order follows autoModels.
			 modelListView.addView(convertView);
		 }
	}
	
	
	
}
