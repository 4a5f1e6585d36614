/*
 * Shows an image file in a crop view with left and right rotate buttons, a back button and an OK
 * button. init runs first. It reads the "studentDTO" argument and keeps the file path in the
 * arguments bundle. It then wires the four buttons through sigmaQuery and loads the image into the
 * crop view. OK saves the crop to a new file and switches to a new PersonalInformationFragment
 * with the saved path and the same student. The action bar and tab host are hidden in init, and
 * only the action bar is shown again in onDestroy.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.util.ImageUtils;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

/**
 * 图片编辑
 */
@SuppressWarnings("unused")
public class PersonalImageCropperFragment extends SigmaFragment {
	/**
	 * Set by newInstance for this instance; init also keeps it in the arguments Bundle, which a
	 * page restored after process death gets back.
	 */
	private String imageFilePath;
	private CropImageView imageView;
	/**
	 * Read from arguments in init and passed on unchanged when the crop is confirmed.
	 */
	private StudentDTO studentDTO = null;

	/**
	 * Sets no arguments itself, so init depends on receiving a non-null arguments bundle.
	 */
	public static PersonalImageCropperFragment newInstance(String filePath) {

		PersonalImageCropperFragment fragment = new PersonalImageCropperFragment();
		fragment.imageFilePath = filePath;
		return fragment;
	}

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		hidePageActionBar();
		hideTabHost();
		// get data.
		studentDTO = (StudentDTO) arguments.getSerializable("studentDTO");
		if (imageFilePath == null) {
			imageFilePath = arguments.getString("imageFilePath");
		} else {
			arguments.putString("imageFilePath", imageFilePath);
		}
		// Current variables and listener.
		sigmaQuery.id(R.id.img_cropper_turn_back).clicked(turnBackClicked());
		sigmaQuery.id(R.id.img_cropper_turn_right).clicked(
				turnRightClicked());
		sigmaQuery.id(R.id.img_cropper_turn_left).clicked(turnLeftClicked());
		sigmaQuery.id(R.id.img_cropper_ok).clicked(cropOkClicked());

		imageView = (CropImageView) sigmaQuery.id(R.id.img_cropper_image_view)
				.getView();

		// The file is decoded and passed through reDrawBitMap before display; the crop works on
		// that redrawn bitmap.
		Bitmap cropBitmap = ImageUtils.getBitmapByPath(imageFilePath);
		Bitmap newBitmap = ImageUtils.reDrawBitMap(getActivity(), cropBitmap);
		imageView.setImageBitmap(newBitmap);
		// guidelines off
		imageView.setGuidelines(0);

	}

	public View.OnClickListener turnBackClicked() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popFragmentBackStack();
			}
		};
	}

	public View.OnClickListener turnRightClicked() {
		return new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Rotates the image in the crop view by 90 degrees; the left button uses -90.
				imageView.rotateImage(90);

			}
		};
	}

	public View.OnClickListener turnLeftClicked() {
		return new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				imageView.rotateImage(-90);
			}
		};
	}

	public View.OnClickListener cropOkClicked() {
		return new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// A fresh PersonalInformationFragment receives the results as arguments instead of
				// the earlier page being updated.
				PersonalInformationFragment pif = new PersonalInformationFragment();
				Bitmap croppedImage = imageView.getCroppedImage();
				// The cropped bitmap is written to a new file, and only that file's absolute path
				// travels in "editedImagePath".
				String croppedImagePath = ImageUtils.saveBitmap2File(
						croppedImage).getAbsolutePath();
				Bundle args = new Bundle();
				args.putString("editedImagePath", croppedImagePath);
				args.putSerializable("studentDTO", studentDTO);
				switchFragment(pif, args, "_IGNORE_");

			}
		};
	}

	@Override
	protected int getContainerView() {
		return R.layout.image_for_cropper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Shows again the action bar that init hid; the tab host is not shown again here.
		showPageActionBar();
	}

}
