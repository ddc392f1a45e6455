/*
 * Shows one article in a WebView: init reads the article id, type and header fields from the
 * launching intent, and load picks a background fetch by type. Each fetch then posts an empty
 * message to showDataHandler, which renders on the UI thread. renderWebView wraps the content in
 * styled HTML that resizes wide images, and onPageFinished injects a script that routes image taps
 * to JavascriptInterface.openImage. The settings dialog stores font size and image loading in
 * SystemConfig and calls load again. The shared news object holds the header fields from the
 * intent plus the fetched content, so later reloads reuse it.
 */
package com.nordalix.client.activity.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.NewsDetailSetDialog;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.NewsDetail;

import java.util.Random;

/**
 * init, event, handler and load must run in that order, since the listeners need the views from
 * init and load posts to the handler built in handler.
 */
public class NewsDetailActivity extends BaseActivity implements BaseInterface {
	WebView webView;
	WebSettings webSettings;
	LinearLayout reloadButton;
	LinearLayout reloadView;
	LinearLayout noDataView;
	LinearLayout setingButton;
	LinearLayout bootomToolBarView;
	LinearLayout shareBut;

	LinearLayout dataLoadingView;
	LinearLayout topToolBarView;


	String _ACTION = "detail";
	String _MODEL = "news";


	String channel = "";
	String newsType = "";
	String newsID = "";
	String newsTitle = "";
	String newsSrc = "车事通";
	String newsPublishTime = "";
	
	
	

	/**
	 * Filled in init with four alpha block colors; getColor picks one at random for the top
	 * toolbar.
	 */
	int[] color = new int[4];
	NewsDetail news = new NewsDetail();
	String htmlStart = "";
	/**
	 * Runs after the body is parsed, so ResizeImages can reach every image defined in htmlStart.
	 */
	String htmlEnd = "<script type=\"text/javascript\">ResizeImages();</script>";

	TextView errMsgTextView;

	Handler mHandler;
	Handler showDataHandler;
	/**
	 * Largest image width in CSS pixels that doResize allows, computed in init.
	 */
	int scrWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		
		// For types other than normal_news, channel stays empty, so the saved record has the form
		// ",123" for article id 123.
		init();
		event();
		handler();
		load();
		
		//保存浏览记录
		this
		.saveUserAction(_ACTION, _MODEL, channel + "," + newsID);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		color[0] = this.getResources().getColor(R.color.block_blue_alpha);
		color[1] = this.getResources().getColor(R.color.block_green_alpha);
		color[2] = this.getResources().getColor(R.color.block_yellow_alpha);
		color[3] = this.getResources().getColor(R.color.block_red_alpha);

		// Half the screen width minus the value dip2px gives for 15; for a screen width of 720
		// that is 360 minus that margin.
		int temp = this.dip2px(NewsDetailActivity.this, 15.0F);
		scrWidth = ((int) (this.getScreenWidth() * 0.5)) - temp;
		webView = (WebView) this.findViewById(R.id.webview);

		setingButton = (LinearLayout) this.findViewById(R.id.setingButton);

		reloadButton = (LinearLayout) this.findViewById(R.id.reloadButton);
		
		shareBut= (LinearLayout) this.findViewById(R.id.shareButton);
		bootomToolBarView = (LinearLayout) this
				.findViewById(R.id.bootomToolBarView);

		topToolBarView = (LinearLayout) this
				.findViewById(R.id.topToolBarView);
		topToolBarView.setBackgroundColor(getColor());
		
		noDataView = (LinearLayout) this.findViewById(R.id.noDataStateView);
		
		reloadView = (LinearLayout) this.findViewById(R.id.reloadView);

		
		dataLoadingView = (LinearLayout) this
				.findViewById(R.id.dataLoadingStateView);
		
		
		errMsgTextView = (TextView) this.findViewById(R.id.errMsgTextView);

		// 获取传过来的参数
		Bundle bundle = this.getIntent().getExtras();
		newsType = bundle.getString("news_type");
		// Only ordinary CMS news carries a channel and can be shared; the other types leave the
		// share button as the layout sets it.
		if (newsType.equals("normal_news")) {
			channel = bundle.getString("channel");
			shareBut.setVisibility(View.VISIBLE);
		}

		newsID = bundle.getString("article_id");
		// Optional header fields fall back to empty text, and the source falls back to the default
		// label.
		newsTitle = bundle.containsKey("article_title") ? bundle
				.getString("article_title") : "";
		newsPublishTime = bundle.containsKey("publish_time") ? bundle
				.getString("publish_time") : "";
		newsSrc = bundle.containsKey("article_src") ? bundle
				.getString("article_src") : "车事通";

