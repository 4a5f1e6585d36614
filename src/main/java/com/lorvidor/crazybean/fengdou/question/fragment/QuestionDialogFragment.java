/*
 * Builds an AlertDialog whose content is chosen by the DIALOG_CODE in its arguments, with the
 * title taken from a titleId resource. newInstance attaches the bundle, and onCreateDialog reads
 * both values each time the dialog is created and dispatches on the code. Only the pay-type code
 * adds a view and buttons; the camera and record setters add nothing. On confirm, the label of the
 * checked radio button is put as the payType extra on the activity's intent, which is passed to
 * the target fragment's onActivityResult with RESULT_OK.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvidor.crazybean.R;

public class QuestionDialogFragment  extends DialogFragment {
	public static final int DIALOG_CAMERA = 1;//相机对话框标志
	public static final int DIALOG_RECORD = 2;//录音对话框标志
	/**
	 * Selects setPayType, the only case that adds content to the dialog.
	 */
	public static final int DIALOG_PAY_TYPE=3;
	/**
	 * titleId and DIALOG_CODE are this dialog's own, read in onCreateDialog from the arguments
	 * newInstance attaches, which a recreated dialog gets back.
	 */
	private int DIALOG_CODE =-1;
	private int titleId;//对话框标题
	 private RadioButton quickBtn;
	    private RadioButton vBtn;
	 /**
	  * The bundle needs an int titleId resource and an int DIALOG_CODE; a missing code reads as 0,
	  * which matches no case and gives a dialog with only a title.
	  */
	 static QuestionDialogFragment newInstance(Bundle data){
		 QuestionDialogFragment frag=new QuestionDialogFragment();
		 frag.setArguments(data); //对话框编码可在此页新增切值
		 return frag;
	 }
	 
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState){
		 AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		 titleId=getArguments().getInt("titleId");
		 DIALOG_CODE=getArguments().getInt("DIALOG_CODE");
		 builder.setTitle(titleId);
		 switch (DIALOG_CODE) {
		case DIALOG_CAMERA:setCamera();break;
		case DIALOG_RECORD:setRecord();break;
		case DIALOG_PAY_TYPE:setPayType(builder);break; 	
		// Unknown codes leave the dialog with only its title.
		default:
			break;
		}
		 return builder.create();
	 }

	 /*
	  * 以下方法为具体的Dialog设置方法，，参数在newInstance设置
	  */
	public void setCamera(){
		
	}
	public void setRecord(){
		
	}
	
	// 设置提问方式面板
		public AlertDialog.Builder setPayType(AlertDialog.Builder alert) {
			// Inflated with no parent because the builder takes the view through setView.
			View convertView = getActivity().getLayoutInflater().inflate(
					R.layout.ask_right_dialog, null);
			alert.setView(convertView);
			RadioGroup rGroup= (RadioGroup) convertView.findViewById(R.id.radio_pay_type);
			quickBtn=(RadioButton) convertView.findViewById(R.id.quick_ask);
			vBtn = (RadioButton) convertView.findViewById(R.id.v_ask);
			// Quick is checked up front, so confirming without a change sends its label.
			quickBtn.setChecked(true);
			alert.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The activity's own intent carries the result, and putExtra replaces
							// any earlier payType on it.
							Intent intent=getActivity().getIntent();
							if(quickBtn.isChecked()){
								
								// The button's label text itself is the value sent.
								String text = (String) quickBtn.getText();
								intent.putExtra("payType", text);
							}else if(vBtn.isChecked()){
								
								String text=(String) vBtn.getText();
								intent.putExtra("payType", text);
							}
							// getTargetFragment and getTargetRequestCode come from
							// setTargetFragment, which whoever shows this dialog has to call
							// first.
							getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK, intent);					
						}
					});
			alert.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							getDialog().cancel();
						}
					});
			return alert;
		}
}
