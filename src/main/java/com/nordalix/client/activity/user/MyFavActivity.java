/*
 * Lists the member's favourite activities and lets the member open or remove each one. load()
 * shows a loading dialog and fetches favList on a worker thread. showDataHandler then either
 * builds one row per favourite or shows the no-data message, and closes the dialog. Tapping a row
 * opens ActiveDetailActivity with that activity's ID. The delete button asks for confirmation,
 * sends the removal from another thread, reports the outcome through messageHandler and, on
 * success, drops the row on the main thread. onCreate must call handler() before load(), because
 * the worker thread sends messages to showDataHandler.
 */
package com.nordalix.client.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveFavInfo;
import com.nordalix.client.model.ServerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 *
 */
public class MyFavActivity extends Activity {
	TextView navTitle;//标题栏文字
	LinearLayout backBut;//返回按钮
	TextView errMsgTextView;
	ScrollView favView;
	ImageView del;			//删除
	/**
	 * Takes a String from msg.obj and passes it to GlobalHelper.outScreenMessage. The delete
	 * thread uses it to report success or failure on the main thread.
	 */
	Handler messageHandler;
	LinearLayout userFavActiveListView,reloadView,noDataView;
	Handler showDataHandler;
	List<ActiveFavInfo> favList = new ArrayList<ActiveFavInfo>();//存放会员收藏活动商品列表
	
	/**
	 * Replaced by a new dialog on each load() call, and showDataHandler dismisses whichever dialog
	 * is current.
	 */
	private LoadingMsgDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fav_active);
		
		init();
		
		event();
		
		handler();
		
		load();
	}
	
	public void init(){
		navTitle = (TextView)findViewById(R.id.navgetTitleTextView);
		navTitle.setText(R.string.button_label_my_fav);
		
		backBut = (LinearLayout)findViewById(R.id.backButton);
		errMsgTextView = (TextView)findViewById(R.id.errMsgTextView);
		favView = (ScrollView)findViewById(R.id.fav_view);
		userFavActiveListView = (LinearLayout)findViewById(R.id.fav_list_view);
		noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		reloadView = (LinearLayout)findViewById(R.id.reloadView);
	}
	
	@SuppressLint("HandlerLeak")
	public void handler(){
		showDataHandler = new Handler(){
			public void handleMessage(Message msg){
				// A null or empty result shows the no-favourites message instead of the list.
				if(favList!=null && favList.size()>0){
					showMemberFavActiveList();
					favView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					errMsgTextView.setText(getString(R.string.error_no_fav_active_data));
					noDataView.setVisibility(View.VISIBLE);
					favView.setVisibility(View.GONE);
				}
				// load() sets the dialog before starting the thread, so it is already set when
				// this message arrives.
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
		};
		
		messageHandler = new Handler(){
			public void handleMessage(Message msg){
				String message = (String)msg.obj;
				GlobalHelper.outScreenMessage(MyFavActivity.this, message, 0);
			}
		};
		
	}
	
	/**
	 * 加载数据
	 */
	public void load(){
		progressDialog = new LoadingMsgDialog(this,R.style.PubDialogStyle,getString(R.string.loading_user_fav_active_data_msg));
		progressDialog.show();
		
		Thread thread = new Thread(new Runnable(){
			public void run(){
				favList=GlobalHelper.loadUserFavActiveList(BusinessInfo.memberInfo.getId());
				showDataHandler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
	
	private void event() {
		backBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MyFavActivity.this.finish();
			}
			
		});
		
		reloadView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				load();
			}
		});
	}
	

	/**
	 * 显示会员收藏活动列表
	 */
	private void showMemberFavActiveList(){
		// Clearing first keeps a reload from duplicating rows.
		userFavActiveListView.removeAllViews();

		ActiveFavInfo activeFavInfo = new ActiveFavInfo();
		LayoutInflater inflater = this.getLayoutInflater();
		
		for(int i=0;i<favList.size();i++){
			final View convertView = inflater.inflate(R.layout.user_fav_active_list_item, null);// 列表项布局
			activeFavInfo = (ActiveFavInfo)favList.get(i);
			
			//活动ID
			final String active_id = activeFavInfo.getAid();
			//活动详情
			LinearLayout myFavActiveItem = (LinearLayout)convertView.findViewById(R.id.myFavActiveItem);
			myFavActiveItem.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {  //这个参数没有用到
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Sends "from" as "ucenter" together with the activity ID for the detail
					// screen.
					bundle.putString("aid", active_id);
					bundle.putString("from", "ucenter");
					intent.putExtras(bundle);
					intent.setClass(MyFavActivity.this,ActiveDetailActivity.class);
					MyFavActivity.this.startActivity(intent);
				}
			});
			
			//活动名称
			TextView activeTitleTextView = (TextView)convertView.findViewById(R.id.activeTitleTextView);
			activeTitleTextView.setText(activeFavInfo.getAname());
			
			//从收藏列表中删除
			Button deleteFavButton = (Button) convertView.findViewById(R.id.doDeleteButton);
			deleteFavButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					//弹出提示要确认是否删除的对话框
					showDelSureDialog();
				}
				
				private void showDelSureDialog(){
					final Dialog dialog = new PublicDialog(MyFavActivity.this,R.style.PubDialogStyle);
					dialog.show();
					
					TextView msg = (TextView)dialog.findViewById(R.id.msgTextView);
					msg.setText(getString(R.string.prompt_delete_msg));
					
					Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
					ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);

					//确定
					ok_but.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// The request runs on its own thread; the row is removed on the main thread.
							new Thread(){
								public void run() {
									ServerResult serverResult = new ServerResult();
									serverResult = GlobalHelper.delFavToServer(BusinessInfo.memberInfo.getId(),active_id);
									// On success, the success text is sent to messageHandler and
									// the removal of this row is queued through post(), which runs
									// it on the main thread. favList still holds the entry until
									// the next load().
									if(serverResult.isResult()){
										Message message = new Message();
										message.obj = getString(R.string.delete_success_msg);
										messageHandler.sendMessage(message);
										userFavActiveListView.post(new Runnable(){
											public void run() {
												userFavActiveListView.removeView(convertView);
											}});
									}else{
										Message message = new Message();
										message.obj = getString(R.string.delete_filed_msg);
										messageHandler.sendMessage(message);
									}
								}
							}.start();
							// The dialog closes at once, before the server replies; the result
							// arrives later as a message.
							dialog.dismiss();
						}
						
					});
					//关闭对话框
					closeButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
						
					});
				}
			});
			
			// Rows are added in favList order.
			userFavActiveListView.addView(convertView);
		}
	}
	
	
}
