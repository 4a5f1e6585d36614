/*
 * Drives the ask tab as a logged-in student and checks both what the screens show and the rows the
 * backend keeps. Each test starts from askPage, which creates the student, sets its grade, logs in
 * by phone and waits for the ask page. fromAlbum, record and sendQuick act as the user picking a
 * picture, recording a voice note and sending a quick question. questionsOf then reads the
 * backend's tables by the student's id. The cases are a full send with photo and voice, refusals
 * that attach or send nothing, and editing then removing the photo.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.crazybean.backend.BackendServer;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ImageCropperFragment;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
import com.lorvidor.crazybean.fengdou.question.fragment.AskQuestionFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionUnresolvedFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionImageEditFragment;
import com.lorvidor.crazybean.frame.util.WriterLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test logs in with its own id and phone, so questionsOf never matches rows another test's
 * student made.
 */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest extends QuestionTestSupport {

	@Test
	public void askingWithPhotoAndVoiceEndsOnTheQuestionWaitingForAnAnswer() throws Exception {
		MainFrameFragmentActivity main = askPage("asker1", "13800000101");
		click(main, R.id.layout_ask_grade_subject);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The grade spinner starts on the student's grade, the gradeId set in askPage.
		assertEquals("高一", ((GradesAndSubjectsDTO) ((Spinner) choose.findViewById(R.id.ask_question_grade)).getSelectedItem()).getText());
		((Spinner) choose.findViewById(R.id.ask_question_subject)).setSelection(1);
		// After subject index 1 is chosen, the page shows "高一 - 数学", so that index is 数学.
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		type(main, R.id.edit_ask_content, "这道题怎么解？");

		// A landscape 160 x 80 white picture; one turn right makes the crop portrait, which the
		// check on its height and width confirms.
		fromAlbum(main, 160, 80);
		click(main, R.id.img_cropper_turn_right);
		click(main, R.id.img_cropper_ok);
		AskQuestionFragment ask = (AskQuestionFragment) currentPage(main);
		Bitmap cropped = BitmapFactory.decodeFile(ask.imageFilePath);
		assertTrue(cropped.getHeight() > cropped.getWidth() && cropped.getHeight() <= 160);
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_ask_photo).getVisibility());
		assertEquals("高一 - 数学", ((TextView) main.findViewById(R.id.txt_ask_grade)).getText().toString());
		assertEquals("这道题怎么解？", ((TextView) main.findViewById(R.id.edit_ask_content)).getText().toString());
		// The recording's file is kept so its bytes can be compared with the upload and the local
		// copy.
		File voice = record(main);

		sendQuick(main);
		// The unresolved page counts as done only once its play button is enabled and its picture
		// has loaded as a bitmap.
		waitFor(() -> currentPage(main) instanceof MyQuestionUnresolvedFragment
				&& main.findViewById(R.id.play).isEnabled()
				&& ((ImageView) main.findViewById(R.id.img_unresolved_question)).getDrawable() instanceof BitmapDrawable);

		Map<String, Object> question = questionsOf("asker1", "questions").get(0);
		assertEquals("这道题怎么解？", question.get("contents"));
		assertEquals("高一", question.get("gradeName"));
		assertEquals("数学", question.get("subjectName"));
		assertEquals("quick", question.get("answerType"));
		assertEquals("waitingForDelivery", question.get("status"));
		BackendServer server = backend();
		// The uploaded thumbnail must be byte for byte the cropped file on the phone.
		assertArrayEquals(bytes(new File(ask.imageFilePath)), server.files.get((String) question.get("thumbnailImageId")));
		assertArrayEquals(bytes(voice), server.files.get((String) question.get("audioId")));
		// The voice note is also stored under audioPath, named by its server id plus ".mp3".
		assertArrayEquals(bytes(voice), bytes(new File(Config.audioPath + question.get("audioId") + ".mp3")));
		assertEquals("这道题怎么解？", ((TextView) main.findViewById(R.id.txt_unresolved_question)).getText().toString());
		assertEquals("高一数学", ((TextView) main.findViewById(R.id.txt_unresolved_question_grade_subject)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.img_unresolved_question)).getDrawable()).getBitmap();
		// The sizes are compared as "WxH" text, so a failure shows both sizes at once.
		assertEquals(cropped.getWidth() + "x" + cropped.getHeight(), shown.getWidth() + "x" + shown.getHeight());

		// the ask page is skipped on the way back to the page before the tab
		main.onBackPressed();
		assertTrue(currentPage(main) instanceof MySpaceFragment);
	}

	@Test
	public void withoutGradeAndSubjectNothingIsSentAndACancelledCameraOrATextFileAttachesNoPicture() throws Exception {
		MainFrameFragmentActivity main = askPage("asker2", "13800000102");
		// A text file from the album is refused with a toast and attaches nothing.
		refuseTextFile(main, R.id.img_ask_photo_blank);
		// A cancelled camera returns no data intent.
		shadowOf(main).receiveResult(choosePhoto(main, R.id.img_ask_photo_blank, 1), Activity.RESULT_CANCELED, null);
		type(main, R.id.edit_ask_content, "没选年级学科");
		((AskQuestionFragment) currentPage(main)).getActionBarRightImage().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择年级学科", ShadowToast.getTextOfLatestToast());
		// Without a grade and subject the pay-type dialog never opens.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("questionFragment"));
		assertTrue(questionsOf("asker2", "questionDrafts").isEmpty() && questionsOf("asker2", "questions").isEmpty());

		// Confirming the chooser unchanged accepts its defaults.
		click(main, R.id.layout_ask_grade_subject);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// no field has the focus when the question is sent
		shadowOf(main).setCurrentFocus(null);
		sendQuick(main);
		waitFor(() -> currentPage(main) instanceof MyQuestionUnresolvedFragment);
		// Neither the text file nor the cancelled camera left a thumbnail on the sent question.
		assertNull(questionsOf("asker2", "questions").get(0).get("thumbnailImageId"));
	}

	@Test
	public void aTapOnThePhotoEditsItAndItsSaveReturnsTheDrawnPhotoALongPressRemovesIt() throws Exception {
		MainFrameFragmentActivity main = askPage("asker3", "13800000103");
		type(main, R.id.edit_ask_content, "画一画");
		// cropped to 200 x 200, the size of the page's thumbnail
		fromAlbum(main, 250, 250);
		click(main, R.id.img_cropper_ok);
		// The page's thumbnail bitmap must still be usable after the crop.
		assertFalse(((BitmapDrawable) ((ImageView) main.findViewById(R.id.img_ask_photo)).getDrawable()).getBitmap().isRecycled());

		String cropped = ((AskQuestionFragment) currentPage(main)).imageFilePath;
		byte[] photo = bytes(new File(cropped));
		click(main, R.id.img_ask_photo);
		QuestionImageEditFragment edit = (QuestionImageEditFragment) currentPage(main);
		// The editor gets the photo as bytes under "imageData", equal to the cropped file.
		assertArrayEquals(photo, edit.getArguments().getByteArray("imageData"));
		WriterLayout writer = (WriterLayout) main.findViewById(R.id.writer_layout);
		click(main, R.id.btn_writer_image);
		// One stroke across the middle of the writer, pressed at x 10 and moved and released at x
		// 200.
		int y = writer.getHeight() / 2;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			writer.pView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 10 : 200, y, 0));
		}
		// Robolectric's default (legacy) graphics keep the strokes a canvas got, not their pixels
		assertEquals(Color.RED, shadowOf(writer.pView.cacheCanvas).getDrawnPathPaint(0).getColor());
		edit.getActionBarRightImage().performClick();
		AskQuestionFragment ask = (AskQuestionFragment) currentPage(main);
		assertEquals("画一画", ((TextView) main.findViewById(R.id.edit_ask_content)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_ask_photo).getVisibility());
		Bitmap drawn = BitmapFactory.decodeFile(ask.imageFilePath);
		// Saving writes a new file the size of the writer view, not the size of the crop.
		assertNotEquals(cropped, ask.imageFilePath);
		assertEquals(writer.getWidth() + "x" + writer.getHeight(), drawn.getWidth() + "x" + drawn.getHeight());

		// A long press asks first; only its positive button clears the path and brings back the
		// blank.
		main.findViewById(R.id.img_ask_photo).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ask.imageFilePath);
		assertEquals(View.GONE, main.findViewById(R.id.img_ask_photo).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_ask_photo_blank).getVisibility());
	}

	/** Logged in as a student of 高一, on the ask tab. */
	private static MainFrameFragmentActivity askPage(String loginId, String phone) throws Exception {
		student(loginId, "secret123", phone);
		// The grade is set on the backend's row before login, so the app learns it when it signs
		// in.
		backend().students.find(loginId).put("gradeId", "8");
		MainFrameFragmentActivity main = mainWindow();
		login(main, phone, "secret123");
		chooseTab(main, 2);
		waitFor(() -> currentPage(main) instanceof AskQuestionFragment);
		return main;
	}

	/** Submits the draft as a quick question. */
	private static void sendQuick(MainFrameFragmentActivity main) {
		((AskQuestionFragment) currentPage(main)).getActionBarRightImage().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sending opens the pay-type choice as a dialog fragment tagged "questionFragment".
		AlertDialog payType = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("questionFragment")).getDialog();
		payType.findViewById(R.id.quick_ask).performClick();
		payType.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Chooses a new white picture in the album; ends on the cropper. */
	private static void fromAlbum(Activity main, int width, int height) throws Exception {
		Intent album = choosePhoto(main, R.id.img_ask_photo_blank, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// A nanoTime name keeps each picture a new file in the shared cache folder.
		File picture = png(new File(Config.imageCachePath, "album" + System.nanoTime() + ".png"), width, height);
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> currentPage(main) instanceof ImageCropperFragment);
	}

	/** Records about a second through the record dialog and keeps it; the new MP3 file. */
	private static File record(Activity main) throws Exception {
		// A listing taken before recording; removing it from the listing taken after leaves the
		// new MP3, and the first one left is returned.
		List<File> before = Arrays.asList(new File(Config.audioPath).listFiles());
		click(main, R.id.img_ask_record);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView timer = (TextView) dialog.findViewById(R.id.dialog_time_txt);
		// Waits until the dialog's timer reads "00:01", about one second of recording.
		waitFor(() -> "00:01".equals(timer.getText().toString()));
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		waitFor(() -> main.findViewById(R.id.play).isEnabled());
		List<File> after = new ArrayList<File>(Arrays.asList(new File(Config.audioPath).listFiles()));
		after.removeAll(before);
		return after.get(0);
	}

	/** The student's rows of the replacement's table. */
	private static List<Map<String, Object>> questionsOf(String loginId, String table) throws Exception {
		// Rows are matched on studentId against the backend's id for that login.
		return rowsWhere(table, "studentId", backend().students.find(loginId).get("id"));
	}

	private static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}
}
