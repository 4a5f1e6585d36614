/*
 * Collects a question made of a grade and subject, typed text, an optional photo and an optional
 * MP3 recording, then submits it through a chain of asynchronous requests. The photo flows move to
 * cropping or editing fragments and pass the draft fields in a Bundle under the same keys that
 * init reads back, so the draft survives the round trip. On submit, a question-type dialog
 * fragment returns its choice through onActivityResult. The question is then posted, the image and
 * audio are uploaded, and a completion call follows, each step moving one shared progress dialog
 * forward. Recording runs through Mp3Recorder, a timer Handler and a dialog whose two buttons
 * either keep or discard the take.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.buihha.audiorecorder.Mp3Recorder;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.frame.FileUploadResultConvertor;
import com.lorvidor.crazybean.fengdou.frame.FileUploadResultDTO;
import com.lorvidor.crazybean.fengdou.frame.ImageCropperFragment;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.ImageUtils;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.util.FileUtils;
import com.lorvidor.crazybean.frame.util.RecordPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交问题页面
 */
@SuppressLint({ "HandlerLeak", "Recycle", "NewApi" })
public class AskQuestionFragment extends SigmaFragment implements View.OnClickListener{
    
    //定义全局变量
    private List<GradesAndSubjectsDTO> gradesList;
    // Reloaded from MainApplication on each grade/subject click, but it reaches the dialog only
    // when the dialog is first built.
    private List<GradesAndSubjectsDTO> subjectsList;
    // Set from the ask-question response, then given the uploaded file ids, and finally passed to
    // the unresolved-question page.
    private StudentQuestionDTO questionInfo = null;
    
    /*摄像头相关*/
    AskQuestionFragment askfragmentPage = null;
    private String classNameJumpFrom = "";
    // These two codes and PAY_TYPE_DIALOG are cases of one switch in onActivityResult, so all
    // three must stay distinct.
    private static final int SET_TO_CROP_TARGET_ALBUMS = 100;// Activity返回,相册选图,剪切需要值
    private static final int SET_TO_CROP_TARGET_CAMERA = 101;// Activity返回,照相选图,剪切需要值
    private ImageView cameraBtn;
    private ImageView cameraBtnBlank;
 
    // Holds the RecordPlayer view; it is shown only while a recording path is held.
    private LinearLayout playarea;//播放区域
    
    // These indexes follow the order of the items array built in photoClick: album first (0),
    // camera second (1).
    private static final int CHOOSE_ALBUMS_TARGET = 0;  //从相册选取
    private static final int CHOOSE_CAMERA_TARGET = 1; //从摄像头选取
    
    // Also used as the target-fragment request code, which routes the dialog's answer to
    // payTypeDialogCallback.
    private static final int PAY_TYPE_DIALOG = 3; //提问方式选择对话框
  	private static final String OK = "确定";
  	private static final String Cancel = "取消";
  	private static final String Title = "筛选";
  	
    /*录音相关*/
  	private AlertDialog recordDialog;
  	// Copied from the recorder on each timer message and set back to zero by resetRecord and
  	// cancelRecord.
  	private int mSecond = 0;
    private int mMinute = 0;
  	
  	private TextView mRecordTimer;
  	// Created in createAudio during init; onActionbarLeftClick sets it to null, which is why
  	// onPause checks it.
  	private RecordPlayer mRecordPlayer = null;
    private Mp3Recorder mp3Recorder = null;
    
    // Null means no photo. It is set from the arguments, the album result or the camera result,
    // and cleared by the long-press delete or a non-image pick. The submit chain uses null to skip
    // the image upload.
    public String imageFilePath = null;
    // Null means no recording; the submit chain uses this to decide whether to upload audio.
    private String audioFilePath = null;
    // The grade and subject ids and texts start empty and are replaced by the arguments or by the
    // selection dialog.
    private String selectedGradeValue = "";
    private String selectedSubjectValue = "";
    private String selectedGradeText = "";
    private String selectedSubjectText = "";
    private String questionContent = "";
    // Set in setToCamera before the camera starts, and read back in the camera result case.
    private Uri imageUri = null;
	
