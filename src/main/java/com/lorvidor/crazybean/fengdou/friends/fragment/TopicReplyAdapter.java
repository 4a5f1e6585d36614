/*
 * Binds a two-kind list in which TopicDTO items use the topic_reply_view layout and all other
 * items use the topic_reply_comment layout. getItemViewType decides the kind from the item's
 * class. getRowView and getViewHolder then send type 0 to the topic layout and
 * TopicDetailViewHolder, and every other type to the reply layout and TopicReplyListViewHolder.
 * render tells the two apart by holder class and fills the views from the matching DTO.
 */
package com.lorvidor.crazybean.fengdou.friends.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.friends.dto.ReplyDTO;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaListAdapter;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.ArrayList;

public class TopicReplyAdapter extends SigmaListAdapter {

	public TopicReplyAdapter(Context context) {
		super(context);
	}

	public TopicReplyAdapter(Context context, ArrayList<BaseData> data) {
		super(context, data);
	}

	@Override
	public int getViewTypeCount() {
		// Counts the two layouts: 0 for the topic row and 1 for reply rows.
		return 2;
	}

	@Override
	protected int getRowView(int position) {
		int viewType = getItemViewType(position);
		int viewId;
		switch (viewType) {
		case 0:
			viewId = R.layout.topic_reply_view;
			break;
		default:
			viewId = R.layout.topic_reply_comment;
		}
		return viewId;
	}

	@Override
	public int getItemViewType(int position) {
		// Type is chosen by the item's runtime class: a TopicDTO gives 0, a ReplyDTO gives 1, and
		// anything else gives -1.
		BaseData mydata = getItem(position);
		return mydata instanceof TopicDTO ? 0
				: (mydata instanceof ReplyDTO ? 1 : -1);
	}
 
	@Override
	protected BaseFragmentListAdapter.BaseViewHolder getViewHolder(View convertView, int position) {
		BaseViewHolder holder;
		switch (getItemViewType(position)) {
		case 0:
			// Looks up every child view of the topic layout once and keeps it in the holder, so
			// render can fill it without searching the row again.
			TopicDetailViewHolder fHolder = new TopicDetailViewHolder();
			fHolder.name = sigmaQuery.id(R.id.txt_topic_reply_name)
					.getTextView();
			fHolder.content = sigmaQuery.id(R.id.txt_topic_reply_content).getTextView();
			fHolder.date = sigmaQuery.id(R.id.txt_topic_reply_date)
					.getTextView();
			fHolder.image = sigmaQuery.id(R.id.img_topic_reply_image)
					.getImageView();
			fHolder.commentNumber=sigmaQuery.id(R.id.txt_topic_reply_comment_number).getTextView();
			fHolder.sex = sigmaQuery.id(R.id.txt_topic_reply_sex).getImageView();
			fHolder.photo=sigmaQuery.id(R.id.img_topic_reply_photo).getImageView();
			holder=fHolder;
			break;
		default:
			// Reached for every type but 0, so it looks up the reply layout's views, including the
			// floor label that only replies have.
			TopicReplyListViewHolder tHolder=new TopicReplyListViewHolder();
			tHolder.name=sigmaQuery.id(R.id.txt_topic_reply_comment_name).getTextView();
			tHolder.sex=sigmaQuery.id(R.id.txt_topic_reply_comment_sex).getImageView();
			tHolder.photo=sigmaQuery.id(R.id.img_topic_reply_comment_photo).getImageView();
			tHolder.content=sigmaQuery.id(R.id.txt_topic_reply_comment_content).getTextView();
			tHolder.date=sigmaQuery.id(R.id.txt_topic_reply_comment_date).getTextView();
			tHolder.floor=sigmaQuery.id(R.id.txt_topic_reply_comment_floor).getTextView();
			holder=tHolder;
		}
		return holder;
	}

	static class TopicDetailViewHolder extends BaseViewHolder {
		TextView name;
		TextView content;
		TextView date;
		ImageView image;
		TextView commentNumber;
		ImageView sex;
		ImageView photo;
	}
	
	static class TopicReplyListViewHolder extends BaseViewHolder{
		TextView name;
		ImageView sex;
		ImageView photo;
		TextView content;
		TextView date;
		TextView floor;
	}
	
