/*
 * Builds the "more"/settings screen, which links to other screens, checks for updates, shares the
 * app, clears cached image folders and toggles two push services. onCreate fills the view fields
 * in init() and then attaches click listeners in event(). Two listeners open dialogs,
 * showClearCacheDialog and showPushSetDialog. Cache clearing runs on a worker thread and reports
 * progress and results as text through messageHandler, which is inherited from BaseActivity. The
 * push dialog reads each service's running state when it opens and flips that state on each tap.
 */
package com.nordalix.client.activity.set;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.GuideActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.ClearCacheDialog;
import com.nordalix.client.activity.dialog.PushSetDialog;
import com.nordalix.client.activity.user.RegistActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.comm.UpdateManager;
import com.nordalix.client.service.PrivateMessageService;
import com.nordalix.client.service.PublicPushMessageService;
import com.nordalix.client.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 
 * 系统设置界面
 * 
 */
public class SystemSettingActivity extends BaseActivity implements BaseInterface{
	LinearLayout aboutMe;
	LinearLayout feedBack;
	LinearLayout posCity;
	LinearLayout login,regist;
	LinearLayout updateSoft,clearLocalCacheButton,pushSet;
	LinearLayout shereApp;
	LinearLayout guide;
	
	/**
	 * Action and model labels passed to saveUserAction when the share entry is used.
	 */
	String _ACTION="share";
	String _MODEL="app";
	//抬头
	TextView navTitle;

