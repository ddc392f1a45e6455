/*
 * Shows the signed-in member's cars as swipeable pages in a ViewPager, with a row of page dots
 * below that marks the current page. Slow work (loading cars, loading dealers, loading images,
 * deleting, saving a chosen dealer) runs on plain threads, which hand their results to Handlers
 * built in handler(); those Handlers update the views on the main thread. Each car page has
 * buttons to edit, comment, delete, query traffic, open the bound dealer, bind a dealer and query
 * insurance. Binding a dealer opens a dialog that lists dealers for the car's brand and the
 * current city. Picking one posts the change to the server, and deleting a car works the same way;
 * after a success, either path reloads the list through reloadMyCarHandler.
 */
package com.nordalix.client.activity.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoCommentActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.dialog.SelectFourSDialog;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.traffic.TrafficBreakQueryActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.model.MemberCarInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.ServerResult;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarsActivity  extends BaseActivity implements BaseInterface {
	//标识
	String _ACTION="my_car";
	String _MODEL="user";
	
	//公用
	LinearLayout backBut;
	TextView navgateTitleTextView;
	
	LinearLayout addCarBut;
	ImageView addCarButIocImageView;
	
	LinearLayout reloadView;
	LinearLayout noDataView;
	LinearLayout dataLoadingView;
	
	ViewPager myAutoViewPager;
	LinearLayout pageView;
	
	/**
	 * Holds one inflated page per car, in the same order as carInfos; MyPagerAdapter reads this
	 * list directly for its count and its pages.
	 */
	ArrayList<View> viewList=new ArrayList<View>();
	/**
	 * Index last reported by setPrimaryItem. After a reload it is set to -1, so the next
	 * setPrimaryItem call counts as a change even for page 0.
	 */
	int curPager=0;
	
	ArrayList<DealerInfo> dealerInfos=new ArrayList();
	
	//数据区变量定义
	ArrayList<MemberCarInfo> carInfos=new ArrayList();
	/**
	 * The dealer dialog opened last; a dealer row's click listener in showFourSList dismisses it.
	 */
	Dialog fourSDialog;
	
	//编辑车型当前信息
	MemberCarInfo curCarInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_my_car);
		// init must run first, because event and load use the views it looks up.
		init();
		event();
		load();
		handler();
		saveUserAction(_ACTION, _MODEL, "");
	}

	@Override
	public void init() {
		backBut=(LinearLayout)findViewById(R.id.backButton);
		navgateTitleTextView=(TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(getString(R.string.mycar_nav_title));
		
		addCarBut=(LinearLayout)findViewById(R.id.customButton2);
		addCarButIocImageView=(ImageView)findViewById(R.id.customImageView2);
		// The navigation bar's generic custom button is reused as the add-car button with a plus
		// icon.
		addCarButIocImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_add));
		addCarBut.setVisibility(View.VISIBLE);
		
		reloadView=(LinearLayout)findViewById(R.id.reloadView);
		noDataView=(LinearLayout)findViewById(R.id.noDataStateView);
		dataLoadingView=(LinearLayout)findViewById(R.id.dataLoadingStateView);
		
		myAutoViewPager=(ViewPager)findViewById(R.id.myAutoViewPager);
		// The adapter starts with an empty viewList; pages appear only after showMemberCarList
		// fills the list and calls notifyDataSetChanged.
		myAutoViewPager.setAdapter(new MyPagerAdapter());
		
		pageView=(LinearLayout)findViewById(R.id.pageView);
	}

	
	
	private void load(){
		// Hides any earlier no-data state so that only the loading spinner shows during a reload.
		if(noDataView.isShown()){
			noDataView.setVisibility(View.GONE);
		}
		
		dataLoadingView.setVisibility(View.VISIBLE);
		
		new Thread(){
			public void run(){
				// Replaces the carInfos reference from the worker thread; showDataHandler reads it
				// on the main thread after this message arrives.
				carInfos=GlobalHelper.loadUserCarsList(MyCarsActivity.this, BusinessInfo.memberInfo.getId());
				
				showDataHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Takes the dialog's own views as parameters rather than the activity's fields, so the result
	 * and any retry update the dialog that asked; brandID is kept so a retry can repeat the same
	 * request.
	 */
	private void loadFourSList(final LinearLayout dataLoadingView,final LinearLayout noDataView,final LinearLayout foursListView,final String brandID){
		noDataView.setVisibility(View.GONE);
		dataLoadingView.setVisibility(View.VISIBLE);
		
		new Thread(){
			public void run(){
				// This local list hides the field of the same name; it holds dealers for the brand
				// and the city returned by currentCityPinYin.
				ArrayList<DealerInfo> dealerInfos=GlobalHelper.loadDealerList(brandID,currentCityPinYin());
				
				// A Message carries one object, so the target views, the result and the brand are
				// bundled together for showFoursHandler.
				FourSListHandlerMessage fourSListHandlerMessage=new FourSListHandlerMessage();
				fourSListHandlerMessage.setFourSListView(foursListView);
				fourSListHandlerMessage.setDataLoadingView(dataLoadingView);
				fourSListHandlerMessage.setNoDataView(noDataView);
				fourSListHandlerMessage.setDealerInfos(dealerInfos);	
				fourSListHandlerMessage.setBrandID(brandID);
				
				Message message=new Message();
				message.obj=fourSListHandlerMessage;
				
				showFoursHandler.sendMessage(message);
			}
		}.start();
	}
	
	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		reloadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		
		addCarBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MyCarsActivity.this, AddCarActivity.class);
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void handler() {
		// Worker threads in the delete and dealer-update paths send to this handler to refresh the
		// list. curPager is set to -1 so the page dots are redrawn: if the user was on page 2,
		// setCurrentItem(0) leads to setPrimaryItem(0), and 0 differs from -1, so dot 0 is
		// highlighted.
		reloadMyCarHandler=new Handler(){
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg){
				load();
				curPager=-1;
				myAutoViewPager.setCurrentItem(0);
			}
		};
		
		showDataHandler=new Handler(){
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg){
				// A null list and an empty list both lead to the no-data state; pages and dots are
				// built only when there is at least one car.
				if(carInfos!=null&&carInfos.size()>0){
					showMemberCarList();
					buildPageView();
					pageView.setVisibility(View.VISIBLE);
					myAutoViewPager.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					pageView.setVisibility(View.GONE);
					myAutoViewPager.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					
					TextView errMsgTextView=(TextView)noDataView.findViewById(R.id.errMsgTextView);
					// The shared no-data layout's message text is recolored white for this
					// screen's background.
					errMsgTextView.setTextColor(getResources().getColor(R.color.text_white));
				}
				
				dataLoadingView.setVisibility(View.GONE);
				
			}
		};
		
		showFoursHandler=new Handler(){
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg){
				final FourSListHandlerMessage fourSListHandlerMessage=(FourSListHandlerMessage)msg.obj;
				// On an empty or null result, the else branch wires the dialog's reload view to
				// call loadFourSList again with the same views and brand, so the retry stays
				// inside that dialog.
				if(fourSListHandlerMessage.getDealerInfos()!=null&&fourSListHandlerMessage.getDealerInfos().size()>0){
					showFourSList(fourSListHandlerMessage.getFourSListView(),fourSListHandlerMessage.getDealerInfos());
					
					fourSListHandlerMessage.getFourSListView().setVisibility(View.VISIBLE);
					fourSListHandlerMessage.getNoDataView().setVisibility(View.GONE);
				}else{
					fourSListHandlerMessage.getFourSListView().setVisibility(View.GONE);
					fourSListHandlerMessage.getNoDataView().setVisibility(View.VISIBLE);
					
					LinearLayout reloadView=(LinearLayout)fourSListHandlerMessage.getNoDataView().findViewById(R.id.reloadView);
					reloadView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							loadFourSList(fourSListHandlerMessage.getDataLoadingView(), fourSListHandlerMessage.getNoDataView(), fourSListHandlerMessage.getFourSListView(), fourSListHandlerMessage.getBrandID());
						}
					});
				}
				
				// The spinner is hidden in both branches once the result has been handled.
				fourSListHandlerMessage.getDataLoadingView().setVisibility(View.GONE);
			}
		};
		
		//消息提示
		messageHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				String message=(String)msg.obj;
				
				GlobalHelper.outScreenMessage(MyCarsActivity.this, message, 0);
			}
		};
		
		setPageCodeHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				// arg1 is the selected page index. Every dot is redrawn: with three cars and point
				// 1, dot 1 gets the current-page image and dots 0 and 2 get the plain one. An
				// index past the last dot highlights none.
				int point=msg.arg1;
				
				for(int i=0;i<pageView.getChildCount();i++){
					View view=pageView.getChildAt(i);
					if(i==point){
						ImageView imageView=(ImageView)view.findViewById(R.id.pointImageView);
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.curent_page));
					}else{
						ImageView imageView=(ImageView)view.findViewById(R.id.pointImageView);
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.page));
					}
				}
			}
		};
		
		showAutoImageHandler=new Handler(){
			public void handleMessage(Message msg){
				// RemoteImageLoad pairs the target ImageView with the decoded drawable, so the
				// image thread can pass both to the main thread in one message.
				final RemoteImageLoad remoteImageLoad=(RemoteImageLoad)msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			}
		};
	}
	
	Handler setPageCodeHandler;
	Handler messageHandler;
	/**
	 * Static, and assigned in handler(); the delete and dealer-update threads send to it to
	 * trigger a reload.
	 */
	static Handler reloadMyCarHandler;
	
	private void buildPageView(){
		// One dot is inflated per car; the message with arg1 = 0 then highlights the first dot,
		// matching the pager's first page.
		int carCount=carInfos.size();
		LayoutInflater inflater=this.getLayoutInflater();
		
		pageView.removeAllViews();
		
		if(carCount>0){
			for(int i=0;i<carCount;i++){
				View convertView=inflater.inflate(R.layout.subview_point, null);
				pageView.addView(convertView);
			}
			
			final Message message=new Message();
			message.arg1=0;
			
			setPageCodeHandler.sendMessage(message);
		}
	}
	
	//显示车辆信息
	private void showMemberCarList(){
		MemberCarInfo memberCarInfo;
		
		LayoutInflater inflater=this.getLayoutInflater();
		// Cleared first so that a reload replaces the pages instead of adding to them.
		viewList.clear();
		
		//如果用户有车型
		for(int i=0;i<carInfos.size();i++){
			final View convertView=inflater.inflate(R.layout.user_car_list_item,null);
			
			memberCarInfo=carInfos.get(i);
			// Each listener captures this final copy, so every page's buttons act on their own car
			// and not on memberCarInfo, which the loop reassigns.
			final MemberCarInfo editUserCar=memberCarInfo;
			
			ImageView autoImageView=(ImageView)convertView.findViewById(R.id.carImageView);
			
			// A logo is fetched only when the image value is non-null, is not the text "null" and
			// contains "http"; otherwise the layout's default image stays.
			if(memberCarInfo.getImage()!=null&&!memberCarInfo.getImage().equals("null")){
				if(memberCarInfo.getImage().indexOf("http")>=0&&memberCarInfo.getImage().length()>0){
					renderSeriesLogoImage(memberCarInfo.getImage(),autoImageView,memberCarInfo.getAutoBrandId());
					
				}
			}
			
			TextView autoSeriesNameTextView=(TextView)convertView.findViewById(R.id.autoSeriesNameTextView);
			autoSeriesNameTextView.setText(memberCarInfo.getAutoSeriesName());
			
			TextView autoBrandTextView=(TextView)convertView.findViewById(R.id.autoBrandNameTextView);
			autoBrandTextView.setText(memberCarInfo.getAutoBrandName());
			
			TextView plateNoTextView=(TextView)convertView.findViewById(R.id.plateNoTextView);
			plateNoTextView.setText(memberCarInfo.getPlateNo());
			
			//车型编辑 
			LinearLayout editCarButton=(LinearLayout)convertView.findViewById(R.id.editAutoButton);
			editCarButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The editor gets the car through the static BusinessInfo.editUserCar together
					// with the "edit" flag set to true, not through the intent.
					BusinessInfo.editUserCar=editUserCar;
					
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putBoolean("edit", true);
					intent.putExtras(bundle);
					
					intent.setClass(MyCarsActivity.this, AddCarActivity.class);
					startActivity(intent);
				}
			});
			
			//车型品牌评论
			ImageView commentCarButton=(ImageView)convertView.findViewById(R.id.commentAutoButton);
			commentCarButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("auto_brand_id", editUserCar.getAutoBrandId());
					bundle.putString("auto_brand_name", editUserCar.getAutoBrandName());
					bundle.putString("auto_series_id", editUserCar.getAutoSeriesId());
					bundle.putString("auto_series_name", editUserCar.getAutoSeriesName());
					bundle.putString("plate_no", editUserCar.getPlateNo());
					
					intent.putExtras(bundle);
					
					intent.setClass(MyCarsActivity.this, AutoCommentActivity.class);
					startActivity(intent);
				}
			});
			
			//车型删除
			LinearLayout delCarButton=(LinearLayout)convertView.findViewById(R.id.delAutoButton);
			delCarButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion is keyed by the car's plate number.
					showDelSureDialog(convertView,editUserCar.getPlateNo());
				}
			});
			
			//违章查询
			LinearLayout autoQueryButton=(LinearLayout)convertView.findViewById(R.id.autoQueryButton);
			autoQueryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A traffic query needs both the plate number and the frame number; if either
					// is empty, a prompt asks the user to edit the car instead.
					if(!TextUtils.isEmpty(editUserCar.getPlateNo())&&!TextUtils.isEmpty(editUserCar.getFrameNo())){
						Bundle bundle=new Bundle();
						bundle.putString("plate_no", editUserCar.getPlateNo());
						bundle.putString("framework_no", editUserCar.getFrameNo());
						
						Intent intent=new Intent();
						intent.putExtras(bundle);
						intent.setClass(MyCarsActivity.this, TrafficBreakQueryActivity.class);
						startActivity(intent);
					}else{
						showMessageDialog(null, "您没有设置车牌号或车架号,请点击[修改]按钮!", MyCarsActivity.this);
					}
					
				}
			});
			
			//4S店
			LinearLayout autoFourSButton=(LinearLayout)convertView.findViewById(R.id.autoFourSButton);
			autoFourSButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the dealer needs a bound dealer id. The brand and series ids are
					// then parsed with Integer.parseInt, so they must be numeric strings here.
					if(!TextUtils.isEmpty(editUserCar.getFours_id())){
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("did", editUserCar.getFours_id());
						
						bundle.putInt("auto_brand_id", Integer.parseInt(editUserCar.getAutoBrandId()));
						bundle.putString("auto_brand_name", editUserCar.getAutoBrandName());
						bundle.putInt("auto_series_id", Integer.parseInt(editUserCar.getAutoSeriesId()));
						bundle.putString("auto_series_name", editUserCar.getAutoSeriesName());
						bundle.putString("from", FourSActivity.FROM_MYCAR);
						
						intent.putExtras(bundle);
						
						intent.setClass(MyCarsActivity.this, FourSActivity.class);
						startActivity(intent);
					}else{
						showMessageDialog(null, "请先设定4S店!", MyCarsActivity.this);
					}
					
				}
			});
			
			//设置4S店 
			LinearLayout bandFourSButton=(LinearLayout)convertView.findViewById(R.id.bandFourSButton);
			bandFourSButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(editUserCar.getAutoBrandId())&&!TextUtils.isEmpty(editUserCar.getAutoSeriesId())){
						//设定当前选中的车型信息 
						curCarInfo=editUserCar;
						
						showFourSListDialog(editUserCar.getAutoBrandId());
					}else{
						showMessageDialog(null, "请先设定此车的品牌和车型,请点击[修改]按钮!", MyCarsActivity.this);
					}
				}
			});
			
			//保险查询
			LinearLayout insuranceQueryButton=(LinearLayout)convertView.findViewById(R.id.insuranceQueryButton);
			insuranceQueryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(MyCarsActivity.this, InsuranceQueryIndexActivity.class);
					startActivity(intent);
				}
			});
			
				//以上是正常流程
				//以下是缺失了车辆信息 
			if(TextUtils.isEmpty(memberCarInfo.getAutoBrandId())||TextUtils.isEmpty(memberCarInfo.getAutoSeriesId())){//异常流程
				//修改车型信息
				LinearLayout changeCarInfoButton=(LinearLayout)convertView.findViewById(R.id.changeCarInfoButton);
				changeCarInfoButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BusinessInfo.editUserCar=editUserCar;
						
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putBoolean("edit", true);
						intent.putExtras(bundle);
						
						intent.setClass(MyCarsActivity.this, AddCarActivity.class);
						startActivity(intent);
					}
				});
		    }
			
			viewList.add(convertView);
		}
		
		// Together with getItemPosition returning POSITION_NONE, this makes the pager drop its old
		// pages and rebuild them from viewList.
		myAutoViewPager.getAdapter().notifyDataSetChanged();
		
	}
	
	private void showFourSListDialog(String brandID){
		 final Dialog fourSListDialog=new	SelectFourSDialog (MyCarsActivity.this, R.style.PubDialogStyle);
		 fourSListDialog.show();
		 // Kept in a field so the dealer row's click listener can dismiss this dialog.
		 fourSDialog=fourSListDialog;
		 
		 TextView titleTextView=(TextView)fourSListDialog.findViewById(R.id.dialogTitleTextView);
		 titleTextView.setText(getString(R.string.mycar_nav_choose_4s));
		 
		 final LinearLayout fourSListView=(LinearLayout)fourSListDialog.findViewById(R.id.fourSListView);
		 
		 LinearLayout dataLoadingView=(LinearLayout)fourSListDialog.findViewById(R.id.dataLoadingStateView);
		 LinearLayout noDataView=(LinearLayout)fourSListDialog.findViewById(R.id.noDataStateView);
		 
		 // Loading starts right after the dialog is shown and uses the dialog's own spinner, empty
		 // view and list container.
		 loadFourSList(dataLoadingView,noDataView,fourSListView,brandID);
		 
		 ImageView closeButton=(ImageView)fourSListDialog.findViewById(R.id.closeDialogButton);
		 closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fourSListDialog.dismiss();
			}
		});
	}
	
	private void showFourSList(LinearLayout fourSListView,ArrayList<DealerInfo> dealerInfos){
		LayoutInflater inflater=this.getLayoutInflater();
		
		// Clears earlier rows, so a retry or repeated result does not add duplicate dealers.
		fourSListView.removeAllViews();
		
		for(int i=0;i<dealerInfos.size();i++){
			final DealerInfo dealerInfo=dealerInfos.get(i);
			
			View convertView=inflater.inflate(R.layout.user_auto_fours_item, null);
			
			LinearLayout itemView=(LinearLayout)convertView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen dealer is written into curCarInfo in memory first; the server
					// update runs on a thread, and the dialog closes at once without waiting for
					// the reply.
					curCarInfo.setFours_id(dealerInfo.getDid());
					curCarInfo.setFours_name(dealerInfo.getDealerName());
					
					new Thread(){
						public void run(){
							updateCarInfo();
						}
					}.start();
					
					fourSDialog.dismiss();
				}
			});
			
			TextView companyNameTextView=(TextView)convertView.findViewById(R.id.itemNameTextView);
			companyNameTextView.setText(dealerInfo.getDealerName());
			
			fourSListView.addView(convertView);
		}
	}
	
	/**
	 * Asks for confirmation, then on OK shows a progress message, deletes the car on a thread,
	 * reports the outcome, and reloads the list only on success.
	 */
	private void showDelSureDialog(View view,final String delPlateNo){
		final Dialog dialog=new PublicDialog(MyCarsActivity.this, R.style.PubDialogStyle);
		dialog.show();
		
		TextView msg=(TextView) dialog.findViewById(R.id.msgTextView);
		msg.setText(getString(R.string.prompt_delete_msg));
		
		Button ok_but=(Button)dialog.findViewById(R.id.sureButton);
		ImageView closeButton=(ImageView)dialog.findViewById(R.id.closeDialogButton);
		
		ok_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Message message=new Message();
				message.obj="正在删除,请稍候...";
				messageHandler.sendMessage(message);
				
				new Thread(){
					public void run(){
						ServerResult serverResult=new ServerResult();
						serverResult=GlobalHelper.delUserCar(BusinessInfo.memberInfo.getId(),delPlateNo);
						
						//true成功／false失败。
						if(serverResult.isResult()){
							Message message=new Message();
							message.obj="删除车型成功!";
							messageHandler.sendMessage(message);
							
							// The reload is requested only after a successful delete; on failure
							// the pages stay as they are.
							reloadMyCarHandler.sendEmptyMessage(0);
						}else{
							Message message=new Message();
							message.obj="删除车型失败!";
							messageHandler.sendMessage(message);
						}
						
					}
				}.start();
				
				// The dialog closes as soon as OK is pressed, before the server replies.
				dialog.dismiss();
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void renderSeriesLogoImage(final String imgUrl,final ImageView imageView,final String brandID){
		// The cache path is the store path, then the brand id and "/", then the URL text after its
		// last "/". For a URL ending in "/logo/x.png" and brand "12", the path is
		// SERIES_LOGO_STORE_PATH + "12/x.png".
		final String picFileName=imgUrl.substring(imgUrl.lastIndexOf("/")+1);
		final String localImgPath=SystemConfig.SERIES_LOGO_STORE_PATH+brandID+"/"+picFileName;
		
		File newFile=new File(localImgPath);
		
		// A cached file is decoded on a thread and shown. Otherwise the image is downloaded, saved
		// under the same path so the next call finds it, and then shown.
		if(newFile.exists()){
			new Thread(){
				public void run(){
					Drawable drawable=Drawable.createFromPath(localImgPath);
					
					Message message=new Message();
					
					RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					
					message.obj=remoteImageLoad;
					
					showAutoImageHandler.sendMessage(message);
				}
			}.start();
		}else{
		
		new Thread(){
			public void run(){
				try{
					// Unlike picFileName, this keeps the leading "/"; it is used only as the
					// source name passed to createFromStream.
					String srcName=imgUrl.substring(imgUrl.lastIndexOf("/"));
					
					InputStream inputStream=new URL(imgUrl).openStream();
					Drawable drawable;
					try{
						drawable=Drawable.createFromStream(inputStream, srcName);
					}finally{
						inputStream.close();
					}
					Bitmap bitmap=ImageUtils.drawableToBitmap(drawable);
					
					GlobalHelper.saveBitmpFile(bitmap, SystemConfig.SERIES_LOGO_STORE_PATH+brandID+"/", picFileName);
							
					Message message=new Message();
					
					RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					
					message.obj=remoteImageLoad;
							
					showAutoImageHandler.sendMessage(message);
				}catch (Exception e) {
					e.printStackTrace();
				}
				}
		}.start();
		
		}
	}
	
	
	
	private void updateCarInfo(){
		// The plate number is sent both as cpn and as old_cpn with the same value, because only
		// the dealer fields of the car change here.
		StringBuffer buildUrlData=new StringBuffer();
		String url="http://api.carservice.example/v2/car/create";

		buildUrlData.append("uid="+BusinessInfo.memberInfo.getId());
		buildUrlData.append("&&cpn="+URLEncoder.encode(curCarInfo.getPlateNo()));//车牌
		buildUrlData.append("&&4s_id="+curCarInfo.getFours_id());//4S店id
		buildUrlData.append("&&4s="+URLEncoder.encode(curCarInfo.getFours_name()));//4s店名
		buildUrlData.append("&&old_cpn="+URLEncoder.encode(curCarInfo.getPlateNo()));
		
		String serverReturnMsg="";
		try {
			GlobalHelper.outLog(url+buildUrlData.toString(), 0, getLocalClassName());
			// If the POST throws, serverReturnMsg stays as the empty string, so the JSONObject
			// parse below throws JSONException and the generic network-failure message is shown.
			serverReturnMsg=NetUtils.doPOST(url, buildUrlData.toString(),"UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		Boolean carYeji_result=false;
		
		String returnMsg="很抱歉,提交失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交新车型后反馈数据:"+serverReturnMsg, 0, getLocalClassName());
		
		// A null reply also leads to the generic network-failure message.
		if(serverReturnMsg!=null){
			try{
				JSONObject jsonObject=new JSONObject(serverReturnMsg);
				// The boolean "result" field decides success; if the key is missing, getBoolean
				// throws JSONException, which leads to the generic failure message.
				carYeji_result=Boolean.valueOf(jsonObject.getBoolean("result"));
				
				if(carYeji_result){
					Message message=new Message();
					message.obj="设置4S店信息成功,请再次点击[我的4S店]!";
					messageHandler.sendMessage(message);
					
					// Reloads the list so the page reflects the newly bound dealer.
					reloadMyCarHandler.sendEmptyMessage(0);
				}else{
					Message message=new Message();
					message.obj="设置4S店信息失败,请稍候重试!";
					messageHandler.sendMessage(message);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				
				Message message=new Message();
				message.obj=returnMsg;
				messageHandler.sendMessage(message);
			}
		}else{
			Message message=new Message();
			message.obj=returnMsg;
			messageHandler.sendMessage(message);
		}
		
	}
	
	//4S店列表Handler 参数类
	class FourSListHandlerMessage{
		/**
		 * These fields carry the calling dialog's views, the loaded dealers and the brand through
		 * Message.obj from loadFourSList to showFoursHandler.
		 */
		private LinearLayout fourSListView;
		private ArrayList<DealerInfo> dealerInfos;
		private LinearLayout dataLoadingView;
		private LinearLayout noDataView;
		
		private String brandID;
		
		public String getBrandID() {
			return brandID;
		}
		public void setBrandID(String brandID) {
			this.brandID = brandID;
		}
		public LinearLayout getFourSListView() {
			return fourSListView;
		}
		public void setFourSListView(LinearLayout fourSListView) {
			this.fourSListView = fourSListView;
		}
		public ArrayList<DealerInfo> getDealerInfos() {
			return dealerInfos;
		}
		public void setDealerInfos(ArrayList<DealerInfo> dealerInfos) {
			this.dealerInfos = dealerInfos;
		}
		public LinearLayout getDataLoadingView() {
			return dataLoadingView;
		}
		public void setDataLoadingView(LinearLayout dataLoadingView) {
			this.dataLoadingView = dataLoadingView;
		}
		public LinearLayout getNoDataView() {
			return noDataView;
		}
		public void setNoDataView(LinearLayout noDataView) {
			this.noDataView = noDataView;
		}
	}
	
	Handler showAutoImageHandler;
	Handler showDataHandler;
	Handler showFoursHandler;
	
	//滑动控件Adapter 
	class MyPagerAdapter extends PagerAdapter{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's view is also its key object, because instantiateItem returns the view it
			// adds.
			return arg0==arg1;
		}

		@Override
		public int getCount() {
			// The page count always follows viewList, which showMemberCarList rebuilds.
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		/**
		 * 解决notifiDataSetChange()方法无效问题
		 ***/
		@Override
		public int getItemPosition(Object object){
			// Returning POSITION_NONE marks every page as gone, so notifyDataSetChanged
			// re-instantiates all of them from the current viewList.
			return PagerAdapter.POSITION_NONE;
		}	
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// setPrimaryItem is called repeatedly for the same page, so the dot update is posted
			// only when the index actually changes.
			if(position!=curPager){
				curPager=position;
				
				Message message=new Message();
				message.arg1=position;
				setPageCodeHandler.sendMessage(message);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			 // The prebuilt view is added to the container and returned as its own key object.
			 container.addView(viewList.get(position));
		        return viewList.get(position);
		}
	}
	
}
