/*
 * Shows a photo in a crop view with rotate buttons and turns the chosen region into an attachment
 * for a new question. The image path comes from newInstance or from the arguments Bundle; init
 * reads the question draft values (grade, subject, text, audio path) from the same Bundle. On
 * confirm, the crop is saved, re-decoded within AppConstant's width, height and size limits, and
 * saved again, and the larger first file is deleted. AskQuestionFragment then opens with the new
 * path and the draft values passed back through unchanged.
 */
package com.lorvidor.crazybean.fengdou.frame;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.edmodo.cropper.CropImageView;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.question.fragment.AskQuestionFragment;
import com.lorvidor.crazybean.fengdou.util.ImageUtils;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.util.FileUtils;

public class ImageCropperFragment extends SigmaFragment {
    /**
     * Set by newInstance for this instance; init also keeps it in the arguments Bundle, which a
     * page restored after process death gets back.
     */
    private String imageFilePath;
    
    //为了保留这个值，去报告问题时可以直接选择之前所选。
    private String selectedGradeValue = "";
    private String selectedSubjectValue = "";
    private String selectedGradeText = "年级";
    private String selectedSubjectText = "学科";
    private String questionContent = "";
    private String audioFilePath = null;
    
    private CropImageView imageView;

    public static ImageCropperFragment newInstance(String filePath) {
        ImageCropperFragment fragment = new ImageCropperFragment();
        fragment.imageFilePath = filePath;
        return fragment;
    }

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        hidePageActionBar();
        hideTabHost();
        
        // Bundle.getString returns null for a missing key, so a Bundle lacking these keys replaces
        // the field defaults such as "年级" and "学科" with null. init also dereferences arguments
        // directly, so a Bundle must be supplied.
        selectedGradeValue = arguments.getString("selectedGradeValue");
        selectedSubjectValue = arguments.getString("selectedSubjectValue");
        
        selectedGradeText = arguments.getString("selectedGradeText");
        selectedSubjectText = arguments.getString("selectedSubjectText");
        
        questionContent = arguments.getString("questionContent");
        
        audioFilePath = arguments.getString("audioFilePath");
        if (imageFilePath == null) {
            imageFilePath = arguments.getString("imageFilePath");
        } else {
            arguments.putString("imageFilePath", imageFilePath);
        }
        
        sigmaQuery.id(R.id.img_cropper_turn_back).clicked(turnBackClicked());
        sigmaQuery.id(R.id.img_cropper_turn_right).clicked(turnRightClicked());
        sigmaQuery.id(R.id.img_cropper_turn_left).clicked(turnLeftClicked());
        sigmaQuery.id(R.id.img_cropper_ok).clicked(cropOkClicked());
        
        imageView = (CropImageView)sigmaQuery.id(R.id.img_cropper_image_view).getView();
        
        // The decoded bitmap is redrawn for this activity before display. Only newBitmap is handed
        // to the crop view; cropBitmap is not used after this line.
        Bitmap  cropBitmap = ImageUtils.getBitmapByPath(imageFilePath);
        Bitmap newBitmap = ImageUtils.reDrawBitMap(getActivity(), cropBitmap);
        imageView.setImageBitmap(newBitmap);
        // 0: guidelines off
        imageView.setGuidelines(0);
        

    }

    public OnClickListener turnBackClicked() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragmentBackStack();
            }
        };
    }
    
    public OnClickListener turnRightClicked() {
        return new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Rotation is handed to the crop view; the right and left buttons differ only in
                // the sign of the 90-degree step.
                imageView.rotateImage(90);
            }
        };
    }
    
    public OnClickListener turnLeftClicked() {
        return new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                imageView.rotateImage(-90);
            }
        };
    }
    
    public OnClickListener cropOkClicked() {
        return new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                AskQuestionFragment  askQuestionFragment = new AskQuestionFragment();
                Bundle args = new Bundle(); 
                
                // Two saves happen: the raw crop goes to a temporary file, which bitmapFromFile
                // reloads under AppConstant.IMAGE_WIDTH, IMAGE_HEIGHT and MAX_PIC_SIZE before the
                // result is written to a second file.
                Bitmap cropBitmap = imageView.getCroppedImage();
                
                String croppedImagePathOld =  ImageUtils.saveBitmap2File(cropBitmap).getAbsolutePath();
                Bitmap newBitmap = ImageUtils.bitmapFromFile(croppedImagePathOld, AppConstant.IMAGE_WIDTH,
                        AppConstant.IMAGE_HEIGHT, AppConstant.MAX_PIC_SIZE);
                
                String croppedImagePath =  ImageUtils.saveBitmap2File(newBitmap).getAbsolutePath();

                //删除压缩前的大文件。
                FileUtils.deleteFile(croppedImagePathOld);
                // Both bitmaps are recycled once written to disk and must not be drawn again. The
                // question page receives the file path, not a bitmap.
                cropBitmap.recycle();
                newBitmap.recycle();

                // The new image travels under "editedImagePath", not "imageFilePath". The other
                // keys carry the draft values this fragment read in init, unchanged.
                args.putString("editedImagePath", croppedImagePath);
                args.putString("selectedGradeValue", selectedGradeValue);
                args.putString("selectedSubjectValue", selectedSubjectValue);
                args.putString("selectedGradeText", selectedGradeText);
                args.putString("selectedSubjectText", selectedSubjectText); 
                args.putString("questionContent", questionContent); 
                args.putString("audioFilePath",  audioFilePath); 
                
                switchFragment(askQuestionFragment, args, "_IGNORE_");

            }
        };
    }


    @Override
    protected int getContainerView() {
        return R.layout.image_for_cropper;
    }
    
	/**
	 * Restores only the action bar hidden in init; the tab host hidden there is not shown again
	 * here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		showPageActionBar();
	}
}