		news.setTitle(newsTitle);
		news.setPublishTime(newsPublishTime);
		news.setSrc(newsSrc);

		// The name must match window.imagelistner in the script built by addImageClickListner, or
		// taps on images do nothing.
		webView.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");
		webView.setWebViewClient(new MyWebViewClient());
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Pages already in the WebView cache are served from there before any network request is
		// made.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	public void event() {
		this.reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		this.reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		this.shareBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取分享到应用列表对话框
				Intent it = new Intent(Intent.ACTION_SEND);
				String sendTitle = news.getTitle();
				// news.getUrl() is joined with plain concatenation, so a missing URL appears as
				// the text "null" in the shared message.
				String sendContent = "[" + news.getTitle() + "],详情访问: "
						+ news.getUrl() + " " + getString(R.string.label_share_before);
				it.setType("text/plain");// 纯文本
				it.putExtra(Intent.EXTRA_SUBJECT, sendTitle);
				it.putExtra(Intent.EXTRA_TEXT, sendContent);
				startActivity(Intent.createChooser(it, sendTitle));
			}
		});
		this.setingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetDialog();
			}
		});
	}

	@Override
	public void handler() {
		this.showDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null news can only come from the normal_news fetch, which replaces the whole
				// object; in that case the empty-state view shows instead of the page.
				if (news != null) {
					renderWebView();
					AnimationUtils.loadAnimation(
							NewsDetailActivity.this, R.anim.fade);
					webView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					webView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				dataLoadingView.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Clears the empty state and shows the spinner, then either re-renders content it already
	 * holds or starts a fetch chosen by newsType.
	 */
	private void load() {
		this.noDataView.setVisibility(View.GONE);
		this.dataLoadingView.setVisibility(View.VISIBLE);
		// 先判断是否已有正文数据
		if (news != null && !TextUtils.isEmpty(news.getContent())) {
			this.showDataHandler.sendEmptyMessage(0);
		} else {
			// 正常新闻
			if (this.newsType.equals("normal_news")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Replaces the whole object, so the title, time and source from the intent
						// give way to whatever the CMS returns.
						news = GlobalHelper.loadCmsNewsDetail(
								"001car", channel, newsID);
						showDataHandler.sendEmptyMessage(0);
					}
				}).start();
				// 销售
			} else if (this.newsType.equals("sale_detail")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						NewsDetail tempNews = new NewsDetail();
						tempNews = GlobalHelper.loadSaleDetailFormCRM(newsID);
						// Only the content is copied, so the header fields taken from the intent
						// stay in place for these types.
						news.setContent(tempNews.getContent());
						showDataHandler.sendEmptyMessage(0);
					}
				}).start();
				// 4S店
			} else if (this.newsType.equals("dealer_news")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						NewsDetail tempNews = new NewsDetail();
						tempNews = GlobalHelper.loadFourSNewsDetail(newsID);
						news.setContent(tempNews.getContent());
						showDataHandler.sendEmptyMessage(0);
					}
				}).start();
			} else {
				// An unknown news_type shows an error toast and closes the screen without loading
				// anything.
				GlobalHelper.outScreenMessage(this, "参数错误，返回！", 0);
				this.finish();
			}
		}
	}

	/**
	 * Each load replaces the DOM and the earlier onclick handlers with it, so this runs again
	 * after every finished page.
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		this.webView
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{    "
						+ "objs[i].onclick=function()  " + "    {"
						+ "          window.imagelistner.openImage(this.src);  "
						+ "    }" + "  }" + "})()");
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// html加载完成之后，添加监听图片的点击js函数
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// 注入js函数监听

	public class JavascriptInterface {

		/**
		 * Used to start the image viewer; the activity passes itself in init.
		 */
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * The annotation makes the method reachable from page script; the image src arrives as the
		 * photo_url extra.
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

	private void showSetDialog() {
		final Dialog dialog = new NewsDetailSetDialog(this,
				R.style.PubDialogStyle);
		dialog.show();

		TextView dialogTitleTextView = (TextView) dialog
				.findViewById(R.id.dialogTitleTextView);
		dialogTitleTextView.setText("文章设置");

		int userFontSet = SystemConfig.getUserFontSet(this);

		RadioGroup fontSetRadioGroup = (RadioGroup) dialog
				.findViewById(R.id.fontSetRadioGroup);
		final RadioButton bigFontRadioButton = (RadioButton) dialog
				.findViewById(R.id.bigFontRadioButton);
		final RadioButton midleFontRadioButton = (RadioButton) dialog
				.findViewById(R.id.midleFontRadioButton);
		final RadioButton smallFontRadioButton = (RadioButton) dialog
				.findViewById(R.id.smallFontRadioButton);

		// Sizes 16, 18 and 20 map to small, middle and big; any other stored value leaves no
		// button checked.
		switch (userFontSet) {
		case 16:
			smallFontRadioButton.setChecked(true);
			break;
		case 18:
			midleFontRadioButton.setChecked(true);
			break;
		case 20:
			bigFontRadioButton.setChecked(true);
			break;
		}

		// Each choice stores its pixel size and reloads, and the next render reads that size for
		// the paragraph font.
		fontSetRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == bigFontRadioButton.getId()) {
					SystemConfig.setUserFontSet(NewsDetailActivity.this, 20);
					NewsDetailActivity.this.load();
				} else if (checkedId == midleFontRadioButton.getId()) {
					SystemConfig.setUserFontSet(NewsDetailActivity.this, 18);
					NewsDetailActivity.this.load();
				} else if (checkedId == smallFontRadioButton.getId()) {
					SystemConfig.setUserFontSet(NewsDetailActivity.this, 16);
					NewsDetailActivity.this.load();
				}
			}
		});

		CheckBox showImageCheckBox = (CheckBox) dialog
				.findViewById(R.id.showImageCheckBox);
		boolean isShowImg = SystemConfig.getisShowNewsImg(this);
		showImageCheckBox.setChecked(isShowImg);

		// The stored flag decides whether renderWebView blocks network images on the next render.
		showImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SystemConfig.setisShowNewsImg(NewsDetailActivity.this, true);
					NewsDetailActivity.this.load();
				} else {
					SystemConfig
							.setisShowNewsImg(NewsDetailActivity.this, false);
					NewsDetailActivity.this.load();
				}
			}
		});

		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Clears the current document first, then builds the page from the current font size and image
	 * setting each time it runs.
	 */
	public void renderWebView() {
		webView.loadUrl("javascript:document.open();document.close();");
		int fontSize = SystemConfig.getUserFontSet(this);
		boolean isLoadImg = SystemConfig.getisShowNewsImg(this);

		// The injected size applies to P elements only; the title, time and source lines keep
		// their own styles.
		htmlStart = "<style type=\"text/css\">"
				+ "BODY{padding:5px;}"
				+ "P {"
				+ "padding:10px 0 10px 0;"
				+ "line-height:30px;"
				+ "font-size:"
				+ fontSize
				+ "px;"
				+ "}"
				+ "</style>"
				+ "<script type=\"text/javascript\">"
				+ "\t function ResizeImages() {"
				+ "\t\tvar myimg;"
				+ "    for(i=0;i <document.images.length;i++){"
				+ "        myimg = document.images[i];"
				+ "\t\t        doResize(myimg);"
				+ "\t                }"
				+ " }"
				+ "  function doResize(myimg){var oldwidth,oldheight;var maxwidth="
				+ scrWidth
				+ ";myimg.onload=function(){myimg.setAttribute(\"style\",\"\");if(myimg.width > maxwidth){          oldwidth = myimg.width;         oldheight = myimg.height;       myimg.width = maxwidth;       myimg.height = oldheight * (maxwidth/oldwidth); }};}"
				+ "</script>";

		StringBuffer sb = new StringBuffer(htmlStart);
		// Header fields are HTML-encoded, while the content below is appended as is so its markup
		// renders.
		sb.append("<h3>" + escapeText(news.getTitle()) + "</h3>");
		sb.append("<hr style=\"border:1px = border-top:1px;border-left:1px;border-right:1px;border-bottom:1px;color:#cecece\"></hr>");
		sb.append("<span style=\"size:10px;color:gray\">" + escapeText(news.getPublishTime())
				+ "</span>");
		sb.append(news.getContent());
		sb.append("<p><span style=\"size:12px;color:#0080FF\">来源："
				+ escapeText(news.getSrc()) + "</span></p>");
		sb.append(htmlEnd);

		// Blocking network images still leaves the img elements in the page, so their taps can
		// still open the viewer.
		webSettings.setBlockNetworkImage(!isLoadImg);
		// A null base URL loads the page with no base for relative links.
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8",
				null);
	}

	private static String escapeText(String text) {
		// String.valueOf turns a null field into the text "null" instead of throwing, so a missing
		// header field renders as that word.
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	public int getColor() {
		Random rand = new Random();
		// The first draw is thrown away; only nextInt(4), which is in 0..3, picks the color,
		// matching the four entries filled in init.
		rand.nextInt();
		int i = rand.nextInt(4);
		return color[i];
	}

}
