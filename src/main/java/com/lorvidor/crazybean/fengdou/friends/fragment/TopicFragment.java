/*
 * Composes and submits a new topic with text and an optional picture. Submitting checks the text
 * length and posts TOPIC_CREATE; if a picture path is held, CreateTopicCallback then uploads the
 * file against the new topic's id before opening TopicReplyFragment. The progress dialog is hidden
 * on each failure and after the switch. The picture comes from the gallery or the camera via
 * startActivityForResult, and onActivityResult re-encodes it to a new file and shows a preview; a
 * long press clears it. topicImageFilePath is the state shared by choosing, clearing and
 * uploading.
 */
package com.lorvidor.crazybean.fengdou.friends.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.frame.FileUploadResultConvertor;
import com.lorvidor.crazybean.fengdou.frame.FileUploadResultDTO;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicConvertor;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.util.ImageUtils;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 发帖页面
 * 
 */
public class TopicFragment extends SigmaFragment {

	/**
	 * LOG标志
	 */
	private static final String TAG = "TopicFragment";

	/**
	 * 图片路径
	 */
	private File topicImageFile;

	/**
	 * 图片路径
	 */
	private String topicImageFilePath;

	/**
	 * 本界面跳转来的类
	 */
	private final String classNameJumpFrom = "";

	/**
	 * 提交时发帖信息
	 */
	private TopicDTO topicDetailInfo = null;

	/**
	 * 图片选择框
	 */
	private ImageView photoBlank;

	/**
	 * 记录背景布局的ImageView
	 */
	private ImageView photoImage;

	/**
	 * 从相册中获取
	 */
	private static final int REQUEST_CODE_GETIMAGE_BY_SDCARD = 0;

	/**
	 * 从照相机获取
	 */
	private static final int REQUEST_CODE_GETIMAGE_BY_CAMERA = 1;

	private InputMethodManager imm;

	/**
	 * 预装载Activity布局
	 */
	@Override
	protected int getContainerView() {
		return R.layout.topic;
	}

	@SuppressLint("NewApi")
	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {

		// 隐藏下方页签
		this.hideTabHost();

		// 初始化左侧返回事件
		ActionBarButtonConfigDTO leftButton = new ActionBarButtonConfigDTO();
		leftButton.setImageResId(R.drawable.myspace_advance);
		leftButton.setClickCallBack("onActionbarLeftClick");

		// 初始化右侧提交事件
		ActionBarButtonConfigDTO rightButton = new ActionBarButtonConfigDTO();
		rightButton.setImageResId(R.drawable.submit);
		rightButton.setClickCallBack("onActionbarRightClick");

		// 设置Action标题
		this.setPageActionBarFullUsage("发帖", leftButton, rightButton);

		// 初始化照片标签
		photoBlank = sigmaQuery.id(R.id.img_topic_photo_blank).getImageView();
		// The two views swap visibility: the blank placeholder shows while there is no picture,
		// and the preview shows once one is loaded.
		photoImage = sigmaQuery.id(R.id.img_topic_photo).getImageView();

		// 设置图片事件
		sigmaQuery.id(R.id.img_topic_photo)
				.longClicked(this.onPhotoLongClicked());
		// A long press on the preview offers deletion, and a click on the placeholder offers a
		// source for a new picture.
		sigmaQuery.id(R.id.img_topic_photo_blank).clicked(this.onPhotoClicked());

		// 初始化键盘
		imm = (InputMethodManager) this.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 左侧返回
	 * 
	 * @param view
	 */
	public void onActionbarLeftClick(View view) {
		this.popFragmentBackStack();
	}

	/**
	 * 右侧提交事件
	 * 
	 * @param view
	 */
	public void onActionbarRightClick(View view) {
		// 获取发帖人ID
		String editorId = FileUtils.getPreference("UUID");

		// 创建参数map
		TopicConvertor convertor = new TopicConvertor();
		Map<String, Object> mapTopicModel = new HashMap<String, Object>();
		mapTopicModel.put("editorId", editorId);
		String contents = sigmaQuery.id(R.id.edit_topic_content).getText()
				.toString().trim();
		// The bounds are inclusive and apply after trimming: "  hi there  " counts 8 and is sent,
		// while 4 or 51 characters only show the toast and send nothing.
		if (contents.length() < 5 || contents.length() > 50) {
			this.showToast("内容必须在5到50之间");
		} else {
			// Set a map for contents
			mapTopicModel.put("contents", contents);

			// 显示等待框
			this.showPostProgressDialog("发帖提交中...");

			// 关闭键盘
			this.closeKeyboard();

			// 启动异步加载数据
			sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.TOPIC_CREATE, mapTopicModel,
					this, "CreateTopicCallback", TopicDTO.class, convertor);
		}

	}

