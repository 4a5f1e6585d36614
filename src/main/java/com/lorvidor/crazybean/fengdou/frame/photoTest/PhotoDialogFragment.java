/*
 * Dialog offering two ways to get a picture. Item 0 of the select_avatar_modes array launches the
 * camera with request code 2, and any other item opens the image content picker with request code
 * 4. Both intents start through getTargetFragment(), so results go to that fragment's
 * onActivityResult. A target fragment must therefore be set before the dialog is shown.
 */
package com.lorvidor.crazybean.fengdou.frame.photoTest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;

import com.lorvidor.crazybean.R;

import java.io.File;

public class PhotoDialogFragment extends DialogFragment {
	
	private String filePath ;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
   
        builder.setTitle("选择相片");
        
        builder.setItems(R.array.select_avatar_modes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any index other than 0 leads to the album picker.
				if(which == 0){
					PhotoDialogFragment.this.takePhoto() ;
				}else{
					PhotoDialogFragment.this.choosePicture() ;
				}
			}
		}) ;
        return builder.create();
    }
	
	private void choosePicture() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);  
		openAlbumIntent.setType("image/*");  
		getTargetFragment().startActivityForResult(openAlbumIntent, 4);
	}
	
	private void takePhoto() {
		String savePath = "";
		// The sigma/Camera folder under external storage is created, if absent, only when storage
		// is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/sigma/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		// 文件名，将后缀名改为jpg
		String fileName = "head_" + System.currentTimeMillis() + ".jpg";
		// uri 用于指示捕获图片的输出位置
		File out = new File(savePath, fileName);
		// For example, at a clock reading of 12345 ms the camera is told to write
		// sigma/Camera/head_12345.jpg under the external storage directory.
		Uri uri = Uri.fromFile(out);
		// 记录拍照位置文件路劲，以便显示到activity
		filePath = savePath + fileName;
		// The capture result arrives at the target fragment, which has no copy of this path, so
		// the path is stored in the static TakePhotoFragment.newPath for it to read.
		TakePhotoFragment.newPath = filePath ;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		getTargetFragment().startActivityForResult(intent, 2);
	}

}