    // Built on first use and then reused, so later clicks show the same dialog with its earlier
    // lists.
    private QuestionGradeSubSelectDialog gradeSubjectSelectDialog;

	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
    	// The click callbacks are given as method-name strings, which must match
    	// onActionbarLeftClick and onActionbarRightClick below.
    	ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
    	leftButtonConfig.setImageResId(R.drawable.myspace_advance);
    	leftButtonConfig.setClickCallBack("onActionbarLeftClick");// 点击菜单图标的响应方法
    	ActionBarButtonConfigDTO rightButtonConfig = new ActionBarButtonConfigDTO();
    	rightButtonConfig.setImageResId(R.drawable.submit);
    	rightButtonConfig.setClickCallBack("onActionbarRightClick");
		
		setPageActionBarFullUsage("提问", leftButtonConfig,rightButtonConfig);
    	
		hideTabHost();		
		showPageActionBar();
		
		
		// These are the draft keys that photoEditClick and the album and camera result cases put
		// into their Bundles.
		if(arguments != null){
			imageFilePath = arguments.getString("editedImagePath");
			selectedGradeValue = arguments.getString("selectedGradeValue");
	        selectedSubjectValue = arguments.getString("selectedSubjectValue");
	        selectedGradeText = arguments.getString("selectedGradeText");
	        selectedSubjectText = arguments.getString("selectedSubjectText");
	        questionContent = arguments.getString("questionContent");
	        audioFilePath = arguments.getString("audioFilePath");
		}
        // The blank placeholder opens the source picker. On the real photo view, a long press
        // offers deletion and a tap opens the editor.
        sigmaQuery.id(R.id.img_ask_photo_blank).clicked(this,"photoClick");
        sigmaQuery.id(R.id.img_ask_photo).longClicked(photoLongClick());
        sigmaQuery.id(R.id.img_ask_photo).clicked(this, "photoEditClick");
        sigmaQuery.id(R.id.img_ask_record).clicked(this, "recordClick");
        
        cameraBtn = (ImageView)sigmaQuery.id(R.id.img_ask_photo).getView();  
        cameraBtnBlank = (ImageView)sigmaQuery.id(R.id.img_ask_photo_blank).getView(); 
       
        playarea = (LinearLayout)sigmaQuery.id(R.id.player_area).getView();
        
        // The placeholder label stays unless both grade and subject texts came back non-empty.
        sigmaQuery.id(R.id.txt_ask_grade).getTextView().setText("年级 - 学科");
        if(!StringUtils.isEmpty(selectedGradeText) && !StringUtils.isEmpty(selectedSubjectText)){
        	 sigmaQuery.id(R.id.txt_ask_grade).getTextView().setText(selectedGradeText+" - "+selectedSubjectText);
        }
        sigmaQuery.id(R.id.edit_ask_content).getEditText().setText("");
        if(!StringUtils.isEmpty(questionContent)){
          	 sigmaQuery.id(R.id.edit_ask_content).getEditText().setText(questionContent);
           }
        // The thumbnail is loaded at 200 by 200, and the real photo view replaces the placeholder.
        if (imageFilePath != null) {		
			cameraBtn.setImageBitmap(ImageUtils.loadImgThumbnailDesignation(imageFilePath, 200
							, 200));
			cameraBtn.setVisibility(View.VISIBLE);
			cameraBtnBlank.setVisibility(View.GONE);
		}
        
        // Must run after playarea is looked up and before mRecordPlayer.onCreate below, because it
        // creates the player and adds its view to that area.
        createAudio();
        
