/*
 * Shows a photo, passed in as JPEG-style bytes, inside a WriterLayout for editing, then saves what
 * the layout draws to a JPEG and opens AskQuestionFragment with that file's path. The grade,
 * subject, question text and audio path arguments are passed through unchanged to the next
 * fragment. The photo is added at the first pre-draw, once the layout has a size, so it can be
 * scaled to that size.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.util.ImageUtils;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.util.TouchImageView;
import com.lorvidor.crazybean.frame.util.WriterLayout;

import java.io.File;
import java.io.FileOutputStream;

//提问图片编辑fragment
public class QuestionImageEditFragment extends SigmaFragment implements View.OnClickListener{
	QuestionImageEditFragment questionImageEditFragment;
	private Bitmap photoData;
	private Bitmap photo;
	private WriterLayout writerlayout;
	private Button btnTouch;
	private Button btnWriter;
	/**
	 * Both stay 0 until the first pre-draw; that pair of zeros is how the listener knows the photo
	 * is not yet added.
	 */
	private int writerWidth = 0;
	private int writerHeight = 0;
	// 编辑后的图片存储路径
	private String imagePath = null;
	// 在搜索框内选中的年级/学科对应的值和字面值
	private String selectedGradeValue = "";
	private String selectedSubjectValue = "";
	private String selectedGradeText = "年级";
	private String selectedSubjectText = "学科";
	private String questionContent = "";
	private String audioFilePath = null;

	@SuppressLint("InlinedApi")
	@Override	
	protected void init(Bundle arguments, Bundle savedInstanceState) {

		ActionBarButtonConfigDTO rightButtonConfig = new ActionBarButtonConfigDTO();		
		rightButtonConfig.setImageResId(R.drawable.save); 
		rightButtonConfig.setClickCallBack("onActionbarRightClick");
	
		this.setPageActionBarOnlyRightButtonAndTitle("图片编辑", rightButtonConfig);
        // 得到传入的年级学科id和具体文字值
		selectedGradeValue = arguments.getString("selectedGradeValue");
		selectedSubjectValue = arguments.getString("selectedSubjectValue");
		selectedGradeText = arguments.getString("selectedGradeText");
		selectedSubjectText = arguments.getString("selectedSubjectText");
		questionContent = arguments.getString("questionContent");
		audioFilePath = arguments.getString("audioFilePath");
        // 得到选择的图片数据
		byte[] image = arguments.getByteArray("imageData");
		photoData = ImageUtils.byteToBitmap(image);
		
		writerlayout = (WriterLayout) sigmaQuery.id(R.id.writer_layout).getView();
		btnTouch = sigmaQuery.id(R.id.btn_touch_image).getButton();
		btnWriter = sigmaQuery.id(R.id.btn_writer_image).getButton();
		
		//设置默认编辑状态
		btnTouch.setBackgroundColor(Color.parseColor("#FF8C00"));
		btnTouch.setOnClickListener(this);
		btnWriter.setOnClickListener(this);
		
		
		// 在首次绘制前取得布局尺寸，再按该尺寸加载图片
		ViewTreeObserver vto = writerlayout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@SuppressLint("InlinedApi")
			public boolean onPreDraw() {
				// The listener stays registered and runs before every frame, so this check makes
				// sure the photo is scaled and added only once.
				if(writerHeight == 0 && writerWidth == 0) {
					writerWidth = writerlayout.getWidth();
					writerHeight = writerlayout.getHeight();
					
					
					photo = ImageUtils.ResizeBitmap(photoData, writerWidth, writerHeight);
					TouchImageView photoiv = new TouchImageView(QuestionImageEditFragment.this.getActivity());
					photoiv.photo =  photo;
					WindowManager.LayoutParams winManagerparms = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		        	writerlayout.addView(photoiv,winManagerparms);
				}
				
				// Returning true lets the pending frame be drawn.
				return true;
			}
		});
		
		writerlayout.setWriteEnable(true);
		
		this.hideTabHost();
	}
	
	@Override
	protected int getContainerView() {
		questionImageEditFragment = this;
		return R.layout.ask_image_edit;
	}
	
    public void onActionbarRightClick(View view) { //保存
    	/**
    	 * 保存内存绘制图
    	 */
    	Bitmap bitmap = writerlayout.getDrawingCache();
    	// 创建存储路径
    	File bitmapFile = new File(Config.imageCachePath + "ask_"+System.currentTimeMillis()+".jpg");
    	
    	if (bitmap != null) {
    		// 向文件中写入图片
			FileOutputStream out;
			try {
				out = new FileOutputStream(bitmapFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	    		out.flush();
	    		out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    	}
    	imagePath = bitmapFile.getAbsolutePath();
		// The bitmap is the view's own drawing cache; after it is written the view releases it,
		// and builds a new one when it is drawn again.
		if (bitmap != null) {
			writerlayout.destroyDrawingCache();
		}
		
		// 显示询问页面
		final AskQuestionFragment askQuestionFragment = new AskQuestionFragment();
		Bundle args = new Bundle();
		args.putString("editedImagePath", imagePath);
		args.putString("selectedGradeValue", selectedGradeValue);
		args.putString("selectedSubjectValue", selectedSubjectValue);
		args.putString("selectedGradeText", selectedGradeText);
		args.putString("selectedSubjectText", selectedSubjectText);
		args.putString("questionContent", questionContent);
		args.putString("audioFilePath", audioFilePath);
		switchFragment(askQuestionFragment, args,"_IGNORE_");		
    }

	@Override
	public void onClick(View v) {
		// The orange button marks the active mode and the grey one the inactive mode. The touch
		// button enables writing and the writer button disables it.
		switch(v.getId()) {
		case R.id.btn_touch_image:
			btnTouch.setBackgroundColor(Color.parseColor("#FF8C00"));
			btnWriter.setBackgroundColor(Color.parseColor("#A8A8A8"));
			writerlayout.setWriteEnable(true);
			break;
		case R.id.btn_writer_image:
			btnWriter.setBackgroundColor(Color.parseColor("#FF8C00"));
			btnTouch.setBackgroundColor(Color.parseColor("#A8A8A8"));
			writerlayout.setWriteEnable(false);
			
			break;
		}

	}
	
}
