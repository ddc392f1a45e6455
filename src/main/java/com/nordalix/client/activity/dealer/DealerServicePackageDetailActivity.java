/*
 * Shows one dealer service package: the launching intent supplies its id and name, a background
 * thread fetches the details, and the items and prices are then rendered. onCreate runs init,
 * event, handler and load in that order, because load needs the views bound in init and the
 * showDataListHandler created in handler(). The worker thread stores the result in servicePackage
 * and posts an empty message, so handleMessage builds the views on the main thread that created
 * the handler. Choosing the package sends its id to FourSReserveActivity's static handler and
 * closes this screen.
 */
package com.nordalix.client.activity.dealer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.helper.FoursHelper;
import com.nordalix.client.model.DealerServicePackage;
import com.nordalix.client.model.DealerServicePackageItem;

/**
 * 套餐详情页
 *
 */
public class DealerServicePackageDetailActivity extends BaseActivity implements BaseInterface {

	String servicePackageId;
	String servicePackageName;
	
	LinearLayout backBut;
	TextView title;
	TextView packageNameTextView;
	ScrollView servicePackageItemScrollView;
	LinearLayout packageItemTableLayout;
	
	TextView totalMoneyTextView;
	Button selectPackageButton;
	TextView packageNoteTextView;
	TextView saveMoneyTextView;
	
	/**
	 * Starts as an empty object and is replaced by each load; handleMessage also checks for null,
	 * so a null result from the helper leads to the empty state.
	 */
	DealerServicePackage servicePackage=new DealerServicePackage();
	
	FoursHelper foursHelper=new FoursHelper();
	
	LinearLayout noDataView;
	LinearLayout dataLoadingView;
	LinearLayout reloadView;
	
