/*
 * Tests a post's comment screen and the large photo screen against stub server data, reached from
 * the community feed. Each case starts from fresh stub data with no recorded requests. It then
 * drives the screens through the Screen helpers by the texts they show, and checks the parameters
 * of the requests recorded by path. Login, replying, deleting, refusal by the app and by the
 * server, and the return after a forced login are covered.
 */
package com.nordalix.client.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nordalix.client.R;
import com.nordalix.client.activity.community.PostCommentActivity;
import com.nordalix.client.activity.community.PostViewPhotoActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A post's comments (PostCommentActivity) and its photo shown large (PostViewPhotoActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void data() {
		StubServers.useData(Screen.DATA);
		StubServers.clearRequests();
	}

	@Test
	public void commentsAreListedRepliedToAndTheMembersOwnDeleted() {
		Screen.logIn("13800000001");
		Screen.openCommunity();
		Screen.tapInItem("川西自驾第一天", R.id.commentButton);
		Screen.waitFor("谢谢,下次一起去");
		// The comment list is asked for with the post's id, t1.
		assertEquals("t1", Screen.waitSent("/v2/post/comments").param("id"));
		// only the member's own comment can be deleted
		assertEquals(View.GONE, Screen.inItem("风景真美", R.id.delCommentButton).getVisibility());
		// The shown comments carry two different authors, and only the logged-in member's own
		// comment keeps its delete button.
		assertEquals(View.VISIBLE, Screen.inItem("谢谢,下次一起去", R.id.delCommentButton).getVisibility());

		Screen.tapInItem("风景真美", R.id.replyCommentButton);
		// Replying fills the screen with a prompt naming the replied author and quoting the
		// comment.
		Screen.text("回复@李四:风景真美");
		Screen.type(R.id.commentDescEditText, "同去同去");
		Phone.click(R.id.submitButton);
		StubServers.Request comment = Screen.waitSent("/v2/post/comment");
		assertEquals("t1", comment.param("id"));
		assertEquals("travel_note", comment.param("type"));
		assertEquals("5100000000000000000000a1", comment.param("uid"));
		assertEquals("老张", comment.param("uname"));
		// The at parameter holds the id of the comment replied to, c1.
		assertEquals("c1", comment.param("at"));
		// The content is the typed text, then the replied author's name in a colored font tag,
		// then the quoted comment.
		assertEquals("同去同去<font color='#279ba9'>@李四</font>:风景真美", comment.param("content"));
		Screen.waitToast("评论成功!");

		Screen.tapInItem("谢谢,下次一起去", R.id.delCommentButton);
		Screen.text("您确定要删除这条评论吗?");
		Screen.sure();
		StubServers.Request delete = Screen.waitSent("/v2/post/commentDelete");
		// Deleting sends the id of the member's own comment, c2, after the confirm dialog.
		assertEquals("c2", delete.param("comment_id"));
		Phone.until(() -> !Screen.shown().contains("谢谢,下次一起去"));

		// the feed counts the new comment
		Phone.click(R.id.backButton);
		// The feed's count for the post now reads 5 after the new comment.
		assertEquals("5", Screen.textIn("川西自驾第一天", R.id.postCommentTotalTextView));
	}

	@Test
	public void aTrafficPhotoOpensLargeWithItsComments() {
		Phone.launch();
		Screen.openCommunity();
		Screen.tap("解放碑很堵");
		assertTrue(Phone.current() instanceof PostViewPhotoActivity);
		final ImageView photo = (ImageView) Phone.current().findViewById(R.id.photoImageView);
		// The large photo loads after the screen opens, so the image view is polled until it holds
		// a drawable.
		Phone.until(() -> photo.getDrawable() != null);
		assertEquals("解放碑很堵", Screen.textOf(R.id.photoDescTextView));

		Phone.click(R.id.commentButton);
		Screen.waitFor("绕行黄花园大桥吧");
		assertTrue(Phone.current() instanceof PostCommentActivity);
		// The photo screen's comments are for the traffic post p1.
		assertEquals("p1", Screen.waitSent("/v2/post/comments").param("id"));
	}

	@Test
	public void aShortCommentIsRefusedAndTheServersRefusalShown() {
		Screen.logIn("13800000001");
		Screen.openCommunity();
		Screen.tapInItem("解放碑很堵", R.id.commentButton);
		Screen.waitFor("收到,谢谢");
		EditText text = (EditText) Phone.current().findViewById(R.id.commentDescEditText);
		// A one-character comment is refused on the field itself, and no request is sent.
		text.setText("好");
		Phone.click(R.id.submitButton);
		assertEquals("请输入评论内容!", text.getError().toString());
		assertTrue(Screen.sent("/v2/post/comment").isEmpty());

		// Switching data only after the local check means the next submit reaches a server that
		// refuses it.
		StubServers.useData(Screen.DATA + "/refused");
		text.setText("好的");
		Phone.click(R.id.submitButton);
		Screen.waitToast("很抱歉,评论提交失败,请检查手机是否连接了WIFI或移动网络!");
		// After the refusal the typed text stays in the field.
		assertEquals("好的", text.getText().toString());
	}

	@Test
	public void commentingAsksForLoginFirstAndComesBack() {
		Phone.launch();
		Screen.openCommunity();
		Screen.tapInItem("川西自驾第一天", R.id.commentButton);
		Screen.waitFor("风景真美");
		Screen.type(R.id.commentDescEditText, "同去同去");
		Phone.click(R.id.submitButton);
		// A logged-out submit shows a toast and opens the login screen without sending anything.
		assertEquals("请先登录", Screen.toast());
		assertTrue(Phone.current() instanceof UserLoginActivity);
		assertTrue(Screen.sent("/v2/post/comment").isEmpty());

		Screen.logInHere();
		// After login the app comes back to the comment screen, where submitting now sends the
		// member's uid.
		Phone.until(() -> Phone.current() instanceof PostCommentActivity);
		Phone.click(R.id.submitButton);
		assertEquals("5100000000000000000000a1", Screen.waitSent("/v2/post/comment").param("uid"));
	}
}
