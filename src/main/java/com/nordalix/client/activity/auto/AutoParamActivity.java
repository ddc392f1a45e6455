/*
 * Shows the parameter groups of one vehicle model, identified by strings in the launching intent's
 * extras. onCreate calls init to read the extras and bind views, event to attach listeners,
 * handler to create the main-thread handlers, and then load. load fetches the list on a worker
 * thread and signals showModelParamHandler, which either builds collapsible groups or shows the
 * empty-state view. Images come from a per-model cache file or are downloaded on a worker thread,
 * then applied through showModelImageHandler. The autoParams field is written by the worker thread
 * and read by the handler.
 */
package com.nordalix.client.activity.auto;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.AutoHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.AutoParam;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class AutoParamActivity extends BaseActivity implements BaseInterface {

	LinearLayout backBut;
	RelativeLayout modelParamView;
	LinearLayout paramModelListView;
	TextView navgateTitleTextView;
	TextView modelNameTextView;
	TextView modelBrandNameTextView;
	TextView modelSeriesNameTextView;
	LinearLayout viewModelListButton;
	LinearLayout reloadView;
	LinearLayout noDataView;
	String brandName;
	String seriesName;
	String modelID;
	String modelName;
	Handler messageHandler;
	LoadingMsgDialog progressDialog;

	/**
	 * Starts empty and is replaced wholesale by each load; the handler treats null and empty the
	 * same way.
	 */
	ArrayList<AutoParam> autoParams = new ArrayList<AutoParam>();
	/**
	 * Each load sends exactly one message here; the message contents are ignored and only the
	 * current state of autoParams is used.
	 */
	Handler showModelParamHandler;
	/**
	 * Each message's obj must be a RemoteImageLoad, because handleMessage casts it without
	 * checking.
	 */
	Handler showModelImageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_param);
		// The order matters: init binds the views that event uses, and handler must create
		// showModelParamHandler before load's worker thread sends to it.
		init();
		event();
		handler();
		load();
		// Logs the view as the model id and name joined by a comma, for example "12,Sedan".
		saveUserAction("view_auto_model_param", "autodb", modelID + "," + modelName);
	}

	@Override
	public void init() {
		Bundle bundleData = getIntent().getExtras();
		modelID = bundleData.getString("auto_model_id");
		modelName = bundleData.getString("auto_model_name");
		brandName = bundleData.getString("auto_brand_name");
		seriesName = bundleData.getString("auto_series_name");
		backBut = (LinearLayout) findViewById(R.id.backButton);
		navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(getString(R.string.model_param));
		modelNameTextView = (TextView) findViewById(R.id.modelNameTextView);
		modelNameTextView.setText(modelName);
		modelBrandNameTextView = (TextView) findViewById(R.id.modelBrandNameTextView);
		modelBrandNameTextView.setText(brandName);
		modelSeriesNameTextView = (TextView) findViewById(R.id.modelSeriesNameTextView);
		modelSeriesNameTextView.setText(seriesName);
		modelParamView = (RelativeLayout)findViewById(R.id.modelParamView);
		paramModelListView = (LinearLayout) findViewById(R.id.paramModelListView);
		noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		reloadView = (LinearLayout)findViewById(R.id.reloadView);
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reloadView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the reload view repeats the whole fetch, with a new dialog and a new
				// worker thread.
				load();
			}	
		});
	}

	@Override
	public void handler() {
		showModelParamHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null list and an empty list both end in the no-data state, with the parameter
				// view hidden.
				if (autoParams != null && autoParams.size() > 0) {
					renderModelParamListView();
					// The fade is attached before the view is made visible, so it plays as the
					// view appears.
					Animation fadeAnim = AnimationUtils.loadAnimation(AutoParamActivity.this, R.anim.fade);
					modelParamView.setAnimation(fadeAnim);
					modelParamView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					modelParamView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				// The dialog dismissed is the one the latest load stored in progressDialog.
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		
		showModelImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RemoteImageLoad imageObj = (RemoteImageLoad)msg.obj;
				// This runs on the main thread, so it can touch the ImageView that the worker
				// thread could not.
				imageObj.getImageView().setImageDrawable(imageObj.getDrawable());
				imageObj.getImageView().setVisibility(View.VISIBLE);
			}
		};
	}

	private void load() {
		// Each call creates and stores a new dialog, replacing the previous reference.
		progressDialog = new LoadingMsgDialog(AutoParamActivity.this, R.style.PubDialogStyle, getString(R.string.loading_model_param_data_msg));
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// The fetch runs off the main thread; the view is updated only through the
				// handler, after the assignment.
				autoParams = AutoHelper.getAutoModelParamList(modelID);
				showModelParamHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * For each top-level entry, inflates a group row with a title, an arrow and a child container.
	 * It fills the container with one row per child entry and appends the group to
	 * paramModelListView.
	 */
	private void renderModelParamListView() {
		// Both initial instances are overwritten inside the loops before they are read.
		AutoParam oneParam = new AutoParam();
		AutoParam scendParam = new AutoParam();
		int paramListSize = autoParams.size();
		LayoutInflater factory = getLayoutInflater();
		for (int i = 0; i < paramListSize; i++) {
			oneParam = autoParams.get(i);
			View oneParamView = factory.inflate(R.layout.auto_param_one_item, null);
			LinearLayout paramItemView = (LinearLayout) oneParamView.findViewById(R.id.paramItemView);
			final TextView firstParamNameTextView = (TextView) oneParamView.findViewById(R.id.modelOneLevelParamTextView);
			firstParamNameTextView.setText(oneParam.getName());
			final ImageView downIcoImageView = (ImageView) oneParamView.findViewById(R.id.downIcoImageView);
			final LinearLayout scendParamListView = (LinearLayout) oneParamView.findViewById(R.id.modelTwoLevelParamListView);
			// only the first group starts expanded
			if (i == 0) {
				scendParamListView.setVisibility(View.VISIBLE);
				downIcoImageView.setImageResource(R.drawable.down);
			} else {
				scendParamListView.setVisibility(View.GONE);
			}
			// Each listener captures its own group's final container and arrow, so tapping a row
			// toggles only that group. Collapsing shows the right arrow and expanding shows the
			// down arrow.
			paramItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (scendParamListView.getVisibility() == View.VISIBLE) {
						scendParamListView.setVisibility(View.GONE);
						downIcoImageView.setImageResource(R.drawable.right);
					} else {
						scendParamListView.setVisibility(View.VISIBLE);
						downIcoImageView.setImageResource(R.drawable.down);
					}
				}
			});
			if (oneParam.getChildParam() != null && oneParam.getChildParam().size() > 0) {
				for (int j = 0; j < oneParam.getChildParam().size(); j++) {
					scendParam = oneParam.getChildParam().get(j);
					View scendParamView = factory.inflate(R.layout.auto_param_two_item, null);
					LinearLayout childParamItemView = (LinearLayout) scendParamView.findViewById(R.id.childParamItemView);
					// This stripes the rows: indexes 0, 2 and 4 get the gray background, while 1
					// and 3 keep the layout's default.
					if ((j % 2) == 0) {
						childParamItemView.setBackgroundColor(getResources().getColor(R.color.public_gray_f7f7f7));
					}
					TextView modelParamNameTextView = (TextView) scendParamView.findViewById(R.id.modelParamNameTextView);
					// Appends " :" as a separator, so a name "Engine" is shown as "Engine :".
					modelParamNameTextView.setText(scendParam.getName() + " :");
					TextView modelParamValueTextView = (TextView) scendParamView.findViewById(R.id.modelParamValueTextView);
					modelParamValueTextView.setText(StringUtils.toDBC(scendParam.getValue()));
					scendParamListView.addView(scendParamView);
				}
			}
			paramModelListView.addView(oneParamView);
		}
	}
	
	// uses the locally cached image if present, otherwise downloads and caches it
	private void renderModelImage(final String imgUrl, final ImageView imageView, final String modelID) {
		// Takes the text after the last slash, so "a/b/c.png" gives "c.png". With no slash,
		// lastIndexOf returns -1 and the whole string is kept.
		final String picFileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		// The cache is grouped by model: MODEL_LOGO_STORE_PATH, then modelID, a slash and the file
		// name.
		final String localImgPath = SystemConfig.MODEL_LOGO_STORE_PATH + modelID + "/" + picFileName;
		File newFile = new File(localImgPath);
		// The existence check runs on the calling thread; only the decode runs on the worker
		// thread.
		if(newFile.exists()) {
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgPath);
					Message message = new Message();
					RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					message.obj = remoteImageLoad;
					showModelImageHandler.sendMessage(message);
				}
			}.start();
		}else {
			new Thread() {
				@Override
				public void run() {
					try {
						// Unlike picFileName, this keeps the leading slash ("/c.png"); it is used
						// only as the source name passed to createFromStream.
						String srcName = imgUrl.substring(imgUrl.lastIndexOf("/"));
						InputStream inputStream = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, srcName);
						} finally {
							inputStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						// Saving under the same directory and name that the cache check builds
						// lets later calls take the file branch instead.
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.MODEL_LOGO_STORE_PATH + modelID + "/", picFileName);
						Message message = new Message();
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(imageView);
						remoteImageLoad.setDrawable(drawable);
						message.obj = remoteImageLoad;
						showModelImageHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}
