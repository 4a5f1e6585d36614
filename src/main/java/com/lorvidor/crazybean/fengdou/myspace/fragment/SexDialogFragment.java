package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorvidor.crazybean.R;

public class SexDialogFragment extends DialogFragment {
	private String[] sexCodes;
	
	static SexDialogFragment newInstance() {
		SexDialogFragment f = new SexDialogFragment();

	    return f;
	}
	 
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("选择性别");
		// The clicked position is passed to getSelectedSexCode, and any exception it throws is
		// only printed, so the dialog still closes.
		builder.setItems(R.array.sexes,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									getSelectedSexCode(which);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
		});
		return builder.create();
	}
	/**
	 * 根据选中项的位置返回对应的性别编码
	 */
	private String getSelectedSexCode(int which) throws Exception {
		// The codes are read from resources only once, on the first click, and kept for later
		// clicks.
		if(null==sexCodes){
			sexCodes = getResources().getStringArray(R.array.sex_codes);
		}
		// The index comes from the R.array.sexes list, so R.array.sex_codes must hold a code at
		// the same position for every entry; a shorter code array raises this exception.
		if(sexCodes.length<=which){
			throw new Exception("性别数据不匹配");
		}
		return	sexCodes[which];
	}
}
