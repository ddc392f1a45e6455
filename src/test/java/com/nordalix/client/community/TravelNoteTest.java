/*
 * Drives the travel-note screens end to end under Robolectric against stub servers, and checks
 * both what each screen shows and the parameters of each request it sends. Before each test, the
 * stub answer set is reset, the request log is cleared and external storage is mounted. Each test
 * then moves through the app with the Phone and Screen helpers, waiting with Phone.until,
 * Screen.waitFor or Screen.waitSent wherever a load or request runs asynchronously. Some tests
 * switch the stub answers to a refused or badsize set in the middle of the test so that the next
 * answer fails, and switch back before a retry. openTravelPublishing is the shared path from login
 * to the photo screen.
 */
package com.nordalix.client.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.community.ChangeTravelPhotoActivity;
import com.nordalix.client.activity.community.CommunityActivity;
import com.nordalix.client.activity.community.CreateTravelActivity;
import com.nordalix.client.activity.community.EditTravelNoteActivity;
import com.nordalix.client.activity.community.PatTravelActivity;
import com.nordalix.client.activity.community.PhotoViewActivity;
import com.nordalix.client.activity.community.PostCommentActivity;
import com.nordalix.client.activity.community.TravelDetailActivity;
import com.nordalix.client.activity.community.TravelDetailPageViewActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Travel notes - a new note and its photos (CreateTravelActivity, PatTravelActivity,
 * PhotoViewActivity), a note by day (TravelDetailActivity), its photos paged
 * (TravelDetailPageViewActivity), a photo's text (ChangeTravelPhotoActivity) and the note's title
 * (EditTravelNoteActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class TravelNoteTest {

	@Before
	public void phone() {
		// Resetting the answer set and the request log before every test keeps one test's data
		// swap, or its recorded requests, from leaking into the next, since waitSent and sent read
		// this log.
		StubServers.useData(Screen.DATA);
		StubServers.clearRequests();
		// The camera and gallery steps write and read files on external storage, so storage is
		// reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aNewNoteGetsAPhotoWithTextUploaded() throws Exception {
		// Passing false keeps the phone on Wi-Fi, so the one-photo warning dialog never opens and
		// several photos are allowed.
		openTravelPublishing(false);
		Phone.click(R.id.chooseTravelButton);
		Screen.waitFor("国庆自驾西北环线");
		assertTrue(Screen.shown().contains("环海南岛"));
		// Picking an existing trip copies its name into the title field, and the test then
		// overwrites it; the create request must carry the edited text, not the picked name.
		Screen.tap("五一自驾川藏线");
		EditText title = (EditText) Phone.current().findViewById(R.id.travelProjectEditText);
		assertEquals("五一自驾川藏线", title.getText().toString());
		title.setText("五一川藏线自驾");
		Phone.click(R.id.createButton);
		StubServers.Request create = Screen.waitSent("/v2/travelnote/create");
		assertEquals("五一川藏线自驾", create.param("title"));
		// aid carries the picked trip's id; when nothing is picked it is sent empty, as the
		// refusal test shows.
		assertEquals("a100", create.param("aid"));
		assertEquals("true", create.param("public"));
		// The create request is answered asynchronously, so the screen change to the photo screen
		// has to be awaited.
		Phone.until(() -> Phone.current() instanceof PatTravelActivity);
		assertEquals("五一川藏线自驾", Screen.textOf(R.id.travelNameTextView));

		// tapToCamera returns the file the fake camera wrote; its length is read before publishing
		// because the file no longer exists afterwards.
		File photo = Screen.tapToCamera(Phone.current().findViewById(R.id.addPhotoFromCameraButton));
		final ImageView thumbnail = (ImageView) Phone.current().findViewById(R.id.photoImageView);
		Phone.until(() -> thumbnail.getDrawable() != null);
		Phone.click(thumbnail);
		assertTrue(Phone.current() instanceof PhotoViewActivity);
		final ImageView large = (ImageView) Phone.current().findViewById(R.id.photoImageView);
		Phone.until(() -> large.getDrawable() != null);
		Phone.click(R.id.backButton);

		Screen.type(R.id.photoDescEditText, "318国道");
		Phone.click(Phone.current().findViewById(R.id.isCoverCheckBox));
		long size = photo.length();
		Phone.click(R.id.publishButton);
		StubServers.Request put = Screen.waitSent("/v2/travelnote/putNote");
		assertEquals("t9", put.param("id"));
		assertEquals("318国道", put.param("title"));
		assertEquals("true", put.param("cover"));
		assertEquals("true", put.param("is_public"));
		// put.files maps each upload field name to the number of bytes sent, so matching the size
		// taken earlier shows the whole photo was uploaded.
		assertEquals(Long.valueOf(size), put.files.get("image"));
		Screen.waitFor("发布完成,是否继续上传照片?");
		assertNotNull(Screen.text("上传完成"));

		// Cancelling the "continue uploading?" question returns to the community feed, and the
		// camera's file is expected to be gone by then.
		Screen.tap("取消");
		assertTrue(Phone.current() instanceof CommunityActivity);
		assertFalse(photo.exists());
	}

	@Test
	public void aNoteIsShownByDayWithALikeADeleteAndAPhotosNewText() {
		Screen.logIn("13800000001");
		Screen.openCommunity();
		Screen.tap("川西自驾第一天");
		assertTrue(Phone.current() instanceof TravelDetailActivity);
		Screen.waitFor("稻城亚丁");
		String shown = Screen.shown();
		// Each day heading is followed on the next line by its date; passing shown as the message
		// prints the whole screen if the check fails.
		assertTrue(shown, shown.contains("第1天\n2024-05-01") && shown.contains("第2天\n2024-05-02"));
		// the cover photo cannot be deleted
		assertEquals(View.GONE, Screen.inItem("折多山垭口", R.id.delPhotoButton).getVisibility());

		// tapInItem finds the list row that holds the text and taps the given button inside that
		// row, so the like goes to that photo, whose id is ph2.
		Screen.tapInItem("新都桥的早晨", R.id.goodButton);
		StubServers.Request like = Screen.waitSent("/v2/post/good");
		assertEquals("ph2", like.param("photo_id"));
		final TextView likes = (TextView) Screen.inItem("新都桥的早晨", R.id.goodTotalTextView);
		// The like count changes only after the server answers, so the test waits for it.
		Phone.until(() -> "1".equals(likes.getText().toString()));

		Screen.tapInItem("新都桥的早晨", R.id.delPhotoButton);
		Screen.text("您确定要删除这张照片吗?");
		// The delete request is sent only once the confirmation is accepted, and the photo's row
		// then disappears from the list.
		Screen.sure();
		assertEquals("ph2", Screen.waitSent("/v2/travelnote/delete").param("photo_id"));
		assertFalse(Screen.shown().contains("新都桥的早晨"));

		// The cover photo's editor opens with its current text and with the cover box already
		// checked.
		Screen.tapInItem("折多山垭口", R.id.editPhotoButton);
		assertTrue(Phone.current() instanceof ChangeTravelPhotoActivity);
		EditText text = (EditText) Phone.current().findViewById(R.id.photoDescEditText);
		assertEquals("折多山垭口", text.getText().toString());
		assertTrue(((CheckBox) Phone.current().findViewById(R.id.isCoverCheckBox)).isChecked());
		text.setText("折多山垭口 4298米");
		Phone.click(R.id.saveButton);
		StubServers.Request update = Screen.waitSent("/v2/travelnote/update");
		assertEquals("ph1", update.param("photo_id"));
		assertEquals("折多山垭口 4298米", update.param("title"));
		assertEquals("true", update.param("is_cover"));
		assertEquals("true", update.param("is_public"));
		// Saving returns to the detail screen and shows a success toast.
		Phone.until(() -> Phone.current() instanceof TravelDetailActivity);
		assertEquals("修改照片成功!", Screen.toast());
		// the owner adds photos to this note
		Phone.click(R.id.customButton1);
		// The owner's add button opens the photo screen with this note already chosen.
		assertEquals("川西自驾第一天", Screen.textOf(R.id.travelNameTextView));
	}

	@Test
	public void aNotesPhotosArePagedThrough() {
		// No login here: a guest can page through a note's photos.
		Phone.launch();
		Screen.openCommunity();
		Screen.tap("川西自驾第一天");
		Screen.waitFor("稻城亚丁");
		Phone.click(Screen.inItem("新都桥的早晨", R.id.photoImageView));
		assertTrue(Phone.current() instanceof TravelDetailPageViewActivity);
		Screen.waitFor("新都桥的早晨");
		// The current page, the slash and the total are separate views, so the tapped photo shows
		// up as page 2 of 3.
		assertTrue(Screen.shown().contains("2\n/\n3"));

		Phone.click(R.id.goNextButton);
		Screen.waitFor("稻城亚丁");
		assertEquals("3", Screen.textOf(R.id.curpageTextView));
		Phone.click(R.id.goNextButton);
		// Going past the last photo stays on page 3 and only shows a toast.
		assertEquals("没有照片了", Screen.toast());
		// Like and comment act on the photo on the current page, ph3.
		Phone.click(R.id.goodButton);
		assertEquals("ph3", Screen.waitSent("/v2/post/good").param("photo_id"));
		Phone.until(() -> "1".equals(Screen.textOf(R.id.goodTotalTextView)));

		Phone.click(R.id.commentButton);
		assertTrue(Phone.current() instanceof PostCommentActivity);
		assertEquals("ph3", Screen.waitSent("/v2/post/comments").param("photo_id"));
		Phone.click(R.id.backButton);
		// Coming back from the comments keeps page 3, so "previous" moves to page 2.
		Phone.click(R.id.goPreviButton);
		assertEquals("2", Screen.textOf(R.id.curpageTextView));
	}

	@Test
	public void aNoteWithAnUnreadablePhotoSizeShowsNoDataAndReloads() {
		Phone.launch();
		Screen.openCommunity();
		// The swap comes after the feed has loaded, so only the note's detail request reads the
		// unreadable-size answers.
		StubServers.useData(Screen.DATA + "/badsize");
		Screen.tap("川西自驾第一天");
		// A detail answer that cannot be read shows the no-data state instead of the day list.
		Phone.until(() -> Phone.current().findViewById(R.id.noDataStateView).isShown());
		StubServers.useData(Screen.DATA);
		// With the normal answers back, the reload view asks for the detail again and the days
		// appear.
		Phone.click(R.id.reloadView);
		Screen.waitFor("稻城亚丁");
	}

	@Test
	public void theNoteTitleIsChangedFromTheFeed() {
		Screen.logIn("13800000001");
		Screen.openCommunity();
		// The row's edit button opens the title editor for that note, which is sent as id t1.
		Screen.tapInItem("川西自驾第一天", R.id.editPostButton);
		assertTrue(Phone.current() instanceof EditTravelNoteActivity);
		EditText title = (EditText) Phone.current().findViewById(R.id.postTitleEditText);
		assertEquals("川西自驾第一天", title.getText().toString());
		title.setText("川西自驾第一天:成都到康定");
		Phone.click(R.id.submitBut);
		StubServers.Request update = Screen.waitSent("/v2/travelnote/update");
		assertEquals("t1", update.param("id"));
		assertEquals("川西自驾第一天:成都到康定", update.param("title"));
		Phone.until(() -> Phone.current() instanceof CommunityActivity);
		// Back on the feed, the row shows the new title.
		Screen.waitFor("川西自驾第一天:成都到康定");
	}

	@Test
	public void aNoteNeedsATitleAndTheServersRefusalIsShown() {
		openTravelPublishing(false);
		Phone.click(R.id.chooseTravelButton);
		Screen.waitFor("环海南岛");
		// With an empty title, the field shows an error and no create request is sent.
		Phone.click(R.id.createButton);
		assertEquals("游记主题不能为空!", ((EditText) Phone.current().findViewById(R.id.travelProjectEditText)).getError().toString());
		assertTrue(Screen.sent("/v2/travelnote/create").isEmpty());

		StubServers.useData(Screen.DATA + "/refused");
		Screen.type(R.id.travelProjectEditText, "武隆两日游");
		CheckBox notPublic = (CheckBox) Phone.current().findViewById(R.id.isPublicCheckBox);
		Phone.click(notPublic);
		// Two taps leave the box as it started, so public is still sent as true; the value is read
		// from the box when the request is sent.
		Phone.click(notPublic);
		Phone.click(R.id.createButton);
		StubServers.Request create = Screen.waitSent("/v2/travelnote/create");
		assertEquals("true", create.param("public"));
		// No trip was picked, so aid goes out empty.
		assertEquals("", create.param("aid"));
		// The server's refusal text is shown as a toast, and the create screen stays open.
		Screen.waitToast("游记主题已存在");
		assertTrue(Phone.current() instanceof CreateTravelActivity);

		// Tapping an existing trip in the create screen's list picks it and opens the photo screen
		// for it.
		Screen.tap("环海南岛");
		assertTrue(Phone.current() instanceof PatTravelActivity);
		assertEquals("环海南岛", Screen.textOf(R.id.travelNameTextView));
	}

	@Test
	public void publishingNeedsANoteAndAPhotoAndMobileDataTakesOnePhoto() throws Exception {
		// With mobile data, the photo screen opens behind the one-photo warning, which the helper
		// confirms.
		openTravelPublishing(true);
		// Publishing checks for a chosen note first, then for at least one photo.
		Phone.click(R.id.publishButton);
		assertEquals("请先选择一个游记!", Screen.toast());
		Phone.click(R.id.chooseTravelButton);
		Screen.waitFor("环海南岛");
		Screen.tap("环海南岛");
		Phone.click(R.id.publishButton);
		assertEquals("您至少添加一张照片再点击发布按钮!", Screen.toast());

		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/lake.png");
		// Screen.picture writes an image at this path so that the gallery pick can return it.
		Screen.picture(picked);
		Screen.tapToGallery(Phone.current().findViewById(R.id.addPhotoFromAlbumButton), picked);
		final ImageView thumbnail = (ImageView) Phone.current().findViewById(R.id.photoImageView);
		Phone.until(() -> thumbnail.getDrawable() != null);
		// On mobile data a second photo is refused, whichever button it comes from.
		Phone.click(R.id.addPhotoFromCameraButton);
		assertEquals("当前手机没有连接WIFI,只允许添加1张照片!", Screen.toast());

		Phone.click(Phone.current().findViewById(R.id.delPhotoButton));
		Screen.text("您确定要删除这张照片吗?");
		Screen.sure();
		assertEquals(null, Phone.current().findViewById(R.id.photoImageView));
		// Removing the picked photo from the note leaves the gallery file in place, unlike the
		// camera file in the first test.
		assertTrue(picked.exists());
		Phone.click(R.id.publishButton);
		assertEquals("您至少添加一张照片再点击发布按钮!", Screen.toast());
		assertTrue(Screen.sent("/v2/travelnote/putNote").isEmpty());
	}

	@Test
	public void thePhotoEditorKeepsThePublicFlagAsShownAndStaysOnARefusal() {
		Screen.logIn("13800000001");
		Screen.openCommunity();
		Screen.tap("川西自驾第一天");
		Screen.waitFor("稻城亚丁");
		Screen.tapInItem("稻城亚丁", R.id.editPhotoButton);
		CheckBox notPublic = (CheckBox) Phone.current().findViewById(R.id.isPublicCheckBox);
		// The box named notPublic is checked here, and the request sends is_public false: a
		// checked box means the photo is not public.
		assertTrue(notPublic.isChecked());
		StubServers.useData(Screen.DATA + "/refused");
		Phone.click(R.id.saveButton);
		StubServers.Request update = Screen.waitSent("/v2/travelnote/update");
		assertEquals("false", update.param("is_public"));
		assertEquals("false", update.param("is_cover"));
		Screen.waitToast("修改失败!");
		// After a refusal the editor stays open, so the same screen can send again.
		assertTrue(Phone.current() instanceof ChangeTravelPhotoActivity);

		Phone.click(notPublic);
		Phone.click(R.id.saveButton);
		// sent keeps every request since the log was cleared, so index 1 is the second save, after
		// the box was unchecked.
		Phone.until(() -> Screen.sent("/v2/travelnote/update").size() == 2);
		assertEquals("true", Screen.sent("/v2/travelnote/update").get(1).param("is_public"));
	}

	/** Logged in, from the feed's publish bar to the travel photo screen. */
	private static void openTravelPublishing(boolean mobileData) {
		Member.logIn("13800000001", "123456");
		if (mobileData) {
			// Mobile data is switched on before the photo screen opens, so its warning dialog
			// appears when the screen is entered.
			Screen.mobileData();
		}
		Phone.click(R.id.backButton);
		Screen.openCommunity();
		Phone.click(R.id.publishButton);
		Phone.click(R.id.publishTravelButton);
		assertTrue(Phone.current() instanceof PatTravelActivity);
		if (mobileData) {
			// Screen.text fails if the warning is not on screen; Screen.sure then dismisses it.
			Screen.text("当前手机网络不是WIFI,只允许上传1张照片!");
			Screen.sure();
		}
	}
}