	Handler showDataListHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_service_package_detail);
		init();
		event();
		handler();
		load();
	}
	
	@Override
	public void init() {
		Bundle b=this.getIntent().getExtras();
		// Both extras must be present. Otherwise an error text goes to messageHandler and finish()
		// is requested, but finish() only schedules closing, so the rest of init and onCreate
		// still run with a null id and name.
		if(b!=null&&b.containsKey("service_package_id")&&b.containsKey("service_package_name")){
			servicePackageId=b.getString("service_package_id");
			servicePackageName=b.getString("service_package_name");
		}else{
			Message message=new Message();
			message.obj="非法参数";
			messageHandler.sendMessage(message);
			finish();
		}
		
		backBut=(LinearLayout)findViewById(R.id.backButton);
		title=(TextView)findViewById(R.id.navgetTitleTextView);
		title.setText("套餐详情");
		packageNameTextView=(TextView)findViewById(R.id.packageNameTextView);
		packageNameTextView.setText(servicePackageName);
		
		servicePackageItemScrollView=(ScrollView)findViewById(R.id.servicePackageItemScrollView);
		packageItemTableLayout=(LinearLayout)findViewById(R.id.packageItemTableLayout);
		totalMoneyTextView=(TextView)findViewById(R.id.totalMoneyTextView);
		selectPackageButton=(Button)findViewById(R.id.selectPackageButton);
		
		packageNoteTextView=(TextView)findViewById(R.id.packageNoteTextView);
		saveMoneyTextView=(TextView)findViewById(R.id.saveMoneyTextView);
		
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		// The retry control is looked up inside noDataView, so it can only be tapped while the
		// empty state is showing.
		reloadView = (LinearLayout) noDataView.findViewById(R.id.reloadView);
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		reloadView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// The chosen package is passed back as its id through a static handler. If
		// FourSReserveActivity has no handler set, the choice is dropped, but this screen still
		// closes.
		selectPackageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Message message=new Message();
				message.obj=servicePackageId;
				if(FourSReserveActivity.selectionServicePackageItemHandler!=null){
					FourSReserveActivity.selectionServicePackageItemHandler.sendMessage(message);
				}
				
				finish();
			}
		});
	}

	@Override
	public void handler() {
		showDataListHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A positive original price is taken as the sign that real data arrived, so a
				// package whose source price is 0 shows the empty state rather than its items.
				if(servicePackage!=null&&servicePackage.getSrcPrice()>0){
					showPackageItemList();
					servicePackageItemScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					servicePackageItemScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				// isShown is true only when the view and all its ancestors are visible.
				if (dataLoadingView.isShown()) {
					dataLoadingView.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Hides the empty state and shows the loading view before each fetch. Every call, including
	 * each tap on reload, starts a new thread that overwrites servicePackage.
	 */
	private void load(){
		if(noDataView.isShown()){
			noDataView.setVisibility(View.GONE);
		}
		dataLoadingView.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				servicePackage=foursHelper.getDealerServicePackageDetail(servicePackageId);
				showDataListHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Appends one row per package item to packageItemTableLayout. Items with sub-items get an
	 * expandable row, and the others get a row with man and stuff price columns. The method then
	 * fills in the totals, the saving and the note.
	 */
	private void showPackageItemList(){
		int listSize=servicePackage.getServicePackageItems().size();
		LayoutInflater inflater = getLayoutInflater();
		for(int i=0;i<listSize;i++){
			final DealerServicePackageItem servicePackageItem=servicePackage.getServicePackageItems().get(i);
			View itemView=null;
			if(servicePackageItem.getSubItems()!=null&&servicePackageItem.getSubItems().size()>0){
				itemView=inflater.inflate(R.layout.dealer_service_package_item_2, null);
				TableRow itemTableRow=(TableRow)itemView.findViewById(R.id.itemView);
				final TextView itemNameTextView=(TextView)itemView.findViewById(R.id.itemNameTextView);
				itemNameTextView.setText(servicePackageItem.getItemName());
				
				TextView srcMoneyTextView=(TextView)itemView.findViewById(R.id.srcMoneyTextView);
				srcMoneyTextView.setText(getString(R.string.rmb)+servicePackageItem.getSrcPrice());
				TextView discountedMoneyTextView=(TextView)itemView.findViewById(R.id.discountedMoneyTextView);
				discountedMoneyTextView.setText("优惠价:"+getString(R.string.rmb)+servicePackageItem.getDiscountPrice());
				// The discounted price text is filled in but kept hidden, so the parent row shows
				// only the source price.
				discountedMoneyTextView.setVisibility(View.GONE);
				
				final ImageView iconImageView=(ImageView)itemView.findViewById(R.id.iconImageView);
				final LinearLayout subItemListView=(LinearLayout)itemView.findViewById(R.id.subItemListView);
				for(int j=0;j<servicePackageItem.getSubItems().size();j++){
					DealerServicePackageItem subServicePackageItem=servicePackageItem.getSubItems().get(j);
					View subItemView=inflater.inflate(R.layout.dealer_service_package_item, null);
					TextView subItemNameTextView=(TextView)subItemView.findViewById(R.id.itemNameTextView);
					subItemNameTextView.setText(subServicePackageItem.getItemName());
					TextView subManPriceTextView=(TextView)subItemView.findViewById(R.id.manPriceTextView);
					// Sub-item rows reuse the plain item layout. INVISIBLE, unlike GONE, keeps the
					// price columns' space so sub-item names line up with the other rows.
					subManPriceTextView.setVisibility(View.INVISIBLE);
					TextView subStuffPriceTextView=(TextView)subItemView.findViewById(R.id.stuffPriceTextView);
					subStuffPriceTextView.setVisibility(View.INVISIBLE);
					
					subItemListView.addView(subItemView);
				}
				
				// Tapping the parent row toggles its sub-item list. The icon shows right while the
				// list is collapsed and down while it is expanded, and the fade animation plays
				// only when expanding.
				itemTableRow.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(subItemListView.isShown()){
							subItemListView.setVisibility(View.GONE);
							iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.right));
						}else{
							iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.down));
							subItemListView.setAnimation(AnimationUtils.loadAnimation(DealerServicePackageDetailActivity.this,R.anim.fade));
							subItemListView.setVisibility(View.VISIBLE);
						}
					}
				});
			}else{
				itemView=inflater.inflate(R.layout.dealer_service_package_item, null);

				TextView itemNameTextView=(TextView)itemView.findViewById(R.id.itemNameTextView);
				itemNameTextView.setText(servicePackageItem.getItemName());
				
				TextView manPriceTextView=(TextView)itemView.findViewById(R.id.manPriceTextView);
				manPriceTextView.setText(getString(R.string.rmb)+servicePackageItem.getManPrice());
				
				TextView stuffPriceTextView=(TextView)itemView.findViewById(R.id.stuffPriceTextView);
				stuffPriceTextView.setText(getString(R.string.rmb)+servicePackageItem.getStuffPrice());
			}
			
			packageItemTableLayout.addView(itemView);
		}
		
		totalMoneyTextView.setText("总计："+getString(R.string.rmb)+servicePackage.getSrcPrice()+getString(R.string.yuan)+"(原价)    "
				+getString(R.string.rmb)+servicePackage.getDiscountedPrice()+getString(R.string.yuan)+"(优惠价)");
		// The saving is the source price minus the discounted price. For example, 300 − 258.5 =
		// 41.5, which Math.round turns into 42, so the text reads "为您节省了42元". When the difference
		// is zero or negative, the saving view keeps its layout visibility.
		double temp=servicePackage.getSrcPrice()-servicePackage.getDiscountedPrice();
		if(temp>0){
			saveMoneyTextView.setVisibility(View.VISIBLE);
			saveMoneyTextView.setText("为您节省了"+Math.round(temp)+"元");
		}
		// The note is shown only when it is neither null nor empty.
		if(!TextUtils.isEmpty(servicePackage.getPkgNote())){
			packageNoteTextView.setText(servicePackage.getPkgNote());
			packageNoteTextView.setVisibility(View.VISIBLE);
		}
	}
	
}
