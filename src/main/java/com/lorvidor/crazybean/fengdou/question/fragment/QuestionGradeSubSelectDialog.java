/*
 * Builds an AlertDialog holding two spinners, one listing grades and one listing subjects, each
 * backed by the inner adapter over a list handed to the constructor. The constructor first reads
 * the current student's grade id, then fills the grade spinner and preselects the matching entry,
 * then fills the subject spinner and sets the inflated layout as the dialog's view. Callers read
 * the chosen grade and subject, as value or display text, through the four getters.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;

import java.util.List;

public class QuestionGradeSubSelectDialog extends AlertDialog{

	private final List<GradesAndSubjectsDTO> gradeList;
	private final List<GradesAndSubjectsDTO> subjectsList;
	
	private final Spinner grade;
	private final Spinner subject;
	private final Activity activity;
	/**
	 * Student's own grade id, used only to preselect the grade spinner; null or empty leaves the
	 * default first entry.
	 */
	private String gradeId=null;
	protected QuestionGradeSubSelectDialog(Context context ,List<GradesAndSubjectsDTO> gradeList , List<GradesAndSubjectsDTO> subjectsList) {
		super(context);
		// Must be read before SetSpinnerGrade runs below, or the preselection would always see
		// null.
		gradeId = MainApplication.getStudentInfo().getGradeId();
		// The context must be an Activity or this cast throws; the adapter uses it to create its
		// row TextViews.
		this.activity = (Activity)context;
		this.gradeList = gradeList;
		this.subjectsList = subjectsList;
		
		final LayoutInflater inflater = getLayoutInflater();
	   	final View view = inflater.inflate(R.layout.ask_question_search_dialog, null);		        
		grade = (Spinner) view.findViewById(R.id.ask_question_grade);
		SetSpinnerGrade(grade);
		subject = (Spinner)view.findViewById(R.id.ask_question_subject);
		SetSpinnerSubject(subject);
		setView(view);
	}
	public String getGradeValue(){
		// The cast holds because each spinner's adapter wraps only GradesAndSubjectsDTO items.
		GradesAndSubjectsDTO gradesandsubjects =  (GradesAndSubjectsDTO)grade.getSelectedItem();  
		return gradesandsubjects.getValue();
	}
	public String getSubjectValue(){
		GradesAndSubjectsDTO gradesandsubjects =  (GradesAndSubjectsDTO)subject.getSelectedItem();  
		return gradesandsubjects.getValue();
	}
	public String getGradeText(){
		GradesAndSubjectsDTO gradesandsubjects =  (GradesAndSubjectsDTO)grade.getSelectedItem();  
		return gradesandsubjects.getText();
	}
	public String getSubjectText(){
		GradesAndSubjectsDTO gradesandsubjects =  (GradesAndSubjectsDTO)subject.getSelectedItem();  
		return gradesandsubjects.getText();
	}
	private void SetSpinnerGrade(Spinner spinner) {
		QuestionSearchAdapter adapter = new QuestionSearchAdapter(gradeList);
		spinner.setAdapter(adapter);
		// Preselect the student's own grade when it is known
		if(gradeId!=null&&!"".equals(gradeId)) {
			// The loop does not stop at a match, so with duplicate values the last one wins: a
			// matching value at positions 2 and 5 ends selected at 5.
			for(int n=0; n<gradeList.size(); n++) {
				if(gradeId.equals(gradeList.get(n).getValue())) {
			    	spinner.setSelection(n,true);
				}
			}
	    }
	}
	
	private void SetSpinnerSubject(Spinner spinner) {
		QuestionSearchAdapter adapter = new QuestionSearchAdapter(subjectsList);
		spinner.setAdapter(adapter);
	}
	
    /**
     * Item id is simply the position.
     */
    public class QuestionSearchAdapter extends BaseAdapter{
        private final List<GradesAndSubjectsDTO> _List;
        public QuestionSearchAdapter(List<GradesAndSubjectsDTO> list)
        {
        	this._List = list;
        }
		@Override
		public int getCount() {
			return _List.size();
		}
		@Override
		public Object getItem(int position) {
			return _List.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GradesAndSubjectsDTO gradesAndSubjectsDto =(GradesAndSubjectsDTO)getItem(position);
			// A fresh TextView is created on every call; convertView is never reused.
			TextView result = new TextView(activity);
			result.setText(gradesAndSubjectsDto.getText());
			result.setTextSize(18);
			result.setPadding(0, 10, 0, 10);
			return result;
		}
    }

}
