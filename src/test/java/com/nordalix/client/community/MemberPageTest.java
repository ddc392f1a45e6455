/*
 * Tests a member's page against stub server data, opened from a post's author in the feed or from
 * the member center. Each case starts from fresh stub data with no recorded requests. The page
 * loads the member's posts with their uid, and its posts can be liked, opened, and hidden or shown
 * by an administrator. A failed load offers a reload, as in the feed.
 */
package com.nordalix.client.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.nordalix.client.R;
import com.nordalix.client.activity.community.PostViewPhotoActivity;
import com.nordalix.client.activity.community.TravelDetailActivity;
import com.nordalix.client.activity.user.UserHomePageActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A member's page (UserHomePageActivity), from a post's author in the feed or from the
 * member center.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPageTest {

	/**
	 * The uid the list request carries when the author of the traffic post is opened.
	 */
	private static final String LI_SI = "5100000000000000000000b2";

	@Before
	public void data() {
		StubServers.useData(Screen.DATA);
		StubServers.clearRequests();
	}

	@Test
	public void anAuthorsPageShowsTheirPostsAndTakesALike() {
		Phone.launch();
		Screen.openCommunity();
		Phone.click(Screen.inItem("解放碑很堵", R.id.userInfoView));
		assertTrue(Phone.current() instanceof UserHomePageActivity);
		Screen.waitFor("南山一棵树夜景");
		StubServers.Request list = Screen.waitSent("/v2/post/list");
		// The page asks for the posts of the author tapped, by uid.
		assertEquals(LI_SI, list.param("uid"));
		assertEquals("李四", Screen.textOf(R.id.userNameTextView));
		String shown = Screen.shown();
		assertTrue(shown, shown.contains("解放碑很堵") && shown.contains("武隆两日游") && shown.contains("已屏蔽"));
		final ImageView face = (ImageView) Phone.current().findViewById(R.id.userHeaderImageView);
		final ImageView photo = (ImageView) Screen.inItem("南山一棵树夜景", R.id.titleImageView);
		Phone.until(() -> face.getDrawable() != null && photo.getDrawable() != null);
		// Nobody is logged in, so the manage button stays hidden here too.
		assertEquals(View.GONE, Screen.inItem("南山一棵树夜景", R.id.managerButton).getVisibility());

		Screen.tapInItem("南山一棵树夜景", R.id.goodButton);
		assertEquals("t4", Screen.waitSent("/v2/post/good").param("id"));
		// The like raises this post's count on screen to 3.
		assertEquals("3", Screen.textIn("南山一棵树夜景", R.id.postGoodTotalTextView));
	}

	@Test
	public void theMembersOwnPageOpensFromTheMemberCenter() {
		Member.logIn("13800000001", "123456");
		Phone.click(R.id.myHomePageButton);
		assertTrue(Phone.current() instanceof UserHomePageActivity);
		Screen.waitFor("川西自驾第一天");
		// From the member center the page lists the logged-in member's own posts.
		assertEquals("5100000000000000000000a1", Screen.waitSent("/v2/post/list").param("uid"));
		Screen.tap("川西自驾第一天");
		assertTrue(Phone.current() instanceof TravelDetailActivity);
		Screen.waitFor("折多山垭口");
	}

	@Test
	public void anAdministratorHidesAndShowsAMembersPosts() {
		Screen.logIn("13900000001");
		Screen.openCommunity();
		Phone.click(Screen.inItem("解放碑很堵", R.id.userInfoView));
		Screen.waitFor("南山一棵树夜景");

		Screen.tapInItem("南山一棵树夜景", R.id.managerButton);
		assertNotNull(Screen.text("您确定要屏蔽此主题吗?"));
		Screen.sure();
		StubServers.Request hide = Screen.waitSent("/v2/travelnote/update");
		assertEquals("t4", hide.param("id"));
		assertEquals("false", hide.param("display"));
		assertEquals("设置成功!", Screen.toast());

		Screen.tapInItem("武隆两日游", R.id.managerButton);
		assertNotNull(Screen.text("您确定要解除此主题屏蔽吗?"));
		Screen.sure();
		assertEquals("true", Screen.waitSent("/v2/travelnote/update").param("display"));

		Screen.tapInItem("解放碑很堵", R.id.managerButton);
		Screen.sure();
		// Hiding a traffic post goes to the post update path, not the travelnote one used for
		// travel notes.
		StubServers.Request traffic = Screen.waitSent("/v2/post/update");
		assertEquals("p1", traffic.param("id"));
		assertEquals("false", traffic.param("display"));
	}

	@Test
	public void aTrafficPostWithoutPhotosOpens() {
		StubServers.useData(Screen.DATA + "/noimages");
		Phone.launch();
		Screen.tapCommunity();
		Screen.waitFor("没有照片的路况");
		Phone.click(Screen.inItem("没有照片的路况", R.id.userInfoView));
		assertTrue(Phone.current() instanceof UserHomePageActivity);
		Screen.waitFor("没有照片的路况");
		Screen.tap("没有照片的路况");
		assertTrue(Phone.current() instanceof PostViewPhotoActivity);
	}

	@Test
	public void aFailedLoadOffersToReload() {
		Phone.launch();
		Screen.openCommunity();
		// The feed has loaded before the data is switched, so only the member page's load fails.
		StubServers.useData(Screen.DATA + "/refused");
		Phone.click(Screen.inItem("解放碑很堵", R.id.userInfoView));
		Screen.waitFor("暂无数据,点击重新加载");
		// The page's toast for a failed load differs from the feed's.
		assertEquals("未找到更多的数据", Screen.toast());

		StubServers.useData(Screen.DATA);
		Screen.tap("暂无数据,点击重新加载");
		Screen.waitFor("南山一棵树夜景");
	}
}
