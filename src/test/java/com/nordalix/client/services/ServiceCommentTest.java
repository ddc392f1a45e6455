/*
 * Robolectric tests log a member in, open the service orders and go from an order to its dealer's
 * comments, checking the request's ids, the row texts and the users' pictures. Native graphics
 * mode gives the decoded pictures real pixels, so each row's face can be told apart by colour. The
 * first test then posts a bad comment and waits for the list to reload. The second uses refused
 * data to show the empty state and an empty comment being refused.
 */
package com.nordalix.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordalix.client.R;
import com.nordalix.client.activity.service.ServiceCommentActivity;
import com.nordalix.client.activity.service.ServiceCommentListActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A member's service order opens the dealer's comments; the member comments on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceCommentTest {

	static final String COMMENTS = "/v2/partner/reservecommentrecords";

	@Before
	public void setUp() {
		StubServers.useData(Screens.DATA);
	}

	@Test
	public void anOrderListsTheDealersCommentsWithFacesAndTakesTheMembersComment() {
		openOrders();
		StubServers.clearRequests();
		// Row 0 is the first order, whose comments are asked for with service it1 and dealer p1.
		Phone.click(order(0).findViewById(R.id.commentButton));
		assertTrue(Phone.current() instanceof ServiceCommentListActivity);
		Screens.waitFor("李四");
		StubServers.Request asked = Screens.requests(COMMENTS).get(0);
		assertEquals("it1", asked.param("s"));
		assertEquals("p1", asked.param("p"));
		String shown = Phone.texts(Phone.current());
		assertTrue(shown, shown.contains("李四\n好评\n洗得很干净,服务周到\n2026-11-03\n"));
		assertTrue(shown, shown.contains("王五\n差评\n无评价内容\n2026-11-04\n"));
		// The pictures load asynchronously, so the test waits until both rows hold a bitmap before
		// reading pixels.
		Phone.until(() -> face(0) != null && face(1) != null);
		// The corner pixel's colour tells the two pictures apart, proving that each row shows its
		// own user's face.
		assertEquals(Color.rgb(200, 60, 60), face(0).getPixel(0, 0));
		assertEquals(Color.rgb(60, 60, 200), face(1).getPixel(0, 0));

		Phone.click(R.id.customButton2);
		assertTrue(Phone.current() instanceof ServiceCommentActivity);
		Phone.click(R.id.bad_comment);
		Screens.type(R.id.my_comment, "等了一个小时");
		// Cleared here so get(0) at 208 is the comment just submitted.
		StubServers.clearRequests();
		Phone.click(R.id.sub_comment);
		Phone.until(() -> Phone.current() instanceof ServiceCommentListActivity);
		StubServers.Request comment = Screens.requests("/v2/user/reservecomment").get(0);
		assertEquals("r1", comment.param("a"));
		assertEquals("等了一个小时", comment.param("t"));
		// Choosing bad_comment is sent as p "3" and as score sf "3.0".
		assertEquals("3", comment.param("p"));
		assertEquals("3.0", comment.param("sf"));
		assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
		// The list loads again with the new comment.
		Phone.until(() -> Screens.requests(COMMENTS).size() == 1);
	}

	@Test
	public void noCommentsAndARefusedEmptyComment() {
		openOrders();
		StubServers.useData(Screens.REFUSED);
		Phone.click(order(1).findViewById(R.id.commentButton));
		Phone.until(() -> Phone.current().findViewById(R.id.noDataStateView).isShown());
		assertTrue(Phone.texts(Phone.current()).contains("暂无评论"));

		Phone.click(R.id.customButton2);
		StubServers.clearRequests();
		Phone.click(R.id.sub_comment);
		Phone.until(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
		// With no text, the request still goes out carrying the second order's id r2, and the
		// comment screen stays on top.
		assertEquals("r2", Screens.requests("/v2/user/reservecomment").get(0).param("a"));
		assertTrue(Phone.current() instanceof ServiceCommentActivity);
	}

	private static void openOrders() {
		Member.logIn("13800000001", "secret");
		Phone.click(R.id.myServiceOrderButton);
		// An order number appearing shows that the order list has loaded.
		Screens.waitFor("SO20260002");
	}

	private static ViewGroup order(int index) {
		return (ViewGroup) ((ViewGroup) Phone.current().findViewById(R.id.serviceOrderListView)).getChildAt(index);
	}

	private static Bitmap face(int index) {
		ViewGroup list = (ViewGroup) Phone.current().findViewById(R.id.commentListView);
		Drawable face = ((ImageView) list.getChildAt(index).findViewById(R.id.commentUserHeaderImageView)).getDrawable();
		// Returns null while the image holds no bitmap yet, which keeps the wait at 197 polling.
		return face instanceof BitmapDrawable ? ((BitmapDrawable) face).getBitmap() : null;
	}
}
