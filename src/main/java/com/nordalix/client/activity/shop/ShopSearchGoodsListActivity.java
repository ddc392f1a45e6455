/*
 * Loads a fixed set of goods by id and lists them. load shows the loading view, then either posts
 * an empty message at once when there are no ids or fetches the list on a worker thread.
 * showDataHandler then rebuilds the rows on the main thread or shows the no-data view. Each row
 * loads its picture on its own thread, from the cached file if it exists or else by download
 * (which is then saved to the cache), and showGoodsLogoImageHandler sets the picture on that row's
 * ImageView.
 */
package com.nordalix.client.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.GoodsInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 指定商品列表: 列出 "goods_ids"(以逗号分隔的商品ID)对应的商品, 点击一项打开商品详情。
 * 活动详情页的"活动商品"标签通过 LocalActivityManager 嵌入本页面。
 */
public class ShopSearchGoodsListActivity extends BaseActivity implements BaseInterface {

	/**
	 * Comma-separated goods ids from the extras; a null or empty value makes load skip the
	 * request.
	 */
	String goodsIds = "";

	LinearLayout goodsListView; // 商品列表
	LinearLayout dataLoadingStateView;
	LinearLayout noDataStateView;
	/**
	 * Tapping it calls load again (see event).
	 */
	LinearLayout reloadView;

