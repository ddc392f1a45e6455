/*
 * Shows the description of one insurance item, whose id and name come from intent extras. load
 * shows the loading view, fetches the HTML on a worker thread through InsuranceHelper and posts a
 * message to showDataHandler. On the main thread, that handler renders the HTML or shows the
 * no-data view with its reload button. The rendered page shrinks wide images, and once loaded it
 * gets click handlers that call back into JavascriptInterface to open the tapped image in
 * ViewArticleImageActivity.
 */
package com.nordalix.client.activity.insurance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.news.ViewArticleImageActivity;
import com.nordalix.client.helper.InsuranceHelper;

/**
 * 保险类别介绍
 *
 */
public class InsuranceDescActivity extends BaseActivity implements BaseInterface {

	LinearLayout backButton;
	TextView navgateTitleTextView;
	Handler showDataHandler;
	Bundle bundle;

	String itemID;
	String itemName;
	String itemDesc;

	LinearLayout dataLoadingStateView;
	
	LinearLayout noDataStateView;
	LinearLayout reloadBut;
	WebView descWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_item_desc);
		init();
		// handler must run before load, because the worker thread posts to showDataHandler and
		// would find it null otherwise.
		handler();
		event();
		load();
	}

	public void init() {
		bundle = this.getIntent().getExtras();
		itemID = bundle.getString("insurance_item_id");
		itemName = bundle.getString("insurance_item_name");

		backButton = (LinearLayout) findViewById(R.id.backButton);
		navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(itemName);

		descWebView = (WebView) findViewById(R.id.webView);

		noDataStateView = (LinearLayout) findViewById(R.id.noDataStateView);
		dataLoadingStateView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		reloadBut = (LinearLayout) findViewById(R.id.reloadView);

	}

	public void handler() {
		// Created on the main thread with no looper argument, so handleMessage runs there and may
		// touch views. The message carries no data; the result is read from itemDesc, which the
		// worker writes before sending. A null or empty description shows the no-data view, and
		// the loading view is hidden in either case.
		showDataHandler = new Handler() {
			public void handleMessage(Message msg) {				
				if (!TextUtils.isEmpty(itemDesc)){
					showDealerDetailHTMLContent(itemDesc);
					noDataStateView.setVisibility(View.GONE);
				}else
					noDataStateView.setVisibility(View.VISIBLE);
				dataLoadingStateView.setVisibility(View.GONE);
			}
		};
	}

	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InsuranceDescActivity.this.finish();
			}
		});
		reloadBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
	}

	/**
	 * Also called by the reload button; each call starts a new thread that overwrites itemDesc.
	 */
	private void load() {
		noDataStateView.setVisibility(View.GONE);
		dataLoadingStateView.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			@Override
			public void run() {
				InsuranceHelper insuranceHelper = new InsuranceHelper();
				itemDesc = insuranceHelper.getInsuranceItemDesc(itemID);
				showDataHandler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	/**
	 * 显示详细内容
	 * 
	 * @param detailHtml
	 */
	private void showDealerDetailHTMLContent(String detailHtml) {
		getLayoutInflater();

		// The name "imagelistner" must match window.imagelistner in the script injected by
		// addImageClickListner.
		descWebView.addJavascriptInterface(new JavascriptInterface(
				InsuranceDescActivity.this), "imagelistner"); // 加载JS接口类,别名
		descWebView.setWebViewClient(new MyWebViewClient());

		WebSettings webSettings = descWebView.getSettings();
		// JavaScript is needed both for the image resize script and for the injected click
		// handlers.
		webSettings.setJavaScriptEnabled(true);// 省略导致无法显示JS控制的效果
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		renderWebView(detailHtml, descWebView);
	}

	public void renderWebView(String detailHtml, WebView webView) {
		// The image width limit is half the screen width minus 15dp. For example, a 1080px-wide
		// screen with dip2px returning 45 gives 540 - 45 = 495.
		int temp = dip2px(this, 15);
		int scrWidth = (int) (getScreenWidth() * 0.50) - temp;

		// 图片最大宽度为屏幕宽度的一半减去边距
		String htmlStart = "<style type=\"text/css\">BODY{padding:5px;}"
				+ "P {padding:10px 0 10px 0;line-height:30px;font-size:16px;}"					
				+ "</style>"
				+ "<script type=\"text/javascript\">"
				+ "\t function ResizeImages() {"
				+ "\t\tvar myimg;"
				+ "    for(i=0;i <document.images.length;i++){"
				+ "        myimg = document.images[i];"
				+ "\t\t        doResize(myimg);"
				+ "\t                }"
				+ " }"
				+ "  function doResize(myimg){"
				+ "var oldwidth,oldheight;"
				+ "var maxwidth="	+ scrWidth + ";"
				+ "myimg.onload=function(){"
				+ "myimg.setAttribute(\"style\",\"\");"
				+ "if(myimg.width > maxwidth){"
				+ "          oldwidth = myimg.width;"
				+ "         oldheight = myimg.height;"
				+ "       myimg.width = maxwidth;"
				+ "       myimg.height = oldheight * (maxwidth/oldwidth);"
				+ " }"
				+ "};}"
				+ "</script>";

		// The resize call is appended after the content, so document.images already lists every
		// image. Each image shrinks proportionally when it loads; with the limit of 495, a 990x600
		// image becomes 495x300.
		StringBuffer sb = new StringBuffer(htmlStart);
		sb.append(detailHtml);
		sb.append("<script type=\"text/javascript\">ResizeImages();</script>");
		// The HTML is passed in as a string, not fetched, with a null base URL and UTF-8 encoding.
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8",
				null);
	}

	private void addImageClickListner(WebView webView) {
		// Sets an onclick on every img element that passes its src to openImage. It runs from
		// onPageFinished, so the images already exist.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {"
				+ "          window.imagelistner.openImage(this.src);  " + "    }" +

				"  }" + "})()");
	}

	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Page scripts can call this method only because of this annotation.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			// Opens the image viewer with the image URL under "photo_url", using the context given
			// at construction.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("photo_url", img); // 大图总地址
			intent.putExtras(bundle);
			intent.setClass(context, ViewArticleImageActivity.class);
			context.startActivity(intent);

		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// JavaScript is enabled again at each page start and finish, before the click script
			// is injected.
			view.getSettings().setJavaScriptEnabled(true);

			super.onPageFinished(view, url);
			// html加载完成之后，添加监听图片的点击js函数
			addImageClickListner(view);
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
}
