/*
 * Runs the app's home screen: a three-page ViewPager whose pages (message center, main screen,
 * settings) are child activities started on demand through a LocalActivityManager, plus a bar of
 * tab buttons that switch pages. onCreate wires views, handlers and listeners, then acts on the
 * launch Intent. A "push_message" extra is split on "|" and routed by its action number to a
 * target screen, and a "start_ads" extra is parsed as JSON and opened by its ad type. One Baidu
 * location result picks and stores the current city and notifies the public push service and the
 * main screen through their static Handlers. Device-info upload and the two message-service checks
 * run on background threads, and only when a device ID is readable.
 */
package com.nordalix.client;

import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.community.CommunityActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryResultDetailActivity;
import com.nordalix.client.activity.message.MessageCenterActivity;
import com.nordalix.client.activity.news.GroupPicNewsActivity;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.activity.sale.SaleSearchActivity;
import com.nordalix.client.activity.service.ServiceCenterActivity;
import com.nordalix.client.activity.set.SystemSettingActivity;
import com.nordalix.client.activity.shop.ShopGoodsDetailActivity;
import com.nordalix.client.activity.shop.ShopHomeActivity;
import com.nordalix.client.activity.traffic.TrafficBreakQueryActivity;
import com.nordalix.client.activity.user.MemberCenterActivity;
import com.nordalix.client.activity.user.MyCardsActivity;
import com.nordalix.client.activity.user.MyCarsActivity;
import com.nordalix.client.activity.user.MyCouponsListActivity;
import com.nordalix.client.activity.user.MyJoinedActivity;
import com.nordalix.client.activity.user.MyServiceOrderActivity;
import com.nordalix.client.activity.user.MyShopOrderActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.comm.UpdateManager;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.SystemHelper;
import com.nordalix.client.model.Advertis;
import com.nordalix.client.model.City;
import com.nordalix.client.model.PushMessage;
import com.nordalix.client.service.PrivateMessageService;
import com.nordalix.client.service.PublicPushMessageService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getLocalActivityManager, showMessageDialog and currentCityPinYin are not declared here, so they
 * come from BaseActivity or its ancestors.
 */
public class HomeActivity extends BaseActivity implements BaseInterface {

	final String Tag = this.getClass().getName();

	String _ACTION = "detail", _MODEL = "active";

	/** 系统帮助类 */
	SystemHelper systemHelper;

	/** 百度定位客户端 */
	LocationClient mLocationClient;
	/** 系统上次所选择的城市 */
	String lastSelectCity;

	/**
	 * Null until a HomeActivity runs handler(), and replaced by every new instance; senders must
	 * put a String in the pipe format analysisPushMessage expects into Message.obj.
	 */
	public static Handler checkPushMessageHandler;

	/**
	 * Each child activity is started with its class simple name as the id, so that id is the key
	 * the manager uses for the page.
	 */
	LocalActivityManager mLocalActivityManager;

	/** 多页面切换器 */
	ViewPager viewPager;
	/**
	 * Filled by initTabView with exactly three containers; the list index is the page position: 0
	 * message center, 1 main screen, 2 settings.
	 */
	ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Set by the adapter's setPrimaryItem; loadTabView reads it to choose which page to fill, and
	 * the tab buttons compare against it to avoid reselecting the page already shown.
	 */
	int curPos = 0;

	/** 设置tab按钮存放区域 */
	LinearLayout setButton, msgButton, homeButton, userCenterButton;
	/** 消息提示标志 */
	ImageView msgUpdateFlagImageView;

	/**
	 * Overwritten by checkPushMessage and checkAdsJump with the launch Intent's extras, which can
	 * be null; the user-center button forwards it to MemberCenterActivity only when it is
	 * non-null.
	 */
	Bundle bundle = new Bundle();

	/**
	 * Message.obj must be a Boolean: true hides the unread indicator, false shows it.
	 */
	public static Handler hideMsgFlagHandle;

	UpdateManager updateManager;

	Advertis startAdvertis = new Advertis();