        if(audioFilePath == null){
        	playarea.setVisibility(View.GONE);
    	}
        else{
        	mRecordPlayer.onCreate(audioFilePath);
        	playarea.setVisibility(View.VISIBLE);
        }
    	 sigmaQuery.id(R.id.layout_ask_grade_subject).clicked(this, "getGradeAndSubjectClick");
    }
	 
	// Adds a new player view to playarea on each call and wires its delete button to
	// deleteListener.
	public void createAudio(){
    	//播放
    	mRecordPlayer = new RecordPlayer(this.getContext());
    	playarea.addView(mRecordPlayer.view);
    	mRecordPlayer.deletebtn.setOnClickListener(deleteListener);
    }
	
	@Override
	protected int getContainerView() {
		// Besides giving the layout, stores this instance in askfragmentPage.
		askfragmentPage = this;
		return R.layout.ask_question;
	}
	
	@Override
	public void onPause(){
		// Pauses playback only when a player exists; it is null after leaving through the left
		// button.
		super.onPause();
		if(mRecordPlayer != null)
			mRecordPlayer.onPause();
	}
	
	public void getGradeAndSubjectClick(View view){
		gradesList = MainApplication.getGrades();
    	subjectsList = MainApplication.getSubjects();
		showDialog();
	}
	public void showDialog() {
		
		      // The OK button copies the selection into this fragment, and Cancel only dismisses.
		      if (gradeSubjectSelectDialog == null) {
		    	  gradeSubjectSelectDialog = new QuestionGradeSubSelectDialog(getActivity(), gradesList, subjectsList);
		              gradeSubjectSelectDialog.setTitle(Title);
		              
		              gradeSubjectSelectDialog.setButton(OK, new DialogInterface.OnClickListener() {
		                      @Override
		                      public void onClick(DialogInterface arg0, int arg1) {
		                           //当“确定”按钮被按下
		                          applyGradeAndSubject();
		                          
		                      }
		              });
		              
		              gradeSubjectSelectDialog.setButton2(Cancel,
		                              new DialogInterface.OnClickListener() {
		                      @Override
		                      public void onClick(DialogInterface arg0, int arg1) {
		                          //当“取消”按钮被按下
		                          gradeSubjectSelectDialog.dismiss();
		                      }
		              });
		      }
		      
		      gradeSubjectSelectDialog.show();
	}

	// Copies both ids and both texts, then shows the label as grade text, " - ", subject text.
	private void applyGradeAndSubject() {
		
		selectedGradeValue = gradeSubjectSelectDialog.getGradeValue();
		selectedSubjectValue = gradeSubjectSelectDialog.getSubjectValue();
		selectedGradeText = gradeSubjectSelectDialog.getGradeText();
		selectedSubjectText = gradeSubjectSelectDialog.getSubjectText();
		
        sigmaQuery.id(R.id.txt_ask_grade).getTextView().setText(gradeSubjectSelectDialog.getGradeText()+" - "
        		+ gradeSubjectSelectDialog.getSubjectText());
        
        
	}
	
	// Clearing the player before popping makes onPause skip the pause call.
	public void onActionbarLeftClick(View view){
    	mRecordPlayer = null;
		//返回上一页面
        popFragmentBackStack();
    }
    
    // Only grade and subject are checked here; whether content is empty is checked later, in
    // payTypeDialogCallback.
    public void onActionbarRightClick(View view) {
         
    	//是否已输入年级和学科
    	if(StringUtils.isEmpty(selectedGradeValue) || StringUtils.isEmpty(selectedSubjectValue)){
    		showToast("请选择年级学科");
    	}
    	else
        	showSelectDialog(PAY_TYPE_DIALOG, R.string.ask_type_title,"questionFragment");
    }
    private void showSelectDialog(int DIALOG_CODE, final int titleId,String dialog_tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("showSelectGrades");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle bundle = new Bundle();
        // QuestionDialogFragment reads its title and its dialog code from these two bundle
        // entries.
        bundle.putInt("titleId", titleId);
        bundle.putInt("DIALOG_CODE", DIALOG_CODE);
        QuestionDialogFragment dialogFragment = QuestionDialogFragment.newInstance(bundle);
        // The request code PAY_TYPE_DIALOG (3) is how onActivityResult sends this dialog's result
        // to payTypeDialogCallback. It must not clash with the 100 and 101 photo codes.
        dialogFragment.setTargetFragment(this, DIALOG_CODE);
        
        dialogFragment.show(getFragmentManager().beginTransaction(), dialog_tag);
    }
    
    //用作相机取照片或从相册选照片按钮方法
    public void photoClick(View view) {
		// The order of this array sets the indexes compared against CHOOSE_ALBUMS_TARGET and
		// CHOOSE_CAMERA_TARGET.
		CharSequence[] items = { getString(R.string.img_from_album),
				getString(R.string.img_from_camera) };
		imageChooseItem(items);
	}
	
    //点击照片进入图片编辑，带上草稿和照片数据
    public void photoEditClick(View view) throws IOException {
		Bundle bundle = new Bundle();
		bundle.putString("selectedGradeValue", selectedGradeValue);
		bundle.putString("selectedSubjectValue", selectedSubjectValue);
		bundle.putString("selectedGradeText", selectedGradeText);
		bundle.putString("selectedSubjectText", selectedSubjectText);
		// Takes the live editor text rather than questionContent, so unsaved typing goes along
		// with the draft.
		bundle.putString("questionContent", sigmaQuery.id(R.id.edit_ask_content).getText().toString());
		bundle.putString("audioFilePath", audioFilePath);
		// Reads the whole image into memory for the editor; this needs imageFilePath to be set,
		// which holds while the photo view is shown.
		RandomAccessFile photo = new RandomAccessFile(imageFilePath, "r");
		byte[] imageData = new byte[(int) photo.length()];
		photo.readFully(imageData);
		photo.close();
		bundle.putByteArray("imageData", imageData);
		switchFragment(new QuestionImageEditFragment(), bundle, "_IGNORE_");
	}

	//长点击事件取消照片按钮方法
    private View.OnLongClickListener photoLongClick(){
		// Returning true consumes the long press, so the tap handler photoEditClick does not also
		// fire.
		return new View.OnLongClickListener() {
	 		
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(getActivity())
				 	   .setTitle("确定删除图片")
				 	   .setPositiveButton(OK, photoVisibility())
				 	   .setNegativeButton(Cancel, null)
				 	   .show();
				return true;
			}
			
			private DialogInterface.OnClickListener photoVisibility() {
				return new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {			 
						// Brings back the placeholder and drops the path, so the submit chain
						// treats the question as having no photo.
						cameraBtnBlank.setVisibility(View.VISIBLE);
						cameraBtn.setVisibility(View.GONE);
						imageFilePath = null;
					}
				};
			}
		};
	}
    //删除录音按钮
    private final View.OnClickListener deleteListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Drops the recording path and hides the player, then pauses playback; any failure in
			// the pause is only printed.
			resetRecord();
			showToast(getString(R.string.ask_delete_record));
			try{
				mRecordPlayer.onPause();
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
    	
    };
    
    public void recordClick(View view) {
    	startRecord();
	}
    
    // Both buttons route to this fragment's onClick. The timer text starts at 00:00 and is updated
    // by timerhandler.
    private void dialogCreate(){
    	recordDialog = new AlertDialog.Builder(getActivity()).create();
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.record_dialog, null);
        Button dialog_sure=(Button)convertView.findViewById(R.id.dialog_sure_btn);
        Button dialog_cancel=(Button)convertView.findViewById(R.id.dialog_cancel_btn);
        mRecordTimer=(TextView)convertView.findViewById(R.id.dialog_time_txt);
        mRecordTimer.setText("00:00");
        dialog_sure.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);
        recordDialog.setView(convertView);
        recordDialog.setTitle(R.string.record_title);
        recordDialog.show();
        
        // Back or an outside tap cancels the dialog, which discards the take through cancelRecord.
        recordDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelRecord();
			}
        	
        });
    }
    
    // The recorder posts to this handler, and each message rereads minute and second and zero-pads
    // them: minute 3 and second 7 show "03:07", while 12 and 45 show "12:45".
    private final Handler timerhandler = new Handler() {  
          
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg); 
            mMinute = mp3Recorder.getMinute();
            mSecond = mp3Recorder.getSecond();
            String minutestr= "";
            String secondstr= "";
            minutestr = minutestr + (mMinute>=10?mMinute:("0" + mMinute));
            secondstr =secondstr+ (mSecond>=10?mSecond:("0" + mSecond));
            mRecordTimer.setText(minutestr+":"+secondstr); 
        }  
    };
	       
	// A new recorder is made for each take. If starting fails, the error is printed and the dialog
	// still opens.
	private void startRecord(){
		mp3Recorder = new Mp3Recorder(timerhandler);
		try{
			mp3Recorder.startRecording(); 
			}
		catch(Exception e){
			e.printStackTrace();
		}
		dialogCreate();
	}
	
	// If stopping throws, audioFilePath keeps its earlier value, and the player is loaded with
	// that value.
	private void stopRecord(){
		try{
			audioFilePath = mp3Recorder.stopRecording();
		}
		
		catch(Exception e){
			e.printStackTrace();
		}
		mRecordPlayer.onCreate(audioFilePath);
		playarea.setVisibility(View.VISIBLE);
	}
	
	private void resetRecord(){
		
		mMinute = 0;
		mSecond = 0;
		audioFilePath = null;
		if(mRecordTimer != null){
			mRecordTimer.setText("00:00");
		}
		playarea.setVisibility(View.GONE);
	}
	
	// Deletes the file of the cancelled take but leaves audioFilePath alone, so an earlier kept
	// recording stays attached.
	private void cancelRecord(){
		String cancelledFilePath = null;
		try {
			cancelledFilePath = mp3Recorder.stopRecording();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(cancelledFilePath != null){
			File file = new File(cancelledFilePath);
			if(file.exists()){
				file.delete();
			}
		}
		mMinute = 0;
		mSecond = 0;
		mRecordTimer.setText("00:00");
	}
    	    
    
  //从弹出对话框中选择
    public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.insert_img).setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    
			// The item index is compared with the CHOOSE_* constants.
			if(item==CHOOSE_CAMERA_TARGET){
			    setToCamera();
			}else if(item==CHOOSE_ALBUMS_TARGET){
			    setToAlbums();
			}
		    }
		}).create();
		
		imageDialog.show();
    }

    // Needs external storage. The file name uses the current time in milliseconds, so each capture
    // gets a new file.
    private void setToCamera() {
		if (FileUtils.checkSdcardExist()) {
		    try {
		    	// The path is chosen before the camera starts and is kept in imageUri. The
		    	// camera writes to it through EXTRA_OUTPUT, and the result case reads imageUri,
		    	// not the returned Intent.
				imageUri = Uri.parse("file://"+ Config.imageCachePath+"ask_"+System.currentTimeMillis()+".jpg");
			    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			    startActivityForResult(openCameraIntent, SET_TO_CROP_TARGET_CAMERA);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		} else {
		    showToast(getString(R.string.check_sdcard));
		}
    }

    // Opens any content picker limited to images; the result comes back under
    // SET_TO_CROP_TARGET_ALBUMS.
    private void setToAlbums() {
		if (FileUtils.checkSdcardExist()) {
		    try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, SET_TO_CROP_TARGET_ALBUMS);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		} else {
		    showToast(getString(R.string.check_sdcard));
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are handled; a cancelled picker, camera or dialog leaves the
		// state as it was.
		if (resultCode == Activity.RESULT_OK) {
		    switch (requestCode) {
	    	case PAY_TYPE_DIALOG:{
	    		payTypeDialogCallback(resultCode,data);	
	    		break;
		    	}
		    case SET_TO_CROP_TARGET_ALBUMS:
		    	if (data != null) {
					Uri thisUri = data.getData();		
					// Tries the non-standard URI form first and resolves the path through the
					// content resolver only when that yields nothing.
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);

					if (StringUtils.isEmpty(thePath)) {
					    imageFilePath = ImageUtils.getAbsoluteImagePath(getActivity(), thisUri);
					} else {
					    imageFilePath = thePath;
					}
					
					String ext = ImageUtils.getFileFormat(imageFilePath);
					ext = ImageUtils.getContentType(ext);
					
					// Only files whose extension maps to "photo" go on to cropping. Anything else
					// shows a toast, drops the path and leaves this case.
					if(ext==null || !ext.equals("photo")){
						imageFilePath = null;
						Toast.makeText(getActivity(),
							getString(R.string.choose_image),
							Toast.LENGTH_SHORT).show();
						break;
					}
					
					// The cropper gets the image path, and the Bundle carries the draft so the
					// question page can be rebuilt with it afterwards.
					ImageCropperFragment fragment
						= ImageCropperFragment.newInstance(imageFilePath);
					Bundle bundle=new Bundle();
					
					questionContent = sigmaQuery.id(R.id.edit_ask_content).getText().toString();
					bundle.putString("selectedGradeValue", selectedGradeValue);
					bundle.putString("selectedSubjectValue", selectedSubjectValue);
					bundle.putString("selectedGradeText", selectedGradeText);
					bundle.putString("selectedSubjectText", selectedSubjectText);
					bundle.putString("questionContent", questionContent);
					bundle.putString("audioFilePath", audioFilePath);
					
					showToast("老师一次只能解答一个题目哦~");
					
					switchFragment(fragment, bundle,"_IGNORE_");	
		    	}
				break;
	
		    case SET_TO_CROP_TARGET_CAMERA:
				imageFilePath = imageUri.getPath();
				ImageCropperFragment fragment
					= ImageCropperFragment.newInstance(imageFilePath);
				
				Bundle bundle=new Bundle();
				questionContent = sigmaQuery.id(R.id.edit_ask_content).getText().toString();
				bundle.putString("selectedGradeValue", selectedGradeValue);
				bundle.putString("selectedSubjectValue", selectedSubjectValue);
				bundle.putString("selectedGradeText", selectedGradeText);
				bundle.putString("selectedSubjectText", selectedSubjectText);
				bundle.putString("questionContent", questionContent);
				bundle.putString("audioFilePath", audioFilePath);
		
				showToast("老师一次只能解答一个题目哦~");
		     
				switchFragment(fragment, bundle,"_IGNORE_");		    
				break;
		  
		    default:
				break;
		    }
		}
    }
    
  //提问方式选择对话框的回调方法
    @SuppressLint("NewApi")
	public void payTypeDialogCallback(int resultCode,Intent data) {
		String payType = "";
		closeKeyboard();
		String caption = "请老师解答这道问题：";
		if (resultCode == Activity.RESULT_OK) {
			questionContent = sigmaQuery.id(R.id.edit_ask_content).getText().toString();
		
			// The question is rejected only when there is no recording, no photo and no non-blank
			// text; any one of the three is enough.
			if(audioFilePath == null						//音频文件为空	
					&& imageFilePath == null				//图片文件为空	
					&& StringUtils.isEmpty(questionContent.trim())){	//提问内容为空	
							
				 showToast("提问内容不能为空");
			}else {
				StudentQuestionConvertor convertor = new StudentQuestionConvertor();
				Map<String, Object> askQuestionModel = new HashMap<String, Object>();
				
				// 内容为空时使用默认内容
				if (questionContent.trim().isEmpty()){
					questionContent = "求老师帮忙看看，这道题怎么做，要有过程哦，谢谢疯豆老师~";
				}
				
				// The pay type is read from the dialog's result Intent. "快答" maps to quick, "V课"
				// maps to video, and any other value sends no answerType.
				payType = data.getStringExtra("payType");
				String studentId = FileUtils.getPreference("UUID");	
				
				askQuestionModel.put("studentId", studentId);		
				askQuestionModel.put("contents", questionContent);	
				askQuestionModel.put("caption", caption);	 
				
				if(payType.equals("快答")){
					askQuestionModel.put("answerType", "quick");
				}
				else if (payType.equals("V课")){
					askQuestionModel.put("answerType", "video");
				}
				
				askQuestionModel.put("gradeId", selectedGradeValue);
				askQuestionModel.put("subjectId", selectedSubjectValue);
						
				// The progress dialog must exist before the post, since every callback in the
				// chain updates or dismisses it.
				showProgressDialog();
				
				sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.ASK_QUESTION, askQuestionModel, 
						this, "askQuestionCallback", StudentQuestionDTO.class,convertor);
			}	
		}
	}
	
	@SuppressLint("NewApi")
	public void askQuestionCallback(String ajaxUrl, StudentQuestionDTO data, AjaxStatus status){
		if(processAjaxCallback(ajaxUrl, status)){
			questionInfo = data;
			
			if(audioFilePath == null && imageFilePath == null){
				progressDialog.setProgress(50);
				askQuestionACK(questionInfo.getId());
			}
			else{
				progressDialog.setProgress(30);
				if(imageFilePath != null){
					uploadImageForQuestion();
				}else if(audioFilePath != null){	
					uploadAudioForQuestion();
				}
			}	
		}else {
			progressDialog.dismiss();
		}
	}
	
	//上传图片
    private void uploadImageForQuestion() {
	
		// Sends the image under the "files" key, asks for "compress_thumb" compression, and links
		// it to the question through referenceId.
		FileUploadResultConvertor uploadResultConvertor = new FileUploadResultConvertor();
		
		String quesstionId = questionInfo.getId();
		
		String studentId = questionInfo.getStudentId();
		
		FileInputStream inputStreamQuestionImage = null;
		
		String fileType = FileUtils.getFileFormat(imageFilePath);		
		String fileName = FileUtils.getFileName(imageFilePath);
		
		try {
		    inputStreamQuestionImage = new FileInputStream(imageFilePath);
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		  
		}
		
		Map<String, Object> mapQuesstionImage = new HashMap<String, Object>();
		mapQuesstionImage.put("files", inputStreamQuestionImage);
		mapQuesstionImage.put("name", fileName);
		mapQuesstionImage.put("fileType", fileType);
		mapQuesstionImage.put("compressType", "compress_thumb");
		mapQuesstionImage.put("operatorId", studentId);
		mapQuesstionImage.put("referenceId", quesstionId);
		
		sigmaQuery.uploadFile(FengdouAjaxUrl.QUESTION_IMAGE_UPLOAD, mapQuesstionImage, this, "UploadQuesstionImageCallback", 
				FileUploadResultDTO.class, uploadResultConvertor);
    }
    
    // Stores the returned file id as the thumbnail image id, then uploads audio if a recording
    // exists, or else completes the question.
    public void UploadQuesstionImageCallback(String ajaxUrl, FileUploadResultDTO data, AjaxStatus status){

		if(processAjaxCallback(ajaxUrl, status)){
			String fileId = data.getFileId();
			questionInfo.setThumbnailImageId(fileId);
				
			if(audioFilePath != null){
				progressDialog.setProgress(50);
				uploadAudioForQuestion();		
			}
			else{
				progressDialog.setProgress(80);
				askQuestionACK(questionInfo.getId());
			}	
		}else{
			progressDialog.dismiss();
		}
    }
    
    //上传音频
   
    private void uploadAudioForQuestion() {
		
		// Sends the recording under the "audio" key with the same operator and reference fields as
		// the image upload.
		FileUploadResultConvertor uploadResultConvertor = new FileUploadResultConvertor();
		
		String quesstionId = questionInfo.getId();
		
		String studentId = questionInfo.getStudentId();
		
		FileInputStream inputStreamQuestionAudio = null;
		
		String fileType = FileUtils.getFileFormat(audioFilePath);		
		String fileName = FileUtils.getFileName(audioFilePath);
		
		try {
		    inputStreamQuestionAudio = new FileInputStream(audioFilePath);
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		  
		}
		
		Map<String, Object> mapQuesstionAudio = new HashMap<String, Object>();
		mapQuesstionAudio.put("audio", inputStreamQuestionAudio);
		mapQuesstionAudio.put("name", fileName);
		mapQuesstionAudio.put("fileType", fileType);
		mapQuesstionAudio.put("operatorId", studentId);
		mapQuesstionAudio.put("referenceId", quesstionId);
		
		sigmaQuery.uploadFile(FengdouAjaxUrl.QUESTION_AUDIO_UPLOAD, mapQuesstionAudio, this, "UploadQuesstionAudioCallback", 
				FileUploadResultDTO.class, uploadResultConvertor);
    }
    
    // Stores the returned audio file id and then completes the question.
    public void UploadQuesstionAudioCallback(String ajaxUrl, FileUploadResultDTO data, AjaxStatus status){

		if(processAjaxCallback(ajaxUrl, status)){
			String fileId = data.getFileId();
			questionInfo.setAudioId(fileId);
			
			progressDialog.setProgress(80);
			askQuestionACK(questionInfo.getId());
		}
		else{
			progressDialog.dismiss();
		}
    }
    
    //提问完成后调用接口
	private void askQuestionACK(String questionId){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("questionId", questionId);	
		ResultDTOConvertor convertor = new ResultDTOConvertor();
		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.ASK_COMPLETE, param, this, "AskCompleteCallback", ResultDTO.class, convertor);
	}
	
	// On success, saves the response message as the coin count and opens the unresolved-question
	// page with questionInfo. The progress dialog is dismissed on success and on failure.
	public void AskCompleteCallback(String ajaxUrl, ResultDTO data, AjaxStatus status){
		if(processAjaxCallback(ajaxUrl, status)) {
			progressDialog.setProgress(100);
			// 获取返回的coins保存到preference
			FileUtils.savePreference("coinCount", data.getMessage());
			MyQuestionUnresolvedFragment questionUnresolvedFragment = new MyQuestionUnresolvedFragment();
			Bundle args = new Bundle ();
			args.putSerializable("question_detail_info", questionInfo);
			switchFragment(questionUnresolvedFragment, args,"_IGNORE_");
		}
		progressDialog.dismiss();
	}
	
	@Override
    //录音对话框的确定和取消按钮
    public void onClick(View v) {
		
		switch (v.getId()){
		
		// dismiss does not fire the dialog's cancel listener, so each button stops the recorder
		// just once.
		case R.id.dialog_sure_btn:{
			recordDialog.dismiss();
			stopRecord();
			break;							
		}
		
		case R.id.dialog_cancel_btn:{
			recordDialog.dismiss();
			cancelRecord();			
			break;							
		}
		
		}
	}
		    
	// One dialog is shared by the whole submit chain. It cannot be cancelled, so it stays up until
	// a callback dismisses it.
	ProgressDialog progressDialog = null;
	private void showProgressDialog(){
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMax(100);
		progressDialog.setTitle("问题提交中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
        progressDialog.show();
	}
}
