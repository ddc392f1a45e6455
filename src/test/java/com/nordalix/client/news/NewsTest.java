/*
 * Drives the news screens in Robolectric against stub servers fed from the news test data, and
 * checks both what the screens show and which requests the app sent. Each test starts from the
 * main screen's news button or from a hand-built intent, waits for asynchronous loads with
 * Phone.until, and taps through Screen's text-based helpers. The private helpers read the HTML
 * last loaded into the article's WebView and count recorded requests whose path contains a
 * fragment. Every count therefore relies on the request log that the setup empties before each
 * test.
 */
package com.nordalix.client.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.news.GroupPicNewsActivity;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.activity.news.NewsV2Activity;
import com.nordalix.client.activity.news.ViewArticleImageActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * News: the column list from the main screen's news button, an article with its
 * settings dialog and its images, picture news; the failed loads and the article kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * The article page hands full image URLs under this base to the bridge, and the image request
	 * is then counted by its path under /uploads/news/.
	 */
	private static final String PICS = "http://cms.autoclub.example/uploads/news/";

	/**
	 * Runs before each test: answers come from the news folder and the request log is emptied, so
	 * each count covers only this test's requests.
	 */
	@Before
	public void data() {
		StubServers.useData("src/test/resources/news");
		StubServers.clearRequests();
	}

	@Test
	public void newsListOpensArticleWithSettingsAndImages() throws Exception {
		assertTrue(Screen.openFromMainScreen(R.id.newsButton) instanceof NewsV2Activity);
		// The column loads asynchronously, and the three checks that follow do not wait, so they
		// rely on this one load having filled the list.
		Phone.until(() -> Screen.shows("新款紧凑型轿车在渝上市"));
		assertTrue(Screen.shows("冬季用车要注意什么"));
		assertTrue(Screen.shows("行业资讯"));
		assertTrue(Screen.shows("2026-12-08"));
		// The title's parent is the list row; the row's picture arrives after the text, so the
		// test waits until a drawable is set.
		View top = (View) Screen.find("新款紧凑型轿车在渝上市").getParent();
		Phone.until(() -> ((ImageView) top.findViewById(R.id.newsPicImageView)).getDrawable() != null);

		Screen.tap("新款紧凑型轿车在渝上市");
		// The tap starts the article screen at once, so it can be cast here, but its HTML comes
		// only after the detail request, hence the wait.
		NewsDetailActivity article = (NewsDetailActivity) Phone.current();
		Phone.until(() -> html(article).contains("今天在重庆上市"));
		// The full path pins the site, the city channel and article id 1001; a count of one shows
		// the detail was fetched a single time.
		assertEquals(1, count("/api/newsdetailclient/site/001car/ch/chongqing/aid/1001"));
		// 18px is the size the page is built with here, and it matches the middle font radio that
		// the dialog shows as checked below.
		assertTrue(html(article).contains("font-size:18px"));

		// The settings dialog: font size and images, kept in the settings.
		Phone.click(R.id.setingButton);
		// The dialog's views are not in the activity's tree, so its radio buttons and check box
		// are reached through the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Screen.shows("文章设置"));
		assertTrue(((RadioButton) dialog.findViewById(R.id.midleFontRadioButton)).isChecked());
		// Choosing the big size rebuilds the HTML at 20px and stores 20 in SystemConfig, where
		// later articles can read it.
		Phone.click(dialog.findViewById(R.id.bigFontRadioButton));
		assertTrue(html(article).contains("font-size:20px"));
		assertEquals(20, SystemConfig.getUserFontSet(article));
		assertFalse(webView(article).getSettings().getBlockNetworkImage());
		// Unticking show-images blocks network images in the WebView at once and stores false, the
		// reverse of the state asserted just before.
		Phone.click(dialog.findViewById(R.id.showImageCheckBox));
		assertTrue(webView(article).getSettings().getBlockNetworkImage());
		assertFalse(SystemConfig.getisShowNewsImg(article));
		Phone.click(dialog.findViewById(R.id.closeDialogButton));
		assertFalse(dialog.isShowing());

		// A tapped image of the article: the page's script calls the bridge the article set up.
		Object bridge = shadowOf(webView(article)).getJavascriptInterface("imagelistner");
		// The method is fetched by reflection because the bridge's class is not visible here.
		Method openImage = bridge.getClass().getMethod("openImage", String.class);
		// Reflection skips the check a real WebView makes for this annotation, so the test asserts
		// the annotation on its own.
		assertTrue("a WebView calls only annotated methods", openImage.isAnnotationPresent(JavascriptInterface.class));
		openImage.invoke(bridge, PICS + "1001-1.png");
		// settle lets the started image screen come to the front before the current activity is
		// checked.
		Phone.settle();
		assertTrue(Phone.current() instanceof ViewArticleImageActivity);
		ImageView photo = (ImageView) Phone.current().findViewById(R.id.photoImageView);
		Phone.until(() -> photo.getDrawable() != null);
		// The loading text is hidden once the picture is set, and one request for 1001-1.png shows
		// that the image came from the URL passed in.
		assertEquals(View.GONE, Phone.current().findViewById(R.id.picLoadingTextView).getVisibility());
		assertEquals(1, count("/uploads/news/1001-1.png"));
	}

	@Test
	public void pictureNewsPagesThroughItsPictures() {
		Screen.openFromMainScreen(R.id.newsButton);
		// The list shows titles in half-width forms; the pictures' screen shows the title it was given.
		Phone.until(() -> Screen.shows("车展图集:今年的新车"));
		Screen.tap("车展图集:今年的新车");
		assertTrue(Phone.current() instanceof GroupPicNewsActivity);
		Phone.until(() -> Screen.shows("展台上的新款轿车"));
		assertTrue(Screen.shows("车展图集：今年的新车"));
		// The set holds three pictures, and the counter starts on the first.
		assertEquals("3", text(R.id.countPageTextView));
		assertEquals("1", text(R.id.curpageTextView));

		// Each next click moves the counter by one at once; the second picture's caption appears
		// only after its data is shown, so the test waits for it.
		Phone.click(R.id.goNextButton);
		assertEquals("2", text(R.id.curpageTextView));
		Phone.until(() -> Screen.shows("越野车的内饰"));
		Phone.click(R.id.goNextButton);
		assertEquals("3", text(R.id.curpageTextView));
		// At the last picture another next is refused with a toast, and the counter stays at 3.
		Phone.click(R.id.goNextButton);
		assertEquals("没有图片了", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(R.id.curpageTextView));
		// The third image may still be loading after the clicks, so the test waits until it has
		// been requested exactly once.
		Phone.until(() -> count("/uploads/news/1002-3.png") == 1);

		Phone.click(R.id.goPreviButton);
		Phone.click(R.id.goPreviButton);
		assertEquals("1", text(R.id.curpageTextView));
		// Going back past the first picture is refused the same way, and the counter stays at 1.
		Phone.click(R.id.goPreviButton);
		assertEquals("当前已经是第一张图片了.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(R.id.curpageTextView));
	}

	/** A failed load shows the no-data view, and its reload asks again: an article, a column. */
	@Test
	public void failedLoadsOfferReload() {
		Screen.openFromMainScreen(R.id.newsButton);
		Phone.until(() -> Screen.shows("冬季用车要注意什么"));
		// The test expects this article's load to fail: the no-data view takes the place of the
		// WebView, which is hidden.
		Screen.tap("冬季用车要注意什么");
		Phone.until(() -> Phone.current().findViewById(R.id.noDataStateView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, Phone.current().findViewById(R.id.webview).getVisibility());
		Phone.click(R.id.reloadView);
		// Reload asks again for the same article, so two requests now hold /aid/1003.
		Phone.until(() -> count("/aid/1003") == 2);
		// Returns to the list by way of onBackPressed; see back().
		back();

		// The column tab's first load fails and shows a tappable reload text instead of the list.
		Screen.tap("行业资讯");
		Phone.until(() -> Screen.shows("点击重新加载"));
		assertEquals(1, count("/cid/21/num/10"));
		Screen.tap("点击重新加载");
		// The second request to the column path with cid/21 and num/10 succeeds and lists the
		// new-car article.
		Phone.until(() -> count("/cid/21/num/10") == 2);
		assertTrue(Screen.shows("新款紧凑型轿车在渝上市"));
	}

	/** A 4S shop's news shows the title and source it was opened with; an unknown kind is refused. */
	@Test
	public void articleKindsByExtras() {
		Phone.launch();
		Intent intent = new Intent(Phone.current(), NewsDetailActivity.class);
		// dealer_news selects the 4S shop's kind: the title and source come from the extras, and
		// the body comes from the partner news endpoint.
		intent.putExtra("news_type", "dealer_news");
		intent.putExtra("article_id", "9001");
		intent.putExtra("article_title", "冬季保养套餐");
		intent.putExtra("article_src", "渝大众");
		NewsDetailActivity article = (NewsDetailActivity) Phone.start(intent, -1);
		Phone.until(() -> html(article).contains("本店冬季保养套餐上线"));
		// The heading and source line in the HTML are built from the extras, not from server data.
		assertTrue(html(article).contains("<h3>冬季保养套餐</h3>"));
		assertTrue(html(article).contains("来源：渝大众"));
		assertEquals(1, count("/v2/partner/newsContent"));
		// The share button is hidden for a shop's news.
		assertEquals(View.GONE, article.findViewById(R.id.shareButton).getVisibility());

		// The same intent with an unknown news_type is refused: the screen shows a parameter-error
		// toast and finishes itself.
		intent.putExtra("news_type", "video");
		Activity refused = Phone.start(intent, -1);
		assertEquals("参数错误，返回！", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
	}

	/** The back key. (Phone.back() sends only the key's down event, on which an activity does not go back.) */
	private static void back() {
		Phone.current().onBackPressed();
		// settle lets the screen below resume before the next tap looks for its texts.
		Phone.settle();
	}

	private static WebView webView(Activity article) {
		return (WebView) article.findViewById(R.id.webview);
	}

	private static String html(Activity article) {
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(article))
				.getLastLoadDataWithBaseURL();
		// Gives an empty string while nothing is loaded yet, so contains() inside an until loop
		// returns false instead of throwing.
		return page == null ? "" : page.data;
	}

	private static String text(int id) {
		TextView view = (TextView) Phone.current().findViewById(id);
		// Fails with an assertion when the id is not on the current screen, rather than later with
		// a NullPointerException.
		assertNotNull(view);
		return view.getText().toString();
	}

	/**
	 * Matches by substring, so a fragment such as /aid/1003 matches the whole detail path that
	 * contains it.
	 */
	private static int count(String pathPart) {
		int n = 0;
		for (StubServers.Request r : StubServers.requests()) {
			if (r.path.contains(pathPart)) {
				n++;
			}
		}
		return n;
	}
}
