/*
 * Robolectric tests drive the app as a user would, through the Phone helper, against stub servers
 * that answer from a data folder. They then check both the texts on screen and the requests
 * StubServers recorded. Each test starts on DATA with an empty request log. Switching folders
 * mid-test changes only the answers that follow, which is how failures and a server refusal are
 * staged. The helpers open screens from a fresh launch, find views by exact text and climb to the
 * parent a finger would hit, and last() picks the latest request to a path.
 */
package com.nordalix.client.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoAlbumActivity;
import com.nordalix.client.activity.auto.AutoCommentActivity;
import com.nordalix.client.activity.auto.AutoModelActivity;
import com.nordalix.client.activity.auto.AutoParamActivity;
import com.nordalix.client.activity.auto.AutoSeriesActivity;
import com.nordalix.client.activity.auto.AutoSeriesNewsListActivity;
import com.nordalix.client.activity.news.GroupPicNewsActivity;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The auto database: brands by letter from the sales screen's "车型大全" tab, a brand's
 * series, a series' models and a model's parameters, the series' album and news, and a member's
 * review of the car, on the data in src/test/resources/auto.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTest {

	static final String DATA = "src/test/resources/auto";
	static final String DOWN = DATA + "/down"; // no such folder: every request answers 404

	/**
	 * Resetting both before each test keeps one test's folder switch or requests from leaking into
	 * the next.
	 */
	@Before
	public void data() {
		StubServers.useData(DATA);
		StubServers.clearRequests();
	}

	@Test
	public void browseBrandsSeriesModelsAndParameters() {
		Activity db = openAutoDatabase();
		String screen = Phone.texts(db);
		// The letter index comes first on screen, A, B, D and F in that order, with brands from
		// several of those letters listed after it.
		assertTrue(screen, screen.startsWith("A\nB\nD\nF\n") && screen.contains("奥迪") && screen.contains("比亚迪")
				&& screen.contains("福特"));
		// Logos: 奥迪's is served, 奔驰's is not.
		Phone.until(() -> icon(db, "奥迪").getDrawable() != null);
		// Checked only once 奥迪's logo is in, so 奔驰's load has had the same time to fail.
		assertNull(icon(db, "奔驰").getDrawable());

		Phone.click(viewWithText(db, "大众"));
		AutoSeriesActivity series = (AutoSeriesActivity) Phone.current();
		// The tapped brand's ID reaches the series screen as the string extra auto_brand_id.
		assertEquals("1", series.getIntent().getStringExtra("auto_brand_id"));
		Phone.until(() -> Phone.texts(series).contains("一汽-大众"));
		screen = Phone.texts(series);
		// No field may print as a literal "null", and the 大众进口 group must not be listed.
		assertTrue(screen, screen.contains("上汽大众") && screen.contains("16.59万") && screen.contains("紧凑型车")
				&& screen.contains("Passat") && !screen.contains("null") && !screen.contains("大众进口"));

		// Tapping a series opens its panel; back closes the panel first.
		Phone.click(viewWithText(series, "速腾"));
		assertTrue(Phone.texts(series).contains("速腾的"));
		back();
		// An identity check: back closed only the panel and left the same series screen on top.
		assertTrue(Phone.current() == series && !Phone.texts(series).contains("速腾的"));
		Phone.click(viewWithText(series, "速腾"));
		Phone.click(R.id.viewAllModel);
		Activity models = Phone.current();
		assertTrue(models instanceof AutoModelActivity);
		Phone.until(() -> Phone.texts(models).contains("15.20万--16.59万"));
		assertTrue(Phone.texts(models).contains("[大众]速腾 下的车型"));
		// The model list is requested by series ID in the sid parameter.
		assertEquals("5001", last("/api/getmodellist").param("sid"));

		Phone.click(viewWithText(models, "速腾 2026款 1.4T 自动豪华型"));
		Activity params = Phone.current();
		assertTrue(params instanceof AutoParamActivity);
		Phone.until(() -> Phone.texts(params).contains("基本参数"));
		screen = Phone.texts(params);
		// The 4753 body length stays hidden until the 车身 group is tapped open.
		assertTrue(screen, screen.contains("变速箱 :\n7挡双离合") && screen.contains("车身") && !screen.contains("4753"));
		Phone.click(viewWithText(params, "车身"));
		assertTrue(Phone.texts(params).contains("长度(mm) :\n4753"));
	}

	@Test
	public void theLetterIndexJumpsToItsBrands() {
		Activity db = openAutoDatabase();
		ScrollView scroll = (ScrollView) db.findViewById(R.id.autoDBScrollView);
		ViewGroup brands = (ViewGroup) db.findViewById(R.id.autoDBView);
		ViewGroup index = (ViewGroup) db.findViewById(R.id.alephIndexView);
		// The letter shows for 1.5 s: checked right at the tap
		index.getChildAt(1).findViewById(R.id.alephItemView).performClick();
		TextView letter = (TextView) db.findViewById(R.id.currentAlephView);
		assertEquals("B", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// The scroll lands on the top of the second brand group, and the > 0 check rules out both
		// sides simply being 0.
		assertEquals(brands.getChildAt(1).getTop(), scroll.getScrollY());
		assertTrue(scroll.getScrollY() > 0);
		// Then waits out the timer until the letter hides again.
		Phone.until(() -> letter.getVisibility() == View.GONE);

		Phone.click(index.getChildAt(0).findViewById(R.id.alephItemView));
		// The first letter scrolls back to the very top.
		assertEquals(0, scroll.getScrollY());
	}

	@Test
	public void albumShowsPicturesByKindAndOpensOneLarge() {
		openSeries("速腾");
		Phone.click(R.id.viewAutoSeriesPic);
		Activity album = Phone.current();
		assertTrue(album instanceof AutoAlbumActivity);
		Phone.until(() -> Phone.texts(album).contains("外观(共3张)"));
		String screen = Phone.texts(album);
		// A kind with no pictures, 空间, gets no heading.
		assertTrue(screen, screen.contains("[速腾]的图片") && screen.contains("内饰(共2张)") && !screen.contains("空间"));
		assertEquals("5001", last("/api/getseriespic").param("id"));
		GridView outside = (GridView) album.findViewById(R.id.picsGridView);
		// One grid cell per exterior picture, matching 共3张.
		assertEquals(3, outside.getChildCount());
		Phone.until(() -> ((ImageView) outside.getChildAt(2).findViewById(R.id.autoPicImageView)).getDrawable() != null);

		Phone.click(outside.getChildAt(2));
		assertEquals(View.VISIBLE, album.findViewById(R.id.bigPicView).getVisibility());
		Phone.until(() -> large(album).getDrawable() != null);
		// The request log proves the large picture was fetched from its own path.
		assertNotNull(last("/auto/pic/w3.png"));
		Phone.click(R.id.nextPicButton);
		// Next from the last exterior picture goes on to the first interior one, so the viewer
		// runs across kinds.
		Phone.until(() -> last("/auto/pic/n1.png") != null && large(album).getDrawable() != null);
		// Two more steps from n1 reach the second interior picture and then the end of all five,
		// which answers with the toast.
		Phone.click(R.id.nextPicButton);
		Phone.click(R.id.nextPicButton);
		assertEquals("当前图片已经是最后一张图片了!", ShadowToast.getTextOfLatestToast());
		Phone.click(R.id.prevPicButton);
		Phone.until(() -> large(album).getDrawable() != null);
		// Tapping the large picture closes the viewer.
		Phone.click(large(album));
		assertEquals(View.GONE, album.findViewById(R.id.bigPicView).getVisibility());

		Phone.click(outside.getChildAt(0));
		Phone.click(R.id.prevPicButton);
		assertEquals("当前图片已经是第一张图片了!", ShadowToast.getTextOfLatestToast());
		// the first cell, handed back by the grid for the second place, opens the second picture
		Phone.click(outside.getAdapter().getView(1, outside.getChildAt(0), outside));
		// The fetch of w2 shows that the reused cell opened the picture of its new place.
		Phone.until(() -> last("/auto/pic/w2.png") != null);
		back();
		// Back closes the open viewer before it would leave the album.
		assertEquals(View.GONE, album.findViewById(R.id.bigPicView).getVisibility());
		assertTrue(Phone.current() == album);

		// a large picture that cannot be fetched: the default picture, not a loading view for good
		StubServers.useData(DOWN);
		Phone.click(outside.getChildAt(1));
		Phone.until(() -> album.findViewById(R.id.bigPicLayout).getVisibility() == View.VISIBLE
				&& large(album).getDrawable() != null);
		// The loading view is hidden again once the default picture stands in.
		assertEquals(View.GONE, album.findViewById(R.id.picLoading).getVisibility());
	}

	@Test
	public void seriesNewsListsArticlesAndOpensOne() {
		AutoSeriesActivity series = openSeries("速腾");
		Phone.click(R.id.viewAutoSeriesNews);
		Activity news = Phone.current();
		assertTrue(news instanceof AutoSeriesNewsListActivity);
		Phone.until(() -> Phone.texts(news).contains("新速腾到店实拍"));
		String screen = Phone.texts(news);
		assertTrue(screen, screen.contains("速腾的相关文章") && screen.contains("速腾车主用车报告")
				&& screen.contains("2026-11-18") && screen.contains("图解速腾内饰"));
		ImageView pic = (ImageView) viewWithText(news, "新速腾到店实拍").findViewById(R.id.newsPicImageView);
		// Waits for that article's list thumbnail to load.
		Phone.until(() -> pic.getDrawable() != null);

		Phone.click(viewWithText(news, "新速腾到店实拍"));
		Activity article = Phone.current();
		assertTrue(article instanceof NewsDetailActivity);
		assertEquals("a7001", article.getIntent().getStringExtra("article_id"));
		// The detail request carries the article ID in its path.
		Phone.until(() -> last("/api/newsdetailclient/site/001car/ch/auto/aid/a7001") != null);
		back();

		Phone.click(viewWithText(news, "图解速腾内饰"));
		assertTrue(Phone.current() instanceof GroupPicNewsActivity);
		assertEquals("a7003", Phone.current().getIntent().getStringExtra("article_id"));
		// A picture article goes to the gallery screen instead, with channel pic.
		assertEquals("pic", Phone.current().getIntent().getStringExtra("channel"));
	}

	@Test
	public void aMemberReviewsTheirCar() {
		Activity review = openReview();
		assertTrue(Phone.texts(review).contains("点评爱车:速腾"));
		int[] quotas = { R.id.quota1, R.id.quota2, R.id.quota3, R.id.quota4, R.id.quota5, R.id.quota6, R.id.quota7,
				R.id.quota8, R.id.quota9, R.id.quota10, R.id.quota11, R.id.quota12, R.id.quota13 };
		// All thirteen items are first scored as good.
		for (int q : quotas) {
			score(q, R.id.goodButton);
		}
		// A second pick replaces the first, so three items end on other scores.
		score(R.id.quota1, R.id.veryGoodButton);
		score(R.id.quota2, R.id.badButton);
		score(R.id.quota13, R.id.tooBadButton);
		// Each item's label is followed by its chosen score, with > between rows.
		assertTrue(Phone.texts(review).contains("安全性\n非常满意\n>\n舒适性\n不满意"));
		Phone.click(R.id.submitButton);
		Phone.until(() -> "感谢您的点评!".equals(ShadowToast.getTextOfLatestToast()));

		// The review goes out as a single POST carrying the series, the member's phone and plate,
		// and item values, four of which are checked.
		Request post = last("/survey/create");
		assertEquals("POST", post.method);
		assertEquals("5001", post.param("auto_series_id"));
		assertEquals("速腾", post.param("auto_series_name"));
		assertEquals("13800000001", post.param("phone"));
		assertEquals("渝A12345", post.param("plate_num"));
		assertEquals("14", post.param("item_3"));
		assertEquals("93", post.param("item_4"));
		assertEquals("23", post.param("item_5"));
		assertEquals("108", post.param("item_21"));
	}

	@Test
	public void anIncompleteReviewIsRefusedAndTheServersRefusalShown() {
		Activity review = openReview();
		int[] quotas = { R.id.quota1, R.id.quota2, R.id.quota3, R.id.quota4, R.id.quota5, R.id.quota6, R.id.quota7,
				R.id.quota8, R.id.quota9, R.id.quota10, R.id.quota11, R.id.quota12 };
		// Twelve of the thirteen items get a score; the last is left without one.
		for (int q : quotas) {
			score(q, R.id.noramlButton);
		}
		// The last item's dialog closed without a score
		Phone.click(R.id.quota13);
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.closeDialogButton));
		Phone.click(R.id.submitButton);
		assertEquals("请将所有调查项目选完,谢谢...", ShadowToast.getTextOfLatestToast());
		// Refused on the phone: no survey request reached the server.
		assertNull(last("/survey/create"));

		score(R.id.quota13, R.id.noramlButton);
		// From here the survey answer comes from the refused folder, whose message the app shows
		// as a toast.
		StubServers.useData(DATA + "/refused");
		Phone.click(R.id.submitButton);
		Phone.until(() -> "您已经点评过这辆车了".equals(ShadowToast.getTextOfLatestToast()));
		// The request was still sent in full, and the screen stays on the review after the
		// refusal.
		assertEquals("106", last("/survey/create").param("item_21"));
		assertTrue(Phone.current() == review);
	}

	@Test
	public void failedLoadsShowNoDataAndTheBrandsStayOnThePhone() {
		// The brand index fails, then loads on a retry.
		StubServers.useData(DOWN);
		// A fresh launch reaches the sales screen while DOWN answers every request.
		Phone.launch();
		Phone.click(R.id.saleButton);
		Activity db = tab3();
		Phone.until(() -> Phone.texts(db).contains("品牌加载失败"));
		StubServers.useData(DATA);
		// The reload view retries the brand index once the data is back.
		Phone.click(db.findViewById(R.id.reloadView));
		Phone.until(() -> Phone.texts(db).contains("大众"));

		// A brand whose series fail to load
		Phone.click(viewWithText(db, "奥迪"));
		Activity series = Phone.current();
		// The empty state shows for 奥迪, and the series block is hidden.
		Phone.until(() -> series.findViewById(R.id.noDataStateView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, series.findViewById(R.id.subBrandView).getVisibility());

		// A series without news
		back();
		Phone.click(viewWithText(db, "大众"));
		AutoSeriesActivity vw = (AutoSeriesActivity) Phone.current();
		Phone.until(() -> Phone.texts(vw).contains("迈腾"));
		Phone.click(viewWithText(vw, "迈腾"));
		Phone.click(R.id.viewAutoSeriesNews);
		Activity news = Phone.current();
		Phone.until(() -> news.findViewById(R.id.noDataStateView).getVisibility() == View.VISIBLE);
		// The stub logged the failed news request with its 404 status.
		assertEquals(404, last("/api/autoseriesnews/id/5002").status);

		// The app starts again with the server down: the brands come from the phone.
		StubServers.useData(DOWN);
		// Clearing the log ties the null below to this second launch only.
		StubServers.clearRequests();
		Phone.launch();
		Phone.click(R.id.saleButton);
		Activity again = tab3();
		Phone.until(() -> Phone.texts(again).contains("大众"));
		// No brand index request at all: the list was drawn without asking the server.
		assertNull(last("/api/getbrandindexlist"));
	}

	// ---------------------------------------------------------------- helpers

	/** Launches the app, taps the main screen's sales button, then the "车型大全" tab. */
	static Activity openAutoDatabase() {
		Phone.launch();
		Phone.click(R.id.saleButton);
		Activity db = tab3();
		// Waits for 大众 so callers start from a loaded brand list.
		Phone.until(() -> Phone.texts(db).contains("大众"));
		return db;
	}

	/** Taps the sales screen's "车型大全" tab: the auto database it embeds as "autodb". */
	static Activity tab3() {
		ViewGroup tabs = (ViewGroup) Phone.current().findViewById(R.id.tabListView);
		// Child 3 is the fourth tab; clicking its itemView switches the sales screen's embedded
		// activity.
		Phone.click(tabs.getChildAt(3).findViewById(R.id.itemView));
		// The tab's content is its own activity inside the ActivityGroup, fetched by its local id.
		return ((ActivityGroup) Phone.current()).getLocalActivityManager().getActivity("autodb");
	}

	/** Opens 大众's series and taps this one. */
	static AutoSeriesActivity openSeries(String name) {
		Activity db = openAutoDatabase();
		Phone.click(viewWithText(db, "大众"));
		AutoSeriesActivity series = (AutoSeriesActivity) Phone.current();
		// Waits for the series list to show the name before tapping it.
		Phone.until(() -> Phone.texts(series).contains(name));
		Phone.click(viewWithText(series, name));
		return series;
	}

	/** Logs in, opens the member's cars and taps the review button of the first car. */
	static Activity openReview() {
		Member.logIn("13800000001", "secret");
		Phone.click(R.id.myCarsButton);
		Activity cars = Phone.current();
		Phone.until(() -> Phone.texts(cars).contains("渝A12345"));
		View card = viewWithText(cars, "渝A12345");
		// Climbs from the plate text up to the card that holds this car's review button.
		while (card.findViewById(R.id.commentAutoButton) == null) {
			card = (View) card.getParent();
		}
		Phone.click(card.findViewById(R.id.commentAutoButton));
		assertTrue(Phone.current() instanceof AutoCommentActivity);
		return Phone.current();
	}

	/** Taps a review item and picks a score in its dialog (both answer at once, on the main thread). */
	static void score(int item, int button) {
		Phone.current().findViewById(item).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Picking a score closes the dialog.
		assertTrue(!dialog.isShowing());
	}

	/** The logo of this brand on the auto database's grid. */
	static ImageView icon(Activity db, String brand) {
		return (ImageView) viewWithText(db, brand).findViewById(R.id.buttonIconImageView);
	}

	/** The album's large picture. */
	static GestureImageView large(Activity album) {
		return (GestureImageView) album.findViewById(R.id.gestureImageView);
	}

	/** The back key: the phone calls the top activity's onBackPressed. */
	static void back() {
		Phone.current().onBackPressed();
		// Settling lets the work queued by the back press run before the next check.
		Phone.settle();
	}

	static View viewWithText(Activity activity, String text) {
		List<View> found = new ArrayList<View>();
		find(activity.getWindow().getDecorView(), text, found);
		// Fails with the screen's texts in the message so the missing label is easy to spot.
		if (found.isEmpty()) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + Phone.texts(activity));
		}
		// When several views carry the text, the first in tree order is used.
		View view = found.get(0);
		// A person taps the row: the nearest clickable parent.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		// Without a clickable ancestor the text view itself comes back.
		return view.isClickable() ? view : found.get(0);
	}

	private static void find(View view, String text, List<View> found) {
		// Exact match only: a view showing "速腾的" does not match "速腾".
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			// Depth first in child order, which decides which match comes first.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	/** The last request to this path, or null. */
	static Request last(String path) {
		Request last = null;
		// Walks the whole log and keeps overwriting, so the most recent matching request wins.
		for (Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				last = r;
			}
		}
		return last;
	}
}
