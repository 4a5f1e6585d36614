/*
 * Filter dialog with one checkbox for answered questions and one for unanswered ones. Each
 * checkbox starts from the preference saved by MyQuestionListFragment.saveQuestionStatus, and the
 * getters report whatever the student has checked at the moment they are called.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.frame.util.FileUtils;

public class MyQuestionSearchDialog extends AlertDialog {

	private CheckBox answered;
	private CheckBox unanswer;


	protected MyQuestionSearchDialog(Context context) {
		super(context);

        View view = getLayoutInflater().inflate(R.layout.my_question_search_dialog, null);
        answered = (CheckBox) view.findViewById(R.id.cbx_my_question_search_answered);
        unanswer=(CheckBox) view.findViewById(R.id.cbx_my_question_search_unanswered);
        
        String answeredStatus=FileUtils.getPreference("ANSWERED_QUESTION");
        String unanswerStatus=FileUtils.getPreference("UNANSWER_QUESTION");
        
        // A missing or empty preference leaves the checkbox at its layout default; Boolean.valueOf
        // gives true only for "true", ignoring case.
        if(answeredStatus!=null&&!"".equals(answeredStatus)){
        	answered.setChecked(Boolean.valueOf(answeredStatus));
        }
        
        if(unanswerStatus!=null&&!"".equals(unanswerStatus)){
        	unanswer.setChecked(Boolean.valueOf(unanswerStatus));
        }

        setView(view);
	}

	
	/**
	 * 获取换框里的状态（已解决）值
	 */
	public boolean getAnswered() {
		return this.answered.isChecked();
	}
	
	/**
	 * 获取换个框里的状态（未解决）值
	 */
	public boolean getUnanswered() {
		return this.unanswer.isChecked();
	}
}
