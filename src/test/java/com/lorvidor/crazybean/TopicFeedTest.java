/*
 * Checks the topic circle's feed on the main window's tab 3 against the backend replacement. Other
 * students post and reply through its endpoints, and then the test reads the list's data rows and
 * row views. Two pinned topics head the feed and normal topics follow by last reply. Pulling up
 * pages in older topics, pulling down fetches newer ones without repeats, and a topic named in
 * stored message preferences opens directly with its replies and marks the message read. feed()
 * opens the tab and waits for the first rows.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.friends.dto.ReplyDTO;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.friends.fragment.FriendTopicListFragment;
import com.lorvidor.crazybean.fengdou.friends.fragment.TopicReplyFragment;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicFeedTest extends TopicTestSupport {

	private MainFrameFragmentActivity feed() throws Exception {
		MainFrameFragmentActivity main = mainWindow();
		chooseTab(main, 3);
		// Waiting on both the fragment and a non-empty list keeps the checks from running before
		// the first page arrives.
		waitFor(() -> currentPage(main) instanceof FriendTopicListFragment && rows(main, R.id.friends_pull_list).size() > 0);
		return main;
	}

	@Test
	public void theFeedShowsThePinnedTopicsFirstThenByLastReplyAndOpensATopicAndItsPicture() throws Exception {
		String wang = phone("feed_wang");
		String older = topic(wang, "第一个帖子：今天数学课好难");
		String withPicture = topic(wang, "第二个帖子：看看我的作业本");
		File file = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "topic.png"), 8, 8);
		String fileId = picture(wang, withPicture, Files.readAllBytes(file.toPath()));
		String newest = topic(wang, "第三个帖子：周末一起复习吗");
		// The reply to the oldest topic comes after the third topic is posted, so by last reply
		// the rows are ordered older, newest, withPicture at rows 2, 3 and 4.
		reply(phone("feed_li"), older, "我也觉得难");

		MainFrameFragmentActivity main = feed();
		List<BaseData> rows = rows(main, R.id.friends_pull_list);
		assertTrue(((TopicDTO) rows.get(0)).isTop());
		assertTrue(((TopicDTO) rows.get(1)).isTop());
		// Row 0 is a pinned topic whose name text is the fixed tip title, and row 1 carries the
		// pinned background colour.
		assertEquals("疯豆APP:提问小贴士", ((TextView) rowView(main, R.id.friends_pull_list, 0)
				.findViewById(R.id.txt_friends_name)).getText().toString());
		assertEquals(main.getResources().getColor(R.color.zhidingtiebg),
				((ColorDrawable) rowView(main, R.id.friends_pull_list, 1).getBackground()).getColor());
		// 之后按最后回复时间：刚被回复的旧帖在最前
		assertEquals(older, ((TopicDTO) rows.get(2)).getId());
		assertEquals(newest, ((TopicDTO) rows.get(3)).getId());
		assertEquals(withPicture, ((TopicDTO) rows.get(4)).getId());
		assertEquals(1, ((TopicDTO) rows.get(2)).getReplyCount());
		assertEquals("feed_wang", ((TextView) rowView(main, R.id.friends_pull_list, 2)
				.findViewById(R.id.txt_friends_name)).getText().toString());

		View image = rowView(main, R.id.friends_pull_list, 4).findViewById(R.id.img_friends_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// isShown confirms that the row of a topic without a picture hides its image view.
		assertFalse(rowView(main, R.id.friends_pull_list, 3).findViewById(R.id.img_friends_image).isShown());
		image.performClick();
		waitFor(() -> currentPage(main) instanceof ImagePreviewOriFragment);
		assertEquals(fileId, ((TopicDTO) rows.get(4)).getTopicthumbnailImageId());
	}

	@Test
	public void pullingUpAddsOlderTopicsAndPullingDownNewerOnesWithThePinnedOnesFirstNeverRepeatedAndNormalRowsLookNormal() throws Exception {
		String zhao = phone("feed_zhao");
		String[] ids = new String[12];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = topic(zhao, "赵同学的第" + (i + 1) + "个帖子");
		}
		MainFrameFragmentActivity main = feed();
		List<BaseData> rows = rows(main, R.id.friends_pull_list);
		// Twelve topics plus two pinned ones give a first page of 10 rows: two pinned topics and
		// eight normal ones.
		assertEquals(10, rows.size());
		assertPinnedFirstAndNoneRepeated(rows);
		// Row i shows ids[13 - i], from row 2 at ids[11], the newest, down to row 9 at ids[4].
		for (int i = 2; i < 10; i++) {
			assertEquals(ids[13 - i], ((TopicDTO) rows.get(i)).getId());
		}

		// Pulling up loads the older four, so rows 2 to 13 now run from ids[11] down to ids[0].
		pull(main, R.id.friends_pull_list, false);
		rows = rows(main, R.id.friends_pull_list);
		assertPinnedFirstAndNoneRepeated(rows);
		// scrolled to, each row (also one that showed a pinned topic before) has the normal colours
		for (int i = 2; i < 14; i++) {
			assertEquals(ids[13 - i], ((TopicDTO) rows.get(i)).getId());
			View row = rowView(main, R.id.friends_pull_list, i);
			assertEquals(main.getResources().getColor(R.color.topic_name),
					((TextView) row.findViewById(R.id.txt_friends_name)).getCurrentTextColor());
		}

		// After this new topic and a reply to the oldest one, the order by last reply is ids[0],
		// then added, then ids[11].
		String added = topic(zhao, "赵同学的新帖子");
		reply(phone("feed_qian"), ids[0], "沙发");
		pull(main, R.id.friends_pull_list, true);
		rows = rows(main, R.id.friends_pull_list);
		assertPinnedFirstAndNoneRepeated(rows);
		assertEquals(ids[0], ((TopicDTO) rows.get(2)).getId());
		assertEquals(added, ((TopicDTO) rows.get(3)).getId());
		assertEquals(ids[11], ((TopicDTO) rows.get(4)).getId());
	}

	private static void assertPinnedFirstAndNoneRepeated(List<BaseData> rows) {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < rows.size(); i++) {
			TopicDTO topic = (TopicDTO) rows.get(i);
			// Rows 0 and 1 must be pinned and no later row may be; a set add returning false means
			// an id repeated.
			assertEquals("row " + i, i < 2, topic.isTop());
			assertTrue("row " + i + " repeated", ids.add(topic.getId()));
		}
	}

	@Test
	public void aTopicNamedByAMessageOpensWithItsRepliesAndTheMessageIsRead() throws Exception {
		String topic = topic(phone("msg_zhou"), "周同学问：物理作业第三题怎么做");
		reply(phone("msg_wu"), topic, "用动能定理");
		// The reply creates a message on the replacement whose businessId is the topic, and the
		// test later waits for it to be read.
		Map<String, Object> message = backend().find("messages", "businessId", topic);
		MainFrameFragmentActivity main = mainWindow();
		login(main, "msg_zhou", "pwd123");
		// 消息中心（不在本代码中）写下要打开的帖子，再来到话题圈
		chooseTab(main, 3);
		// The preferences are written while tab 4 is shown, so the return to tab 3 is what picks
		// them up.
		chooseTab(main, 4);
		FileUtils.savePreference("message_businessid", topic);
		FileUtils.savePreference("message_messageid", (String) message.get("id"));
		chooseTab(main, 3);
		// Two rows are expected: the topic itself at row 0 and its single reply.
		waitFor(() -> currentPage(main) instanceof TopicReplyFragment && rows(main, R.id.list_topic_reply).size() == 2);
		List<BaseData> rows = rows(main, R.id.list_topic_reply);
		assertEquals(topic, ((TopicDTO) rows.get(0)).getId());
		assertEquals("用动能定理", ((ReplyDTO) rows.get(1)).getContents());
		final Map<String, Object> read = message;
		// The wait polls the map that find returned, so it relies on the replacement setting read
		// on that same row.
		waitFor(() -> Boolean.TRUE.equals(read.get("read")));
		// After the topic opens, the stored business id is reset to an empty string.
		assertEquals("", FileUtils.getPreference("message_businessid"));
	}
}
