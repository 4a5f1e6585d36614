/*
 * Tests the reply page of a topic. Replies show by floor, ten at a time, with the topic at row 0,
 * and pull-up adds the rest. Tapping a reply prefills the box, so the reply sent next records
 * which reply it answers. Other tests check that blank replies are refused, the floor and name of
 * a new reply, and that sending while logged out goes through login back to the same topic.
 * openNewestTopic opens row 2 of the feed, the first row after the two pinned topics.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.friends.dto.ReplyDTO;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.friends.fragment.FriendTopicListFragment;
import com.lorvidor.crazybean.fengdou.friends.fragment.TopicReplyFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicReplyTest extends TopicTestSupport {

	/** Opens the newest topic of the feed (the test's own) and waits for its replies. */
	private static void openNewestTopic(MainFrameFragmentActivity main, int replies) throws Exception {
		chooseTab(main, 3);
		// More than two rows means at least one topic beyond the two pinned ones, and the test's
		// own topic is the newest.
		waitFor(() -> currentPage(main) instanceof FriendTopicListFragment && rows(main, R.id.friends_pull_list).size() > 2);
		tapRow(main, R.id.friends_pull_list, 2);
		// Waits for the topic row plus the first page of replies; with 11 replies, only 10 show at
		// first.
		waitFor(() -> currentPage(main) instanceof TopicReplyFragment
				&& rows(main, R.id.list_topic_reply).size() == 1 + replies);
	}

	private static List<Map<String, Object>> repliesOf(String topicId) throws Exception {
		// The replacement's reply rows for the topic, which the tests index in the order the
		// replies were sent.
		return rowsWhere("topicReplies", "topicId", topicId);
	}

	@Test
	public void aTopicShowsItsRepliesByFloorAndATappedReplyIsAnswered() throws Exception {
		String topic = topic(phone("reply_wang"), "谁能讲讲三角形内角和？");
		String li = phone("reply_li");
		for (int i = 1; i <= 11; i++) {
			reply(li, topic, "第" + i + "条回复");
		}
		student("reply_zhang", "pwd123", "13800007001");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "reply_zhang", "pwd123");
		openNewestTopic(main, 10);
		List<BaseData> rows = rows(main, R.id.list_topic_reply);
		assertEquals(topic, ((TopicDTO) rows.get(0)).getId());
		// Row f shows floor f, because the topic fills row 0.
		for (int floor = 1; floor <= 10; floor++) {
			assertEquals(floor, ((ReplyDTO) rows.get(floor)).getFloor());
		}
		assertEquals("3楼", ((TextView) rowView(main, R.id.list_topic_reply, 3)
				.findViewById(R.id.txt_topic_reply_comment_floor)).getText().toString());
		pull(main, R.id.list_topic_reply, false);
		// Pull-up adds floor 11, making 12 rows.
		assertEquals(12, rows(main, R.id.list_topic_reply).size());
		assertEquals(11, ((ReplyDTO) rows(main, R.id.list_topic_reply).get(11)).getFloor());

		tapRow(main, R.id.list_topic_reply, 2);
		// Tapping row 2, which is floor 2, prefills the box with that floor's prefix, and the text
		// typed next keeps it.
		assertEquals("回复2楼:", ((TextView) main.findViewById(R.id.edit_topic_reply)).getText().toString());
		type(main, R.id.edit_topic_reply, "回复2楼:我来补充一下");
		click(main, R.id.btn_topic_reply);
		waitFor(() -> ((TopicDTO) rows(main, R.id.list_topic_reply).get(0)).getReplyCount() == 12);
		Map<String, Object> sent = repliesOf(topic).get(11);
		assertEquals("回复2楼:我来补充一下", sent.get("contents"));
		// The sent reply, the twelfth, points at the second reply's topicReplyId, the reply shown
		// on floor 2.
		assertEquals(repliesOf(topic).get(1).get("topicReplyId"), sent.get("replyToId"));
		assertEquals("12", ((TextView) rowView(main, R.id.list_topic_reply, 0)
				.findViewById(R.id.txt_topic_reply_comment_number)).getText().toString());
		// The box is emptied after sending, and the next plain reply answers no floor.
		assertEquals("", ((TextView) main.findViewById(R.id.edit_topic_reply)).getText().toString());

		// the next plain reply answers no floor
		type(main, R.id.edit_topic_reply, "大家一起加油");
		click(main, R.id.btn_topic_reply);
		waitFor(() -> ((TopicDTO) rows(main, R.id.list_topic_reply).get(0)).getReplyCount() == 13);
		assertNull(repliesOf(topic).get(12).get("replyToId"));
	}

	@Test
	public void emptyRepliesAreRefusedAndAReplyAsFloorTenIsAddedBelowAndCountsOnTheTopic() throws Exception {
		String zhou = phone("floor_zhou");
		String topic = topic(zhou, "周末去哪里自习比较好？");
		for (int floor = 1; floor <= 9; floor++) {
			reply(zhou, topic, floor + "楼");
		}
		student("floor_wu", "pwd123", "13800007002");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "floor_wu", "pwd123");
		openNewestTopic(main, 9);

		type(main, R.id.edit_topic_reply, "   ");
		click(main, R.id.btn_topic_reply);
		// Text of spaces only is refused with a toast, and nothing reaches the replacement, which
		// still holds 9 replies.
		assertEquals("回帖内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(9, repliesOf(topic).size());

		type(main, R.id.edit_topic_reply, "图书馆");
		click(main, R.id.btn_topic_reply);
		// A reply count of 10 shows the send went through; the new reply is row 10, after the
		// topic and nine floors.
		waitFor(() -> ((TopicDTO) rows(main, R.id.list_topic_reply).get(0)).getReplyCount() == 10);
		ReplyDTO reply = (ReplyDTO) rows(main, R.id.list_topic_reply).get(10);
		assertEquals("floor_wu", reply.getEditorName());
		assertEquals(10, reply.getFloor());
	}

	@Test
	public void loggedOutSendingGoesThroughLoginBackToTheSameTopic() throws Exception {
		String topic = topic(phone("relogin_chen"), "有没有一起背单词的？");
		student("relogin_lin", "pwd123", "13800007003");
		MainFrameFragmentActivity main = mainWindow();
		// While logged out, the reply page still opens; only sending asks for login.
		openNewestTopic(main, 0);
		type(main, R.id.edit_topic_reply, "我来！");
		click(main, R.id.btn_topic_reply);
		assertTrue(currentPage(main) instanceof NotLoginRemindFragment);
		click(main, R.id.btnLand);
		signIn(main, "relogin_lin", "pwd123");
		// After sign-in the same topic opens again with no replies, since the first send never
		// went out.
		waitFor(() -> currentPage(main) instanceof TopicReplyFragment && rows(main, R.id.list_topic_reply).size() == 1);
		assertEquals(topic, ((TopicDTO) rows(main, R.id.list_topic_reply).get(0)).getId());

		type(main, R.id.edit_topic_reply, "我来！");
		click(main, R.id.btn_topic_reply);
		waitFor(() -> rows(main, R.id.list_topic_reply).size() == 2);
		// The only reply is by the student who signed in.
		assertEquals(backend().students.find("relogin_lin").get("id"), repliesOf(topic).get(0).get("editorId"));
	}
}