	/**
	 * 发帖文字提交回调
	 * 
	 * @param url
	 * @param data
	 * @param status
	 */
	public void CreateTopicCallback(String url, TopicDTO data,
			AjaxStatus status) {
		// On success the returned topic, with its server id, replaces any earlier one; a held
		// picture path is what decides whether an upload follows.
		if (this.processAjaxCallback(url, status)) {
			topicDetailInfo = data;
			if (this.topicImageFilePath != null) {
				// 创建参数
				FileUploadResultConvertor uploadResultConvertor = new FileUploadResultConvertor();

				// 获取图片文件
				FileInputStream inputStreamTopicImage = null;

				// 获取相关参数
				String topicId = topicDetailInfo.getId();
				// The image is linked to the new topic through referenceId, and the topic's editor
				// is sent as operatorId.
				String studentId = topicDetailInfo.getEditorId();
				String fileType = FileUtils.getFileFormat(topicImageFilePath);
				String fileName = FileUtils.getFileName(topicImageFilePath);

				// A missing or unreadable file ends here: the topic already exists, so the reply
				// page still opens, without the picture.
				try {
					inputStreamTopicImage = new FileInputStream(
							this.topicImageFilePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// The picture cannot be read: the topic is shown without it, and the user is told.
					this.showToast("图片读取失败");
					this.showTopicReplyFragment(topicDetailInfo);
					return;
				}

				// 标记LOG
				Log.i(TAG, topicId);
				// 创建参数map
				Map<String, Object> mapTopicImage = new HashMap<String, Object>();
				// The open stream travels inside the parameter map to uploadFile.
				mapTopicImage.put("files", inputStreamTopicImage);
				mapTopicImage.put("name", fileName);
				mapTopicImage.put("fileType", fileType);
				mapTopicImage.put("compressType", "compress_thumb");
				mapTopicImage.put("operatorId", studentId);
				mapTopicImage.put("referenceId", topicId);

				// 提交参数并上传
				sigmaQuery.uploadFile(FengdouAjaxUrl.TOPIC_IMAGE_UPLOAD,
						mapTopicImage, this, "UploadTopicImageCallback",
						FileUploadResultDTO.class, uploadResultConvertor);
			} else {
				this.showTopicReplyFragment(topicDetailInfo);
			}
		} else {
			this.hidePostProgressDialog();
		}
	}

	/**
	 * 图片上传回调
	 * 
	 * @param url
	 * @param data
	 * @param status
	 */
	public void UploadTopicImageCallback(String url, FileUploadResultDTO data,
			AjaxStatus status) {
		// The returned file id is stored on the topic as its thumbnail id before the reply page
		// opens, so the page receives it; on failure the user stays on this form.
		if (this.processAjaxCallback(url, status)) {
			String fileId = data.getFileId();
			topicDetailInfo.setTopicthumbnailImageId(fileId);
			// 输出调试LOG信息
			Log.i(TAG, fileId);

			this.showTopicReplyFragment(topicDetailInfo);
		} else {
			this.hidePostProgressDialog();
		}
	}

	/**
	 * 启动Topic回复页面
	 * 
	 * @param dto
	 */
	private void showTopicReplyFragment(TopicDTO dto) {
		// 启动新页面
		TopicReplyFragment topicReplyFragment = new TopicReplyFragment();
		// The bundle takes the field, not dto; both callers pass that same field.
		Bundle args = new Bundle();
		args.putSerializable("topic_detail", topicDetailInfo);
		this.switchFragment(topicReplyFragment, args, "_IGNORE_");

		// The progress dialog is closed only after the switch is requested.
		this.hidePostProgressDialog();
	}

	/**
	 * 长按删除照片
	 * 
	 * @return
	 */
	private View.OnLongClickListener onPhotoLongClicked() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press. The negative button has no listener, so
				// cancelling only closes the dialog.
				new AlertDialog.Builder(getActivity())
						.setTitle("确定删除图片")
						.setPositiveButton("确定", photoVisibility())
						.setNegativeButton("取消", null).show();
				return true;
			}