	Handler showDataHandler;
	/**
	 * Receives one RemoteImageLoad per finished picture, pairing the drawable with the ImageView
	 * it belongs to.
	 */
	Handler showGoodsLogoImageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_search_goods_list);
		// handler() must run before load(), whose thread posts to showDataHandler.
		init();
		event();
		handler();
		load();
	}

	@Override
	public void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("goods_ids")) {
			goodsIds = bundle.getString("goods_ids");
		}
		goodsListView = (LinearLayout) findViewById(R.id.goodsListView);
		dataLoadingStateView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		noDataStateView = (LinearLayout) findViewById(R.id.noDataStateView);
		reloadView = (LinearLayout) findViewById(R.id.reloadView);
	}

	@Override
	public void event() {
		reloadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	@Override
	public void handler() {
		// A null or empty list shows the no-data view with its reload button.
		showDataHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				ArrayList<GoodsInfo> gList = (ArrayList<GoodsInfo>) msg.obj;
				if (gList != null && gList.size() > 0) {
					// Rows are cleared before rebuilding, so a reload replaces the list instead of
					// appending to it.
					goodsListView.removeAllViews();
					showGoodsList(gList);
					goodsListView.setVisibility(View.VISIBLE);
					noDataStateView.setVisibility(View.GONE);
				} else {
					// On an empty result the old rows are hidden, not removed; a later successful
					// load clears them before adding new ones.
					goodsListView.setVisibility(View.GONE);
					noDataStateView.setVisibility(View.VISIBLE);
				}
				// Runs in both branches, so the loading view never stays visible once a result
				// arrives.
				dataLoadingStateView.setVisibility(View.GONE);
			}
		};

		showGoodsLogoImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				// Runs on the main thread, which is why the worker threads hand the drawable over
				// here instead of setting it themselves.
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
			}
		};
	}

	/**
	 * Fetches the goods of the given ids in one request (no page number or size, so all of them).
	 * Without ids there is nothing to fetch, and the no-data view is shown.
	 */
	private void load() {
		// Hides the no-data view before showing the loading view, so a reload tap gives immediate
		// feedback.
		noDataStateView.setVisibility(View.GONE);
		dataLoadingStateView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(goodsIds)) {
			// An empty message has a null obj, which showDataHandler treats as no data.
			showDataHandler.sendEmptyMessage(0);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// The result goes straight into the message; a null list shows the no-data view.
				ArrayList<GoodsInfo> gList = ShopHelper.getGoodsList(goodsIds, currentCityID(),
						null, null, null, null, null, 0, 0);
				Message msg = new Message();
				msg.obj = gList;
				showDataHandler.sendMessage(msg);
			}
		}.start();
	}

	private void showGoodsList(ArrayList<GoodsInfo> gList) {
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < gList.size(); i++) {
			GoodsInfo goodsInfo = gList.get(i);
			// Captured as finals so each row's click listener opens its own goods, not the last
			// one in the loop.
			final String goodsId = goodsInfo.getId();
			final String goodsName = goodsInfo.getGoodsName();
			// Inflated without a parent and attached later by addView at the end of the loop body.
			View convertView = inflater.inflate(R.layout.shop_goods_list_item, null);

			/** 商品详情 **/
			LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("goods_id", goodsId);
					bundle.putString("goods_name", goodsName);
					intent.putExtras(bundle);
					intent.setClass(ShopSearchGoodsListActivity.this, ShopGoodsDetailActivity.class);
					startActivity(intent);
				}
			});

			/** 商品图片 **/
			ImageView goodsPicImageView = (ImageView) convertView.findViewById(R.id.goodsPicImageView);
			// Starts one thread per row, so pictures arrive in any order and each one targets its
			// own ImageView.
			loadGoodsLogoImage(goodsInfo.getTitleMidPic(), goodsPicImageView);

			/** 商品标题 **/
			TextView goodsTitleTextView = (TextView) convertView.findViewById(R.id.goodsTitleTextView);
			goodsTitleTextView.setText(goodsName);

			/** 商品价格 **/
			TextView goodsPriceTextView = (TextView) convertView.findViewById(R.id.goodsPriceTextView);
			goodsPriceTextView.setText("￥" + goodsInfo.getPrice());

			/** 商品原价 **/
			TextView goodsSrcPriceTextView = (TextView) convertView.findViewById(R.id.goodsSrcPriceTextView);
			// The original price is rounded to a whole number (for example 199.6 shows as 200),
			// and the strikethrough spans the whole string, including the prefix.
			SpannableString ss = new SpannableString(getString(R.string.rmb) + " " + String.valueOf(Math.round(goodsInfo.getSrcPrice())));
			ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			goodsSrcPriceTextView.setText(ss);

			/** 商品浏览量 **/
			TextView goodsBrowseVolTextView = (TextView) convertView.findViewById(R.id.goodsBrowseTextView);
			goodsBrowseVolTextView.setText(String.valueOf(goodsInfo.getBrowseVol()));

			goodsListView.addView(convertView);
		}
	}

	/** 显示商品图片: 本地已缓存则读文件, 否则下载并缓存 **/
	private void loadGoodsLogoImage(final String imgID, final ImageView goodsLogoImageView) {
		// The cache file name is imgID plus .jpg, so any later row with the same id reads the
		// saved file instead of downloading.
		final String imgUrl = "http://api.shop.example/image/show?id=" + imgID;
		final String localImgPath = SystemConfig.GOODS_PIC_STORE_PATH + imgID + ".jpg";
		// Even a cache hit decodes on a worker thread, because reading and decoding a file would
		// otherwise block the main thread.
		if (new File(localImgPath).exists()) {
			new Thread() {
				@Override
				public void run() {
					// createFromPath returns null for an unreadable file; the null is still posted
					// and clears the image.
					Drawable drawable = Drawable.createFromPath(localImgPath);
					RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(goodsLogoImageView);
					remoteImageLoad.setDrawable(drawable);
					Message message = new Message();
					message.obj = remoteImageLoad;
					showGoodsLogoImageHandler.sendMessage(message);
				}
			}.start();
		} else {
			GlobalHelper.outLog("从远程获取商品图片,URL:" + imgUrl, 0, ShopSearchGoodsListActivity.class.getSimpleName());
			new Thread() {
				@Override
				public void run() {
					try {
						// The stream is closed in the finally block whether or not decoding
						// succeeds.
						InputStream is = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(is, imgID + ".jpg");
						} finally {
							is.close();
						}
						// Converted to a bitmap so it can be written into the cache directory for
						// later rows and visits.
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.GOODS_PIC_STORE_PATH, imgID + ".jpg");
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(goodsLogoImageView);
						remoteImageLoad.setDrawable(drawable);
						Message message = new Message();
						message.obj = remoteImageLoad;
						showGoodsLogoImageHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}
