/*
 * Searches activities by keyword in the user's current city and shows the results as a list of
 * cards. A search click starts a thread that calls load(), which posts a loading state, fetches
 * results on another thread through getActiveList, stores them in activeInfos and searchCount, and
 * then posts to showDataHandler to render them on the main thread. Rendering uses a full layout
 * with title images when wifi is active and a simple text layout otherwise. Title images come from
 * BusinessInfo.imageMap, a local file or a download, and each path hands its drawable to
 * showActiveTitleImageHandler inside a RemoteImageLoad.
 */
package com.nordalix.client.activity.active;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.ActivityHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.model.ActiveList;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 活动搜索
 */
@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class ActiveSearchActivity extends BaseActivity implements BaseInterface {

	// Replaced in init by currentCityPinYin(); used both as the query city and, through getCity,
	// for the "[city]" prefix on every item title.
	String curCityPinyin = "chongqing";// 当前选择城市,默认为重庆

	// Written by the search click thread before load(); the query in getActiveList reads its text
	// from keywordEditText.
	String searchKeyword = "";// 搜索关键字

	// Set from getTotal() of the last non-null result and shown in the count text; a null result
	// leaves the previous value.
	int searchCount = 0;// 搜索的活动数量

	// Replaced by the fetch thread with the returned list, or with null when the fetch returns
	// nothing; showDataHandler checks for both null and empty.
	ArrayList<ActiveInfo> activeInfos = new ArrayList<ActiveInfo>(); // 活动列表

	// Both constants are passed to saveUserAction once per onCreate.
	static String _ACTION = "search";
	static String _MODEL = "active";

	EditText keywordEditText;
	Button doSearchButton;
	ScrollView searchActiveScrollView;
	LinearLayout searchActiveListView;
	TextView searchResultCountTextView;

	ImageView clearImageView;// 清除图片

	LinearLayout noDataStateView;// 无数据状态视图
	LinearLayout loadingDataView;// 装载数据时视图

	// Order matters: the handlers must exist before any load can post to them, and event()
	// attaches listeners to views that init() has just found.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_search);
		handler();
		init();
		event();
		saveUserAction(_ACTION, _MODEL, "");
	}

	// Reads the current city before binding views, so every later search and render uses that
	// city.
	@Override
	public void init() {
		curCityPinyin = currentCityPinYin();
		doSearchButton = (Button) findViewById(R.id.doSearchButton);
		searchActiveScrollView = (ScrollView) findViewById(R.id.searchResultScrollView);
		searchActiveListView = (LinearLayout) findViewById(R.id.searchResultListView);
		searchResultCountTextView = (TextView) findViewById(R.id.searchResultCountTextView);
		keywordEditText = (EditText) findViewById(R.id.keyword);
		clearImageView = (ImageView) findViewById(R.id.clearImageView);
		noDataStateView = (LinearLayout) findViewById(R.id.noDataStateView);
		loadingDataView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
	}

	// Static and reassigned on every handler() call, so each slot points at the handler of the
	// most recently created instance.
	public static Handler showDataHandler;
	public static Handler showActiveTitleImageHandler;
	public static Handler showLoadingStateViewHandler;
	public static Handler showNoDataStateViewHandler;
	// Keeps this instance's own no-data handler so onDestroy can tell whether the static slot
	// still belongs to it.
	private Handler ownShowNoDataStateViewHandler;

	// Each handler is created on the thread that calls handler(), which is the main thread in
	// onCreate, so its handleMessage runs there and background threads can change views only by
	// posting to it.
	@Override
	public void handler() {
		showDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A null or empty list shows the no-data view instead of the list; the loading
				// view is hidden in both cases.
				if (activeInfos != null && activeInfos.size() > 0) {
					// With searchCount 12 the text shows the count 12 inside the fixed wording.
					String searchResultCount = "共搜索到"+searchCount+"条活动";
					searchResultCountTextView.setText(searchResultCount);
					renderActiveListView();
					searchActiveScrollView.setVisibility(View.VISIBLE);
					noDataStateView.setVisibility(View.GONE);
				} else {
					searchActiveScrollView.setVisibility(View.GONE);
					noDataStateView.setVisibility(View.VISIBLE);
				}
				loadingDataView.setVisibility(View.GONE);
			};
		};
		showActiveTitleImageHandler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj must be a RemoteImageLoad; the drawable goes into its image view, the
				// loading text is hidden and the image shown.
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
				remoteImageLoad.getLoadingTextView().setVisibility(View.GONE);
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			};
		};
		
		showLoadingStateViewHandler = new Handler() {
			public void handleMessage(Message msg) {
				loadingDataView.setVisibility(View.VISIBLE);
			};
		};
		
		showNoDataStateViewHandler = ownShowNoDataStateViewHandler = new Handler() {
			public void handleMessage(Message msg) {
				noDataStateView.setVisibility(View.VISIBLE);
			};
		};
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages for this handler, then clears the static slot only if it still
		// holds this instance's handler, so a handler set by a newer instance stays in place.
		if (ownShowNoDataStateViewHandler != null) {
			ownShowNoDataStateViewHandler.removeCallbacksAndMessages(null);
			if (showNoDataStateViewHandler == ownShowNoDataStateViewHandler) showNoDataStateViewHandler = null;
		}
		super.onDestroy();
	}

	// May run off the main thread (the search click calls it from a worker), which is why the
	// loading view is shown by posting to a handler rather than directly.
	public void load() {
		showLoadingStateViewHandler.sendEmptyMessage(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActiveList tmpActiveList = getActiveList();
				// A null fetch becomes a null list, which showDataHandler renders as the no-data
				// state.
				activeInfos = tmpActiveList != null ? tmpActiveList.getActiveInfos() : null;
				showDataHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void event() {
		clearImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keywordEditText.setText("");
			}

		});
		doSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Empty input gives an empty keyword rather than the field's text.
						if (keywordEditText.getText().length() > 0) {
							searchKeyword = keywordEditText.getText().toString();
						} else {
							searchKeyword = "";
						}
						load();
					}
				}).start();
			}
		});
	}// end event

	/**
	 * 渲染数据到活动列表视图
	 */
	private void renderActiveListView() {
		// Clears earlier results so a repeated search replaces the list rather than appending to
		// it.
		searchActiveListView.removeAllViews();
		int listSize = activeInfos.size();
		LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
		ActiveInfo tmpActiveInfo = new ActiveInfo();
		// Wifi chooses the full layout with title images; without wifi the simple layout is used
		// and a notice is first sent through messageHandler.
		if (GlobalHelper.isWifiActive(this)) {
			for (int i = 0; i < listSize; i++) {
				tmpActiveInfo = activeInfos.get(i);
				// Final copy per item so each click listener opens the detail page of its own
				// activity.
				final String activeId = tmpActiveInfo.getActiveID();
				View itemView = inflater.inflate(R.layout.active_list_item, null);
				TextView picLoadingTextView = (TextView) itemView.findViewById(R.id.picLoadingTextView);// 加载提示文本
				ImageView activeTitleImageView = (ImageView) itemView.findViewById(R.id.activeTitleImageView);// 活动标题图片
				// A null image id shows the default drawable at once; otherwise loading is
				// asynchronous and the loading text stays until a drawable is posted. loadImage
				// passes a fixed scale of 1 to the loaders, not the 2 given here.
				if (tmpActiveInfo.getActiveImage() == null) {
					// 无活动图片时显示默认图片
					activeTitleImageView.setImageDrawable(getResources().getDrawable(R.drawable.newspic));
					activeTitleImageView.setVisibility(View.VISIBLE);
					picLoadingTextView.setVisibility(View.GONE);
				} else {
					// 有活动图片时加载图片
					loadImage(tmpActiveInfo.getActiveImage(), activeTitleImageView, picLoadingTextView, 2);
				}
				// Only the title image is clickable here; it opens ActiveDetailActivity with the
				// activity id under the "aid" extra.
				activeTitleImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("aid", activeId);
						intent.putExtras(bundle);
						intent.setClass(ActiveSearchActivity.this, ActiveDetailActivity.class);
						startActivity(intent);
					}
				});
				TextView activeTitle = (TextView) itemView.findViewById(R.id.activeTitleTextView);
				// Title is "[" + city name + "]" + activity name, passed through
				// StringUtils.toDBC.
				activeTitle.setText(StringUtils.toDBC("[" + (getCity(curCityPinyin)).getCtiyName() + "]"
						+ tmpActiveInfo.getName()));
				TextView activePriceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
				// Price 0 shows the free label in green; otherwise red text of the currency
				// string, a space and the rounded price, e.g. 49.6 gives 50.
				if (tmpActiveInfo.getPrice() == 0) {
					activePriceTextView.setTextColor(getResources().getColor(R.color.text_green));
					activePriceTextView.setText(getString(R.string.label_free));
				} else {
					activePriceTextView.setTextColor(getResources().getColor(R.color.text_red));
					activePriceTextView.setText(getString(R.string.rmb)
							+ (" " + Math.round(tmpActiveInfo.getPrice())));
				}
				TextView srcPriceTextView = (TextView) itemView.findViewById(R.id.srcPriceTextView);
				// Original price 0 hides the view; otherwise the whole text, e.g. label, currency,
				// space and 120 for 119.5, is struck through from index 0 to its length.
				if (tmpActiveInfo.getSrcPrice() == 0) {
					srcPriceTextView.setVisibility(View.GONE);
				} else {
					SpannableString sp = new SpannableString("原价:" + getString(R.string.rmb) + " "
							+ Math.round(tmpActiveInfo.getSrcPrice()));
					sp.setSpan(new StrikethroughSpan(), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					srcPriceTextView.setText(sp);
				}
				LinearLayout joninedPepoleNumView = (LinearLayout) itemView.findViewById(R.id.joninedPepoleNumView);
				// A positive member count shows the number with a suffix; zero or less hides the
				// whole joined-people row.
				if (tmpActiveInfo.getMember() > 0) {
					TextView joinedNum = (TextView) itemView.findViewById(R.id.joinedNumTextView);
					joinedNum.setText(String.valueOf(tmpActiveInfo.getMember()) + "人");
				} else {
					joninedPepoleNumView.setVisibility(View.GONE);
				}
				searchActiveListView.addView(itemView);
			}
		} else {
			// WIFI未连接时显示简版数据
			Message message = new Message();
			message.obj = "手机未连接WIFI,活动列表将以简版模式显示";
			messageHandler.sendMessage(message);
			for (int i = 0; i < listSize; i++) {
				tmpActiveInfo = activeInfos.get(i);
				final String activeId = tmpActiveInfo.getActiveID();
				View itemView = inflater.inflate(R.layout.active_list_item_simple, null);
				LinearLayout _itemView = (LinearLayout) itemView.findViewById(R.id.itemView);
				// In the simple layout the whole row, not an image, opens the detail page.
				_itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("aid", activeId);
						intent.putExtras(bundle);
						intent.setClass(ActiveSearchActivity.this, ActiveDetailActivity.class);
						startActivity(intent);
					}
				});
				TextView activeTitle = (TextView) itemView.findViewById(R.id.activeTitleTextView);
				activeTitle.setText(StringUtils.toDBC("[" + (getCity(curCityPinyin)).getCtiyName() + "]"
						+ tmpActiveInfo.getName()));
				TextView activePriceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
				if (tmpActiveInfo.getPrice() == 0) {
					activePriceTextView.setTextColor(getResources().getColor(R.color.text_green));
					activePriceTextView.setText(getString(R.string.label_free));
				} else {
					activePriceTextView.setTextColor(getResources().getColor(R.color.text_red));
					activePriceTextView.setText(getString(R.string.rmb)
							+ (" " + Math.round(tmpActiveInfo.getPrice())));
				}
				TextView srcPriceTextView = (TextView) itemView.findViewById(R.id.srcPriceTextView);
				if (tmpActiveInfo.getSrcPrice() == 0) {
					srcPriceTextView.setVisibility(View.GONE);
				} else {
					// Same struck-through original price as the full layout, but with a "/" prefix
					// instead of the label.
					SpannableString sp = new SpannableString("/" + getString(R.string.rmb) + " "
							+ Math.round(tmpActiveInfo.getSrcPrice()));
					sp.setSpan(new StrikethroughSpan(), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					srcPriceTextView.setText(sp);
				}
				LinearLayout joninedPepoleNumView = (LinearLayout) itemView.findViewById(R.id.joninedPepoleNumView);
				if (tmpActiveInfo.getMember() > 0) {
					TextView joinedNum = (TextView) itemView.findViewById(R.id.joinedNumTextView);
					joinedNum.setText(String.valueOf(tmpActiveInfo.getMember()) + "人");
				} else {
					joninedPepoleNumView.setVisibility(View.GONE);
				}
				searchActiveListView.addView(itemView);
			}// end for
		}
	}

	/**
	 * 获取活动列表
	 * 
	 * @return
	 */
	public ActiveList getActiveList() {
		ActiveList activeList = new ActiveList();
		int size = 100;
		// Runs on the fetch thread and reads the keyword straight from the text field; passes the
		// city, an empty string, size 100 and 1 to the helper.
		activeList = ActivityHelper.getActiveListV2(keywordEditText.getText().toString(), curCityPinyin, "", size, 1);
		if (activeList != null) {
			// Only a non-null result updates searchCount and is logged.
			searchCount = activeList.getTotal();
			GlobalHelper
					.outLog("最新活动列表数:" + searchCount, 0, ActiveSearchActivity.class
							.getName());
		} else {
			activeList = null;
		}
		return activeList;
	}

	/**
	 * 加载图片
	 * 
	 * @param imgID
	 * @param imageView
	 * @param loadMsgTextView
	 * @param scrale
	 */
	private void loadImage(String imgID, ImageView imageView, TextView loadMsgTextView, int scrale) {
		// The cache key is the image id; the disk file is the id plus ".jpg" under
		// ACTIVE_TITLE_IMG_STORE_PATH, the same name LoadRemoteImage saves to.
		String localImgFileName = imgID + ".jpg";// 文件名
		String localImgFilePath = SystemConfig.ACTIVE_TITLE_IMG_STORE_PATH + localImgFileName;// 本地文件路径
		// Lookup order is memory cache, then disk file, then network; a cache hit still goes
		// through the handler so the view is updated the same way as for the threaded paths.
		if (BusinessInfo.imageMap.containsKey(imgID)) {// 图片在缓存中,直接展示
			// 展示图片
			RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
			remoteImageLoad.setImageView(imageView);
			remoteImageLoad.setDrawable(BusinessInfo.imageMap.get(imgID));
			remoteImageLoad.setLoadingTextView(loadMsgTextView);
			Message message = new Message();
			message.obj = remoteImageLoad;
			showActiveTitleImageHandler.sendMessage(message);
		} else {
			File imageFile = new File(localImgFilePath);
			if (imageFile.exists() == true) {// 图片在本地磁盘,从磁盘读取;否则从远程下载
				new Thread(new LoadLocalImage(localImgFilePath, imgID, imageView, loadMsgTextView, 1)).start();
			} else {
				new Thread(new LoadRemoteImage(imgID, imageView, loadMsgTextView, 1)).start();
			}
		}
	}

	// Decodes a cached file on its own thread, posts the drawable for display, and adds it to
	// imageMap only when the bitmap decoded to non-null.
	class LoadLocalImage implements Runnable {
		String imageFilePath;
		String imageID;
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale = 0;

		public LoadLocalImage(String imageFilePath, String imageID, ImageView imageView, TextView loadMsgTextView,
				int scrale) {
			this.imageID = imageID;
			this.imageFilePath = imageFilePath;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}

		@Override
		public void run() {

			Bitmap localBitmap = null;
			GlobalHelper.outLog("获取本地图片,PATH:" + imageFilePath, 0,
					GlobalHelper.class.getName());
			try {
				localBitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)), scrale,
						getContentResolver());
				Drawable drawable = ImageUtils.bitmapToDrawable(localBitmap);
				// 设置展示图片
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				Message message = new Message();
				message.obj = remoteImageLoad;
				showActiveTitleImageHandler.sendMessage(message);
				if (localBitmap != null) {
					BusinessInfo.imageMap.put(imageID, drawable);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// Downloads a title image by id, saves it to disk so later loads take the local path, posts it
	// for display and caches it in imageMap.
	class LoadRemoteImage implements Runnable {
		String imageID;
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale = 0;

		public LoadRemoteImage(String imageID, ImageView imageView, TextView loadMsgTextView, int scrale) {
			this.imageID = imageID;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}

		@Override
		public void run() {
			String imageFileName = imageID + ".jpg";
			// The image id is appended as the id query parameter of the download address.
			String imageURL = "http://api.photohost.example/image/show?id=" + imageID;
			GlobalHelper.outLog("从远程获取标题图片,URL:" + imageURL, 0,
					GlobalHelper.class.getName());
			try {
				Bitmap remoteImageBitmap = ImageUtils.getRemoteImageToBitmap(imageURL, scrale);
				// Saved before display, under the file name loadImage checks for.
				GlobalHelper.saveBitmpFile(remoteImageBitmap, SystemConfig.ACTIVE_TITLE_IMG_STORE_PATH, imageFileName);// 保存图片
				Drawable drawable = ImageUtils.bitmapToDrawable(remoteImageBitmap);
				// 设置展示图片
				Message message = new Message();
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				message.obj = remoteImageLoad;
				showActiveTitleImageHandler.sendMessage(message);
				// Only a non-null bitmap is cached in memory; the drawable is posted for display
				// either way.
				if (remoteImageBitmap != null) {
					// 将图片压入缓存MAP
					BusinessInfo.imageMap.put(imageID, drawable);
				}// end if
			} catch (Exception e) {
				e.printStackTrace();
				// 加载失败时显示默认图片
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(getResources().getDrawable(R.drawable.newspic));
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				Message message = new Message();
				message.obj = remoteImageLoad;
				showActiveTitleImageHandler.sendMessage(message);
			}
		}// end run
	}// end LoadRemoteImage
}// end class