	// 检查版本更新类
	private UpdateManager mUpdateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// init() must run before event(), because event() attaches listeners to fields that init()
		// fills; reversing the order would throw a NullPointerException on the first
		// setOnClickListener.
		init();
		event();
	}

	/**
	 * 初始化控件
	 * 
	 */
	public void init() {
		// 自动升级类
		mUpdateManager = new UpdateManager(SystemSettingActivity.this, true);

		// 头部处理
		navTitle = (TextView) this.findViewById(R.id.navgetTitleTextView);
		navTitle.setText(getString(R.string.label_best_more));

		// Each lookup assumes the id exists in the setting layout; a missing id leaves the field
		// null and event() then fails.
		posCity = (LinearLayout) findViewById(R.id.select_city);
		login = (LinearLayout) findViewById(R.id.login);
		regist = (LinearLayout) findViewById(R.id.regist);
		aboutMe = (LinearLayout) findViewById(R.id.about_me);
		feedBack = (LinearLayout) findViewById(R.id.feedback);
		updateSoft = (LinearLayout) findViewById(R.id.soft_update);
		shereApp = (LinearLayout) findViewById(R.id.share_app);
		clearLocalCacheButton = (LinearLayout) findViewById(R.id.clearLocalCacheButton);
		pushSet = (LinearLayout) findViewById(R.id.pushMsgSetButton);
		guide= (LinearLayout)findViewById(R.id.guide);
	}

	/**
	 * 事件处理
	 */
	public void event() {
		posCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent selectCityIntent = new Intent();
				selectCityIntent.setClass(SystemSettingActivity.this,
						SelectCityActivity.class);
				startActivity(selectCityIntent);
			}
		});

		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent();
				loginIntent.setClass(SystemSettingActivity.this,
						UserLoginActivity.class);
				startActivity(loginIntent);
			}
		});
		
		regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent regIntent = new Intent();
				regIntent.setClass(SystemSettingActivity.this,
						RegistActivity.class);
				startActivity(regIntent);
			}
		});

		aboutMe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutIntent = new Intent();
				aboutIntent.setClass(SystemSettingActivity.this,
						AboutActivity.class);
				startActivity(aboutIntent);
			}
		});

		feedBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent feedBackIntent = new Intent();
				feedBackIntent.setClass(SystemSettingActivity.this,
						FeedBackActivity.class);
				startActivity(feedBackIntent);
			}
		});

		updateSoft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only starts the update check; any dialog or download that follows is handled
				// inside UpdateManager.
				mUpdateManager.checkUpdateInfo();
			}
		});

		shereApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An ACTION_SEND intent of type text/plain wrapped in a chooser, so the user picks
				// the target app and the chooser title repeats the subject line.
				Intent intent = new Intent(Intent.ACTION_SEND);
				String fileLocal = "[第1汽车]手机客户端(Android版)";
				String fileContent = getString(R.string.label_share_app_content);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, fileLocal);
				intent.putExtra(Intent.EXTRA_TEXT, fileContent);
				startActivity(Intent.createChooser(intent, fileLocal));
				
				//保存用户行为
				saveUserAction(_ACTION, _MODEL, "");
			}
		});

		//清理缓存文件
		clearLocalCacheButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
								
				showClearCacheDialog();
				
			}
		});
		
		//引导界面
		guide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingActivity.this, GuideActivity.class);
				startActivity(intent);
			}
		});
		
		//消息推送设置
		pushSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device id gates the push settings; TextUtils.isEmpty also treats a null id
				// as empty, so a null manager, a null id or an empty id all lead to the message
				// dialog.
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if(tm!=null && !TextUtils.isEmpty(tm.getDeviceId())){
					
					showPushSetDialog();

					
				}else{
					//请先允许本应用获取您的手机识别码
					showMessageDialog(null, "请先授权本应用获取您的手机识别码!", SystemSettingActivity.this);
				}
				
				
			}
		});
	}

	@Override
	public void handler() {
		
	}
	
	/**
	 * 显示清除缓存对话框
	 */
	private void showClearCacheDialog(){
		final Dialog dialog = new ClearCacheDialog(this, R.style.PubDialogStyle);
		// show() comes before the lookups because a Dialog runs its onCreate on first show, so
		// views set up there can be found after this call.
		dialog.show();
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
		dialogTitle.setText("请选择清理方式");
		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);

		//清理活动标题图片文件
		LinearLayout clearActivityCacheBut = (LinearLayout) dialog.findViewById(R.id.clearActivityCacheBut);
		clearActivityCacheBut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each option only starts a clear of one folder and leaves the dialog open, so the
				// user can pick several options before closing it.
				clearCache(SystemConfig.ACTIVE_TITLE_IMG_STORE_PATH);
				
			}
		});
		
		//清理帖子标题图片文件
		LinearLayout clearPostCacheBut = (LinearLayout) dialog.findViewById(R.id.clearPostCacheBut);
		clearPostCacheBut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearCache(SystemConfig.POST_TITLE_IMG_STORE_PATH);
			}
		});
		
		//清理车型图片文件
		LinearLayout clearAutoCacheBut = (LinearLayout) dialog.findViewById(R.id.clearAutoCacheBut);
		clearAutoCacheBut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearCache(SystemConfig.SERIES_LOGO_STORE_PATH);
			}
		});
		
		//清理头像图片文件
		LinearLayout clearHeadCacheBut = (LinearLayout) dialog.findViewById(R.id.clearHeadCacheBut);
		clearHeadCacheBut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearCache(SystemConfig.USER_HEAD_PIC_STORE_PATH);
			}
		});
		
		//清理全部
		LinearLayout clearAllCacheBut = (LinearLayout) dialog.findViewById(R.id.clearAllCacheBut);
		clearAllCacheBut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Passes the base storage path to the same routine the single-folder options use.
				clearCache(SystemConfig.FILE_STORE_BASE_PATH);
				
			}
		});
		
		ok_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm button and the close icon both just dismiss the dialog; neither one
				// starts a clear.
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
	
	/**
	 * 消息推送设置
	 */
	private void showPushSetDialog(){
		final Dialog dialog = new PushSetDialog(this, R.style.PubDialogStyle);
		dialog.show();
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
		dialogTitle.setText("消息推送设置(点击停止或运行)");
		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);

		//全局消息推送服务
		final LinearLayout powerPublicMsgButton = (LinearLayout) dialog.findViewById(R.id.powerPublicMsgButton);
		final TextView pubMsgStateTextView = (TextView) dialog.findViewById(R.id.pubMsgStateTextView);
		// The label shows the state once, when the dialog opens; after that the click handler
		// below updates it.
		if(serviceIsRuning(PublicPushMessageService.class.getName())){
			pubMsgStateTextView.setTextColor(getResources().getColor(R.color.text_green));
			pubMsgStateTextView.setText("运行中");
		}
		else
		{
			pubMsgStateTextView.setTextColor(getResources().getColor(R.color.text_gray_666666));
			pubMsgStateTextView.setText("已停止");
		}
		powerPublicMsgButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Running state is queried again on every tap, so the choice follows the service's
				// current state and not the label text.
				if(serviceIsRuning(PublicPushMessageService.class.getName())){
					//关闭全局消息推送服务
					startService(false, PublicPushMessageService.class);
					// The label is set right after the start or stop request and is not checked
					// again, so it shows the state that was requested.
					pubMsgStateTextView.setTextColor(getResources().getColor(R.color.text_gray_666666));
					pubMsgStateTextView.setText("已停止");
					
				}else{
					//启动全局消息推送服务
					startService(true,PublicPushMessageService.class);
					pubMsgStateTextView.setTextColor(getResources().getColor(R.color.text_green));
					pubMsgStateTextView.setText("运行中");
				}
				
			}
		});
		
		//私信消息推送服务
		final LinearLayout powerPrivateMsgButton = (LinearLayout) dialog.findViewById(R.id.powerPrivateMsgButton);
		final TextView prvMsgStateTextView = (TextView) dialog.findViewById(R.id.prvMsgStateTextView);
		// Same pattern as the public service above, applied to PrivateMessageService with its own
		// label.
		if(serviceIsRuning(PrivateMessageService.class.getName())){
			prvMsgStateTextView.setTextColor(getResources().getColor(R.color.text_green));
			prvMsgStateTextView.setText("运行中");
		}
		else
		{
			prvMsgStateTextView.setTextColor(getResources().getColor(R.color.text_gray_666666));
			prvMsgStateTextView.setText("已停止");
		}
		powerPrivateMsgButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(serviceIsRuning(PrivateMessageService.class.getName())){
					//关闭私信消息推送服务
					startService(false,PrivateMessageService.class);
					prvMsgStateTextView.setTextColor(getResources().getColor(R.color.text_gray_666666));
					prvMsgStateTextView.setText("已停止");
				}else{
					//启动私信消息推送服务
					startService(true,PrivateMessageService.class);
					prvMsgStateTextView.setTextColor(getResources().getColor(R.color.text_green));
					prvMsgStateTextView.setText("运行中");
				}
				
			}
		});
		
		ok_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
	
	/**
	 * 清理缓存文件
	 * 
	 * @param path
	 */
	private void clearCache(final String path) {
		
		// The progress text is posted before the worker thread starts, so it is shown before any
		// deletion begins.
		Message message = new Message();
		message.obj="正在清理,请稍候...";
		messageHandler.sendMessage(message);
		
		// Deletion runs on a new thread to keep file I/O off the UI thread; results come back only
		// as messages to messageHandler, never as direct view changes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An IOException here skips the marker step and the success text: the catch
					// below posts the failure text and returns.
					FileUtils.deleteFolderFile(path, false);
					boolean sdCardExist = Environment.getExternalStorageState()
							.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
					// When external storage is mounted, an empty .nomedia marker is written if
					// none exists. The marker name is made by plain string concatenation, so path
					// is expected to end with a separator.
					if (sdCardExist) {
						File nomedia = new File(path + ".nomedia");
						if (!nomedia.exists()) {
							try {
								// A failure to write the marker is only printed; it falls through
								// to the success message because it is caught here and not by the
								// outer catch.
								FileUtils.writeFile(path + ".nomedia", "");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					Message failMessage = new Message();
					failMessage.obj = "清理失败!";
					messageHandler.sendMessage(failMessage);
					return;
				}
				
				// Posted after the try/catch, so "已清空!" is shown only when deletion did not fail with
				// an IOException.
				Message message = new Message();
				message.obj = "已清空!";
				messageHandler.sendMessage(message);
				
			}
		}).start();
	}

}
