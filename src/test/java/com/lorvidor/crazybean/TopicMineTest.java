/*
 * Covers the student's own topic list, reached from the feed's left button. The list starts with a
 * user header row followed by the student's topics newest first. It pages in older ones on pull-up
 * and brings a topic the student replied to back to the top once on pull-down. A second test
 * checks the topic tab's unread count for other students' replies. That count drops after the
 * topic is opened from my space and rises again for replies that come after.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.friends.fragment.FriendTopicListFragment;
import com.lorvidor.crazybean.fengdou.friends.fragment.MyTopicListFragment;
import com.lorvidor.crazybean.fengdou.friends.fragment.TopicReplyFragment;
import com.lorvidor.crazybean.fengdou.myspace.dto.UserInfoDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicMineTest extends TopicTestSupport {

	@Test
	public void theFeedsLeftButtonListsOnlyTheStudentsTopicsUnderTheirHeaderAndARepliedOneComesBackOnce() throws Exception {
		String he = phone("mine_he");
		String[] ids = new String[11];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = topic(he, "何同学的第" + (i + 1) + "个帖子");
		}
		// Only ids[5], the sixth topic, gets a picture; in the list it sits at row 6.
		picture(he, ids[5], Files.readAllBytes(png(new File(Config.imageCachePath, "mine.png"), 40, 40).toPath()));
		// Another student's topic must not appear, which the exact count of 11 rows checks.
		topic(phone("mine_other"), "别人的帖子不在我的帖子里");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "mine_he", "pwd123");
		chooseTab(main, 3);
		waitFor(() -> currentPage(main) instanceof FriendTopicListFragment);
		((SigmaFragment) currentPage(main)).getActionBarLeftImage().performClick();
		// Eleven rows: the header and a first page of ten topics.
		waitFor(() -> currentPage(main) instanceof MyTopicListFragment && rows(main, R.id.list_my_topic).size() == 11);

		List<BaseData> rows = rows(main, R.id.list_my_topic);
		assertTrue(rows.get(0) instanceof UserInfoDTO);
		assertEquals("mine_he", ((TextView) rowView(main, R.id.list_my_topic, 0)
				.findViewById(R.id.txt_my_topic_user_nameNick)).getText().toString());
		for (int i = 1; i <= 10; i++) {
			// Row i holds ids[11 - i], from row 1 at ids[10], the newest, down to row 10 at
			// ids[1].
			assertEquals(ids[11 - i], ((TopicDTO) rows.get(i)).getId());
		}
		pull(main, R.id.list_my_topic, false);
		rows = rows(main, R.id.list_my_topic);
		// Pull-up adds the one remaining topic, ids[0], as the last row at index 11.
		assertEquals(12, rows.size());
		assertEquals(ids[0], ((TopicDTO) rows.get(11)).getId());
		// scrolled through, a row shows a picture only for the topic that has one, also in a row
		// that hid it before
		for (int i = 1; i < 12; i++) {
			View image = rowView(main, R.id.list_my_topic, i).findViewById(R.id.img_my_topic_image);
			assertEquals(i == 6 ? View.VISIBLE : View.GONE, image.getVisibility());
		}

		// Row 3 holds ids[8] (11 - 3).
		tapRow(main, R.id.list_my_topic, 3);
		waitFor(() -> currentPage(main) instanceof TopicReplyFragment && rows(main, R.id.list_topic_reply).size() == 1);
		assertEquals(ids[8], ((TopicDTO) rows(main, R.id.list_topic_reply).get(0)).getId());

		// replied to, the topic comes again on pull-down: once, at the top
		type(main, R.id.edit_topic_reply, "自己顶一下");
		click(main, R.id.btn_topic_reply);
		waitFor(() -> rows(main, R.id.list_topic_reply).size() == 2);
		main.onBackPressed();
		waitFor(() -> currentPage(main) instanceof MyTopicListFragment);
		pull(main, R.id.list_my_topic, true);
		// ids[8] returns to row 1, while the total below stays 12, so it moved rather than
		// appeared twice.
		waitFor(() -> ids[8].equals(((TopicDTO) rows(main, R.id.list_my_topic).get(1)).getId()));
		assertEquals(12, rows(main, R.id.list_my_topic).size());
	}

	@Test
	public void repliesByOthersShowUnreadOnTheTopicTabUntilTheTopicIsOpenedFromMySpace() throws Exception {
		String gao = phone("unread_gao");
		String topic = topic(gao, "高同学：英语作文求修改");
		String ma = phone("unread_ma");
		reply(ma, topic, "第一段时态不对");
		reply(ma, topic, "结尾可以再加一句");
		reply(gao, topic, "谢谢！");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "unread_gao", "pwd123");
		// Only ma's two replies count as unread; gao's own reply does not.
		waitFor(() -> tabLabel(main, 3).equals("话题圈(2)"));

		click(main, R.id.myspace_home_my_topic);
		waitFor(() -> currentPage(main) instanceof MyTopicListFragment && rows(main, R.id.list_my_topic).size() == 1);
		tapRow(main, R.id.list_my_topic, 0);
		waitFor(() -> currentPage(main) instanceof TopicReplyFragment && rows(main, R.id.list_topic_reply).size() == 4);
		assertEquals(topic, ((TopicDTO) rows(main, R.id.list_topic_reply).get(0)).getId());

		// 读过的两条不再算，之后的新回复又算：回到我的空间，选择标签时重新查询
		reply(ma, topic, "第二段也不错");
		main.onBackPressed();
		// Two backs leave the reply page and then the list before tab 0 is chosen again.
		main.onBackPressed();
		chooseTab(main, 0);
		// Only the reply sent after the topic was opened counts now.
		waitFor(() -> tabLabel(main, 3).equals("话题圈(1)"));
	}
}