	/**
	 * The order matters: init must look up the views before handler and event use them, and
	 * initTabView must fill viewList before the adapter is set, because getCount and
	 * instantiateItem read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		init();
		handler();
		event();

		// 初始化3个tab
		initTabView();
		// 设置tab显示的内容
		loadTabView();

		// 设置左右滑动的适配器
		viewPager.setAdapter(new MyPagerAdapter());
		// Opening on position 1 makes the adapter report page 1 as primary, which calls
		// loadTabView and starts MainScreenV2Activity inside that page.
		viewPager.setCurrentItem(1);

		// 检查用户登录状态
		loadMemberInfo();
		// 定位系统所在的位置
		locationForBaidu();
		// 检查接收推送的消息,某些情况会根据推送消息的参数显示不同的内容.
		checkPushMessage();
		// 根据启动页的部分跳转方式进行跳转
		checkAdsJump();
		// 检查APP是否需要更新
		checkAppUpdate();

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device-info upload and the message services (those left on in the push settings)
		// start only when a device ID is readable. Otherwise only the prompt below is shown.
		if (tm != null && !TextUtils.isEmpty(tm.getDeviceId())) {
			// 向服务器发送设备信息，用于统计和解析用户所使用的手机型号与IMEI号
			subDeviceInfo();
			// 启动公共消息推送服务
			if (SystemConfig.getPushServiceState(this, PublicPushMessageService.class.getName())) {
				startPublicMsgPushService();
			}
			// 启动私有消息接收服务
			if (SystemConfig.getPushServiceState(this, PrivateMessageService.class.getName())) {
				startPrivateMsgService();
			}

		} else {
			this.showMessageDialog(null, "请授权本应用能够获取您的手机识别码,否则将无法收到违章提醒!",
					HomeActivity.this);
		}
	}

	/**
	 * Every id looked up here must exist in R.layout.home; event() registers listeners on the four
	 * buttons and hideMsgFlagHandle changes the flag image's visibility, so a missing view there
	 * would throw NullPointerException.
	 */
	@Override
	public void init() {
		mLocalActivityManager = this.getLocalActivityManager();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		setButton = (LinearLayout) findViewById(R.id.setButton);
		msgButton = (LinearLayout) findViewById(R.id.msgButton);
		homeButton = (LinearLayout) findViewById(R.id.homeButton);
		userCenterButton = (LinearLayout) findViewById(R.id.userCenterButton);
		msgUpdateFlagImageView = (ImageView) findViewById(R.id.msgUpdateFlagImageView);
	}

	/**
	 * Inflates the same container layout three times; the ids 1, 2 and 3 tell the copies apart,
	 * and the order of the add calls fixes each page's position.
	 */
	private void initTabView() {
		LayoutInflater inflater = this.getLayoutInflater();

		View view1 = inflater.inflate(R.layout.subview_custom_view, null);
		view1.setId(1);
		viewList.add(view1);

		View view2 = inflater.inflate(R.layout.subview_custom_view, null);
		view2.setId(2);
		viewList.add(view2);

		View view3 = inflater.inflate(R.layout.subview_custom_view, null);
		view3.setId(3);
		viewList.add(view3);
	}

