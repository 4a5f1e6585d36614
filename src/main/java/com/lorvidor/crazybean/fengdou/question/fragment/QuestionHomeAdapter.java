/*
 * Adapter for the list of student questions, built on SigmaListAdapter: getViewHolder looks up the
 * row's widgets once, and render fills them from a StudentQuestionDTO through SigmaQuery. A row
 * shows an avatar chosen by sex, an optional question thumbnail that opens a full preview fragment
 * when clicked, the answer-type icon, formatted date, grade and subject, status and name.
 * addToBottom and addToTop append or prepend a loaded batch; when the login account is empty only
 * "quick" questions are kept. Each non-empty batch bumps the shared page counter and refreshes the
 * list.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaListAdapter;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestionHomeAdapter extends SigmaListAdapter {

	/**
	 * Holds the row widgets so render does not look them up again for a recycled row.
	 */
	static class QuestionListViewHolder extends BaseFragmentListAdapter.BaseViewHolder {
		ImageView headImage ;
		ImageView questionImage;
		ImageView questionStatusImage;
		TextView contents ;
		TextView creationtime ;
		TextView kind ;
		TextView status;
		TextView userName;
		ImageView answerType;
	}
	public QuestionHomeAdapter(Context context, ArrayList<BaseData> items) {
		super(context, items);
	}
	
	public QuestionHomeAdapter(Context mActivity) {
		super(mActivity);
	}

	/**
	 * All rows share one layout and one view type.
	 */
	@Override
	protected int getRowView(int position) {
			return R.layout.question_home_item_view;
	}

	@Override
	public int getItemViewType(int position) {			
			return 1;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public BaseFragmentListAdapter.BaseViewHolder getViewHolder(View convertView, int type) {
		QuestionListViewHolder ViewHolder = new QuestionListViewHolder();
		ViewHolder.headImage = sigmaQuery.id(R.id.image_question_home_head_image).getImageView();
		ViewHolder.questionImage = sigmaQuery.id(R.id.image_question_home_question_image).getImageView();
		ViewHolder.questionStatusImage = sigmaQuery.id(R.id.image_question_home_status).getImageView();
		ViewHolder.contents = sigmaQuery.id(R.id.text_question_home_context).getTextView();
		ViewHolder.creationtime = sigmaQuery.id(R.id.text_question_home_creationtime).getTextView();
		ViewHolder.kind = sigmaQuery.id(R.id.text_question_home_kind).getTextView();
		ViewHolder.status = sigmaQuery.id(R.id.text_question_home_status).getTextView();
		ViewHolder.userName = sigmaQuery.id(R.id.text_question_home_user_name).getTextView();
		ViewHolder.answerType = sigmaQuery.id(R.id.img_question_home_answerType).getImageView();
		return ViewHolder;
	}
	@Override
	protected View render(BaseFragmentListAdapter.BaseViewHolder holder,BaseFragmentActivity baseFragmentActivity, final BaseData data, int position,
			View convertView, ViewGroup parent) {
		//检查获取的item是否非法
		if(data == null){
			return null;
		}
		try {
			final StudentQuestionDTO mydata = (StudentQuestionDTO)data;
			if(mydata.getId()==null){
				return null;
			}
			final QuestionListViewHolder viewHolder = (QuestionListViewHolder) holder;
			// The recycled query is the one used for every widget update in this row.
			final SigmaQuery qSigmaQuery = sigmaQuery.recycle(convertView);
			// Only an exact "male" gets the boy drawable; any other value, including null, gets
			// the girl drawable.
			if("male".equals(mydata.getStudentSex())){
				qSigmaQuery.id(viewHolder.headImage).image(mydata.getStudentThumbnailImageId(),R.drawable.boy_hd);
			}
			else {
				qSigmaQuery.id(viewHolder.headImage).image(mydata.getStudentThumbnailImageId(),R.drawable.girl_hd);
			}
			// A null or empty thumbnail id hides the question image; otherwise it is shown and
			// loaded.
			if(mydata.getThumbnailImageId() == null||mydata.getThumbnailImageId().equals("")){
				qSigmaQuery.id(viewHolder.questionImage).visibility(View.GONE);
			}else{
				qSigmaQuery.id(viewHolder.questionImage).visibility(View.VISIBLE);
				qSigmaQuery.id(viewHolder.questionImage).image(mydata.getThumbnailImageId(),R.drawable.demo_question);
			}
			//题目点击放大图片显示
			sigmaQuery.id(viewHolder.questionImage).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					String thumbnailId =mydata.getThumbnailImageId();
					ImagePreviewOriFragment imagePreviewOriFragment = ImagePreviewOriFragment.newInstance(thumbnailId);
					switchFragment(imagePreviewOriFragment,null);
				}
			});
			//设置题目的回答类型及时间换算
			if(mydata.getAnswerType().equals("quick")){
				qSigmaQuery.id(viewHolder.answerType).image(R.drawable.quick);
			}else{
				qSigmaQuery.id(viewHolder.answerType).image(R.drawable.video);
			}
			qSigmaQuery.id(viewHolder.contents).text(mydata.getCaption());
			qSigmaQuery.id(viewHolder.creationtime).text(StringUtils.parseToDate(mydata.getCreationTime()));
			// String.valueOf and append render a null name as "null"; grade "7" and subject "Math"
			// give "7 Math".
			qSigmaQuery.id(viewHolder.kind).text(new StringBuilder(String.valueOf(mydata.getGradeName())).append(" ").append(mydata.getSubjectName()).toString());
			String statusDisp;
			// Only these two statuses count as waiting; every other status, including unknown
			// ones, is shown as answered.
			if(mydata.getStatus().equals("waitingForDelivery") || mydata.getStatus().equals("answering"))
			{
				statusDisp = MainApplication.getAppContext().getResources().getString(R.string.question_waiting);
				qSigmaQuery.id(viewHolder.questionStatusImage).image(R.drawable.unresolved);
			}else
			{
				statusDisp = MainApplication.getAppContext().getResources().getString(R.string.question_answered);
				qSigmaQuery.id(viewHolder.questionStatusImage).image(R.drawable.resolved);
			}
			qSigmaQuery.id(viewHolder.status).text(statusDisp);
			String nickName = mydata.getStudentNameNick();
			// Falls back to the real name when the nickname is null or empty.
			if(nickName == null|| "".equals(nickName))
			{
				nickName = mydata.getStudentName();
			}
			qSigmaQuery.id(viewHolder.userName).text(nickName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	@SuppressLint("NewApi")
	@Override
	public void addToBottom(List<BaseData> adds) {
		if(adds == null || adds.size() == 0){
			return;
		}
		// With an empty login account only "quick" questions are added.
		if(MainApplication.getLoginAccount().isEmpty()){
			for (BaseData item : adds) {
				if("quick".equals(((StudentQuestionDTO)item).getAnswerType())){
					items.add(item);
				}
		    }
		}
		else
		{
			items.addAll(adds);
		}
		// The page counter advances even when filtering dropped every item of the batch.
		page++;
		this.notifyDataSetChanged();		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void addToTop(List<BaseData> adds) {
		if(adds == null || adds.isEmpty()){
			return;
		}
		int n;
		if(MainApplication.getLoginAccount().isEmpty()){
			// Walking backwards while inserting at index 0 keeps the batch's order: adds [A, B, C]
			// are inserted as C, B, A and end up A, B, C ahead of the old items.
			for (n = adds.size() - 1; n >= 0; --n) {
				if("quick".equals(((StudentQuestionDTO)adds.get(n)).getAnswerType())){
					items.add(0, adds.get(n));
				}	
		    }
		}else{
			for (n = adds.size() - 1; n >= 0; --n) {
				items.add(0, adds.get(n));
			}
		}
		page++;
		this.notifyDataSetChanged();
	}

		
}
