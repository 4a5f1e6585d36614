/*
 * Fills the list on a question's detail screen with four kinds of rows: the question, its answers,
 * evaluations of an answer, and discussion posts. getItemViewType maps each item's runtime class
 * to a number from 0 to 3. getRowView uses that number to choose a layout, getViewHolder to
 * collect that layout's child views, and render to fill them from the item. Rendering the question
 * row stores the question in questionInfoDTO, and answer rows and the replay handler read it
 * later, so the question row must render before any answer row. Audio players belong to the host
 * fragment, and each row that shows audio moves one of them into itself.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerCommentDTO;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerDTO;
import com.lorvidor.crazybean.fengdou.question.dto.DiscussDTO;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaListAdapter;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;
import com.lorvidor.crazybean.whiteboard.view.PlayActivity;

import java.util.ArrayList;

public class QuestionDetailAdapter extends SigmaListAdapter{
	
	String TAG="QuestionDetailAdapter";
	private Context context;
	/**
	 * Shared between rows: set only by the question row in render, then read by answer rows for
	 * the answer type and by showJsonVideoClickListener for the question id.
	 */
	private StudentQuestionDTO questionInfoDTO=null;
	
	public QuestionDetailAdapter(Context context){
		super(context);
		this.context=context;
		Log.d(TAG, "----------QuestionDetailAdapter CREATE------");
	}

	/**
	 * Only this constructor passes a hosting fragment to the superclass.
	 */
	public QuestionDetailAdapter(Context context,BaseFragment baseFragment){
		super(context,baseFragment);
		this.context=context;
		Log.d(TAG, "----------QuestionDetailAdapter CREATE------");
	}
	
	public QuestionDetailAdapter(Context context, ArrayList<BaseData> data) {
		super(context,data);
		this.context=context;
	}

	@Override
	public int getViewTypeCount() {
		// One type for each of the four DTO classes, numbered 0 to 3 as in getItemViewType.
		return 4;
	}

	@Override
	protected int getRowView(int position) {
		int viewType = getItemViewType(position);
		// Starting value, so type 3 and the -1 of an item of no known class both get the
		// discussion layout.
		int rowView = R.layout.question_discuss;
		switch (viewType) {
		case 0:
			rowView = R.layout.question_detail;
			break;
		case 1:
			rowView = R.layout.answer_detail;
			break;
		case 2:
			rowView = R.layout.question_comment;
			break;
		default:
			break;
		}
		return rowView;
	}
	@Override
	public int getItemViewType(int position) {
		int typeNumber = -1;
		BaseData mydata=getItem(position);
		if(mydata instanceof StudentQuestionDTO){
			return 0;
		}else if(mydata instanceof AnswerDTO){
			return 1;
		}else if (mydata instanceof AnswerCommentDTO){
			return 2;
		}else if (mydata instanceof DiscussDTO){
			return 3;
		}
		// Reached only when the item is none of the four DTO classes.
		return typeNumber;
	}

	/**
	 * Looks up child views through sigmaQuery by resource id, which must match the layout
	 * getRowView chose for the same position. The default branch covers type 3 and -1, like the
	 * fallback in getRowView, so the discussion holder always goes with the discussion layout.
	 */
	@Override
	protected BaseFragmentListAdapter.BaseViewHolder getViewHolder(View v,
			int position) {
		int viewType = getItemViewType(position);
		BaseFragmentListAdapter.BaseViewHolder holder = null;
		switch (viewType) {
		case 0:
			QuestionViewHolder qViewHolder = new QuestionViewHolder();
			qViewHolder.userName = sigmaQuery.id(R.id.txt_question_detail_user_name).getTextView();
			qViewHolder.date=sigmaQuery.id(R.id.txt_question_date).getTextView();
			qViewHolder.content = sigmaQuery.id(R.id.txt_question_content).getTextView();
			qViewHolder.category = sigmaQuery.id(R.id.txt_question_category).getTextView();
			qViewHolder.imageView=sigmaQuery.id(R.id.img_question_image).getImageView();
			qViewHolder.playarea=(LinearLayout)sigmaQuery.id(R.id.player_area).getView();
			qViewHolder.avatar=sigmaQuery.id(R.id.img_question_detail_studentImg).getImageView();
			holder = qViewHolder;
			break;
		case 1:
			AnswerViewHolder aViewHolder = new AnswerViewHolder();
			aViewHolder.contents = sigmaQuery.id(R.id.txt_answer_content).getTextView();
			aViewHolder.creationTime = sigmaQuery.id(R.id.txt_answer_date).getTextView();
			aViewHolder.thumbnailImage = sigmaQuery.id(R.id.img_answer_image).getImageView();
			aViewHolder.playJson=sigmaQuery.id(R.id.img_answer_json).getImageView();
			aViewHolder.framePlay=(FrameLayout)sigmaQuery.id(R.id.frame_question_detail_playjson).getView();
			aViewHolder.playAreaAnswer=(LinearLayout)sigmaQuery.id(R.id.player_area_answer).getView();
			holder = aViewHolder;
			break;
		case 2:
			EvaluateViewHolder evaluateViewHolder = new EvaluateViewHolder();
			evaluateViewHolder.evaluateContent = sigmaQuery.id(R.id.txt_answer_comment_content).getTextView();
			evaluateViewHolder.evaluateLevel = sigmaQuery.id(R.id.txt_answer_comment_level).getTextView();
			evaluateViewHolder.evaluateLevelImage=sigmaQuery.id(R.id.img_answer_comment_level).getImageView();
			holder = evaluateViewHolder;
			break;
		default:
			DiscussViewHolder disViewHolder=new DiscussViewHolder();
			disViewHolder.content = sigmaQuery.id(R.id.txt_question_detail_discuss_content).getTextView();
			disViewHolder.date= sigmaQuery.id(R.id.txt_question_detail_discuss_date).getTextView();
			disViewHolder.userImage=sigmaQuery.id(R.id.img_question_detail_discuss_userimage).getImageView();
			disViewHolder.userName=sigmaQuery.id(R.id.txt_question_detail_discuss_username) .getTextView();
			holder = disViewHolder;
			break;
		}
		return holder;
	}

	static class DiscussViewHolder extends BaseFragmentListAdapter.BaseViewHolder{
		TextView content;
		TextView date;
		ImageView userImage;
		TextView userName;
	}
	
	static class QuestionViewHolder extends BaseFragmentListAdapter.BaseViewHolder{
		TextView content;
		TextView category;
		TextView date;
		TextView userName;
		ImageView imageView;
		LinearLayout playarea;
		ImageView avatar;
	}
	
	static class AnswerViewHolder extends  BaseFragmentListAdapter.BaseViewHolder{
		TextView contents;
		TextView creationTime;
		ImageView thumbnailImage;
		LinearLayout playAreaAnswer;
		ImageView playJson;
		FrameLayout framePlay;
	}
	
	static class EvaluateViewHolder extends BaseFragmentListAdapter.BaseViewHolder{
		TextView evaluateContent;
		TextView evaluateLevel;
		TextView dateEvaluate;
		ImageView evaluateLevelImage;
	}

	/**
	 * Opens PlayActivity for the question held in questionInfoDTO, the one rendered last, not one
	 * tied to the tapped answer row. The answer row's replay image calls this method by name.
	 */
	public void showJsonVideoClickListener (View v){
		Intent intent = new Intent();
		// The extra key must match the one PlayActivity reads, spelled as it is here.
		intent.putExtra("qeustionId", questionInfoDTO.getId());
		intent.setClass(context, PlayActivity.class);
		context.startActivity(intent);
	}
	@SuppressLint("NewApi") @Override
	protected View render(final BaseViewHolder holder, BaseFragmentActivity baseFragmentActivity, BaseData data,
			int position, View convertView, ViewGroup parent) {
		if(holder instanceof QuestionViewHolder){
			// Kept in the field so answer rows rendered later, and the replay handler, can read
			// this question.
			questionInfoDTO = (StudentQuestionDTO)data;
			
			String contents=questionInfoDTO.getContents();
			// Contents that are null, empty or only whitespace give way to the caption; for
			// example "  " trims to "" and the caption is shown instead.
			if(contents==null||contents.trim().isEmpty()){
				contents=questionInfoDTO.getCaption();
			}
			SigmaQuery questionQuery=sigmaQuery.recycle(convertView);
			QuestionViewHolder qholder=(QuestionViewHolder)holder;
			String nickName=questionInfoDTO.getStudentNameNick();
			// A null or empty nickname falls back to the student's full name.
			if(nickName==null||"".equals(nickName)){
				nickName=questionInfoDTO.getStudentName();
			}
		
			
			questionQuery.id(qholder.userName).text(nickName);
			questionQuery.id(qholder.date).text(StringUtils.parseToDate(questionInfoDTO.getCreationTime()));
			questionQuery.id(qholder.content).text(contents);
			// Grade name and subject name are joined with no separator between them.
			questionQuery.id(qholder.category).text(questionInfoDTO.getGradeName()+questionInfoDTO.getSubjectName());
			// Any value other than exactly "male", null included, gets girl_hd instead of boy_hd.
			if("male".equals(questionInfoDTO.getStudentSex())){
				questionQuery.id(qholder.avatar).image(questionInfoDTO.getStudentThumbnailImageId(),R.drawable.boy_hd);
			}else{
				questionQuery.id(qholder.avatar).image(questionInfoDTO.getStudentThumbnailImageId(),R.drawable.girl_hd);
			}
			// Both branches set visibility, so a recycled row never keeps an image shown for an
			// earlier question that had no thumbnail.
			if(questionInfoDTO.getThumbnailImageId()==null||questionInfoDTO.getThumbnailImageId().equals("")){
				questionQuery.id(qholder.imageView).visibility(View.GONE);
			}else{
				questionQuery.id(qholder.imageView).visibility(View.VISIBLE);
				questionQuery.id(qholder.imageView).image(questionInfoDTO.getThumbnailImageId(),R.drawable.demo_question);
				
				sigmaQuery.id(R.id.img_question_image)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the field when clicked, not when rendered, so it previews the
						// thumbnail of the question rendered most recently.
						String thumbnailId=questionInfoDTO.getThumbnailImageId();
						ImagePreviewOriFragment imagePreviewOriFragment=ImagePreviewOriFragment.newInstance(thumbnailId);
						switchFragment(imagePreviewOriFragment,null);
					}
				});
			}
			if(questionInfoDTO.getAudioId()==null||questionInfoDTO.getAudioId().equals("")){
				questionQuery.id(qholder.playarea).visibility(View.GONE);
			}else{
				// Only these two host types hold recorder players; with any other host the play
				// area becomes visible but stays empty.
				if(baseFragment instanceof MyQuestionDetailFragment){
					MyQuestionDetailFragment mqdf=(MyQuestionDetailFragment)baseFragment;
					// Each fragment holds a single recorder player view, and an Android View can
					// have only one parent. It is detached from whichever row holds it before it
					// is added here, so addView does not throw when another row renders it.
					if(mqdf.mRecordPlayerQuestion.view.getParent()!=null){
						((ViewGroup)mqdf.mRecordPlayerQuestion.view.getParent()).removeView(mqdf.mRecordPlayerQuestion.view);
					}
					qholder.playarea.addView(mqdf.mRecordPlayerQuestion.view);
				}else if(baseFragment instanceof QuestionDetailFragment){
					QuestionDetailFragment qdf=(QuestionDetailFragment)baseFragment;
					// Same detach-then-add step as above, for the other host type.
					if(qdf.mRecordPlayerQuestion.view.getParent()!=null){
						((ViewGroup)qdf.mRecordPlayerQuestion.view.getParent()).removeView(qdf.mRecordPlayerQuestion.view);
					}
					qholder.playarea.addView(qdf.mRecordPlayerQuestion.view);
				}
				questionQuery.id(qholder.playarea).visibility(View.VISIBLE);
			}
		}else if(holder instanceof AnswerViewHolder){
			// Declared final so the click listener below can capture this row's answer.
			final AnswerDTO answerDTO = (AnswerDTO)data;
			AnswerViewHolder answerHolder=(AnswerViewHolder)holder;
			SigmaQuery answerQuery=sigmaQuery.recycle(convertView);
			answerQuery.id(answerHolder.creationTime).text(StringUtils.parseToDate(answerDTO.getCreationTime()));
			answerQuery.id(answerHolder.contents).text(answerDTO.getContents());
			// Reads the question stored by the question row, so questionInfoDTO must already be
			// set. "quick" answers show an image and audio; any other type shows a JSON replay or
			// audio instead.
			if("quick".equals(questionInfoDTO.getAnswerType())){
				answerQuery.id(answerHolder.playJson).visibility(View.GONE);
				if(answerDTO.getThumbnailImageId()==null||answerDTO.getThumbnailImageId().equals("")){
					answerQuery.id(answerHolder.thumbnailImage).visibility(View.GONE);
				}else{
					answerQuery.id(answerHolder.thumbnailImage).visibility(View.VISIBLE);
					answerQuery.id(answerHolder.thumbnailImage).image(answerDTO.getThumbnailImageId(), R.drawable.demo_question);
					// Unlike the question image, this listener captures the row's own answerDTO,
					// so each answer previews its own thumbnail and passes its own audio id to the
					// preview.
					sigmaQuery.id(answerHolder.thumbnailImage)
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String thumbnailId=answerDTO.getThumbnailImageId();
							// An empty Bundle is passed along with the fragment.
							Bundle args = new Bundle();
							ImagePreviewOriFragment imagePreviewOriFragment=ImagePreviewOriFragment.newInstance(thumbnailId);
							imagePreviewOriFragment.setAudioId(answerDTO.getAudioId());
							switchFragment(imagePreviewOriFragment,args);
						}
					});
					
				}
				
				// A null or empty audio id hides the play area; otherwise the fragment's answer
				// player is moved here.
				if(answerDTO.getAudioId()==null||answerDTO.getAudioId().equals("")){
					answerQuery.id(answerHolder.playAreaAnswer).visibility(View.GONE);
				}else{
					if(baseFragment instanceof MyQuestionDetailFragment){
						MyQuestionDetailFragment mqdf=(MyQuestionDetailFragment)baseFragment;
						// One answer player per fragment is shared by all answer rows, so it ends
						// up in whichever answer row rendered last and leaves the earlier row's
						// play area empty.
						if(mqdf.mRecordPlayerAnswer.view.getParent()!=null){
							((ViewGroup)mqdf.mRecordPlayerAnswer.view.getParent()).removeView(mqdf.mRecordPlayerAnswer.view);
						}
						answerHolder.playAreaAnswer.addView(mqdf.mRecordPlayerAnswer.view);
					}else if(baseFragment instanceof QuestionDetailFragment){
						QuestionDetailFragment qdf=(QuestionDetailFragment)baseFragment;
						if(qdf.mRecordPlayerAnswer.view.getParent()!=null){
							((ViewGroup)qdf.mRecordPlayerAnswer.view.getParent()).removeView(qdf.mRecordPlayerAnswer.view);
						}
						answerHolder.playAreaAnswer.addView(qdf.mRecordPlayerAnswer.view);
					}
					answerQuery.id(answerHolder.playAreaAnswer).visibility(View.VISIBLE);
				}
				
			}else{
				// JSON content wins over audio: when an answer has both, only the replay frame
				// shows, and the thumbnail and play area are hidden.
				if(!StringUtils.isEmpty(answerDTO.getJsonFileContent())){
					// The handler is given by method name as a string, so renaming
					// showJsonVideoClickListener means changing this string too.
					sigmaQuery.id(answerHolder.playJson).clicked(this, "showJsonVideoClickListener");
					answerQuery.id(answerHolder.framePlay).visibility(View.VISIBLE);
					answerQuery.id(answerHolder.thumbnailImage).visibility(View.GONE);
					answerQuery.id(answerHolder.playAreaAnswer).visibility(View.GONE);
				}else if(!StringUtils.isEmpty(answerDTO.getAudioId())){
					if(baseFragment instanceof MyQuestionDetailFragment){
						MyQuestionDetailFragment mqdf=(MyQuestionDetailFragment)baseFragment;
						if(mqdf.mRecordPlayerAnswer.view.getParent()!=null){
							((ViewGroup)mqdf.mRecordPlayerAnswer.view.getParent()).removeView(mqdf.mRecordPlayerAnswer.view);
						}
						answerHolder.playAreaAnswer.addView(mqdf.mRecordPlayerAnswer.view);
					}else if(baseFragment instanceof QuestionDetailFragment){
						QuestionDetailFragment qdf=(QuestionDetailFragment)baseFragment;
						if(qdf.mRecordPlayerAnswer.view.getParent()!=null){
							((ViewGroup)qdf.mRecordPlayerAnswer.view.getParent()).removeView(qdf.mRecordPlayerAnswer.view);
						}
						answerHolder.playAreaAnswer.addView(qdf.mRecordPlayerAnswer.view);
					}
					answerQuery.id(answerHolder.playAreaAnswer).visibility(View.VISIBLE);
				}
			}
		}else if(holder instanceof EvaluateViewHolder){
			AnswerCommentDTO evaluateDTO = (AnswerCommentDTO)data;
			// An answer that has not been evaluated hides the whole comment layout, so a recycled
			// row shows no earlier evaluation.
			if(evaluateDTO.isHasEvaluated()){
			EvaluateViewHolder evaluateHolder=(EvaluateViewHolder)holder;
			SigmaQuery evaluateQuery=sigmaQuery.recycle(convertView);
			evaluateQuery.id(R.id.layout_answer_with_comment).visibility(View.VISIBLE);
			// "good" sets a fixed praise label and image; any other type picks one of three fixed
			// labels and images from the poor reason.
			if(evaluateDTO.getEvaluateType().equals("good")){		
				evaluateQuery.id(evaluateHolder.evaluateLevel).text("老师您解答的太好了");
				evaluateQuery.id(evaluateHolder.evaluateLevelImage).image(R.drawable.good_answer);
			}else {
				if(evaluateDTO.getEvaluatePoorReason().equals("needDetail")){
					evaluateQuery.id(evaluateHolder.evaluateLevel).text("需要详细的解题过程");
					evaluateQuery.id(evaluateHolder.evaluateLevelImage).image(R.drawable.need_more_detail);						
				}else if(evaluateDTO.getEvaluatePoorReason().equals("errorAnswer")){
					evaluateQuery.id(evaluateHolder.evaluateLevel).text("解错了");
					evaluateQuery.id(evaluateHolder.evaluateLevelImage).image(R.drawable.wrong_answer);						
				}else if(evaluateDTO.getEvaluatePoorReason().equals("notClear")){
					evaluateQuery.id(evaluateHolder.evaluateLevel).text("讲的不明白");
					evaluateQuery.id(evaluateHolder.evaluateLevelImage).image(R.drawable.cannot_understand);						
				}
			}
			
			// The free-text evaluation is set after the level, and only for evaluated answers.
			evaluateQuery.id(evaluateHolder.evaluateContent).text(evaluateDTO.getEvaluateContent());
			}else{
				sigmaQuery.recycle(convertView).id(R.id.layout_answer_with_comment).visibility(View.GONE);	
			}
		}else if(holder instanceof DiscussViewHolder){
			DiscussDTO discussDTO=(DiscussDTO)data;
			DiscussViewHolder disholder=(DiscussViewHolder)holder;
			SigmaQuery disQuery=sigmaQuery.recycle(convertView);
			disQuery.id(disholder.content).text(discussDTO.getContents());
			disQuery.id(disholder.date).text(StringUtils.parseToDate(discussDTO.getTime()));
			String nickName=discussDTO.getEditorName();
			// A null or empty editor name falls back to the logged-in account.
			if(nickName==null||"".equals(nickName)){
				nickName=MainApplication.getLoginAccount();
			}
			disQuery.id(disholder.userName).text(nickName);
			// Needs exactly "male" for boy_hd; any other value gets girl_hd.
			if(discussDTO.getEditorSex().equals("male")){
				disQuery.id(disholder.userImage).image(discussDTO.getEditorAvatarId(),R.drawable.boy_hd);
			}else{
				disQuery.id(disholder.userImage).image(discussDTO.getEditorAvatarId(),R.drawable.girl_hd);
			}
		}
		// Returns the view passed in, the one whose children the holder and queries filled.
		return convertView;
	}
	
	
	
	
}