	@Override
	protected View render(BaseViewHolder holder,
			BaseFragmentActivity baseFragmentActivity, BaseData data, int position, View convertView, ViewGroup parent) {
		// 渲染
		if (holder instanceof TopicDetailViewHolder) {
			// The cast holds because getViewHolder builds a TopicDetailViewHolder only for rows
			// whose item is a TopicDTO.
			final TopicDTO topicDetailDto = (TopicDTO) data;
			TopicDetailViewHolder fholder = (TopicDetailViewHolder) holder;
			SigmaQuery  friendsQuery = sigmaQuery.recycle(convertView);
			String nickName=topicDetailDto.getEditorName();
			// A topic marked top is shown as the app's own post, with the fixed name "疯豆APP".
			// setEditorSex changes the DTO itself, so every later reader of this object also sees
			// "male".
			if(topicDetailDto.isTop()){
				topicDetailDto.setEditorSex("male");
				nickName="疯豆APP";
			}
			
			friendsQuery
			.id(fholder.name)
			.text(nickName);
			friendsQuery
			.id(fholder.content)
			.text(topicDetailDto.getContents());
			friendsQuery.id(fholder.date).text(StringUtils.parseToDate(topicDetailDto.getTime()));
			// The thumbnail view is shown only for a non-null, non-empty image id and is set to
			// GONE otherwise, so a recycled row never keeps an image from an earlier topic.
			if(topicDetailDto.getTopicthumbnailImageId()!=null&&!"".equals(topicDetailDto.getTopicthumbnailImageId())){
				friendsQuery.id(fholder.image).visibility(View.VISIBLE);
				friendsQuery.id(fholder.image).image(topicDetailDto.getTopicthumbnailImageId(),R.drawable.topic_demo);
			}else{
				friendsQuery.id(fholder.image).visibility(View.GONE);
			}
			// The listener is set whether or not the image is visible. It reads the thumbnail id
			// when tapped and opens it full-size through switchFragment.
			friendsQuery.id(fholder.image).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String thumbnailId = topicDetailDto.getTopicthumbnailImageId();
					ImagePreviewOriFragment f = ImagePreviewOriFragment.newInstance(thumbnailId);
					switchFragment(f, null);
				}
			});
			// Appending "" turns the numeric reply count into text, for example 12 becomes "12".
			friendsQuery.id(fholder.commentNumber).text(topicDetailDto.getReplyCount()+"");
			if(topicDetailDto.isTop()){
				// Top topics get a fixed drawable as avatar and skip the editor's avatar id.
				fholder.photo.setImageResource(R.drawable.myspace_about);
			}else{
				// Only the exact string "male" picks the boy icons and default avatar; any other
				// value falls to the girl ones.
				if(topicDetailDto.getEditorSex().equals("male")){
					sigmaQuery.id(fholder.sex).image(R.drawable.boy_sex);
					friendsQuery.id(fholder.photo).image(topicDetailDto.getEditorAvatarId(),R.drawable.boy_hd);
				}else{
					sigmaQuery.id(fholder.sex).image(R.drawable.girl_sex);
					friendsQuery.id(fholder.photo).image(topicDetailDto.getEditorAvatarId(),R.drawable.girl_hd);
				}
			}
		} else {
			if (holder instanceof TopicReplyListViewHolder) {
				ReplyDTO topicReplyDto=(ReplyDTO)data;
				TopicReplyListViewHolder tHolder=(TopicReplyListViewHolder)holder;
				SigmaQuery  topicReplyQuery=sigmaQuery.recycle(convertView);
				topicReplyQuery.id(tHolder.name).text(topicReplyDto.getEditorName());
				// Same sex rule as the topic row: only "male" selects the boy icon and avatar
				// fallback.
				if(topicReplyDto.getEditorSex().equals("male")){
					sigmaQuery.id(tHolder.sex).image(R.drawable.boy_sex);
					topicReplyQuery.id(tHolder.photo).image(topicReplyDto.getEditorAvatarId(),R.drawable.boy_hd);
				}else{
					sigmaQuery.id(tHolder.sex).image(R.drawable.girl_sex);
					topicReplyQuery.id(tHolder.photo).image(topicReplyDto.getEditorAvatarId(),R.drawable.girl_hd);
				}
				topicReplyQuery.id(tHolder.content).text(topicReplyDto.getContents());
				topicReplyQuery.id(tHolder.date).text(StringUtils.parseToDate(topicReplyDto.getTime()));
				// The floor number gets the "楼" suffix, so floor 3 shows as "3楼".
				topicReplyQuery.id(tHolder.floor).text(topicReplyDto.getFloor()+"楼");
			}
		}
		return convertView;
	}
}
