/*
 * Builds an alert dialog whose title and kind are read from the "titleId" and "DIALOG_CODE"
 * arguments. The delete kind adds confirm and cancel buttons, and confirming reports RESULT_OK to
 * the target fragment's onActivityResult, so the caller must set a target fragment and request
 * code. The insert kind lists the select_avatar_modes entries, and picking one has no further
 * effect. Any other code yields a dialog with only the title.
 */
package com.lorvidor.crazybean.fengdou.friends.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorvidor.crazybean.R;

/**
 * 发帖界面弹出提示框
 * 
 */
public class TopicDialogFragment extends DialogFragment {
	/**
	 * 弹出框类别，默认为-1
	 */
	public int DIALOG_CODE = -1;

	/**
	 * 弹出框标题，与 DIALOG_CODE对应
	 */
	private int titleId;
	/** 删除图片弹出提示框 **/
	public static final int DIALOG_CODE_DELETE_IMAGE = 0;

	/** 插入图片弹出提示框 **/
	public static final int DIALOG_CODE_INSERT_IMAGE = 1;

	private String filePath;

	/**
	 * The title and dialog kind travel in the instance's arguments, which a restored dialog gets
	 * back.
	 */
	static TopicDialogFragment newInstance(Bundle bundle) {
		TopicDialogFragment frag = new TopicDialogFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 使用Builder构建
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The arguments are read every time the dialog is created. A missing "DIALOG_CODE" reads
		// as 0, which selects the delete dialog, not the default branch.
		titleId = getArguments().getInt("titleId");
		DIALOG_CODE = getArguments().getInt("DIALOG_CODE");
		// 设置标题
		builder.setTitle(titleId);
		switch (DIALOG_CODE) {
		case DIALOG_CODE_DELETE_IMAGE:
			deleteImageDialog(builder);
			break;
		case DIALOG_CODE_INSERT_IMAGE:
			insertImageDialog(builder);
			break;
		default:
			break;
		}

		return builder.create();
	}

	/**
	 * 弹出删除图片确认框，确定后将结果返回给目标页面
	 * 
	 * @param builder
	 * @return
	 */
	private AlertDialog.Builder deleteImageDialog(AlertDialog.Builder builder) {
		// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The activity's own intent is passed as the result data; the target fragment
				// receives the same request code it registered.
				Intent dialogIntent = getActivity().getIntent();
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, dialogIntent);
			}
		});
		// 设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				TopicDialogFragment.this.getDialog().cancel();
			}
		});
		return builder;
	}

	/**
	 * 弹出单选选择列表
	 * 
	 */
	private AlertDialog.Builder insertImageDialog(AlertDialog.Builder builder) {
		// The item listener body is empty, so choosing an entry does nothing beyond the dialog's
		// own handling.
		builder.setItems(R.array.select_avatar_modes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		return builder;
	}
}
