/*
 * Shows the basic details of one activity, chosen by the "aid" intent extra. A background thread
 * looks the activity up in the shared BusinessInfo.activeMap and, if its description is not
 * cached, fetches it over the network. It then posts to showDataHandler, which fills in prices,
 * enrollment, payment rules, dealers and the HTML description on the UI thread. The title image
 * comes from the shared image map, a local file or a remote download, and every source delivers
 * through referishActiveTitleImageHandler. Because the handlers are static fields assigned in
 * handler(), that method must run before load() and before any thread that posts to them.
 */
package com.nordalix.client.activity.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dealer.DealerDetailActivity;
import com.nordalix.client.activity.news.ViewArticleImageActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveDealer;
import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetailForBaseInfoActivity extends BaseActivity implements BaseInterface {
	/**
	 * Static, so each onCreate reassigns them; a thread that posts after a newer instance of this
	 * screen was created delivers to the newer instance's views.
	 */
	public static Handler messageHandler;
	public static Handler referishActiveTitleImageHandler;
	public static Handler showActiveDescHandler;
	public static Handler showDataHandler;
	static Handler viewPhotoHandler;
	String _ACTION = "detail";
	String _MODEL = "active";


	String curActID;
	ActiveInfo curActInfo;
	String activeDesc;// 活动描述内容数据

	Button showMoreActiveDetailButton;

	WebView activeDescWebView;
	WebSettings webSettings;

	Bundle bundle;

	Drawable defaultDrawable;
	Drawable clickImgShowDrawable;

	ImageView activeTitleImageView;
	TextView activeStartEndTextView;
	TextView activeAddressTextView;
	TextView activeJoinOverDateTextView;
	TextView activeJoinLimitTextView;

	TextView activePriceTextView;
	TextView activeSourcePriceTextView;
	LinearLayout activeDetailView;
	LinearLayout activeMoreDetailView;
	LinearLayout picLoadingView;
	LinearLayout noDataView;
	LinearLayout loadDataView;
	LinearLayout callButton;
	LinearLayout shareButton;
	LinearLayout joinNumberView;

	LinearLayout activeDealerListView;
	LinearLayout forcePayMsgView;

	TextView onlinePayLabTextView;
	TextView onlinePayMoneyTextView;

	/**
	 * Rebuilt on every renderWebView call so it carries the current scrWidth; htmlEnd runs
	 * ResizeImages after the content so document.images already holds the description's images.
	 */
	String htmlStart = "";
	String htmlEnd = "<script type=\"text/javascript\">ResizeImages();</script>";


	TextView joinedCountTextView;
	/**
	 * Maximum image width handed to the description's resize script, computed once in init().
	 */
	int scrWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail_baseinfo);

		// init() calls finish() when extras are missing, but finish() does not stop onCreate, so
		// the bundle check below keeps the remaining steps from touching views that were never
		// looked up.
		init();
		// 参数缺失时页面已关闭，视图未初始化
		if (bundle == null) {
			return;
		}
		// handler() must come before load(), because load()'s thread posts to showDataHandler as
		// soon as its lookup is done.
		handler();
		load();
		event();

	}

	@Override
	public void init() {

		int temp = dip2px(this, 15.0F);
		// Half the screen width minus dip2px(15); for example, a 1080 screen width with dip2px
		// returning 45 gives 540 - 45 = 495.
		scrWidth = (int) (getScreenWidth() * 0.5) - temp;

		// 获取上个页面传来的有用数据
		bundle = getIntent().getExtras();
		if (bundle == null) {
			GlobalHelper.outScreenMessage(ActiveDetailForBaseInfoActivity.this, "参数错误", Toast.LENGTH_SHORT);
			// The view fields stay null on this path, which is why onCreate returns early when
			// bundle is null.
			finish();
		} else {
			curActID = bundle.getString("aid");

			activeDetailView = (LinearLayout) findViewById(R.id.activeDetailView);
			callButton = (LinearLayout) findViewById(R.id.callButton);
			shareButton = (LinearLayout) findViewById(R.id.shareButton);

			activeTitleImageView = (ImageView) findViewById(R.id.activeTitleImageView);
			picLoadingView = (LinearLayout) findViewById(R.id.picLoading);

			joinedCountTextView = (TextView) findViewById(R.id.joinedCountTextView);
			joinNumberView = (LinearLayout) findViewById(R.id.joinNumberView);

			activePriceTextView = (TextView) findViewById(R.id.activePriceTextView);
			activeSourcePriceTextView = (TextView) findViewById(R.id.activeSourcePriceTextView);

			activeStartEndTextView = (TextView) findViewById(R.id.activeStartEndTextView);
			activeAddressTextView = (TextView) findViewById(R.id.activeAddressTextView);
			activeJoinOverDateTextView = (TextView) findViewById(R.id.activeJoinOverDateTextView);
			activeJoinLimitTextView = (TextView) findViewById(R.id.activeJoinLimitTextView);
			activeDealerListView = (LinearLayout) findViewById(R.id.activeDealerListView);

			activeDescWebView = (WebView) findViewById(R.id.activeDescWebView);

			loadDataView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
			noDataView = (LinearLayout) findViewById(R.id.noDataStateView);

			showMoreActiveDetailButton = (Button) findViewById(R.id.showMoreActiveDetailButton);
			activeMoreDetailView = (LinearLayout) findViewById(R.id.activeMoreDetailView);

			onlinePayLabTextView = (TextView) findViewById(R.id.onlinePayLabTextView);
			onlinePayMoneyTextView = (TextView) findViewById(R.id.onlinePayMoneyTextView);
			forcePayMsgView = (LinearLayout) findViewById(R.id.forcePayMsgView);

			defaultDrawable = getResources().getDrawable(R.drawable.loadinpic);
			clickImgShowDrawable = (Drawable) getResources().getDrawable(R.drawable.clickshowimg);

			// The name "imagelistner" must match window.imagelistner in the script that
			// addImageClickListner injects, or image taps reach no Java method.
			activeDescWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
			activeDescWebView.setWebViewClient(new MyWebViewClient());

			webSettings = activeDescWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			// LOAD_CACHE_ELSE_NETWORK uses a cached resource whenever one exists, even an expired
			// one, and goes to the network only otherwise.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		}

	}

	/**
	 * Shows the loading view, then reads the cached activity off the UI thread, because
	 * loadActiveDescData may block on a network call.
	 */
	public void load() {

		activeDetailView.setVisibility(View.GONE);
		loadDataView.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {

				curActInfo = BusinessInfo.activeMap.get(curActID);
				if (curActInfo != null) {
					activeDesc = loadActiveDescData();
				}

				// Posted whether or not the activity was found, so the handler always decides
				// between the detail view and the no-data view.
				showDataHandler.sendMessage(new Message());

			}
		}.start();

	}

	@Override
	public void handler() {

		// Runs on the UI thread after load()'s thread ends; when the activity was not found it
		// only switches noDataView on and leaves the other views as they are.
		showDataHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (curActInfo != null) {
					renderActiveBaseInfoView(activeDesc);
					activeDetailView.setVisibility(View.VISIBLE);
					loadDataView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
				} else {
					noDataView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Expects a Drawable in msg.obj; the image is shown and the loading placeholder hidden
		// whatever image source posted it.
		referishActiveTitleImageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				GlobalHelper.outLog("刷新活动标题图.", 0, getLocalClassName());
				activeTitleImageView.setImageDrawable((Drawable) msg.obj);
				activeTitleImageView.setVisibility(View.VISIBLE);
				picLoadingView.setVisibility(View.GONE);

			}
		};

		// Expects the text to show in msg.obj; it lets code that does not run on the UI thread
		// raise a toast.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(ActiveDetailForBaseInfoActivity.this, message, Toast.LENGTH_LONG);
			}
		};

		// Receives the HTML fetched by the show-more button. A null or empty result brings the
		// button back with an error label, so the user can tap it again to retry.
		showActiveDescHandler = new Handler() {
			public void handleMessage(Message msg) {
				String detailHtml = (String) msg.obj;

				if (detailHtml != null && !detailHtml.equals("")) {
					activeMoreDetailView.setVisibility(View.VISIBLE);
					renderWebView(detailHtml);
					showMoreActiveDetailButton.setVisibility(View.GONE);
				} else {
					showMoreActiveDetailButton.setVisibility(View.VISIBLE);
					showMoreActiveDetailButton.setText(getString(R.string.public_err_loading_filed));
				}
			}
		};

		// Expects a photo URL String in msg.obj and opens it in ViewArticleImageActivity under the
		// "photo_url" key.
		viewPhotoHandler = new Handler() {

			public void handleMessage(Message msg) {
				String photoUrl = (String) msg.obj;
				Intent intent = new Intent();
				intent.setClass(ActiveDetailForBaseInfoActivity.this, ViewArticleImageActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("photo_url", photoUrl);
				intent.putExtras(bundle);
				startActivity(intent);

			}

		};
	}

	/**
	 * Called only from showDataHandler, and only when curActInfo is not null, so every getter
	 * below runs on the UI thread against a loaded activity.
	 */
	private void renderActiveBaseInfoView(String activeDesc) {
		// Remote downloads decode with scale 2; LoadLocalImage is always started with scale 1
		// instead.
		loadImage(curActInfo.getActiveImage(), null, null, 2);

		if (activeDesc != null && !activeDesc.equals("")) {
			activeMoreDetailView.setVisibility(View.VISIBLE);
			renderWebView(activeDesc);
		}

		TextView activeName = (TextView) findViewById(R.id.active_name_value);
		activeName.setText("【" + curActInfo.getCity() + "】" + curActInfo.getName());

		// Only a price of exactly 0 shows the free label; any other price is rounded to a whole
		// number, so 199.5 displays as 200.
		if (curActInfo.getPrice() == 0) {
			activePriceTextView.setTextColor(getResources().getColor(R.color.text_green));
			activePriceTextView.setText(getString(R.string.label_free));
		} else {
			activePriceTextView.setTextColor(getResources().getColor(R.color.text_red));
			activePriceTextView.setText(getString(R.string.rmb) + " " + String.valueOf(Math.round(curActInfo.getPrice())));
		}

		// For this one fixed category id, a separate line shows the rounded adult and child
		// prices, both per person.
		if (curActInfo.getCataId().equals("4fbafe3f504a130c0c00000e")) {
			TextView travelPriceDescTextView = (TextView) findViewById(R.id.travelPriceDescTextView);
			travelPriceDescTextView.setText("成人:" + Math.round(curActInfo.getPrice()) + "元/人," + "小孩:" + Math.round(curActInfo.getChildPrice()) + "元/人");
			travelPriceDescTextView.setVisibility(View.VISIBLE);
		}

		// The count row is hidden when nobody has joined. With a nonzero max, the full label
		// appears only when member equals max exactly, so 30 of 30 shows it but 29 of 30 shows
		// "29人已报名".
		if (curActInfo.getMember() > 0) {
			joinNumberView.setVisibility(View.VISIBLE);

			if (curActInfo.getMax() > 0) {
				if (curActInfo.getMember() == curActInfo.getMax()) {
					joinedCountTextView.setTextColor(getResources().getColor(R.color.text_red));
					joinedCountTextView.setText("名额已满");
				} else {
					joinedCountTextView.setText(curActInfo.getMember() + "人已报名");
				}
			} else {
				joinedCountTextView.setText(curActInfo.getMember() + "人已报名");
			}

		} else {
			joinNumberView.setVisibility(View.GONE);
		}

		// The original price is always shown, rounded and struck through across its whole text.
		SpannableString ss = new SpannableString(getString(R.string.rmb) + " " + String.valueOf(Math.round(curActInfo.getSrcPrice())));
		ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		activeSourcePriceTextView.setText(ss);

		if(curActInfo.isPaymentforce()){
			forcePayMsgView.setVisibility(View.VISIBLE);
		}
		
		//如果有在线定金支付
		if (curActInfo.getMinPayAmount() > 0 && curActInfo.getMinPayAmount() == curActInfo.getPrice()) {
			onlinePayLabTextView.setText("需在线支付全额:");
			onlinePayMoneyTextView.setText(curActInfo.getMinPayAmount() + "元"+ (curActInfo.getCataId().equals("4fbafe3f504a130c0c00000e") ? "/人" : ""));
		} else if (curActInfo.getMinPayAmount() > 0 && curActInfo.getMinPayAmount() < curActInfo.getPrice()) {
			onlinePayLabTextView.setText("需在线支付定金:");
			onlinePayMoneyTextView.setText(curActInfo.getMinPayAmount() + "元"+ (curActInfo.getCataId().equals("4fbafe3f504a130c0c00000e") ? "/人" : ""));
		} else {
			onlinePayLabTextView.setText("是否需要在线支付:");
			onlinePayMoneyTextView.setText("不需要");
		}

		activeStartEndTextView.setText(curActInfo.getServiceStartAt() + " 到 " + curActInfo.getServiceExpireAt());
		activeAddressTextView.setText(curActInfo.getAddress());
		activeJoinOverDateTextView.setText(curActInfo.getJoinEndAt());

		String joinLmit = "";
		// A max of 0 means unlimited enrollment, the same rule the joined-count check above relies
		// on.
		if (curActInfo.getMax() == 0) {
			joinLmit = "无限制";
		} else {
			joinLmit = curActInfo.getMax() + "人";
		}
		activeJoinLimitTextView.setText(joinLmit);

		LayoutInflater inflater = getLayoutInflater();

		new ActiveDealer();

		// Inflates one row per dealer and appends it to activeDealerListView; a tap opens
		// DealerDetailActivity with that dealer's id and show_title set to true.
		for (int i = 0; i < curActInfo.getActiveDealers().size(); i++) {
			ActiveDealer activeDealer = (ActiveDealer) curActInfo.getActiveDealers().get(i);
			// Copied into a final local so that each row's click listener keeps its own dealer id.
			final String dealerID = activeDealer.getDid();

			View convertView = inflater.inflate(R.layout.active_dealer_list_item, null);
			LinearLayout dealerItemView = (LinearLayout) convertView.findViewById(R.id.dealerItemView);

			dealerItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("did", dealerID);
					bundle.putBoolean("show_title", true);
					intent.putExtras(bundle);
					intent.setClass(ActiveDetailForBaseInfoActivity.this, DealerDetailActivity.class);
					startActivity(intent);
				}
			});

			TextView dealerNameTextView = (TextView) convertView.findViewById(R.id.dealerNameTextView);
			dealerNameTextView.setText(activeDealer.getDname());
			activeDealerListView.addView(convertView);
		}

	}

	/**
	 * Runs on load()'s background thread. The cached description wins; otherwise the JSON "desc"
	 * field is fetched. A null response returns "", a request exception returns the error string,
	 * which is then rendered as the description, and a JSON failure returns "".
	 */
	private String loadActiveDescData() {
		String tmpActiveDesc = "";
		if (curActInfo.getDescription() != null) {
			tmpActiveDesc = curActInfo.getDescription();
		} else {
			String activeDescJson = "";

			try {
				activeDescJson = NetUtils.doGET("http://api.vendor.example/activity/description?a=" + curActID, SystemConfig.IS_DEBUG_MODE);
				if (activeDescJson == null)
					return tmpActiveDesc;
			} catch (Exception e) {
				tmpActiveDesc = getString(R.string.error_not_accept_server_response);
				return tmpActiveDesc;
			}

			GlobalHelper.outLog("活动介绍:" + activeDescJson, 0, getLocalClassName());
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(activeDescJson);
				tmpActiveDesc = jsonObject.getString("desc");
				// Stored on the activity object and put back in the shared map, so the next visit
				// to the same activity skips the request.
				curActInfo.setDescription(tmpActiveDesc);
				BusinessInfo.activeMap.put(curActID, curActInfo);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return tmpActiveDesc;
	}

	@Override
	public void event() {
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Nothing happens when no phone number is set; ACTION_CALL dials directly and
					// throws SecurityException without the call permission, which is answered with
					// a toast.
					if (curActInfo.getPhone() != null) {
						Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + curActInfo.getPhone()));
						startActivity(myIntentDial);
					}
				} catch (SecurityException e) {
					GlobalHelper.outScreenMessage(ActiveDetailForBaseInfoActivity.this, "您需要授权并允许车事通使用电话功能!", 0);
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until load() has filled curActInfo, a tap only shows a please-wait toast through
				// messageHandler.
				if (curActInfo == null) {
					Message message = new Message();
					message.obj = "正在加载活动详情，请稍候再分享，谢谢！";
					messageHandler.sendMessage(message);
				} else {
					_ACTION = "share";
					Intent intent = new Intent(Intent.ACTION_SEND);
					String subject = curActInfo.getName();
					// The shared text embeds the activity id in a detail-page address, followed by
					// the label_share_before string.
					String text = "我正在浏览[" + curActInfo.getName() + "]主题活动,网址: http://service.vendor.example/detail/show/id/" + curActInfo.getActiveID() + " " + getString(R.string.label_share_before);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(intent, subject));
				}

			}
		});

		showMoreActiveDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the loading label while the thread runs; showActiveDescHandler later hides
				// the button or swaps in an error label.
				showMoreActiveDetailButton.setText(getString(R.string.act_load_more_detail));

				new Thread() {
					public void run() {
						// Stays empty when the request throws, which makes showActiveDescHandler
						// show the error label.
						String detailHtml = "";
						try {
							detailHtml = NetUtils.doGET("http://api.vendor.example/activity/content?a=" + curActID, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Message message = new Message();
						message.obj = detailHtml;
						showActiveDescHandler.sendMessage(message);
					}
				}.start();

			}
		});
	}

	/**
	 * Looks for the image in the shared in-memory map first, then in a local file named id plus
	 * ".jpg" under ACTIVE_TITLE_IMG_STORE_PATH, and downloads it only when neither has it. Each
	 * path ends in one message to referishActiveTitleImageHandler.
	 */
	private void loadImage(String imgID, GestureImageView imageView, TextView loadMsgTextView, int scrale) {

		String localImgFileName = imgID + ".jpg";
		String localImgFilePath = SystemConfig.ACTIVE_TITLE_IMG_STORE_PATH + localImgFileName;

		if (BusinessInfo.imageMap.containsKey(imgID)) {

			Message message = new Message();
			message.obj = BusinessInfo.imageMap.get(imgID);
			// Called on the UI thread here, so the message is queued and handled after the current
			// rendering pass finishes.
			referishActiveTitleImageHandler.sendMessage(message);
		} else {
			File imageFile = new File(localImgFilePath);
			if (imageFile.exists()) {
				// Local decoding always uses scale 1, whatever scrale the caller passed.
				new Thread(new LoadLocalImage(localImgFilePath, imgID, imageView, loadMsgTextView, 1)).start();
			} else {
				new Thread(new LoadRemoteImage(imgID, imageView, loadMsgTextView, scrale)).start();
			}

		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Wraps the description in padding and paragraph styles plus a resize script. Any image wider
	 * than scrWidth is shrunk to that width with its aspect ratio kept; with maxwidth 495, a
	 * 990x600 image becomes 495x300.
	 */
	public void renderWebView(String detailHtml) {

		// 设置样式，并将图片按屏幕宽度缩放
		htmlStart = "<style type=\"text/css\">" + "BODY{padding:5px;}P " + "{padding:10px 0 10px 0;line-height:30px;font-size:16px;}" + "</style>"
				+ "<script type=\"text/javascript\">" + "\t function ResizeImages() {\t\tvar myimg;" + "    for(i=0;i <document.images.length;i++){"
				+ "        myimg = document.images[i];\t\t" + "        doResize(myimg);\t                } }  function doResize(myimg){"
				+ "var oldwidth,oldheight;var maxwidth=" + scrWidth + ";"
				+ "myimg.onload=function(){myimg.setAttribute(\"style\",\"\");if(myimg.width > maxwidth){          oldwidth = myimg.width; "
				+ "        oldheight = myimg.height;       myimg.width = maxwidth;       myimg.height = oldheight * (maxwidth/oldwidth); }};}</script>";

		StringBuffer sb = new StringBuffer(htmlStart);
		sb.append(detailHtml);
		sb.append(htmlEnd);
		 // A null base URL means relative links and image paths in the description have no base to
		 // resolve against.
		 activeDescWebView.loadDataWithBaseURL(null, sb.toString(),
		 "text/html", "UTF-8", null);

	}

	/**
	 * Sets an onclick on every img element that passes its src to the injected Java bridge, so a
	 * tap opens that image full screen.
	 */
	private void addImageClickListner() {
		activeDescWebView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++) " + " {"
				+ "    objs[i].onclick=function() " + "     {  " + "        window.imagelistner.openImage(this.src);  " + "    }" + "  }" + "})()");

	}

	/**
	 * Binds image taps after each page load, because the img elements exist only once the HTML has
	 * been loaded.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 点击内部链接不打开系统浏览器
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// Must run after the page finishes, because only then do the description's img
			// elements exist to receive handlers.
			addImageClickListner();// 响应事件

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// 注入js函数监听
	public class JavascriptInterface {
		/**
		 * The activity passed in at construction, used to start the image viewer.
		 */
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * The annotation makes this method callable from page script on API 17 and later; WebView
		 * calls bridge methods on its own background thread, not the UI thread.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("photo_url", img);
			intent.putExtras(bundle);
			intent.setClass(context, ViewArticleImageActivity.class);
			context.startActivity(intent);
		}

	}

	/**
	 * 从本地获取图片
	 * 
	 */
	class LoadLocalImage implements Runnable {

		String imageID;
		String imageFilePath;
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale;

		public LoadLocalImage(String imageFilePath, String imageID, ImageView imageView, TextView loadMsgTextView, int scrale) {
			this.imageID = imageID;
			this.imageFilePath = imageFilePath;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}

		/**
		 * Decodes the cached file and posts the drawable even when decoding returned null, but
		 * caches it in memory only for a non-null bitmap. A missing file posts nothing, so the
		 * loading placeholder stays visible.
		 */
		@Override
		public void run() {
			GlobalHelper.outLog("获取本地图片,PATH:" + imageFilePath, 0, GlobalHelper.class.getName());

			try {
				Bitmap bitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)), scrale, ActiveDetailForBaseInfoActivity.this.getContentResolver());
				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
				Message message = new Message();
				message.obj = drawable;
				referishActiveTitleImageHandler.sendMessage(message);

				if (bitmap != null) {
					BusinessInfo.imageMap.put(imageID, drawable);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Downloads the image, saves it under the title-image path so the next lookup finds a local
	 * file, posts it and caches it in memory when the bitmap is not null.
	 */
	class LoadRemoteImage implements Runnable {
		String imageID;
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale;

		public LoadRemoteImage(String imageID, ImageView imageView, TextView loadMsgTextView, int scrale) {
			this.imageID = imageID;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}

		@Override
		public void run() {

			String imageFileName = imageID + ".jpg";
			String imageUrl = "http://api.vendor.example/image/show?id=" + imageID;
			GlobalHelper.outLog("从远程获取标题图片,URL:" + imageUrl, 0, GlobalHelper.class.getName());

			Bitmap bitmap;
			try {
				bitmap = ImageUtils.getRemoteImageToBitmap(imageUrl, scrale);
				GlobalHelper.saveBitmpFile(bitmap, SystemConfig.ACTIVE_TITLE_IMG_STORE_PATH, imageFileName);

				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
				Message message = new Message();
				message.obj = drawable;
				referishActiveTitleImageHandler.sendMessage(message);
				if (bitmap != null) {
					BusinessInfo.imageMap.put(imageID, drawable);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.obj = getResources().getDrawable(R.drawable.newspic);
				referishActiveTitleImageHandler.sendMessage(message);
			}

		}
	}

}