	/**
	 * Fills only the page at curPos, and only when its CustomView container has no children, so
	 * each child activity is started and attached once. For example, moving from page 1 to page 2
	 * sets curPos to 2 and starts SystemSettingActivity; moving back to page 1 finds its container
	 * already holding the decor view and does nothing. A curPos outside 0 to 2 leaves every page
	 * untouched.
	 */
	private void loadTabView() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// 加载消息中心
		if (curPos == 0) {
			LinearLayout layout = (LinearLayout) viewList.get(curPos)
					.findViewById(R.id.CustomView);
			if (layout.getChildCount() == 0) {
				Intent intent = new Intent(this, MessageCenterActivity.class);
				View tabView = mLocalActivityManager.startActivity(
						MessageCenterActivity.class.getSimpleName(), intent)
						.getDecorView();
				tabView.setLayoutParams(params);
				layout.addView(tabView);
			}
		}
		// 加载主页
		if (curPos == 1) {
			LinearLayout layout = (LinearLayout) viewList.get(curPos)
					.findViewById(R.id.CustomView);
			if (layout.getChildCount() <= 0) {
				Intent intent = new Intent(this, MainScreenV2Activity.class);
				View tabView = mLocalActivityManager.startActivity(
						MainScreenV2Activity.class.getSimpleName(), intent)
						.getDecorView();
				// Only the main-screen view gets weight 1 in addition to the MATCH_PARENT size
				// shared by all three pages.
				params.weight = 1;
				tabView.setLayoutParams(params);
				layout.addView(tabView);
			}
		}
		// 加载设置中心
		if (curPos == 2) {
			LinearLayout layout = (LinearLayout) viewList.get(curPos)
					.findViewById(R.id.CustomView);
			if (layout.getChildCount() <= 0) {
				Intent settingItent = new Intent(this,
						SystemSettingActivity.class);
				View settingTabView = mLocalActivityManager.startActivity(
						SystemSettingActivity.class.getSimpleName(),
						settingItent).getDecorView();
				settingTabView.setLayoutParams(params);
				layout.addView(settingTabView);
			}
		}
	}

	/**
	 * Both handlers are built with the no-argument Handler constructor on the UI thread, so they
	 * bind to the main looper and messages sent from services or background threads run
	 * handleMessage on the UI thread.
	 */
	@Override
	public void handler() {
		// 解析推送消息
		checkPushMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// analysisPushMessage ignores a null String, but an obj of any other type fails
				// this cast with ClassCastException.
				String pushMessage = (String) msg.obj;
				analysisPushMessage(pushMessage);
			}
		};

		hideMsgFlagHandle = new Handler() {
			public void handleMessage(Message msg) {
				// Unboxing a null obj here would throw NullPointerException, so senders must
				// always set a Boolean.
				boolean hideMsgFlag = (Boolean) msg.obj;
				if (hideMsgFlag) {
					msgUpdateFlagImageView.setVisibility(View.GONE);
				} else {
					msgUpdateFlagImageView.setVisibility(View.VISIBLE);

				}
			}
		};
	}

	@Override
	public void event() {
		msgButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each page button compares curPos with its own page index and only shows a
				// message when that page is already current; switching pages does not load content
				// here, because the adapter's setPrimaryItem triggers loadTabView.
				if (curPos == 0) {
					GlobalHelper.outScreenMessage(HomeActivity.this,
							"当前屏幕正是消息中心.", 0);
				} else {
					// Hiding the flag is posted through hideMsgFlagHandle, so it runs on the main
					// looper after this click handler returns rather than immediately.
					Message message = new Message();
					message.obj = true;
					hideMsgFlagHandle.sendMessage(message);
					viewPager.setCurrentItem(0);

				}
			}
		});
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curPos == 2) {
					GlobalHelper.outScreenMessage(HomeActivity.this,
							"当前屏幕正是设置中心.", 0);
				} else {
					viewPager.setCurrentItem(2);
				}

			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (curPos == 1) {
					GlobalHelper.outScreenMessage(HomeActivity.this,
							"当前屏幕正是主屏.", 0);
				} else {
					viewPager.setCurrentItem(1);
				}
			}
		});

		// The login state here comes from GlobalHelper.isLogined, while the push-message branches
		// check BusinessInfo.memberInfo instead.
		userCenterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果已登录，直接跳转至用户中心，否则跳转至登录页面。

				if (!GlobalHelper.isLogined(HomeActivity.this)) {
					GlobalHelper.outScreenMessage(HomeActivity.this,
							getString(R.string.prompt_first_user_auth_msg), 0);

					// This local bundle shadows the field and stays empty, so the login page gets
					// no "to" target from this path, unlike the push-message branches.
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HomeActivity.this, UserLoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					if (bundle != null) {
						intent.putExtras(bundle);
					}
					intent.setClass(HomeActivity.this,
							MemberCenterActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 返回键：当前屏幕不是主屏时转向主屏，否则确认退出。
	 * HOME键：记录应用已不在前台运行。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event (repeat count 0) is handled: off the main page it returns to
		// page 1, on page 1 it asks to confirm exit. A repeated BACK event fails the first test
		// and, not being HOME or MENU, reaches super.onKeyDown. BACK, HOME and MENU return true,
		// so the activity consumes them.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			} else {
				showExitSureDialog();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			SystemConfig.setAppRunState(this, false);

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 打开选项菜单
			super.openOptionsMenu();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * <p>
	 * 描述：检查设备的基本信息，用于向云端提交当前所使用的设备号。
	 * </p>
	 */
	private void subDeviceInfo() {

		// The check and the submission run on a new thread, so GlobalHelper.submitDeviceInfo is
		// called off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 如果尚未成功提交过设备信息，说明该设备是一台新设备，因此应将设备信息提交至云端。
				if (!SystemConfig
						.getSubDeviceStateForSharePref(HomeActivity.this)) {
					// 手机品牌
					String phoneBrand = Build.BRAND;
					// 手机型号
					String phoneModel = Build.MODEL;
					// Android系统版本
					String androidVersion = Build.VERSION.RELEASE;

					// 获取手机唯一识别码
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// onCreate starts this thread only after confirming getDeviceId returned a
					// non-empty value.
					String phoneIMEI = tm.getDeviceId();

					// The stored state is true only after a successful submission; on failure it
					// is set to false, so the next onCreate submits again. The IMEI is stored in
					// either case.
					if (GlobalHelper
							.submitDeviceInfo(phoneBrand, phoneModel,
									androidVersion, phoneIMEI,
									getString(R.string.version),
									currentCityPinYin())) {
						SystemConfig.setSubDeviceState(HomeActivity.this, true);
					} else {
						SystemConfig
								.setSubDeviceState(HomeActivity.this, false);
					}
					SystemConfig.setPhoneIMEI(HomeActivity.this, phoneIMEI);
				}
			}
		}).start();
	}

	/**
	 * Reads extras from the Intent that launched this instance; it runs before checkAdsJump, so
	 * one launch can start a push target and then an ad target.
	 */
	public void checkPushMessage() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("push_message")) {
				String pushMessage = bundle.getString("push_message");
				analysisPushMessage(pushMessage);
			}
		}
	}

	/**
	 * The "start_ads" value must be a JSON object with adImageUrl and adType; the id fields are
	 * read only for the matching type. Any missing key throws JSONException, which is caught and
	 * logged, so nothing opens. An adType other than active, goods, link or news builds the
	 * Advertis but opens nothing.
	 */
	public void checkAdsJump() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("start_ads")) {
				String cacheAdsJsonData = bundle.getString("start_ads");
				if (!TextUtils.isEmpty(cacheAdsJsonData)) {
					try {
						JSONObject jsonObj = new JSONObject(cacheAdsJsonData);

						Advertis advertis = new Advertis();
						advertis.setAdImageUrl(jsonObj
								.getString("adImageUrl"));
						advertis.setAdType(jsonObj
								.getString("adType"));
						// Parsing and dispatch use two separate passes over the same type tests;
						// every id a dispatch branch needs has already been read by the matching
						// parse branch.
						if (advertis.getAdType().equals(
								"active")) {
							advertis.setActiveId(jsonObj
									.getString("activeId"));
						}
						if (advertis.getAdType().equals("goods")) {
							advertis.setGoodsId(jsonObj.getString("goodsId"));
						}
						if (advertis.getAdType().equals("link")) {
							advertis.setLinkUrl(jsonObj
									.getString("linkUrl"));
						}
						if (advertis.getAdType()
								.equals("news")) {
							advertis.setNewsId(jsonObj
									.getString("newsId"));
							advertis.setNewsType(jsonObj
									.getString("newsType"));
							advertis.setNewsSite(jsonObj
									.getString("newsSite"));
						}

						if (advertis.getAdType().equals(
								"active")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("aid", advertis.getActiveId());
							intent.putExtras(bundle);
							intent.setClass(this, ActiveDetailActivity.class);
							startActivity(intent);
						}
						if (advertis.getAdType().equals("goods")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("goods_id", advertis.getGoodsId());
							intent.putExtras(bundle);
							intent.setClass(this, ShopGoodsDetailActivity.class);
							startActivity(intent);
						}
						if (advertis.getAdType().equals("link")) {
							Intent intent = new Intent();
							// 用外部浏览器打开广告链接
							intent.setAction(android.content.Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(advertis.getLinkUrl());
							intent.setData(content_url);
							startActivity(intent);

						}
						if (advertis.getAdType()
								.equals("news")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("news_type", "normal_news");
							bundle.putString("article_id", advertis.getNewsId());
							bundle.putString("channel", advertis.getNewsSite());
							// newsType "pic" opens the picture gallery with an empty title; any
							// other value opens the article detail screen.
							if (advertis.getNewsType().equals("pic")) {
								bundle.putString("article_title", "");
								intent.putExtras(bundle);
								intent.setClass(this, GroupPicNewsActivity.class);
							} else {
								intent.putExtras(bundle);
								intent.setClass(this, NewsDetailActivity.class);
							}
							startActivity(intent);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * <p>
	 * 描述：解析推送的消息
	 * </p>
	 * 
	 * @param pushMessageString
	 */
	private void analysisPushMessage(String pushMessageString) {

		// split takes a regex, so the pipe is escaped. The first five fields (topic, task ID, type
		// number, content, action number) are read unconditionally, so a string with fewer than
		// five fields throws ArrayIndexOutOfBoundsException. Optional args default to "". For
		// example, "t|42|1|Hello|01|abc" gives six fields: action "01", arg1 "abc", arg2 to arg4
		// "". String.split drops trailing empty fields, so "t|42|1|Hello|01||" yields only five.
		if (pushMessageString != null) {
			String[] temp = pushMessageString.split("\\|");
			PushMessage pushMessage = new PushMessage();
			pushMessage.setPushServerTopic(temp[0]);
			pushMessage.setPushTaskID(temp[1]);
			pushMessage.setMessageTypeNo(temp[2]);
			pushMessage.setMessageContext(temp[3]);
			pushMessage.setMessageTriggerActionNo(temp[4]);
			pushMessage.setArg1(temp.length >= 6 ? temp[5] : "");
			pushMessage.setArg2(temp.length >= 7 ? temp[6] : "");
			pushMessage.setArg3(temp.length >= 8 ? temp[7] : "");
			pushMessage.setArg4(temp.length >= 9 ? temp[8] : "");

			Intent intent = new Intent();
			// With FLAG_ACTIVITY_SINGLE_TOP, a target already at the top of the task receives the
			// intent instead of a new instance being created. The intent and bundle are shared by
			// all branches, which is safe here because the action numbers are distinct strings and
			// at most one branch matches.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bundle = new Bundle();
			// 如果动作编号为00
			if (pushMessage.getMessageTriggerActionNo().equals("00")) {
				// Action "00" only shows the message content in a dialog and starts no screen.
				this.showMessageDialog(null, pushMessage.getMessageContext());
			}
			if (pushMessage.getMessageTriggerActionNo().equals("01")) {

				bundle.putString("aid", pushMessage.getArg1());
				intent.putExtras(bundle);
				intent.setClass(this, ActiveDetailActivity.class);
				startActivity(intent);
			}
			if (pushMessage.getMessageTriggerActionNo().equals("02")) {
				bundle.putString("did", pushMessage.getArg1());
				// sale_id is added only when arg2 is non-empty, so the target gets just "did" for
				// a plain dealer push.
				if (!pushMessage.getArg2().equals("")) {
					bundle.putString("sale_id", pushMessage.getArg2());

				}
				intent.putExtras(bundle);
				intent.setClass(this, SaleSearchActivity.class);
				startActivity(intent);
			}
			if (pushMessage.getMessageTriggerActionNo().equals("03")) {
				bundle.putString("news_type", "normal_news");
				bundle.putString("article_id", pushMessage.getArg1());
				bundle.putString("channel", pushMessage.getArg2());
				// The push content doubles as the article title.
				bundle.putString("article_title", pushMessage.getMessageContext());
				intent.putExtras(bundle);

				// arg3 empty or "news" opens the article detail screen; any other value opens the
				// picture gallery.
				if (!(pushMessage.getArg3().equals("") || pushMessage.getArg3()
						.equals("news"))) {
					intent.setClass(this, GroupPicNewsActivity.class);
				} else {
					intent.setClass(this, NewsDetailActivity.class);
				}

				startActivity(intent);

			}
			if (pushMessage.getMessageTriggerActionNo().equals("04")) {
				bundle.putString("plate_no", pushMessage.getArg1());
				bundle.putString("framework_no", pushMessage.getArg2());
				intent.putExtras(bundle);
				intent.setClass(this, TrafficBreakQueryActivity.class);
				startActivity(intent);

			}
			if (pushMessage.getMessageTriggerActionNo().equals("05")) {
				intent.setClass(this, ServiceCenterActivity.class);
				startActivity(intent);

			}
			if (pushMessage.getMessageTriggerActionNo().equals("06")) {
				// 动作编号06不做处理
			}
			if (pushMessage.getMessageTriggerActionNo().equals("07")) {

				// When no member is loaded, the login screen is opened with the intended target's
				// full class name under "to"; otherwise the target opens directly. Actions 08, 09,
				// 10, 12, 13 and 15 repeat this pattern.
				if (BusinessInfo.memberInfo == null) {
					GlobalHelper.outScreenMessage(this,
							getString(R.string.prompt_first_user_auth_msg), 0);
					bundle.putString("to", MemberCenterActivity.class.getName());
					intent.putExtras(bundle);
					intent.setClass(this, UserLoginActivity.class);
				} else {
					intent.setClass(this, MemberCenterActivity.class);
				}
				startActivity(intent);

			}
			if (pushMessage.getMessageTriggerActionNo().equals("08")) {
				if (BusinessInfo.memberInfo == null) {
					GlobalHelper.outScreenMessage(this,
							getString(R.string.prompt_first_user_auth_msg), 0);
					bundle.putString("to", MyCardsActivity.class.getName());
					intent.putExtras(bundle);
					intent.setClass(this, UserLoginActivity.class);
				} else {
					intent.setClass(this, MyCardsActivity.class);

				}
				startActivity(intent);

			}
			// Action "12" sits between "08" and "09", but branch order has no effect because at
			// most one action number can match.
			if (pushMessage.getMessageTriggerActionNo().equals("12")) {
				if (BusinessInfo.memberInfo == null) {
					GlobalHelper.outScreenMessage(this,
							getString(R.string.prompt_first_user_auth_msg), 0);
					bundle.putString("to",
							MyCouponsListActivity.class.getName());
					intent.putExtras(bundle);
					intent.setClass(this, UserLoginActivity.class);
				} else {
					intent.setClass(this, MyCouponsListActivity.class);

				}
				startActivity(intent);

			}
			// Unlike the other login-gated actions, "09" opens the login screen without showing
			// the login prompt message.
			if (pushMessage.getMessageTriggerActionNo().equals("09")) {
				if (BusinessInfo.memberInfo == null) {
					bundle.putString("to",
							MyServiceOrderActivity.class.getName());
					intent.putExtras(bundle);
					intent.setClass(this, UserLoginActivity.class);
				} else {
					intent.setClass(this, MyServiceOrderActivity.class);

				}
				startActivity(intent);

			}
			if (pushMessage.getMessageTriggerActionNo().equals("10")) {
				if (BusinessInfo.memberInfo == null) {
					GlobalHelper.outScreenMessage(this,
							getString(R.string.prompt_first_user_auth_msg), 0);
					bundle.putString("to", MyJoinedActivity.class.getName());
					intent.putExtras(bundle);
					intent.setClass(this, UserLoginActivity.class);
				} else {
					intent.setClass(this, MyJoinedActivity.class);
				}
				startActivity(intent);

			}
			if (pushMessage.getMessageTriggerActionNo().equals("13")) {
				if (BusinessInfo.memberInfo == null) {
					GlobalHelper.outScreenMessage(this,
							getString(R.string.prompt_first_user_auth_msg), 0);
					bundle.putString("to", MyShopOrderActivity.class.getName());
					intent.putExtras(bundle);
					intent.setClass(this, UserLoginActivity.class);
				} else {
					intent.setClass(this, MyShopOrderActivity.class);

				}
				startActivity(intent);

			}
			if (pushMessage.getMessageTriggerActionNo().equals("15")) {

				if (BusinessInfo.memberInfo == null) {
					GlobalHelper.outScreenMessage(this,
							getString(R.string.prompt_first_user_auth_msg), 0);
					bundle.putString("to", MyCarsActivity.class.getName());
					intent.putExtras(bundle);
					intent.setClass(this, UserLoginActivity.class);
				} else {
					intent.setClass(this, MyCarsActivity.class);

				}
				startActivity(intent);

			}
			if (pushMessage.getMessageTriggerActionNo().equals("11")) {
				intent.setClass(this, CommunityActivity.class);
				startActivity(intent);
			}
			if (pushMessage.getMessageTriggerActionNo().equals("16")) {
				bundle.putString("did", pushMessage.getArg1());
				intent.putExtras(bundle);
				intent.setClass(this, FourSActivity.class);
				startActivity(intent);
			}
			// equals compares whole strings, so the three-digit codes "110", "111", "150" and
			// "151" never match "11" or "15". Action numbers not listed here, and "06", open
			// nothing.
			if (pushMessage.getMessageTriggerActionNo().equals("110")) {
				intent.setClass(this, InsuranceQueryIndexActivity.class);
				startActivity(intent);
			}
			if (pushMessage.getMessageTriggerActionNo().equals("111")) {
				bundle.putString("query_id", pushMessage.getArg1());
				intent.putExtras(bundle);
				intent.setClass(this, InsuranceQueryResultDetailActivity.class);
				startActivity(intent);
			}
			if (pushMessage.getMessageTriggerActionNo().equals("150")) {
				intent.setClass(this, ShopHomeActivity.class);
				startActivity(intent);
			}
			if (pushMessage.getMessageTriggerActionNo().equals("151")) {
				bundle.putString("goods_id", pushMessage.getArg1());
				intent.putExtras(bundle);
				intent.setClass(this, ShopGoodsDetailActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * GPS is left off, coordinates come back as bd09ll and the result includes address data. A
	 * 5000 ms scan span requests periodic fixes, but the listener calls stop() on its first
	 * callback, so only one result is used.
	 */
	public void locationForBaidu() {
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(new MyLocationListenner()); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 是否打开GPS
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		option.setAddrType("all");// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * <p>
	 * 描述：百度地图定位监听器
	 * </p>
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first keeps later periodic fixes from repeating the city selection and the
			// service notification.
			mLocationClient.stop();// 关闭定位请求
			if (location != null && location.getProvince() != null) {
				// A city matches when the reported province text contains that city's province
				// string, for example a reported "重庆市" contains "重庆". The first match in the map's
				// iteration order wins. With no match or an empty map, isPos stays false and the
				// defaults below apply.
				Iterator<City> iterator = BusinessInfo.getCityMap().values().iterator();
				City city = new City();
				String cityID = "";
				boolean isPos = false;
				while (iterator.hasNext()) {
					city = iterator.next();
					String province = city.getProvince();
					cityID = city.getId();
					if (location.getProvince().indexOf(province) >= 0) {
						isPos = true;
						break;
					}
				}
				// 将可能的经度和纬度写入到本地
				SystemConfig
						.setPosition(
								HomeActivity.this,
								String.valueOf(location.getLongitude()),
								String.valueOf(location.getLatitude()));

				if (isPos) {
					SystemConfig.setCityNameAndId(HomeActivity.this,
							city.getCtiyName(), cityID);
					// The handler is null while the public push service is not running; in that
					// case the city is stored but no subscription message is sent. Here obj is the
					// city ID just written to SystemConfig.
					if (PublicPushMessageService.subscribeCityTopicHandler != null) {
						Message message = new Message();
						message.obj = SystemConfig
								.getCityID(HomeActivity.this);
						PublicPushMessageService.subscribeCityTopicHandler
								.sendMessage(message);
					}
				} else {
					// 没有匹配的城市时，默认选择重庆
					SystemConfig.setCityNameAndId(HomeActivity.this, "重庆",
							"4eb2cf1d03640bdb0916751b");
					if (PublicPushMessageService.subscribeCityTopicHandler != null) {
						Message message = new Message();
						message.obj = "chongqing";
						PublicPushMessageService.subscribeCityTopicHandler
								.sendMessage(message);
					}
				}
			} else {
				// 如果定位不到，默认选择重庆
				SystemConfig.setCityNameAndId(HomeActivity.this, "重庆",
						"4eb2cf1d03640bdb0916751b");
				if (PublicPushMessageService.subscribeCityTopicHandler != null) {
					Message message = new Message();
					message.obj = "重庆";
					PublicPushMessageService.subscribeCityTopicHandler
							.sendMessage(message);
				}

			}
			// The main screen is notified in every branch, after the city has been stored.
			if (MainScreenV2Activity.refershLogoHandler != null) {
				MainScreenV2Activity.refershLogoHandler.sendEmptyMessage(0);
			}

		}

		/**
		 * POI callbacks are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	public void checkAppUpdate() {
		UpdateManager updateManager = new UpdateManager(this, false);
		updateManager.checkUpdateInfo();
	}

	/**
	 * getRunningServices(30) returns at most 30 entries, and the service is started only when its
	 * class name is absent from them. startService on a service that is already running delivers
	 * another start command rather than creating a second instance.
	 */
	private void startPublicMsgPushService() {
		new Thread() {
			@Override
			public void run() {
				GlobalHelper.outLog("启动公共消息推送服务...", 1,
						WellcomeActivity.class.getName());
				// 检查公共消息推送服务的运行状态,如果未运行，则启动该服务。
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> infos = activityManager
						.getRunningServices(30);
				boolean isRunning = false;
				for (ActivityManager.RunningServiceInfo info : infos) {
					if (info.service.getClassName().equals(
							PublicPushMessageService.class.getName())) {
						isRunning = true;
						break;
					}
				}
				if (!isRunning) {
					GlobalHelper.outLog("公共消息推送服务未启动,正在启动...", 1,
							WellcomeActivity.class.getName());
					Intent intent = new Intent(HomeActivity.this,
							PublicPushMessageService.class);
					startService(intent);
					GlobalHelper.outLog("公共消息推送服务启动完毕.", 1,
							WellcomeActivity.class.getName());
				} else {
					GlobalHelper.outLog("公共消息推送服务已经启动,中止本次启动.", 1,
							WellcomeActivity.class.getName());
				}
			}
		}.start();
	}

	/**
	 * <p>
	 * 描述：启动私有消息主动获取服务
	 * </p>
	 */
	private void startPrivateMsgService() {
		new Thread() {
			@Override
			public void run() {
				GlobalHelper.outLog("启动私有消息主动获取服务...", 1,
						WellcomeActivity.class.getName());
				// 检查私有消息获取服务的运行状态,如果未运行，则启动该服务。
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> infos = activityManager
						.getRunningServices(30);
				boolean isRunning = false;
				for (ActivityManager.RunningServiceInfo info : infos) {
					// This check compares against a literal class name, so moving or renaming
					// PrivateMessageService needs this string changed too, or the service would be
					// started again on every launch.
					if (info.service.getClassName().equals(
							"com.nordalix.client.service.PrivateMessageService")) {
						isRunning = true;
						break;
					}
				}
				if (!isRunning) {
					GlobalHelper.outLog("私有消息主动获取服务未启动,正在启动...", 1,
							WellcomeActivity.class.getName());

					Intent intent = new Intent(HomeActivity.this,
							PrivateMessageService.class);
					startService(intent);
					GlobalHelper.outLog("私有消息主动获取服务启动完毕.", 1,
							WellcomeActivity.class.getName());
				} else {
					GlobalHelper.outLog("私有消息主动获取服务已经启动.中止本次启动.", 1,
							WellcomeActivity.class.getName());
				}
			}
		}.start();

	}

	/** 定义的ViewPager的适配器，以实现随手指根据不同的手势来完成画面的切换 */
	class MyPagerAdapter extends PagerAdapter {
		/**
		 * Identity comparison works because instantiateItem returns the page view itself as the
		 * key object.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view from the container keeps it in viewList with its child activity
			// attached, so a later instantiateItem re-adds the same view and loadTabView finds it
			// already filled.
			container.removeView(viewList.get(position));

		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the ViewPager to treat every page as changed when
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		/**
		 * The support PagerAdapter's ViewGroup overload calls this View overload. ViewPager can
		 * report the same primary page many times during layout; loadTabView's child-count check
		 * keeps these repeated calls from starting an activity twice.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			curPos = position;
			loadTabView();

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView((View) viewList.get(position));
			return viewList.get(position);
		}

	}
}
