/*
 * Drives the home screen: a rotating ad banner above a grid of buttons that each open another
 * screen, plus a badge on the community button when the server reports a newer post. onCreate must
 * run init, handler and event in that order before loadClientAds, because the banner loading and
 * the community check run on worker threads that only report back through Handler fields created
 * in handler() on the main thread. Ads come from the network or else the cached JSON. playAds then
 * builds one page per ad, and the adapter's setPrimaryItem loads each page's image on first view.
 * loopPlayAd advances the pager every five seconds until onDestroy interrupts it. advertisList,
 * adsViewList and curAdsPos are shared by all these steps, with list index i matching pager page
 * i.
 */
package com.nordalix.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.active.ActiveListActivity;
import com.nordalix.client.activity.community.CommunityActivity;
import com.nordalix.client.activity.dealer.FoursBrandActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.news.GroupPicNewsActivity;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.activity.news.NewsV2Activity;
import com.nordalix.client.activity.sale.SaleListActivity;
import com.nordalix.client.activity.service.ServiceCenterActivity;
import com.nordalix.client.activity.shop.ShopGoodsDetailActivity;
import com.nordalix.client.activity.shop.ShopHomeActivity;
import com.nordalix.client.activity.traffic.CityTrafficMapActivity;
import com.nordalix.client.activity.traffic.TrafficBreakQueryActivity;
import com.nordalix.client.activity.traffic.WuHanTrafficActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.comm.UpdateManager;
import com.nordalix.client.customview.ChildViewPager;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.Advertis;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.JsonUtil;
import com.nordalix.client.utils.NetUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主屏(第二版本)
 * 
 * 
 */
public class MainScreenV2Activity extends BaseActivity implements BaseInterface {

	/**
	 * Public and static so code outside this screen can post to it to redraw the logo for the
	 * current city; it is reassigned in every handler() call, so it targets the most recently
	 * created instance.
	 */
	public static Handler refershLogoHandler;

	// 广告部分
	ChildViewPager adsViewPager;
	LinearLayout adsPageNoView;
	ProgressBar adsLoadProgressBar;
	TextView notAdsTextView;
	/**
	 * Ads to show, with entry i feeding pager page i; replaced as a whole by loadClientAds or
	 * analysisLocalAdsJsonData, and showAdsHandler tolerates it being null.
	 */
	ArrayList<Advertis> advertisList = new ArrayList<Advertis>();
	/**
	 * One inflated page view per ad, built by playAds and handed out by the adapter; its size is
	 * the page count that the loop and switchAdsHandler bound their index against.
	 */
	ArrayList<View> adsViewList = new ArrayList<View>();
	/**
	 * Marks pages whose image load has already started; entries are only added, never removed, so
	 * each page's image is requested at most once per instance.
	 */
	HashMap<Integer, Boolean> loadingAdsMap = new HashMap<Integer, Boolean>();

	// 基本按钮技能界面
	LinearLayout activeButton;
	LinearLayout newsButton;
	LinearLayout saleButton;
	LinearLayout queryTrafficTicketButton;
	LinearLayout shopButton;
	RelativeLayout communityButton;
	LinearLayout serviceButton;
	LinearLayout insuranceQueryButton;
	LinearLayout query4SButton;
	ImageView callButton;
	ImageView trafficInfoButton;
	ImageView logoImageView;

	// 当前社区状态更新提醒图片
	ImageView communityUpdateFlagImageView;

	// 当前选择城市
	String lastSelectCity;

	LocationClient mLocationClient; // 定位客户端

	int curAdsPos = -1; // 当前浏览位置,-1 表示还没有展示过任何一页

	Handler showAdsHandler;
	Handler showAdsImageHandler;
	Handler switchAdsHandler;
	Handler setCommnuityUpdateHandler;
	Handler tagPointHandler;
	Thread adLoopThread; // 轮播广告的线程,界面销毁时中断

