/*
 * Feeds the user's own topic list, which mixes two row kinds: a user-info header for each item
 * that is not a TopicDTO, and a topic row for each TopicDTO. getItemViewType decides the kind and
 * getRowView picks the matching layout. getViewHolder looks up that layout's views into a holder
 * of the matching class, and render tells the kinds apart by that holder's class and fills the
 * views from the item.
 */
package com.lorvidor.crazybean.fengdou.friends.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.UserInfoDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaListAdapter;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.ArrayList;

public class MyTopicListAdapter extends SigmaListAdapter {

	public MyTopicListAdapter(Context context) {
		super(context);
	}

	public MyTopicListAdapter(Context context, ArrayList<BaseData> objects) {
		super(context, objects);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1, since an Android list view
		// expects view types from 0 to the count minus one.
		return 2;
	}

	@Override
	protected int getRowView(int position) {
		int viewType = getItemViewType(position);
		int viewId = 0;
		switch (viewType) {
		case 0:
			viewId = R.layout.my_topic_title;
			break;
		default:
			viewId = R.layout.my_topic_view;
			break;
		}
		return viewId;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is not a TopicDTO is treated as the header and cast to UserInfoDTO in
		// render, so only those two item types can be shown.
		BaseData mydata = getItem(position);
		if (mydata instanceof TopicDTO) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	protected BaseViewHolder getViewHolder(View convertView, int position) {
		// The holder class chosen here is what render later tests with instanceof to decide how to
		// fill the row.
		BaseFragmentListAdapter.BaseViewHolder holder = null;
		switch (getItemViewType(position)) {
		case 0:
			UserInfoViewHolder uHolder = new UserInfoViewHolder();
			uHolder.photo = sigmaQuery.id(R.id.img_my_topic_user_photo)
					.getImageView();
			uHolder.nameNick = sigmaQuery.id(R.id.txt_my_topic_user_nameNick)
					.getTextView();
			uHolder.sex = sigmaQuery.id(R.id.img_my_topic_user_sex)
					.getImageView();
			holder = uHolder;
			break;
		default:
			MyTopicListViewHolder mHolder = new MyTopicListViewHolder();
			mHolder.content = sigmaQuery.id(R.id.txt_my_topic_content)
					.getTextView();
			mHolder.image = sigmaQuery.id(R.id.img_my_topic_image)
					.getImageView();
			mHolder.date = sigmaQuery.id(R.id.txt_my_topic_date).getTextView();
			mHolder.commentNumber = sigmaQuery.id(
					R.id.txt_my_topic_comment_number).getTextView();
			holder = mHolder;
			break;
		}
		return holder;
	}

	@Override
	protected View render(BaseViewHolder holder, BaseFragmentActivity context,
			BaseData data, final int position, View convertView, ViewGroup parent) {
		if (holder instanceof MyTopicListViewHolder) {
			final TopicDTO myTopicDto = (TopicDTO) data;
			MyTopicListViewHolder mholder = (MyTopicListViewHolder) holder;
			// Rebinds the query to this row's view, so the lookups below target the row being
			// rendered.
			SigmaQuery myTopicQuery = sigmaQuery.recycle(convertView);
			myTopicQuery.id(mholder.content).text(myTopicDto.getContents());

			// A topic without a thumbnail id gets no image loaded and its image view is hidden. The
			// topic_demo drawable is the fallback while the image is loading or if it fails.
			if (myTopicDto.getTopicthumbnailImageId() != null) {
				myTopicQuery.id(mholder.image).visibility(View.VISIBLE);
				myTopicQuery.id(mholder.image).image(
						myTopicDto.getTopicthumbnailImageId(),
						R.drawable.topic_demo);
			} else {
				myTopicQuery.id(mholder.image).visibility(View.GONE);
			}
			// A click opens the full image preview for this topic's thumbnail id.
			myTopicQuery.id(mholder.image).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String thumbnailId = myTopicDto
									.getTopicthumbnailImageId();
							ImagePreviewOriFragment imagePreviewOriFragment = ImagePreviewOriFragment
									.newInstance(thumbnailId);
							switchFragment(imagePreviewOriFragment, null);

						}
					});
			myTopicQuery.id(mholder.date).text(
					StringUtils.parseToDate(myTopicDto.getTime()));
			myTopicQuery.id(mholder.commentNumber).text(
					"" + myTopicDto.getReplyCount());
		} else if (holder instanceof UserInfoViewHolder) {
			UserInfoDTO userDataDto = (UserInfoDTO) data;
			UserInfoViewHolder uHolder = (UserInfoViewHolder) holder;
			SigmaQuery userQuery = sigmaQuery.recycle(convertView);
			String nickName = userDataDto.getNameNick();
			// A null or empty nickname falls back to the login account name.
			if (nickName == null || "".equals(nickName)) {
				nickName = MainApplication.getLoginAccount();
			}
			userQuery.id(uHolder.nameNick).text(nickName);
			// Only the exact value "male" selects the boy avatar placeholder and sex icon; any
			// other value gets the girl ones.
			if (userDataDto.getSex().equals("male")) {
				userQuery.id(uHolder.photo).image(
						userDataDto.getThumbnailImagesId(), R.drawable.boy_hd);
				uHolder.sex.setImageResource(R.drawable.boy_sex);
			} else {
				userQuery.id(uHolder.photo).image(
						userDataDto.getThumbnailImagesId(), R.drawable.girl_hd);
				uHolder.sex.setImageResource(R.drawable.girl_sex);
			}
		}
		return convertView;
	}

	static class UserInfoViewHolder extends BaseFragmentListAdapter.BaseViewHolder {
		ImageView photo;
		TextView nameNick;
		ImageView sex;
	}

	static class MyTopicListViewHolder extends BaseFragmentListAdapter.BaseViewHolder {
		TextView content;
		ImageView image;
		TextView date;
		TextView commentNumber;
	}
}
