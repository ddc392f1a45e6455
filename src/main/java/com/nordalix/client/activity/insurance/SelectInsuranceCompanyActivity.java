/*
 * Loads the insurance companies for the current city, lets the user tick any number of them, and
 * hands the choice back to whichever inquiry screen opened it. The from extra decides whether the
 * photo or the form inquiry screen receives the list through its static handler. Every loaded
 * company stays in selectedCompanyList, with its selected flag updated by the checkboxes.
 * selectedCount tracks how many companies are ticked, and submit is refused while that count is
 * zero.
 */
package com.nordalix.client.activity.insurance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.helper.InsuranceHelper;
import com.nordalix.client.model.InsuranceCompanyInfo;

import java.util.ArrayList;

/**
 * 选择要询价的保险公司
 */
public class SelectInsuranceCompanyActivity extends BaseActivity implements BaseInterface {
	
	TextView navTitle;
	LinearLayout backButton;
	LinearLayout dataListView;
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	Button submitButton;
	
	//参数,区分是拍照询价页面,还是表单询价页面
	String FROM;
	
	//查询结果数据异步处理
	Handler showDataHandler;
	
	//保险公司列表,以selected标记是否被选中
	ArrayList<InsuranceCompanyInfo> selectedCompanyList = new  ArrayList<InsuranceCompanyInfo>();
	
	//已选中的保险公司数量
	int selectedCount = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_company_list);
        
        init();
        event();
        handler();
        load();
        
    }
    
    /**
     *  初始化标题栏、控件
     */
	public void init() {
		// Only the values photo and form reach a receiver on submit; any other value closes the
		// screen without sending the list.
		FROM = this.getIntent().getExtras().getString("from");
		
		navTitle = (TextView) this.findViewById(R.id.navgetTitleTextView);
		navTitle.setText("请选择保险公司");
		
		//后退按钮
		backButton = (LinearLayout) this.findViewById(R.id.backButton);
		
		//保险公司列表展示层
		dataListView = (LinearLayout) this.findViewById(R.id.CustomView);

		//加载数据时动画提示层
		dataLoadingView = (LinearLayout) this.findViewById(R.id.dataLoadingStateView);
		
		//无数据提示层
		noDataView = (LinearLayout) this.findViewById(R.id.noDataStateView);
		
		submitButton = (Button) this.findViewById(R.id.submitButton);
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
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list holds all loaded companies, not only checked ones. Receivers must read the
				// selected flag to find the choice.
				if(selectedCount > 0){
					Message message = new Message();
					message.obj = selectedCompanyList;
					
					// Both checks share one message object, and at most one can match because FROM
					// holds a single value.
					if(FROM.equals("photo") && InsuranceQueryPhotoActivity.getSelectInsuranceCompanyListHandler != null){
						InsuranceQueryPhotoActivity.getSelectInsuranceCompanyListHandler.sendMessage(message);
					}
					
					if(FROM.equals("form") && InsuranceQueryFormActivity.getSelectInsuranceCompanyListHandler != null){
						InsuranceQueryFormActivity.getSelectInsuranceCompanyListHandler.sendMessage(message);
					}
					
					// The screen closes after this point even if the target handler was null and
					// nothing was delivered.
					finish();
				}else{
					showMessageDialog(null,"请选择至少一家保险公司", SelectInsuranceCompanyActivity.this);
				}
			}
		});
	}
	
	/**
	 * 创建异步处理信息语柄
	 */
	public void handler() {
		//保险公司数据异步显示处理
		showDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<InsuranceCompanyInfo> companyInfos = (ArrayList<InsuranceCompanyInfo>) msg.obj;
				// A null or empty result shows the no-data panel with tap-to-reload instead of
				// rows.
				if(companyInfos != null && companyInfos.size() >0){
					showInsuranceComList(companyInfos);
					noDataView.setVisibility(View.GONE);
					dataLoadingView.setVisibility(View.GONE);
				}else{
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
	}
	
	/**
	 * 加载保险公司数据动画
	 */
	public void load() {
		noDataView.setVisibility(View.GONE);
		dataLoadingView.setVisibility(View.VISIBLE);
		
		new Thread(){
			@Override
			public void run() {
				new InsuranceHelper();
				// currentCityID is read on the worker thread when the fetch starts.
				ArrayList<InsuranceCompanyInfo> companyInfos = InsuranceHelper.getInsuranceCompanyListForCity(currentCityID());
				Message message = new Message();
				message.obj = companyInfos;
				showDataHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 将保险公司列表动态添加
	 * @param companyInfos
	 */
	private void showInsuranceComList(ArrayList<InsuranceCompanyInfo> companyInfos) {
		final int listSize = companyInfos.size();
		
		LayoutInflater inflater=this.getLayoutInflater();
		
		for(int i=0;i<listSize;i++){
			// index is the company's position in selectedCompanyList; this holds only because the
			// list starts empty and is filled in the same order as the rows.
			final int index = i;
			final InsuranceCompanyInfo companyInfo = companyInfos.get(i);
			selectedCompanyList.add(companyInfo);
			
			View convertView = inflater.inflate(R.layout.insurance_company_item, null);
			
			TextView companyNameTextView = (TextView) convertView.findViewById(R.id.companyNameTextView);
			companyNameTextView.setText(companyInfo.getName());
			
			CheckBox selectCheckBox = (CheckBox) convertView.findViewById(R.id.selectCheckBox);
			// Each state change calls checkCompanyList once, e.g. ticking A and B and then
			// unticking A leaves selectedCount at 1.
			selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						checkCompanyList(index,true);
					}else{
						checkCompanyList(index,false);
					}
				}
			});
			
			dataListView.addView(convertView);
		}
	}
	
	/**
	 * Sets the company's selected flag and moves the count by one per change; a null entry changes
	 * nothing.
	 */
	private void checkCompanyList(int index,boolean selected){
		InsuranceCompanyInfo companyInfo = selectedCompanyList.get(index);
		if(companyInfo != null){
			if(selected){
				companyInfo.setSelected(true);
				selectedCount++;
			}else{
				companyInfo.setSelected(false);
				selectedCount--;
			}
			// Removing and reinserting the same object at the same index leaves the list's order
			// and contents as before.
			selectedCompanyList.remove(index);
			selectedCompanyList.add(index,companyInfo);
		}
	}
}
