/*
 * List adapter for the friends topic feed, built on SigmaListAdapter. Every row uses the
 * friends_textview layout, getViewHolder gathers the row's views through sigmaQuery ids, and
 * render fills them from a TopicDTO. Pinned topics get a tinted background, black text, a fixed
 * avatar and a name made of a fixed prefix plus the topic title. Ordinary topics show the editor's
 * name with a sex-based icon and avatar. Because rows are recycled, each branch of render sets
 * colours and icon visibility explicitly instead of relying on the layout's defaults.
 */
package com.lorvidor.crazybean.fengdou.friends.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaListAdapter;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.ArrayList;

public class FriendTopicListAdapter extends SigmaListAdapter {

	public FriendTopicListAdapter(Context c) {
		super(c);
	}

	public FriendTopicListAdapter(Context c, ArrayList<BaseData> data) {
		super(c, data);
	}

	@Override
	protected int getRowView(int index) {
		return R.layout.friends_textview;
	}

	/**
	 * All rows share one layout, so a single view type is reported.
	 */
	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	protected BaseFragmentListAdapter.BaseViewHolder getViewHolder(View convertView, int position) {
		FriendTopicListViewHolder holder = new FriendTopicListViewHolder();
		holder.name = sigmaQuery.id(R.id.txt_friends_name).getTextView();
		holder.content = sigmaQuery.id(R.id.txt_friends_content).getTextView();
		holder.date = sigmaQuery.id(R.id.txt_friends_date).getTextView();
		holder.image = sigmaQuery.id(R.id.img_friends_image).getImageView();
		holder.commentNumber = sigmaQuery.id(R.id.txt_friends_comment_number).getTextView();
		holder.sex = sigmaQuery.id(R.id.txt_friends_sex).getImageView();
		holder.photo = sigmaQuery.id(R.id.img_friends_photo).getImageView();
		return holder;
	}

	@Override
	protected View render(BaseFragmentListAdapter.BaseViewHolder holder, BaseFragmentActivity activity,
			final BaseData data, int position, View convertView,
			ViewGroup parent) {
		FriendTopicListViewHolder viewHolder = (FriendTopicListViewHolder) holder;
		final TopicDTO friendTopicDto = (TopicDTO) data;
		// A null item leaves the recycled row untouched and returns it as it is.
		if (friendTopicDto != null) {
			String nickName = friendTopicDto.getEditorName();
			// A pinned topic overwrites the DTO's editor sex with "male", which changes the stored
			// object, not only its display. Its name becomes the fixed prefix plus the title; a
			// title "Rules" shows as that prefix followed by "Rules".
			if(friendTopicDto.isTop()){
				friendTopicDto.setEditorSex("male");
				nickName = "疯豆APP:" + friendTopicDto.getTitle();
				// Pinned rows recolor the shared views; normal rows set the layout's colours back.
				convertView.setBackgroundResource(R.color.zhidingtiebg);
				int black = convertView.getResources().getColor(R.color.black);
				viewHolder.name.setTextColor(black);
				viewHolder.content.setTextColor(black);
				// Pinned content may wrap to at most three lines.
				viewHolder.content.setSingleLine(false);
				viewHolder.content.setMaxLines(3);
				viewHolder.date.setTextColor(black);
				viewHolder.commentNumber.setTextColor(black);
				// INVISIBLE keeps the sex icon's space, so the row layout does not shift between
				// pinned and ordinary rows.
				viewHolder.sex.setVisibility(View.INVISIBLE);
			}else{
				convertView.setBackgroundResource(R.color.white);
				int grey = convertView.getResources().getColor(R.color.topic_info);
				viewHolder.name.setTextColor(convertView.getResources().getColor(R.color.topic_name));
				viewHolder.content.setTextColor(convertView.getResources().getColor(R.color.topic_content));
				viewHolder.date.setTextColor(grey);
				viewHolder.commentNumber.setTextColor(grey);
				viewHolder.sex.setVisibility(View.VISIBLE);
			}
			sigmaQuery.id(viewHolder.name).text(nickName);
			sigmaQuery.id(viewHolder.content).text(friendTopicDto.getContents());
			// The raw time value is formatted by StringUtils.parseToDate before display.
			sigmaQuery.id(viewHolder.date).text(StringUtils.parseToDate(friendTopicDto.getTime()));
			
			// The click handler is attached on every bind, even when the image is then hidden. It
			// opens ImagePreviewOriFragment with the topic's thumbnail id.
			sigmaQuery.id(viewHolder.image).clicked(new View.OnClickListener() {
				// 跳转到图片预览页
				@Override
				public void onClick(View v) {
					String image = friendTopicDto.getTopicthumbnailImageId();
					ImagePreviewOriFragment imagePreviewOriFragment = ImagePreviewOriFragment
							.newInstance(image);
					switchFragment(imagePreviewOriFragment, null);
				}

			});
			// Rows without a thumbnail id remove the image from the layout with GONE. Otherwise
			// the image is loaded from that id together with R.drawable.blank.
			if (!StringUtils.isEmpty(friendTopicDto.getTopicthumbnailImageId())) {
				sigmaQuery.id(viewHolder.image).visibility(View.VISIBLE);
				sigmaQuery.id(viewHolder.image).image(
						friendTopicDto.getTopicthumbnailImageId(), R.drawable.blank);
			} else {
				sigmaQuery.id(viewHolder.image).visibility(View.GONE);
			}
			sigmaQuery.id(viewHolder.commentNumber).text(
					"" + friendTopicDto.getReplyCount());
			// The pinned check comes first, so the sex test below runs only for ordinary rows. Any
			// sex value other than exactly "male" gets the girl icon and the girl default avatar.
			if(friendTopicDto.isTop()){
				viewHolder.photo.setImageResource(R.drawable.myspace_about);
			}else if (friendTopicDto.getEditorSex().equals("male")) {
				sigmaQuery.id(viewHolder.sex).image(R.drawable.boy_sex);
				sigmaQuery.id(viewHolder.photo).image(
						friendTopicDto.getEditorAvatarId(), R.drawable.boy_hd);
			} else {
				sigmaQuery.id(viewHolder.sex).image(R.drawable.girl_sex);
				sigmaQuery.id(viewHolder.photo).image(
						friendTopicDto.getEditorAvatarId(), R.drawable.girl_hd);
			}
			
		}
		return convertView;
	}

	/**
	 * Plain holder whose package-private fields the enclosing adapter sets in getViewHolder and
	 * reads in render.
	 */
	static class FriendTopicListViewHolder extends BaseFragmentListAdapter.BaseViewHolder {
		TextView name;
		TextView content;
		TextView date;
		ImageView image;
		TextView commentNumber;
		ImageView sex;
		ImageView photo;

	}

}