			private DialogInterface.OnClickListener photoVisibility() {
				return new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 已删除的图片不再随帖子上传
						topicImageFilePath = null;
						// Clearing the path is what keeps a deleted picture from being uploaded;
						// the views go back to the empty state.
						photoBlank.setVisibility(View.VISIBLE);
						photoImage.setVisibility(View.INVISIBLE);
					}
				};
			}

		};
	}

	/**
	 * 点击列表背景，增加照片
	 * 
	 * @return
	 */
	private View.OnClickListener onPhotoClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] items = new CharSequence[] {
						getString(R.string.img_from_album),
						getString(R.string.img_from_camera) };
				imageChooseItem(items);
			}
		};
	}

	/**
	 * 弹出提示框
	 * 
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.insert_img)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The indexes follow the item order built in onPhotoClicked: 0 is the
						// album and 1 is the camera.
						if (item == 0) {
							Intent intentFromGallery = new Intent(
									Intent.ACTION_GET_CONTENT);// 开启Pictures画面Type设定为image
							intentFromGallery.setType("image/*"); // 使用Intent.ACTION_GET_CONTENT这个Action
							startActivityForResult(intentFromGallery,
									REQUEST_CODE_GETIMAGE_BY_SDCARD); // 取出照片后回到本画面
						} else if (item == 1) {
							// The path is recorded before the camera starts, and the name changes
							// each second. Because the path is built by string concatenation while
							// the camera gets a File, imageCachePath must end with a separator for
							// the two to name the same file.
							String savePath = Config.imageCachePath;
							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							String fileName = "sigma_" + timeStamp + ".jpg";// 照片命名
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							// 该照片的绝对路径
							topicImageFilePath = savePath + fileName;
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent,
									REQUEST_CODE_GETIMAGE_BY_CAMERA);
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 图片载入到背景中
	 * 
	 * @param requestCode
	 *            resultCode Intent data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery result resolves the chosen Uri to a path and must have a "photo" content type;
		// a camera result uses the path set before capture. Both then re-encode the image into a
		// new file, which becomes the upload path.
		boolean isSuccessful = false;
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			if (requestCode == REQUEST_CODE_GETIMAGE_BY_SDCARD) {// 发送本地图片
				// A null intent returns early, so any earlier path and preview stay as they were.
				if (data == null) {
					return;
				}
				Uri thisUri = data.getData();
				String thePath = ImageUtils
						.getAbsolutePathFromNoStandardUri(thisUri);
				// 如果是标准Uri
				if (StringUtils.isEmpty(thePath)) {
					// When the non-standard lookup finds nothing, the Uri is resolved through the
					// activity instead.
					topicImageFilePath = ImageUtils.getAbsoluteImagePath(
							getActivity(), thisUri);
				} else {
					topicImageFilePath = thePath;
				}
				String fileFormat = ImageUtils.getFileFormat(topicImageFilePath);
				String fileType = ImageUtils.getContentType(fileFormat);
				// Only files whose type maps to "photo" are accepted. Anything else shows a toast,
				// drops the path and leaves the preview unchanged.
				if ("photo".equals(fileType)) {
				} else {
					topicImageFilePath = null;
					Toast.makeText(getActivity(),
							getString(R.string.choose_image),
							Toast.LENGTH_SHORT).show();
					return;
				}
				isSuccessful = true;

				if (isSuccessful && !StringUtils.isEmpty(topicImageFilePath)) {
					bitmap = ImageUtils.loadImgThumbnail(topicImageFilePath,
							200, 200);
				}
			} else if (requestCode == REQUEST_CODE_GETIMAGE_BY_CAMERA) {// 发送照相机图片
				isSuccessful = true;
				if (isSuccessful && !StringUtils.isEmpty(topicImageFilePath)) {
					bitmap = ImageUtils.loadImgThumbnail(topicImageFilePath,
							200, 200);
				}
			}
			// The source path is kept so that only camera captures, which sit under the
			// sigma_student image cache, are deleted once copied; gallery files are left alone.
			String topicImageFilePathOld = topicImageFilePath;
			Bitmap newBitmap = ImageUtils.bitmapFromFile(topicImageFilePathOld,
					480, 800, 600);
			File imageFile = ImageUtils.saveBitmap2File(newBitmap);
			// From here on the upload reads the re-encoded copy, not the original file.
			topicImageFilePath = imageFile.getAbsolutePath();

			// 如果是相机拍摄的照片
			if (topicImageFilePathOld
					.contains("/sigma_student/imageCache/")) {
				FileUtils.deleteFile(topicImageFilePathOld);
			}
			// Only the saved bitmap is recycled; the preview shows the separately loaded
			// thumbnail.
			newBitmap.recycle();
			photoImage.setImageBitmap(bitmap);
			photoImage.setVisibility(View.VISIBLE);
			photoBlank.setVisibility(View.INVISIBLE);
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BY_CAMERA) {
			// a cancelled camera leaves no picture: its path was set before it started
			topicImageFilePath = null;
		}
	}
}
