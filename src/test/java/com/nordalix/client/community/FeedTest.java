/*
 * Tests the community feed against stub server data, reached from the main screen's community
 * button. Each case starts from fresh stub data with no recorded requests. The cases cover loading
 * images, liking posts, pulling for new posts, paging with more, reloading after a failed load,
 * and the manage and delete buttons of an administrator. Some cases switch the stub data midway,
 * so the next load the app makes reads the new data. The private pull drives the feed's elastic
 * scroll view with raw touch events.
 */
package com.nordalix.client.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nordalix.client.R;
import com.nordalix.client.activity.community.PostViewPhotoActivity;
import com.nordalix.client.activity.community.TravelDetailActivity;
import com.nordalix.client.customview.ElasticScrollView;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The community feed (CommunityActivity), from the main screen's community button.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Before
	public void data() {
		StubServers.useData(Screen.DATA);
		StubServers.clearRequests();
	}

	@Test
	public void feedShowsPostsWithImagesTakesALikeAndPullsNewPosts() {
		Phone.launch();
		Screen.openCommunity();
		String shown = Screen.shown();
		assertTrue(shown, shown.contains("解放碑很堵") && shown.contains("武隆两日游") && shown.contains("已屏蔽"));
		assertTrue(shown, shown.contains("风景真美") && shown.contains("重庆市渝中区解放碑"));
		final ImageView titleImage = (ImageView) Screen.inItem("川西自驾第一天", R.id.titleImageView);
		final ImageView face = (ImageView) Screen.inItem("川西自驾第一天", R.id.userImageView);
		Phone.until(() -> titleImage.getDrawable() != null && face.getDrawable() != null);
		// nobody is logged in: no managing
		assertEquals(View.GONE, Screen.inItem("川西自驾第一天", R.id.managerButton).getVisibility());

		Screen.tapInItem("川西自驾第一天", R.id.goodButton);
		StubServers.Request like = Screen.waitSent("/v2/post/good");
		assertEquals("t1", like.param("id"));
		// A like sends the post's id and raises its count on screen to 4.
		assertEquals("4", Screen.textIn("川西自驾第一天", R.id.postGoodTotalTextView));

		// The refreshed data lists a new post, which the pull must bring above the old ones.
		StubServers.useData(Screen.DATA + "/refreshed");
		pull();
		Screen.waitFor("前方施工,慢行");
		shown = Screen.shown();
		assertTrue(shown, shown.indexOf("前方施工,慢行") < shown.indexOf("川西自驾第一天"));
	}

	@Test
	public void postsWithoutPhotosOpen() {
		StubServers.useData(Screen.DATA + "/noimages");
		Phone.launch();
		Screen.tapCommunity();
		Screen.waitFor("还没有照片的游记");
		Screen.tap("还没有照片的游记");
		assertTrue(Phone.current() instanceof TravelDetailActivity);
		Phone.back();
		Screen.tap("没有照片的路况");
		// A traffic post without photos still opens the photo screen, while a travel note opens
		// its detail.
		assertTrue(Phone.current() instanceof PostViewPhotoActivity);
	}

	@Test
	public void aFailedLoadOffersToReload() {
		StubServers.useData(Screen.DATA + "/refused");
		Phone.launch();
		Screen.tapCommunity();
		Screen.waitFor("暂无数据,点击重新加载");
		// A failed first load shows the reload text in the feed and a toast; tapping the text
		// loads again.
		assertEquals("未找到更多数据,下拉屏幕刷新.", Screen.toast());

		StubServers.useData(Screen.DATA);
		Screen.tap("暂无数据,点击重新加载");
		Screen.waitFor("川西自驾第一天");
	}

	@Test
	public void moreBringsTheNextPageAndAPullWithoutNewPostsSaysSo() {
		Phone.launch();
		Screen.openCommunity();
		Screen.tap("加载更多");
		Screen.waitFor("大足石刻一日游");
		// More asks for page 2, and its posts are added below the first page's.
		assertEquals("2", Screen.waitSent("/v2/post/list").param("page"));
		String shown = Screen.shown();
		assertTrue(shown, shown.indexOf("武隆两日游") < shown.indexOf("大足石刻一日游"));

		// Requests are cleared so the pull's list request is the first one recorded.
		StubServers.clearRequests();
		pull();
		Screen.waitToast("无更新的数据");
		// A pull asks for page 1 again; with nothing new the feed shows a toast.
		assertEquals("1", Screen.sent("/v2/post/list").get(0).param("page"));
	}

	@Test
	public void anAdministratorHidesShowsAndDeletesPosts() {
		Screen.logIn("13900000001");
		Screen.openCommunity();

		Screen.tapInItem("川西自驾第一天", R.id.managerButton);
		assertNotNull(Screen.text("您确定要屏蔽此主题吗?"));
		Screen.sure();
		StubServers.Request hide = Screen.waitSent("/v2/travelnote/update");
		assertEquals("t1", hide.param("id"));
		// Hiding a travel note sends display false, and unhiding an already hidden one sends true.
		assertEquals("false", hide.param("display"));
		assertEquals("设置成功!", Screen.toast());

		Screen.tapInItem("武隆两日游", R.id.managerButton);
		assertNotNull(Screen.text("您确定要解除此主题屏蔽吗?"));
		Screen.sure();
		assertEquals("true", Screen.waitSent("/v2/travelnote/update").param("display"));

		Screen.tapInItem("解放碑很堵", R.id.delButton);
		assertNotNull(Screen.text("您确定要删除此主题吗?"));
		Screen.sure();
		// Deleting a traffic post goes to the post path, while deleting a travel note goes to the
		// travelnote path.
		assertEquals("p1", Screen.waitSent("/v2/post/delete").param("id"));
		assertEquals("删除成功!", Screen.toast());

		Screen.tapInItem("川西自驾第一天", R.id.delButton);
		Screen.sure();
		assertEquals("t1", Screen.waitSent("/v2/travelnote/delete").param("id"));
	}

	@Test
	public void aMemberWithoutAPhoneIsNoAdministrator() {
		Screen.logIn("13900000002");
		Screen.openCommunity();
		// This account is logged in but gets neither the manage nor the delete button.
		assertEquals(View.GONE, Screen.inItem("川西自驾第一天", R.id.managerButton).getVisibility());
		assertEquals(View.GONE, Screen.inItem("川西自驾第一天", R.id.delButton).getVisibility());
	}

	/** A finger pulls the feed down from its top and lets go. */
	private static void pull() {
		// The feed is scrolled to its top first, because a pull counts only from there.
		ElasticScrollView feed = (ElasticScrollView) Phone.current().findViewById(R.id.postScrollView);
		feed.scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		// A press at y 10, then 15 moves from 60 to 760 in steps of 50, then a release at 760 make
		// a drag 750 pixels down.
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 760; y += 50) {
			feed.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 760, 0));
		// Settling lets the refresh the release started run.
		Phone.settle();
	}
}