	UpdateManager updateManager;
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen_v2);

		// Order matters: event() binds listeners to views found in init(), and handler() must
		// create the Handlers before loadClientAds and the community thread can post to them.
		init();
		handler();
		event();
		loadClientAds();

		// The community check does network I/O, so it runs off the main thread and reports back
		// through setCommnuityUpdateHandler.
		new Thread() {
			public void run() {
				checkCommunityIsUpdate();
			}
		}.start();
	}

	/*
	 * 初始化控件(non-Javadoc)
	 * 
	 * @see com.nordalix.client.BaseInterface#init()
	 */
	public void init() {
		adsViewPager = (ChildViewPager) findViewById(R.id.adsViewPager);
		adsPageNoView = (LinearLayout) findViewById(R.id.adsPageNoView);
		adsLoadProgressBar = (ProgressBar) findViewById(R.id.adsLoadProgressBar);
		notAdsTextView = (TextView) findViewById(R.id.notAdsTextView);
		activeButton = (LinearLayout) findViewById(R.id.activeButton);
		newsButton = (LinearLayout) findViewById(R.id.newsButton);
		saleButton = (LinearLayout) findViewById(R.id.saleButton);
		queryTrafficTicketButton = (LinearLayout) findViewById(R.id.queryTrafficTicketButton);
		shopButton = (LinearLayout) findViewById(R.id.shopButton);
		communityButton = (RelativeLayout) findViewById(R.id.communityButton);
		serviceButton = (LinearLayout) findViewById(R.id.serviceButton);
		insuranceQueryButton = (LinearLayout) findViewById(R.id.insuranceQueryButton);
		query4SButton = (LinearLayout) findViewById(R.id.query4SButton);
		callButton = (ImageView) findViewById(R.id.callButton);
		trafficInfoButton = (ImageView) findViewById(R.id.trafficInfoButton);

		communityUpdateFlagImageView = (ImageView) findViewById(R.id.communityUpdateFlagImageView);

		logoImageView = (ImageView) findViewById(R.id.logoImageView);
		// Only these two cities get a specific logo; any other city keeps whatever the layout
		// defines. refershLogoHandler repeats the same check.
		if (currentCityPinYin().equals("chongqing")) {
			logoImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.sb_logo));
		} else if (currentCityPinYin().equals("wuhan")) {
			logoImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.wh_logo));
		}
	}

	/*
	 * 绑定事件(non-Javadoc)
	 * 
	 * @see com.nordalix.client.BaseInterface#event()
	 */
	@SuppressWarnings("deprecation")
	public void event() {
		activeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreenV2Activity.this,
						ActiveListActivity.class);
				startActivity(intent);
			}
		});

		saleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreenV2Activity.this,
						SaleListActivity.class);
				startActivity(intent);
			}
		});

		queryTrafficTicketButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreenV2Activity.this,
						TrafficBreakQueryActivity.class);
				startActivity(intent);
			}
		});

		query4SButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreenV2Activity.this,
						FoursBrandActivity.class);
				startActivity(intent);
			}
		});

		insuranceQueryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreenV2Activity.this,
						InsuranceQueryIndexActivity.class);
				startActivity(intent);
			}
		});

		serviceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreenV2Activity.this,
						ServiceCenterActivity.class);
				startActivity(intent);
			}
		});

		newsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainScreenV2Activity.this, NewsV2Activity.class);
				startActivity(intent);
			}
		});

		shopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				intent.putExtras(bundle);
				intent.setClass(MainScreenV2Activity.this, ShopHomeActivity.class);
				startActivity(intent);
			}
		});

		communityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				intent.putExtras(bundle);
				intent.setClass(MainScreenV2Activity.this, CommunityActivity.class);
				startActivity(intent);
			}
		});

		trafficInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Read before the city check but only used outside Wuhan; a null result sends the
				// user a hint instead of opening the map.
				String[] pos = SystemConfig.getPosition(MainScreenV2Activity.this);

				if (currentCityPinYin().equals("wuhan")) {
					Intent intent = new Intent();
					intent.setClass(MainScreenV2Activity.this, WuHanTrafficActivity.class);
					startActivity(intent);
				} else {
					if (pos != null) {
						Intent intent = new Intent();
						intent.setClass(MainScreenV2Activity.this, CityTrafficMapActivity.class);

						// 位置信息
						Bundle bundle = new Bundle();
						// pos[0] goes out under "jin" and pos[1] under "wei", both parsed to
						// double for the map screen.
						bundle.putDouble("jin", Double.parseDouble(pos[0]));
						bundle.putDouble("wei", Double.parseDouble(pos[1]));

						intent.putExtras(bundle);

						startActivity(intent);
					} else {

						Message message = new Message();
						message.obj = "请向左滑屏幕,选择[设定城市]定位城市之后再查看路况";
						messageHandler.sendMessage(message);
					}
				}
			}
		});

		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number dialled comes from the current city's record.
				String phone = getCity(
						currentCityPinYin()).getCallPhone();
				try {
					// ACTION_CALL dials directly and needs the phone-call permission; without it
					// startActivity throws SecurityException, caught below to tell the user.
					Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + phone));
					MainScreenV2Activity.this.startActivity(myIntentDial);
				} catch (SecurityException e) {
					GlobalHelper.outScreenMessage(MainScreenV2Activity.this,
							"您需要授权并允许本应用使用电话功能!", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/*
	 * 绑定处理器(non-Javadoc)
	 * 
	 * @see com.nordalix.client.BaseInterface#handler()
	 */
	public void handler() {
		// Every Handler here is created on the main thread during onCreate, so its handleMessage
		// runs there and may touch views even when worker threads send the messages.
		switchAdsHandler = new Handler() {
			public void handleMessage(Message msg) {
				int adsIndex = msg.arg1;

				// Ignores indexes outside the current page range, for example any index while
				// adsViewList is still empty.
				if (adsIndex >= 0 && adsIndex < adsViewList.size()) {
					adsViewPager.setCurrentItem(adsIndex);
				}
			}
		};

		showAdsImageHandler = new Handler() {
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				// A null drawable means decoding failed, so the page shows failure text instead.
				// Once the image is visible, its isShown() keeps showAdsImage from loading it
				// again.
				if (remoteImageLoad.getDrawable() != null) {
					remoteImageLoad.getImageView().setImageDrawable(
							remoteImageLoad.getDrawable());
					remoteImageLoad.getLoadingTextView().setVisibility(
							View.GONE);
					remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
				} else {
					remoteImageLoad.getLoadingTextView().setText("加载失败");
					remoteImageLoad.getImageView().setVisibility(View.GONE);
				}
			}
		};

		showAdsHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs for every outcome of loadClientAds; an empty or null list shows the no-ads
				// text instead of the pager.
				if (advertisList != null && advertisList.size() > 0) {
					playAds();
					adsViewPager.setVisibility(View.VISIBLE);
					adsLoadProgressBar.setVisibility(View.GONE);
					notAdsTextView.setVisibility(View.GONE);
					// Rotation starts only after playAds has filled adsViewList, since the loop
					// bounds its index by that list.
					loopPlayAd();
				} else {
					adsViewPager.setVisibility(View.GONE);
					adsLoadProgressBar.setVisibility(View.GONE);
					notAdsTextView.setVisibility(View.VISIBLE);
				}
			}
		};

		setCommnuityUpdateHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Unboxes msg.obj, so senders must put a Boolean there; checkCommunityIsUpdate
				// only sends true.
				boolean isUpdate = (Boolean) msg.obj;
				if (isUpdate) {
					communityUpdateFlagImageView.setVisibility(View.VISIBLE);
				} else {
					communityUpdateFlagImageView.setVisibility(View.GONE);
				}
			}
		};

		refershLogoHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (currentCityPinYin().equals(
						"chongqing")) {
					logoImageView.setImageDrawable(getResources().getDrawable(
							R.drawable.sb_logo));
				} else if (currentCityPinYin().equals(
						"wuhan")) {
					logoImageView.setImageDrawable(getResources().getDrawable(
							R.drawable.wh_logo));
				}
			}
		};

		tagPointHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 将圆点停留在当前位置
				for (int i = 0; i < adsPageNoView.getChildCount(); i++) {
					ImageView imageView = (ImageView) adsPageNoView
							.getChildAt(i).findViewById(R.id.pointImageView);

					// Only the dot whose index equals curAdsPos is highlighted, so with curAdsPos
					// at -1 none is. The dots are identical views, so the insertion order in
					// buildPageView does not matter.
					if (i == curAdsPos) {
						imageView
								.setImageDrawable(getResources().getDrawable(
										R.drawable.curent_page));
					} else {
						imageView.setImageDrawable(getResources().getDrawable(
								R.drawable.page));
					}
				}
			}
		};
	}

	/**
	 * 检查社区是否已经更新,如果有更新则显示小图片提示
	 */
	private void checkCommunityIsUpdate() {
		// Starts as empty text, so a failed request leaves a non-null value; new JSONObject on it
		// then throws JSONException, which is caught, and no badge is shown.
		String json = "";
		try {
			StringBuffer sb = new StringBuffer("?c=");
			sb.append(currentCityID());
			json = NetUtils.doGET("http://api.autoportal.example/v2/post/recent" + sb.toString(),SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (json != null) {
			GlobalHelper.outLog("社区状态更新:" + json, 0, getLocalClassName());
			try {
				JSONObject jsonObject;

				jsonObject = new JSONObject(json);
				String postID = jsonObject.getString("id");

				// An empty id counts as no update; any other difference from the stored id counts,
				// not just a larger one. For example, stored 100 and server 99 still shows the
				// badge.
				if (!postID.equals("") && postID.length() > 0
						&& !postID.equals(SystemConfig.getLastPostID(this))) {
					// 如果服务器端的社区最新ID不等于上次查看的最新ID,则说明有更新
					GlobalHelper.outLog("社区有更新", 0, getLocalClassName());

					Message message = new Message();
					message.obj = true;
					setCommnuityUpdateHandler.sendMessage(message);

					// The new id is saved at once, so the badge appears only for the first check
					// that sees each new post.
					SystemConfig.setLastPostID(this, postID);
				} else {
					GlobalHelper.outLog("社区无更新", 0, getLocalClassName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载客户端广告
	 */
	private void loadClientAds() {

		// Resets the banner area to its loading state before the worker thread decides what to
		// show.
		if (notAdsTextView.isShown()) {
			notAdsTextView.setVisibility(View.GONE);
		}

		if (!adsLoadProgressBar.isShown()) {
			adsLoadProgressBar.setVisibility(View.VISIBLE);
		}

		new Thread(new Runnable() {

			public void run() {
				// A list already filled by an earlier call is shown again without any network
				// request.
				if (advertisList.size() > 0) {
					showAdsHandler.sendEmptyMessage(0);
				} else {

					// 优先从网络获取广告数据,网络获取不了再从本地缓存获取
					advertisList = GlobalHelper.getClientAdvertis(
							currentCityID(), MainScreenV2Activity.this);
					// Network success wins and overwrites the cached JSON with the list just
					// loaded.
					if (advertisList != null && advertisList.size() > 0) {
						showAdsHandler.sendEmptyMessage(0);

						// 将广告JSON对象放入缓存
						SystemConfig.setAdsJsonData(MainScreenV2Activity.this,
								JsonUtil.toJson(advertisList));
					} else {
						String cacheAdsJsonData = SystemConfig
								.getAdsJsonData(MainScreenV2Activity.this);

						// Fallback to the cached JSON; if that yields nothing either,
						// showAdsHandler sees an empty or null list and shows the no-ads text.
						if (!TextUtils.isEmpty(cacheAdsJsonData)) {
							analysisLocalAdsJsonData();
							showAdsHandler.sendEmptyMessage(0);
						} else {
							// 无广告时交由主线程显示提示
							showAdsHandler.sendEmptyMessage(0);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 分析本地缓存中的广告json文件
	 */
	private void analysisLocalAdsJsonData() {
		String cacheAdsJsonData = SystemConfig
				.getAdsJsonData(MainScreenV2Activity.this);
		JSONObject adsJsonObj;
		try {
			JSONArray jsonArray = new JSONArray(cacheAdsJsonData);

			// The list is replaced before entries are parsed. A JSONException on a later entry
			// therefore keeps the ads parsed so far, while a failure on the array itself leaves
			// advertisList as the network step left it.
			advertisList = new ArrayList<Advertis>();

			for (int i = 0; i < jsonArray.length(); i++) {
				adsJsonObj = (JSONObject) jsonArray.get(i);
				Advertis advertis = new Advertis();
				advertis.setAdImageUrl(adsJsonObj.getString("adImageUrl"));
				advertis.setAdType(adsJsonObj.getString("adType"));

				// Each ad type reads only its own extra keys; a missing key for that type throws
				// and stops the loop at that entry. An unknown type is kept with just its image
				// URL and type.
				if (advertis.getAdType().equals("active")) {
					advertis.setActiveId(adsJsonObj.getString("activeId"));
				}

				if (advertis.getAdType().equals("goods")) {
					advertis.setGoodsId(adsJsonObj.getString("goodsId"));
				}

				if (advertis.getAdType().equals("link")) {
					advertis.setLinkUrl(adsJsonObj.getString("linkUrl"));
				}

				if (advertis.getAdType().equals("news")) {
					advertis.setNewsId(adsJsonObj.getString("newsId"));
					advertis.setNewsType(adsJsonObj.getString("newsType"));
					advertis.setNewsSite(adsJsonObj.getString("newsSite"));
				}

				advertisList.add(advertis);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放广告信息
	 */
	private void playAds() {
		// 构建页码视图
		buildPageView();

		// Page views are inflated without a parent, and their images are loaded later, when each
		// page first becomes primary.
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < advertisList.size(); i++) {
			View picSubView = inflater.inflate(R.layout.subview_image_view,
					null);
			picSubView.setId(i);

			adsViewList.add(picSubView);
		}

		adsViewPager.setAdapter(new AdsPicPagerAdapter());
		// curAdsPos starts at -1, so the first primary item, page 0 or with a single ad the only
		// page, triggers showAdsImage(). Moving to page 1 loads its image too, and the loop then
		// sends index 0 first, which switches back.
		adsViewPager.setCurrentItem(1);
	}

	/**
	 * 构建页码视图
	 */
	private void buildPageView() {
		LayoutInflater inflater = getLayoutInflater();

		adsPageNoView.removeAllViews();

		// With a single ad no dots are shown; with n > 1 ads, n dot views are added and then
		// highlighted through tagPointHandler.
		if (advertisList.size() > 1) {
			adsPageNoView.setVisibility(View.VISIBLE);

			for (int i = 0; i < advertisList.size(); i++) {
				View pageCodeView = inflater.inflate(R.layout.subview_point,
						null);
				adsPageNoView.addView(pageCodeView, 0);
			}

			// 触发重绘当前可见页数
			tagPointHandler.sendEmptyMessage(0);
		} else {
			adsPageNoView.setVisibility(View.GONE);
		}
	}

	/**
	 * 展现广告图片，并转去指定位置
	 */
	private void showAdsImage() {
		// setPrimaryItem sets curAdsPos just before calling this, so it is a valid page index
		// here.
		View view = adsViewList.get(curAdsPos);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.subImageView);
		TextView loadingTextView = (TextView) view
				.findViewById(R.id.picLoadingTextView);
		// Loads only when the image is not yet visible and no load has started for this page; a
		// failed load stays marked in loadingAdsMap and is not retried.
		if (!imageView.isShown() && !loadingAdsMap.containsKey(curAdsPos)) {
			loadingAdsMap.put(curAdsPos, true);
			loadingTextView.setVisibility(View.VISIBLE);
			final Advertis advertis = advertisList.get(curAdsPos);

			// The click target depends on adType; types other than these four do nothing on click.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (advertis.getAdType().equals("active")) {
						Intent intent = new Intent();

						Bundle bundle = new Bundle();
						bundle.putString("aid", advertis.getActiveId());

						intent.putExtras(bundle);
						intent.setClass(MainScreenV2Activity.this,
								ActiveDetailActivity.class);
						startActivity(intent);
					}

					if (advertis.getAdType().equals("goods")) {
						Intent intent = new Intent();

						Bundle bundle = new Bundle();
						bundle.putString("goods_id", advertis.getGoodsId());

						intent.putExtras(bundle);
						intent.setClass(MainScreenV2Activity.this,
								ShopGoodsDetailActivity.class);
						startActivity(intent);
					}

					if (advertis.getAdType().equals("link")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(advertis.getLinkUrl());
						intent.setData(content_url);
						startActivity(intent);
					}

					if (advertis.getAdType().equals("news")) {
						Intent intent = new Intent();

						Bundle bundle = new Bundle();
						bundle.putString("news_type", "normal_news");
						bundle.putString("article_id", advertis.getNewsId());
						bundle.putString("channel", advertis.getNewsSite());

						// News ads open the picture gallery screen when newsType is "pic" and the
						// article screen otherwise, both with the same article id and channel.
						if (advertis.getNewsType().equals("pic")) {
							// 图集新闻
							bundle.putString("article_title", "");

							intent.putExtras(bundle);
							intent.setClass(MainScreenV2Activity.this,
									GroupPicNewsActivity.class);
						} else {
							// 普通文字新闻
							intent.putExtras(bundle);
							intent.setClass(MainScreenV2Activity.this,
									NewsDetailActivity.class);
						}
						startActivity(intent);
					}
				}
			});

			loadAdsImage(advertis.getAdImageUrl(), imageView, loadingTextView);
		}
	}

	/**
	 * 加载远程广告Logo
	 * 
	 * @param adsImageUrl
	 * @param goodsLogoImageView
	 * @param picLoadingTextView
	 */
	public void loadAdsImage(final String adsImageUrl,
			final ImageView goodsLogoImageView,
			final TextView picLoadingTextView) {
		String localImgFileName;

		// (特殊处理)当图片拥有唯一的id并且当前的URL中不包含最后结尾的.jpg时.需要在最后加上.jpg字符串
		if (adsImageUrl.indexOf("api.autoportal.example/image/show?id=") >= 0) {
			localImgFileName = adsImageUrl.substring(
					adsImageUrl.lastIndexOf("=") + 1, adsImageUrl.length())
					+ ".jpg";
		} else {
			localImgFileName = adsImageUrl.substring(
					adsImageUrl.lastIndexOf("/") + 1, adsImageUrl.length());
		}

		// 广告图片本地路径
		final String localImgFilePath = SystemConfig.ADS_PIC_STORE_PATH
				+ localImgFileName;

		// Copied into a final local so the anonymous download thread below can use it.
		final String imgFileName = localImgFileName;

		File newFile = new File(localImgFilePath);
		// A cached file is decoded from disk on a worker thread; a missing file means downloading
		// instead.
		if (newFile.exists()) {
			// 如果文件存在则直接从当前加载
			GlobalHelper.outLog("广告图片存在,PATH:" + localImgFilePath, 0,
					MainScreenV2Activity.class.getName());
			Thread thread = new Thread() {
				public void run() {
					Drawable drawable = Drawable
							.createFromPath(localImgFilePath);
					RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(goodsLogoImageView);
					remoteImageLoad.setDrawable(drawable);
					remoteImageLoad.setLoadingTextView(picLoadingTextView);

					Message message = new Message();
					message.obj = remoteImageLoad;
					showAdsImageHandler.sendMessage(message);
				}
			};
			thread.start();
		} else {
			// 如果不存在则从网络上获取
			GlobalHelper.outLog("从远程获取广告图片,URL:" + adsImageUrl, 0,
					GlobalHelper.class.getName());
			Thread thread = new Thread() {
				public void run() {
					try {
						URL url = new URL(adsImageUrl);
						InputStream inputStream = url.openStream();
						final Drawable drawable;
						try {
							// The stream is closed in finally whether or not decoding succeeds,
							// before the bitmap is written out.
							drawable = Drawable.createFromStream(inputStream, imgFileName);
						} finally {
							inputStream.close();
						}

						// 将图片写入本地,方便下次显示
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						// Saving under imgFileName in ADS_PIC_STORE_PATH lets the next call find
						// the file through the same path built above.
						GlobalHelper.saveBitmpFile(bitmap,
								SystemConfig.ADS_PIC_STORE_PATH, imgFileName);

						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(goodsLogoImageView);
						remoteImageLoad.setDrawable(drawable);
						remoteImageLoad
								.setLoadingTextView(picLoadingTextView);

						Message message = new Message();
						message.obj = remoteImageLoad;
						showAdsImageHandler.sendMessage(message);

					} catch (Exception e) {
						// Any failure here is only printed; no message is posted, so the page
						// keeps its loading text.
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * 轮播广告
	 */
	public void loopPlayAd() {
		adLoopThread = new Thread() {
			public void run() {
				int i = 0;
				while (true) {
					// The index wraps to 0 once it reaches the page count, for example with 3
					// pages it sends 0,1,2,0,... one every 5 seconds. The size is read on every
					// pass, and the loop ends when onDestroy interrupts the thread.
					if (i >= adsViewList.size()) {
						i = 0;
					}

					Message message = new Message();
					message.arg1 = i;
					// Posting to switchAdsHandler moves the page change onto the main thread,
					// where the index is checked against the current page count.
					switchAdsHandler.sendMessage(message);

					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						return;
					}

					i++;
				}
			}
		};
		adLoopThread.start();
	}

	@Override
	protected void onDestroy() {
		if (adLoopThread != null) {
			// The interrupt makes the sleeping loop thread return; if the thread is between
			// sleeps, the set interrupt flag makes its next sleep throw at once.
			adLoopThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 广告页面适配器
	 * 
	 */
	class AdsPicPagerAdapter extends PagerAdapter {

		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity check matches a page to
			// its view.
			return arg0 == arg1;
		}

		public int getCount() {
			return adsViewList.size();
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in adsViewList and instantiateItem reattaches it
			// when the page comes back, still holding its loaded image.
			container.removeView(adsViewList.get(position));
		}

		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever the adapter's
			// data is reported as changed.
			return POSITION_NONE;
		}

		public CharSequence getPageTitle(int position) {
			return "";
		}

		public void setPrimaryItem(View container, int position, Object object) {
			// The pager can call this repeatedly for the same page, so only a change of page
			// refreshes the dots and may start an image load.
			if (curAdsPos != position) {
				curAdsPos = position;
				tagPointHandler.sendEmptyMessage(0);
				showAdsImage();
			}
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(adsViewList.get(position));
			return adsViewList.get(position);
		}
	}
}
