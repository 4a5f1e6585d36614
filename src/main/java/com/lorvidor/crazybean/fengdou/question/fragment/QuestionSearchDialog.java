/*
 * Builds an AlertDialog from the layout question_search_dialog, with one spinner for grades and
 * one for subjects plus two checkboxes whose labels are hidden for users who are not logged in.
 * Earlier choices come back from preferences read through FileUtils: a stored position for each
 * spinner and a stored boolean for each checkbox. Callers read the current choices through the
 * getters. Each spinner is fed by the inner adapter, which wraps the list that was passed in.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.List;

public class QuestionSearchDialog extends AlertDialog {

	private final Activity activity;

	protected QuestionSearchDialog(Context context, List<GradesAndSubjectsDTO> gradesList, List<GradesAndSubjectsDTO> subjectsList,
			boolean isLogined) {
		super(context);
		// The context must be an Activity or this cast throws. The adapter also uses the activity
		// to create its row views.
		activity = (Activity) context;
		// Both lists must be assigned before SetSpinnerGrade and SetSpinnerSubject run, because
		// those methods build their adapters from these fields.
		gradeList = gradesList;
		this.subjectsList = subjectsList;
		View view = getLayoutInflater().inflate(R.layout.question_search_dialog, null);

		grade = (Spinner) view.findViewById(R.id.nianji);
		SetSpinnerGrade(grade);

		subject = (Spinner) view.findViewById(R.id.xueke);
		SetSpinnerSubject(subject);

		cbxQuick = (CheckBox) view.findViewById(R.id.cbxQuick);
		cbxQuickText = (TextView) view.findViewById(R.id.cbx_quick_text);
		cbxV = (CheckBox) view.findViewById(R.id.cbxV);
		cbxVText = (TextView) view.findViewById(R.id.cbx_v_text);

		// Only the visibility changes here. The stored check states are still applied below, so
		// getAskQuick and getAskV can return true while the boxes are hidden.
		if (!isLogined) {
			cbxQuickText.setVisibility(View.GONE);
			cbxQuick.setVisibility(View.GONE);
			cbxVText.setVisibility(View.GONE);
			cbxV.setVisibility(View.GONE);
		}

		String askQuick = FileUtils.getPreference("ASK_QUICK");
		String askV = FileUtils.getPreference("ASK_V");

		// Boolean.valueOf gives true only for "true", ignoring case. Any other non-empty value
		// unchecks the box, while null or empty leaves the layout's default.
		if (askQuick != null && !"".equals(askQuick)) {
			cbxQuick.setChecked(Boolean.valueOf(askQuick));
		}

		if (askV != null && !"".equals(askV)) {
			cbxV.setChecked(Boolean.valueOf(askV));
		}

		setView(view);
	}

	public String getGradeValue() {
		// The grade list must not be empty. With no items, getSelectedItem returns null and
		// reading from the DTO fails.
		GradesAndSubjectsDTO dto = (GradesAndSubjectsDTO) grade.getSelectedItem();
		return dto.getValue();
	}

	public String getGradeText() {
		GradesAndSubjectsDTO dto = (GradesAndSubjectsDTO) grade.getSelectedItem();
		return dto.getText();
	}

	public String getSubjectValue() {
		GradesAndSubjectsDTO dto = (GradesAndSubjectsDTO) subject.getSelectedItem();
		return dto.getValue();
	}

	public String getSubjectText() {
		GradesAndSubjectsDTO dto = (GradesAndSubjectsDTO) subject.getSelectedItem();
		return dto.getText();
	}

	public boolean getAskQuick() {

		return cbxQuick.isChecked();
	}

	public boolean getAskV() {

		return cbxV.isChecked();
	}

	private final List<GradesAndSubjectsDTO> gradeList;
	private final List<GradesAndSubjectsDTO> subjectsList;
	private final Spinner grade;
	private final Spinner subject;
	private final CheckBox cbxQuick;
	private final TextView cbxQuickText;
	private final CheckBox cbxV;
	private final TextView cbxVText;

	private void SetSpinnerGrade(Spinner spinner) {
		QuestionSearchAdapter adapter = new QuestionSearchAdapter(gradeList);
		spinner.setAdapter(adapter);
		if (FileUtils.getPreference("GRADE_POSITION") != null
				&& !"".equals(FileUtils.getPreference("GRADE_POSITION"))) {
			// The stored value must parse as an int, or Integer.valueOf throws. For example, "3"
			// selects the fourth grade, and the change is animated.
			int gradePosition = Integer.valueOf(FileUtils.getPreference("GRADE_POSITION"));
			spinner.setSelection(gradePosition, true);
		}
	}

	/**
	 * Works like SetSpinnerGrade but uses the SUBJECT_POSITION key and the subject list.
	 */
	private void SetSpinnerSubject(Spinner spinner) {
		QuestionSearchAdapter adapter = new QuestionSearchAdapter(subjectsList);
		spinner.setAdapter(adapter);
		if (FileUtils.getPreference("SUBJECT_POSITION") != null
				&& !"".equals(FileUtils.getPreference("SUBJECT_POSITION"))) {
			int subjectPosition = Integer.valueOf(FileUtils.getPreference("SUBJECT_POSITION"));
			spinner.setSelection(subjectPosition, true);
		}
	}

	/**
	 * Each position maps straight to the list entry, and the item id is the position itself.
	 */
	public class QuestionSearchAdapter extends BaseAdapter {
		private final List<GradesAndSubjectsDTO> _List;

		public QuestionSearchAdapter(List<GradesAndSubjectsDTO> list) {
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
			GradesAndSubjectsDTO gradesAndSubjectsDto = (GradesAndSubjectsDTO) this.getItem(position);
			// A new TextView is built on every call and convertView is never reused. Each row
			// shows the DTO's text at size 18 with 10 pixels of padding above and below.
			TextView result = new TextView(activity);
			result.setText(gradesAndSubjectsDto.getText());
			result.setTextSize(18);
			result.setPadding(0, 10, 0, 10);

			return result;
		}

	}
}
