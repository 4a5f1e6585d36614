/*
 * Exercises posting a topic from the feed's right button. Logged out, the button leads to the
 * login reminder and then through sign-in to the post page, where text and an album or camera
 * photo are entered and submitted. The post lands on the topic's reply page, and the test checks
 * the replacement's topic row and stored file. The second test covers the 5-to-50 length rule,
 * removing a photo by long press, a refused text file and a cancelled camera, and ends with a
 * topic posted without an image. postButton and submit each click an action bar image and then
 * drain the main looper.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.friends.fragment.FriendTopicListFragment;
import com.lorvidor.crazybean.fengdou.friends.fragment.TopicFragment;
import com.lorvidor.crazybean.fengdou.friends.fragment.TopicReplyFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicPostTest extends TopicTestSupport {

	/** The feed's right button (post a topic). */
	private static void postButton(MainFrameFragmentActivity main) throws Exception {
		chooseTab(main, 3);
		waitFor(() -> currentPage(main) instanceof FriendTopicListFragment);
		((SigmaFragment) currentPage(main)).getActionBarRightImage().performClick();
		// Idling the main looper runs the work the click posted, so the next page is current when
		// the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void submit(MainFrameFragmentActivity main) {
		((SigmaFragment) currentPage(main)).getActionBarRightImage().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int topicsOf(String loginId) throws Exception {
		// Counts the replacement's topics whose editorId is the student's id, so the test can see
		// that refused posts leave no row.
		return rowsWhere("topics", "editorId", backend().students.find(loginId).get("id")).size();
	}

	@Test
	public void loggedOutThePostButtonLeadsThroughLoginToPostingATopicWithAnAlbumPhoto() throws Exception {
		student("post_sun", "pwd123", "13800006001");
		MainFrameFragmentActivity main = mainWindow();
		postButton(main);
		assertTrue(currentPage(main) instanceof NotLoginRemindFragment);
		click(main, R.id.btnLand);
		signIn(main, "post_sun", "pwd123");
		waitFor(() -> currentPage(main) instanceof TopicFragment);

		type(main, R.id.edit_topic_content, "今天学会了解方程，开心！");
		// Option 0 of the photo chooser is the album; its intent is returned so that a result can
		// be fed back to it.
		Intent album = choosePhoto(main, R.id.img_topic_photo_blank, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/homework.png");
		png(photo, 40, 30);
		// The album result carries the photo's file URI, after which the photo view becomes
		// visible.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_topic_photo).getVisibility());
		submit(main);
		waitFor(() -> currentPage(main) instanceof TopicReplyFragment && rows(main, R.id.list_topic_reply).size() > 0);

		TopicDTO shown = (TopicDTO) rows(main, R.id.list_topic_reply).get(0);
		assertEquals("今天学会了解方程，开心！", shown.getContents());
		Map<String, Object> topic = topicRow(shown.getId());
		assertEquals(backend().students.find("post_sun").get("id"), topic.get("editorId"));
		// The shown topic's thumbnail id matches the stored row and names a file the replacement
		// holds.
		assertEquals(topic.get("topicthumbnailImageId"), shown.getTopicthumbnailImageId());
		assertNotNull(backend().files.get(shown.getTopicthumbnailImageId()));
		assertEquals(View.VISIBLE, rowView(main, R.id.list_topic_reply, 0).findViewById(R.id.img_topic_reply_image).getVisibility());
	}

	@Test
	public void textOutsideFiveToFiftyIsRefusedAndARemovedPhotoACancelledCameraOrATextFileIsNotPosted() throws Exception {
		student("post_zheng", "pwd123", "13800006002");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "post_zheng", "pwd123");
		postButton(main);
		assertTrue(currentPage(main) instanceof TopicFragment);

		// Both a seven-character text made mostly of spaces and a 51-character text are refused,
		// while the 50-character text used at the end is accepted.
		for (String text : new String[] { "  1 2  ", "字".repeat(51) }) {
			ShadowToast.reset();
			type(main, R.id.edit_topic_content, text);
			submit(main);
			assertEquals("内容必须在5到50之间", ShadowToast.getTextOfLatestToast());
			assertTrue(currentPage(main) instanceof TopicFragment);
		}
		// No refused attempt may have created a topic.
		assertEquals(0, topicsOf("post_zheng"));

		Intent camera = choosePhoto(main, R.id.img_topic_photo_blank, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the path in its EXTRA_OUTPUT URI, so the test puts a PNG there
		// before returning RESULT_OK with no data.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_topic_photo).getVisibility());
		// A long press asks for confirmation, and its positive button removes the photo so that
		// the blank picker shows again.
		main.findViewById(R.id.img_topic_photo).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_topic_photo_blank).getVisibility());
		refuseTextFile(main, R.id.img_topic_photo_blank);
		// A cancelled camera must leave the picker without a photo.
		shadowOf(main).receiveResult(choosePhoto(main, R.id.img_topic_photo_blank, 1), Activity.RESULT_CANCELED, null);

		type(main, R.id.edit_topic_content, "字".repeat(50));
		submit(main);
		waitFor(() -> currentPage(main) instanceof TopicReplyFragment && rows(main, R.id.list_topic_reply).size() > 0);
		TopicDTO shown = (TopicDTO) rows(main, R.id.list_topic_reply).get(0);
		assertEquals(1, topicsOf("post_zheng"));
		// After the removal, the refused file and the cancel, the posted topic has no thumbnail
		// id.
		assertNull(topicRow(shown.getId()).get("topicthumbnailImageId"));
	}
}
