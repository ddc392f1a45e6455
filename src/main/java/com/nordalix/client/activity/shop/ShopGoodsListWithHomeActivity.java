/*
 * Shows a paged, keyword-searchable list of goods for the current city, with links to goods
 * details, categories and the user's orders. onCreate finds the views, attaches listeners, creates
 * the two main-thread handlers and only then calls loadGoodsList. That method fetches one page on
 * a background thread using the shared keyword, curPageNo and pageSize fields and posts the list
 * to showDataHandler. The handler either appends rows through showGoodsList or shows the empty
 * state or a no-more tip. Each row's picture is loaded by loadGoodsLogoImage from a local cache
 * file or a download, then handed to showGoodsLogoImageHandler.
 */
package com.nordalix.client.activity.shop;

import android.app.LocalActivityManager;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.user.MyShopOrderActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.GoodsInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Started by ShopHomeActivity through its LocalActivityManager, and its decor view becomes page 0
 * of that activity's pager.
 */
public class ShopGoodsListWithHomeActivity extends BaseActivity implements
		BaseInterface {
	String _ACTION = "click";
	String _MODEL = "shop";
	LocalActivityManager mLocalActivityManager;
	Bundle bundle;

	LinearLayout goodsListView; // 商品列表
	ImageView clearImageView;
	Handler showGoodsLogoImageHandler;
	Handler showDataHandler;
	LinearLayout dataLoadStateView;
	LinearLayout noDataStateView;
	/**
	 * keyword, curPageNo and pageSize are written on the main thread and read by the loading
	 * thread when it runs. An empty keyword means an unfiltered list.
	 */
	String keyword;
	int curPageNo;
	int pageSize;
	LinearLayout doSearchButton;
	EditText keywordEditText;
	LinearLayout searchView;
	LinearLayout myOrderButton;
	TextView myOrderButtonText;
	/**
	 * The load-more footer appended after the latest page. It is removed when the next page's rows
	 * arrive or when a later page comes back empty.
	 */
	View curMoreView;

	/**
	 * Starts unfiltered, at page 1, with 10 goods per request.
	 */
	public ShopGoodsListWithHomeActivity() {
		this.keyword = "";
		this.curPageNo = 1;
		this.pageSize = 10;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_index_goods_list);
		// init must find the views before event attaches listeners to them. handler must create
		// showDataHandler before loadGoodsList's thread posts to it.
		init();
		event();
		handler();
		loadGoodsList();
		saveUserAction(_ACTION, _MODEL, "");
	}

	@Override
	public void init() {
		mLocalActivityManager = getLocalActivityManager();
		bundle = getIntent().getExtras();
		if (bundle != null) {
			// A keyword passed in the extras becomes the initial search term, so the first load is
			// already filtered.
			keyword = bundle.containsKey("keyword") ? bundle
					.getString("keyword") : "";
		}
		searchView = (LinearLayout) findViewById(R.id.searchSubView);
		searchView.setVisibility(View.VISIBLE);
		keywordEditText = (EditText) findViewById(R.id.keyword);
		keywordEditText.setHint("分类、品牌、商品名称等关键词");

		myOrderButton = (LinearLayout) findViewById(R.id.customButton);
		myOrderButtonText = (TextView) findViewById(R.id.customButtonTextView);
		myOrderButtonText.setText("订单");
		myOrderButton.setVisibility(View.VISIBLE);

		if (this.keyword != "") {
			keywordEditText.setText(keyword);
			searchView.setVisibility(View.VISIBLE);
		}
		clearImageView = (ImageView) findViewById(R.id.clearImageView);
		doSearchButton = (LinearLayout) findViewById(R.id.doSearchButton);

		goodsListView = (LinearLayout) findViewById(R.id.CustomView);
		dataLoadStateView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		noDataStateView = (LinearLayout) findViewById(R.id.noDataStateView);
	}

	@Override
	public void event() {
		doSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input keeps the current keyword and shows an error instead of loading.
				if (keywordEditText.getText().length() > 0) {
					keyword = keywordEditText.getText().toString();
					// A new search restarts at page 1. Because the keyword is non-empty,
					// showDataHandler then clears the old rows before adding the new ones.
					curPageNo = 1;
					loadGoodsList();
				} else {
					keywordEditText.setError("请输入一个关键词");
				}
			}
		});
		clearImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This resets the keyword, the list and the page number, then loads the unfiltered
				// first page.
				keywordEditText.setText("");
				keyword = "";
				curPageNo = 1;
				goodsListView.removeAllViews();
				loadGoodsList();
			}
		});
		myOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myOrderIntent = new Intent();
				Bundle paramBundle = new Bundle();
				// With no logged-in member, the intent goes to the login screen and carries the
				// order screen's class name under "to".
				if (BusinessInfo.memberInfo == null) {
					GlobalHelper.outScreenMessage(
							ShopGoodsListWithHomeActivity.this,
							getString(R.string.prompt_first_user_auth_msg), 0);
					paramBundle.putString("to",
							MyShopOrderActivity.class.getName());
					myOrderIntent.putExtras(paramBundle);
					myOrderIntent.setClass(ShopGoodsListWithHomeActivity.this,
							UserLoginActivity.class);
				} else {
					myOrderIntent.setClass(ShopGoodsListWithHomeActivity.this,
							MyShopOrderActivity.class);
				}
				startActivity(myOrderIntent);
			}
		});
	}

	@Override
	public void handler() {
		// Both handlers are created from onCreate on the main thread, so the loader threads
		// deliver their results here for the view updates.
		showGoodsLogoImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The message carries both the target ImageView and its decoded drawable, so one
				// handler serves every row.
				RemoteImageLoad imageLoad = (RemoteImageLoad) msg.obj;
				imageLoad.getImageView().setImageDrawable(
						imageLoad.getDrawable());
			}
		};
		showDataHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				ArrayList<GoodsInfo> gList = (ArrayList<GoodsInfo>) msg.obj;
				if (gList != null && gList.size() > 0) {
					// 搜索结果的第一页替换原有列表
					if (!TextUtils.isEmpty(keyword) && curPageNo == 1) {
						goodsListView.removeAllViews();// 清空View
					}
					showGoodsList(gList);
					goodsListView.setVisibility(View.VISIBLE);
					noDataStateView.setVisibility(View.GONE);
				} else {
					// An empty first page hides the list and shows the empty state. Its reload
					// view retries with the same keyword and page.
					if (curPageNo == 1) {
						goodsListView.setVisibility(View.GONE);
						noDataStateView.setVisibility(View.VISIBLE);
						LinearLayout reloadView = (LinearLayout) noDataStateView
								.findViewById(R.id.reloadView);
						reloadView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadGoodsList();
							}
						});
					} else {
						// An empty later page keeps the rows already shown, sends a tip text to
						// messageHandler and drops the footer, so no further page can be
						// requested.
						Message tipsMsg = new Message();
						if (TextUtils.isEmpty(keyword)) {
							tipsMsg.obj = "不好意思，没有更多商品了！";
						} else {
							if (curPageNo == 1) {
								tipsMsg.obj = "不好意思，没有搜索您要的商品！";
							} else {
								tipsMsg.obj = "不好意思，没有更多商品了！";
							}
						}
						messageHandler.sendMessage(tipsMsg);
						goodsListView.removeView(curMoreView);
					}
				}
				// The loading indicator is hidden after every outcome, whether rows arrived or
				// not.
				dataLoadStateView.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Shows the loading indicator and starts one fetch. The result always arrives asynchronously
	 * through showDataHandler, never as a return value.
	 */
	public void loadGoodsList() {
		if (noDataStateView.isShown()) {
			dataLoadStateView.setVisibility(View.GONE);
		}
		if (!dataLoadStateView.isShown()) {
			dataLoadStateView.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				// The nulls leave the other filters of ShopHelper.getGoodsList unset. Only the
				// city, the keyword and paging are applied.
				ArrayList<GoodsInfo> gList = ShopHelper.getGoodsList(null,
						currentCityID(), null, null, keyword, null, null,
						curPageNo, pageSize);
				Message msg = new Message();
				msg.obj = gList;
				showDataHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Appends one inflated row per item below the existing rows, then appends a fresh load-more
	 * footer. Earlier pages stay in place unless showDataHandler cleared them.
	 */
	private void showGoodsList(ArrayList<GoodsInfo> gList) {
		GoodsInfo goodsInfo = new GoodsInfo();
		int listSize = gList.size();
		LayoutInflater inflater = getLayoutInflater();
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A single params object with a 15 right margin is shared by every category label in every
		// row.
		layoutParams.setMargins(0, 0, 15, 0);
		// 商品显示列表
		for (int i = 0; i < listSize; i++) {
			goodsInfo = gList.get(i);
			// These are final copies so that each row's click listener opens its own goods id.
			final String goodsId = goodsInfo.getId();
			View convertView = inflater.inflate(
					R.layout.shop_goods_list_item_big_pic, null);
			LinearLayout itemView = (LinearLayout) convertView
					.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent goodsDetailIntent = new Intent();
					// 设置参数
					Bundle paramBundle = new Bundle();
					paramBundle.putString("goods_id", goodsId);
					goodsDetailIntent.putExtras(paramBundle);
					goodsDetailIntent.setClass(
							ShopGoodsListWithHomeActivity.this,
							ShopGoodsDetailActivity.class);
					startActivity(goodsDetailIntent);
				}
			});
			ImageView goodsPicImageView = (ImageView) convertView
					.findViewById(R.id.goodsPicImageView);
			loadGoodsLogoImage(goodsInfo.getTitleMidPic(), goodsPicImageView);

			// 标题
			TextView goodsTitleTextView = (TextView) convertView
					.findViewById(R.id.goodsTitleTextView);
			goodsTitleTextView.setText(goodsInfo.getGoodsName());
			// 分类
			LinearLayout goodsCategoryListView = (LinearLayout) convertView
					.findViewById(R.id.goodsCategoryListView);
			// Category holds ';'-separated "id_name" entries. For example, "12_Tires;30_Oil" gives
			// the labels "Tires>" and "Oil>", opening categories 12 and 30. An entry without
			// '_', or an empty category, gets no label.
			String[] cats = goodsInfo.getCategory().split(";");
			for (int ci = 0; ci < cats.length; ci++) {
				TextView cateTextView = new TextView(convertView.getContext());
				// This array is final so that the label's listener can send cat[0] as the id and
				// cat[1] as the name.
				final String[] cat = cats[ci].split("_");
				if (cat.length < 2) {
					continue;
				}
				cateTextView.setLayoutParams(layoutParams);
				cateTextView.setText(cat[1] + ">");
				cateTextView.setTextSize(12);
				cateTextView.setTextColor(getResources().getColor(
						R.color.text_blue));
				cateTextView.setClickable(true);
				cateTextView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_alph_black));
				cateTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent categoryIntent = new Intent();
						Bundle paramBundle = new Bundle();
						paramBundle.putString("category_id", cat[0]);
						paramBundle.putString("category_name", cat[1]);
						categoryIntent.putExtras(paramBundle);
						categoryIntent.setClass(
								ShopGoodsListWithHomeActivity.this,
								ShopGoodsListActivity.class);
						startActivity(categoryIntent);
					}
				});
				goodsCategoryListView.addView(cateTextView);
			}
			// 价格
			TextView goodsPriceTextView = (TextView) convertView
					.findViewById(R.id.goodsPriceTextView);
			goodsPriceTextView.setText("￥" + goodsInfo.getPrice());
			// 原价
			TextView goodsSrcPriceTextView = (TextView) convertView
					.findViewById(R.id.goodsSrcPriceTextView);
			// The original price is rounded to a whole number and struck through across the whole
			// text. For example, 129.6 is shown as the currency sign followed by "130".
			SpannableString ss = new SpannableString(getString(R.string.rmb)
					+ " " + String.valueOf(Math.round(goodsInfo.getSrcPrice())));
			ss.setSpan(new StrikethroughSpan(), 0, ss.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			goodsSrcPriceTextView.setText(ss);

			// 浏览量
			TextView goodsBrowseVolTextView = (TextView) convertView
					.findViewById(R.id.goodsBrowseTextView);
			goodsBrowseVolTextView.setText(String.valueOf(goodsInfo
					.getBrowseVol()));
			goodsListView.addView(convertView);
			// Drops the previous page's footer, so only the footer added below remains. Only the
			// first pass through the loop has anything to remove.
			goodsListView.removeView(curMoreView);
		}
		// 更多按钮
		final View bestMoreView = inflater.inflate(R.layout.subview_load_more_2, null);
		LinearLayout bestMoreButton = (LinearLayout) bestMoreView.findViewById(R.id.showMoreButton);
		final TextView loadMoreMsgTextView = (TextView) bestMoreView.findViewById(R.id.moreMsgTextView);
		loadMoreMsgTextView.setText("点击获取更多商品");
		// Remembered so that the next page's rows, or an empty later page, can remove this footer.
		curMoreView = bestMoreView;
		bestMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreMsgTextView.setText("正在获取更多商品...");
				// The button is disabled so that repeated taps cannot increment the page again
				// while a load is running. For example, a tap on page 2 requests page 3 exactly
				// once.
				v.setEnabled(false);
				curPageNo++;
				loadGoodsList();
			}
		});
		goodsListView.addView(bestMoreView);
	}

	/**
	 * 加载商品LOGO
	 * 
	 * @param imgID
	 * @param goodsLogoImageView
	 */
	public void loadGoodsLogoImage(final String imgID,
			final ImageView goodsLogoImageView) {
		// The picture is addressed by its id, and the cache file is the id plus ".jpg" under the
		// goods picture directory.
		final String imgUrl = "http://api.carshop.example/image/show?id=" + imgID;
		final String localImgPath = SystemConfig.GOODS_PIC_STORE_PATH + imgID
				+ ".jpg";
		File newFile = new File(localImgPath);
		// On a cache hit, the file is decoded on a background thread so the main thread only sets
		// the drawable.
		if (newFile.exists()) {
			GlobalHelper.outLog("商品LOGO图片存在,PATH:" + localImgPath, 0,
					GlobalHelper.class.getName());
			Thread thread = new Thread() {
				@Override
				public void run() {
					Drawable d = Drawable.createFromPath(localImgPath);
					RemoteImageLoad imageLoad = new RemoteImageLoad();
					imageLoad.setImageView(goodsLogoImageView);
					imageLoad.setDrawable(d);
					Message msg = new Message();
					msg.obj = imageLoad;
					showGoodsLogoImageHandler.sendMessage(msg);
				}
			};
			thread.start();
		} else {
			GlobalHelper.outLog("从远程获取商品LOGO图片,URL:" + imgUrl, 0,
					GlobalHelper.class.getName());
			Thread thread = new Thread() {
				@Override
				public void run() {
					InputStream in = null;
					// On a cache miss, the image is downloaded, decoded and saved as the cache
					// file before it is posted, so later rows with the same id read it from disk.
					try {
						in = new URL(imgUrl).openStream();
						Drawable d = Drawable.createFromStream(
								in, imgID + ".jpg");
						// 暂存图片
						Bitmap bytes = ImageUtils.drawableToBitmap(d);
						GlobalHelper.saveBitmpFile(bytes,
								SystemConfig.GOODS_PIC_STORE_PATH,
								imgID + ".jpg");
						RemoteImageLoad imageLoad = new RemoteImageLoad();
						imageLoad.setImageView(goodsLogoImageView);
						imageLoad.setDrawable(d);
						Message msg = new Message();
						msg.obj = imageLoad;
						showGoodsLogoImageHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			thread.start();
		}
	}
}
