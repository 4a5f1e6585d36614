/*
 * Shows and edits the signed-in student's profile: avatar, nickname, sex, grade, area, bound phone
 * number and the invite code they used. The StudentDTO passed in the arguments is held in
 * studentDTO and is the shared state. setViewInfo reads it to fill the rows. Each edit dialog
 * writes a field into it, and convertToMap then posts the whole DTO to the update endpoint. On
 * success the callback replaces studentDTO with the server's copy and stores it through
 * MainApplication.saveStudentInfo. Avatar changes go through the camera or the gallery, then
 * PersonalImageCropperFragment, then back here as an "editedImagePath" argument that is uploaded
 * before the rows are bound.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.frame.FileUploadResultConvertor;
import com.lorvidor.crazybean.fengdou.frame.FileUploadResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.provider.area.AreaProviderUtil;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;
import com.lorvidor.crazybean.fengdou.util.FengdouImageTools;
import com.lorvidor.crazybean.fengdou.util.ImageUtils;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的空间 -个人资料页面
 */
public class PersonalInformationFragment extends SigmaFragment {

    private static final int CHOOSE_ALBUMS_TARGET = 0;
    private static final int CHOOSE_CAMERA_TARGET = 1;
    private static final int SET_TO_CROP_TARGET_CAMERA = 100;
    private static final int SET_TO_CROP_TARGET_ALBUMS = 101;
    private static final String TAG = "PersonalInformationFragment";
    private static final int SCALE = 5;// 照片缩小比例
    /**
     * Holds the avatar bitmap from when it is built until the upload succeeds; uploadImageCallback
     * recycles it there.
     */
    private Bitmap newBitmap;

    private View relativeHead;
    private View relativeName;
    private View relativeSex;
    private View relativeGrade;
    private View relativeArea;
    private View relativeBinding;
    /**
     * Stays null when the student already has an invite code, because init looks the row up only
     * in the else branch; setListeners checks the same condition, so the null is never
     * dereferenced.
     */
    private View relativeInviteCodeUsed;

    private ImageView headImage;

    /**
     * File URI of the photo the camera is asked to write; it is built from imageFilePath in
     * setToCamera.
     */
    private Uri imageUri;
    /**
     * Path of the image to crop next: the camera target file, or the gallery pick resolved to a
     * file path. In init it is instead the edited image handed back in the arguments.
     */
    public String imageFilePath = null;
    public static String CAMERA_PHOTO_SAVE_PATH;// 用于保存官方相机拍照后的地址
    /**
     * Local file of the avatar that is uploaded; uploadImage reads it, and uploadImageCallback
     * decodes it again to show the new head image.
     */
    private String avatarFilePath = "";// 用于剪裁后保存到本地的图片
    /**
     * Working copy of the profile; dialog callbacks change it before each update request, and
     * successful update responses replace it.
     */
    private StudentDTO studentDTO = null;

    /**
     * Invite code the student had on entry; an empty or null value means the invite-code row is
     * shown and clickable.
     */
    private String inviteCodeUsed = null;
    /**
     * Keeps the entered invite code between the request and updateInviteCodeUsedCallback, which
     * copies it into studentDTO only after the server accepts it.
     */
    private String inviteCodeUsedEdit = null;

    /**
     * Layout resource that the SigmaFragment base inflates for this page.
     */
    @Override
    protected int getContainerView() {
        return R.layout.personal_info_main_backup;
    }

    /**
     * Runs once the view exists. It sets up the action bar, reads the DTO and the invite-code
     * state from the arguments, and uploads a cropped avatar if one came back. Only then does it
     * bind the views, the listeners and the displayed values.
     */
    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        // 设置标题栏
        ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
        leftButtonConfig.setImageResId(R.drawable.myspace_advance);
        leftButtonConfig.setClickCallBack("onActionbarLeftClick");
        this.setPageActionBarOnlyLeftButtonAndTitle("个人资料", leftButtonConfig);

        // The DTO is read before the null check on arguments further down, so this page expects to
        // be opened with a "studentDTO" argument.
        studentDTO = (StudentDTO) arguments.getSerializable("studentDTO");
        inviteCodeUsed = studentDTO.getInviteCodeUsed();
        // A used invite code cannot be changed here, so the row and its divider are hidden;
        // otherwise the row reads "未填写" and is kept for a click listener.
        if (inviteCodeUsed != null && !"".equals(inviteCodeUsed)) {
            sigmaQuery.id(R.id.relative_personal_info_invite_code_used).visibility(View.GONE);
            sigmaQuery.id(R.id.invite_code_used_line).visibility(View.GONE);
        } else {
            sigmaQuery.id(R.id.text_personal_info_invite_code_used).text("未填写");
            relativeInviteCodeUsed = sigmaQuery.id(R.id.relative_personal_info_invite_code_used).getView();
        }

        // 隐藏Framgent的tabhost容器布局
        hideTabHost();
        // Shows the action bar right after hiding the tab host, so the page has only the title bar
        // with its left button.
        showPageActionBar();
        // "editedImagePath" is present only when returning from the cropper. Without it the page
        // just shows the stored profile.
        if (arguments != null) {
            imageFilePath = arguments.getString("editedImagePath");
        }

        // 退出账号
        sigmaQuery.id(R.id.btn_personal_info_exit).clicked(this, "exitClick");

        // A returned crop is shrunk to a 200 by 200 thumbnail, written to its own file and
        // uploaded. This happens before the rows are bound, and the progress dialog stays up until
        // uploadImageCallback.
        if (imageFilePath != null) {
            newBitmap = ImageUtils.loadImgThumbnailDesignation(imageFilePath, 200, 200);

            // 将剪裁之后的图片保存到本地
            avatarFilePath = ImageUtils.saveBitmap2File(newBitmap).getAbsolutePath();

            // 上传图片到服务器
            uploadImage();
        }
        // setViews must run before setListeners, because the listeners are attached to the row
        // views it looks up.
        setViews();

        setListeners();

        setViewInfo();

    }

    /* 标题栏左侧按钮点击事件回调 */
    public void onActionbarLeftClick() {
        popFragmentBackStack();
    }

    /**
     * Wired by name through clicked(this, "exitClick"), so this method must stay public and keep
     * its View parameter. Logging out only starts when the user confirms the dialog.
     */
    public void exitClick(View view) {
        Dialog dialog = new AlertDialog.Builder(baseFragmentActivity).setTitle("退出账号").setMessage("确定退出？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitOk();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();// 创建按钮
        dialog.show();
    }

    /* 针对退出账号的确定按钮，发出请求 */
    public void exitOk() {
        // The logout request carries no parameters; the result arrives in LogoutCallback, which is
        // named by string and must match that method.
        Map<String, Object> mapLogoutInfo = new HashMap<String, Object>();
        SuccessDTOConvertor successDTOConvertor = new SuccessDTOConvertor();
        sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.LOGOUT, mapLogoutInfo, this, "LogoutCallback", SuccessDTO.class,
                successDTOConvertor);
    }

    /* 退出账号回调，将首页显示在前端 */
    public void LogoutCallback(String url, SuccessDTO data, AjaxStatus status) {

        // Nothing is cleared unless processAjaxCallback accepts the response, so a failed logout
        // leaves the session intact.
        if (processAjaxCallback(url, status)) {

            // clean MainApplication
            MainApplication.cleanLoginInfo();
            // clean file
            FileUtils.removePreferenceByKey("studentDTO");
            // Both stored keys are removed, so the next start finds no saved student or coin
            // count.
            FileUtils.removePreferenceByKey("coinCount");

            // 加载主窗口
            QuestionHomeFragment questionHomeFragment = new QuestionHomeFragment();
            Bundle args = new Bundle();
            // Replaces this page with a fresh question home page, using the same "_IGNORE_" tag
            // that the cropper switches use.
            switchFragment(questionHomeFragment, args, "_IGNORE_");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills every row from studentDTO and stored preferences. It is called from init, and only the
     * single-field update callbacks refresh rows afterwards.
     */
    public void setViewInfo() {
        // 手机号码
        String myMobileNumber = FileUtils.getPreference("userMobilePhone");

        // 头像
        if ("male".equals(studentDTO.getSex())) {
            // The head image loads from the thumbnail id, and the drawable is the fallback shown
            // until then or on failure. Any sex value other than "male" falls back to the girl
            // picture, and the sex row below shows "女".
            sigmaQuery.id(R.id.image_personal_info_head).image(studentDTO.getThumbnailImagesId(), R.drawable.boy_hd);
        } else {
            sigmaQuery.id(R.id.image_personal_info_head).image(studentDTO.getThumbnailImagesId(), R.drawable.girl_hd);
        }

        // 昵称
        sigmaQuery.id(R.id.text_personal_info_name).text(studentDTO.getNameNick());

        // 用户性别
        sigmaQuery.id(R.id.text_personal_info_sex).text("male".equals(studentDTO.getSex()) ? "男" : "女");

        // 用户年级
        sigmaQuery.id(R.id.text_personal_info_grade).text(getGradeNameById(studentDTO.getGradeId()));

        // 用户绑定手机号
        sigmaQuery.id(R.id.text_personal_info_binding).text(myMobileNumber);

        // 用户地区
        String province_name = AreaProviderUtil.findProvinceById(baseFragmentActivity.getContentResolver(),
                studentDTO.getProvinceId()).getText();
        // Both lookups go through the content resolver with the DTO's ids, and getText is called
        // on each result directly.
        String city_name = AreaProviderUtil.findCityById(baseFragmentActivity.getContentResolver(),
                studentDTO.getCityId()).getText();
        // Only the province decides the fallback. With no province name, the province text is
        // cleared and the city slot shows "未设置", even if a city name was found.
        if (StringUtils.isEmpty(province_name)) {
            sigmaQuery.id(R.id.text_personal_info_province).text("");
            sigmaQuery.id(R.id.text_personal_info_city).text("未设置");
        } else {
            sigmaQuery.id(R.id.text_personal_info_province).text(province_name);
            sigmaQuery.id(R.id.text_personal_info_city).text(city_name);
        }
    }

    /**
     * Caches the head image and the clickable rows so setListeners and uploadImageCallback can use
     * them without new lookups.
     */
    private void setViews() {
        headImage = sigmaQuery.id(R.id.image_personal_info_head).getImageView();
        relativeHead = sigmaQuery.id(R.id.relative_personal_info_head).getView();
        relativeName = sigmaQuery.id(R.id.relative_personal_info_name).getView();
        relativeSex = sigmaQuery.id(R.id.relative_personal_info_sex).getView();
        relativeGrade = sigmaQuery.id(R.id.relative_personal_info_grade).getView();
        relativeArea = sigmaQuery.id(R.id.relative_personal_info_area).getView();
        relativeBinding = sigmaQuery.id(R.id.relative_personal_info_binding).getView();
    }

    /**
     * Attaches one listener per row. Head opens the image source chooser, bound phone opens the
     * binding page, and the other rows open a PersonalDialogFragment under their own tag and
     * request code.
     */
    private void setListeners() {

        relativeHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order here sets the indexes that imageChooseItem reacts to: album at index
                // 0, camera at index 1.
                CharSequence[] items = {
                        getString(R.string.img_from_album),
                        getString(R.string.img_from_camera)
                };
                imageChooseItem(items);
            }

        });
        // Every showSelectDialog call pairs a DIALOG_CODE with the tag that identifies the dialog
        // instance, and onActivityResult dispatches on that same code.
        relativeName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectDialog(PersonalDialogFragment.DIALOG_CODE_NAME, R.string.personal_info_dialog_title_name, "name");
            }
        });
        relativeSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog(PersonalDialogFragment.DIALOG_CODE_SEX, R.string.personal_info_dialog_title_sex, "sex");
            }
        });
        relativeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area dialog needs area data that another part of the app downloads; until
                // the "_AREA_DATA_FINISHED_" preference is set, a toast is shown instead.
                String areaDataFinished = FileUtils.getPreference("_AREA_DATA_FINISHED_");
                if (StringUtils.isEmpty(areaDataFinished)) {
                    baseFragmentActivity.showToast("地域信息未下载,请稍候再试");
                } else {
                    showSelectDialog(PersonalDialogFragment.DIALOG_CODE_AREA, R.string.personal_info_dialog_title_area,
                            "area");
                }
            }
        });
        // The grade dialog returns a "gradeCode" extra, which gradeDialogCallback writes into
        // studentDTO.
        relativeGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog(PersonalDialogFragment.DIALOG_CODE_GRADE, R.string.personal_info_dialog_title_grade,
                        "grade");
            }
        });

        // 手机绑定
        relativeBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether a phone is bound is decided from the text setViewInfo put in the row,
                // which comes from the "userMobilePhone" preference. Any non-empty text means it
                // is already bound.
                String mobilePhone = sigmaQuery.id(R.id.text_personal_info_binding).getText().toString();
                if (!StringUtils.isEmpty(mobilePhone)) {
                    showToast("已绑定手机");
                } else {
                    BindMobilePhoneFragment frag = new BindMobilePhoneFragment();
                    Bundle param = new Bundle();
                    param.putSerializable("studentDTO", studentDTO);
                    switchFragment(frag, param);
                }

            }
        });
        // 邀请码填写
        if (inviteCodeUsed == null || "".equals(inviteCodeUsed)) {
            // Registered only when no invite code was used, the same test init uses to look up
            // relativeInviteCodeUsed.
            relativeInviteCodeUsed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectDialog(PersonalDialogFragment.DIALOG_CODE_INVITE_CODE_USED,
                            R.string.personal_info_dialog_title_invite_code_used, "inviteCodeUsed");
                }
            });
        }
    }

    /**
     * 调出相机或相册的提示框
     * 
     * @param items 列表项目
     */
    public void imageChooseItem(CharSequence[] items) {
        // Indexes follow the items array built in the head row listener; any other index does
        // nothing.
        AlertDialog imageDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.insert_img).setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // 0表示相册
                        // 1表示相机

                        if (item == 1) {
                            setToCamera();
                        } else if (item == 0) {
                            setToAlbums();
                        }
                    }
                }).create();
        imageDialog.show();
    }

    /* 相机拍照启动照相功能，采用回调跳转 */
    private void setToCamera() {
        // Both picture sources need external storage; without it only a toast appears.
        if (FileUtils.checkSdcardExist()) {
            try {
                // A fresh file per shot, such as Config.imageCachePath + "head_<millis>.jpg", so a
                // new photo never lands on an earlier one.
                imageFilePath = Config.imageCachePath + "head_" + System.currentTimeMillis() + ".jpg";

                // The camera writes its full-size photo to this file URI, and the
                // SET_TO_CROP_TARGET_CAMERA result then passes imageFilePath to the cropper.
                // A cancelled capture leaves the page as it is.
                imageUri = Uri.parse("file://" + imageFilePath);
                Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, SET_TO_CROP_TARGET_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.check_sdcard));
        }
    }

    /* 从相册中取出一张照片 */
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

    /**
     * 剪裁照片
     * 
     * @param uri 图片路径
     * @param requestCode 相应跳转请求
     */
    public void cropImage(Uri uri, int requestCode) {
        // Starts the platform crop activity with no fixed aspect ratio or size. It writes the
        // result back over the input URI, because EXTRA_OUTPUT is the same uri and return-data is
        // off, and it reports back with the caller's requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false); // 不启用return-data
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * The DIALOG_CODE becomes both the "DIALOG_CODE" argument and the target request code. The
     * title id is passed as "titleId" for the dialog to use.
     */
    private void showSelectDialog(int DIALOG_CODE, int titleId, String dialogTag) {
        FragmentTransaction fragmentTran = getFragmentManager().beginTransaction();

        // A dialog still shown under the same tag is dismissed first. The transaction that gets
        // the addToBackStack is never committed; the dialog is shown with a separate new
        // transaction.
        Fragment prev = getFragmentManager().findFragmentByTag(dialogTag);
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
        }
        fragmentTran.addToBackStack(null);

        Bundle arguments = new Bundle();
        arguments.putInt("DIALOG_CODE", DIALOG_CODE);
        arguments.putInt("titleId", titleId);

        DialogFragment dialogFrag = PersonalDialogFragment.newInstance(arguments);

        // With this fragment as target and DIALOG_CODE as the request code, the dialog's result
        // reaches onActivityResult under the matching case.
        dialogFrag.setTargetFragment(this, DIALOG_CODE);
        dialogFrag.show(getFragmentManager().beginTransaction(), dialogTag);
    }

    /**
     * 按拍照时保存的地址生成头像并上传
     * 
     * @param resultCode
     */
    private void saveCameraPhoto(int resultCode) {
        // The camera result carries no data, so the path saved before capture is used to find the
        // photo.
        if (resultCode == Activity.RESULT_OK && CAMERA_PHOTO_SAVE_PATH != null && !"".equals(CAMERA_PHOTO_SAVE_PATH)) {// 这里无法获取data采用当初保存的地址解析
            // 限制头像最大200
            newBitmap = ImageUtils.loadImgThumbnailDesignation(CAMERA_PHOTO_SAVE_PATH, 200, 200);

            // 将剪裁之后的图片保存到本地
            avatarFilePath = ImageUtils.saveBitmap2File(newBitmap).getAbsolutePath();
            // 上传图片到服务器
            uploadImage();

            CAMERA_PHOTO_SAVE_PATH = null;

        }
    }

    /**
     * 剪裁图片，以requestCode 16 回调
     * 
     * @param data
     */
    private void editPicture(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("outputFormat", "JPEG");// 返回格式
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);// true返回的是bitmap
            startActivityForResult(intent, PersonalDialogFragment.DIALOG_CODE_HEAD_PICTURE_SAVE);
        }
    }

    /**
     * 存储裁剪过后的照片
     * 
     * @param data
     *            get Extra的图片信息 裁剪过后的图片
     */
    private void saveEditPicture(Intent data) {

        // 首先假设是存储卡上的图片
        Uri photoUri = data.getData();
        if (photoUri != null) {
            newBitmap = BitmapFactory.decodeFile(photoUri.getPath());
        }
        // 其次假设的是内存中的图片
        if (newBitmap == null) {
            Bundle extra = data.getExtras();
            if (extra != null) {
                newBitmap = (Bitmap) extra.get("data");
            }
        }
        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();
        // 限制头像最大200
        if (width == 200 && height == 200) {
            // 将剪裁之后的图片保存到本地
            avatarFilePath = ImageUtils.saveBitmap2File(newBitmap).getAbsolutePath();
        } else {
            newBitmap = FengdouImageTools.loadImgThumbnailDesignation(newBitmap, 200, 200);
            avatarFilePath = ImageUtils.saveBitmap2File(newBitmap).getAbsolutePath();
        }

        // 上传图片到服务器
        uploadImage();

    }

    /**
     * Sends the file at avatarFilePath as a multipart upload. The student id is both the operator
     * and the reference of the file, and the progress dialog shown here is hidden in
     * uploadImageCallback.
     */
    private void uploadImage() {
        showPostProgressDialog("个人头像修改中...");

        // 回调函数的入参定义
        FileUploadResultConvertor uploadResultConvertor = new FileUploadResultConvertor();

        // Stays null if the file cannot be opened; the exception is only printed and the request
        // is still sent.
        FileInputStream inputStreamImage = null;
        String studentId = studentDTO.getId();
        // File type and name are derived from the path, so the server gets the same name as the
        // local saved file.
        String fileType = FileUtils.getFileFormat(avatarFilePath);
        String fileName = FileUtils.getFileName(avatarFilePath);
        try {
            inputStreamImage = new FileInputStream(avatarFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 参数map
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("files", inputStreamImage);
        map.put("name", fileName);
        map.put("fileType", fileType);
        // 不压缩
        map.put("compressType", "no_compress");
        // Both ids are the current student's id, taken from studentDTO when the upload starts.
        map.put("operatorId", studentId);
        map.put("referenceId", studentId);

        // The result goes to uploadImageCallback by name and is parsed into a FileUploadResultDTO.
        sigmaQuery.uploadFile(FengdouAjaxUrl.UPLOAD_HEADIMAGE, map, this, "uploadImageCallback",
                FileUploadResultDTO.class, uploadResultConvertor);
    }

    // 上传图片回调
    public void uploadImageCallback(String url, FileUploadResultDTO data, AjaxStatus status) {
        // The dialog is hidden before the status check, so it also closes when the upload fails.
        hidePostProgressDialog();

        if (processAjaxCallback(url, status)) {
            String fileId = data.getFileId();
            // The new file id becomes the avatar id in studentDTO, so later update requests from
            // convertToMap carry it.
            studentDTO.setThumbnailImagesId(fileId);

            // The head image is set from the local file, not downloaded again, so it shows at once
            // from the same 200 by 200 source.
            headImage.setImageBitmap(ImageUtils.loadImgThumbnail(avatarFilePath, 200, 200));

            // 保存本地一份
            FileUtils.savePreference("avatarImg", fileId);

            // update MainApplication and file
            studentDTO.setVersion(studentDTO.getVersion() + 1L);
            // The version is raised by one locally before saving, for example from 3 to 4, because
            // no updated DTO comes back from the upload.
            MainApplication.saveStudentInfo(studentDTO);

            // The bitmap is recycled only after the upload succeeded, since it was only needed to
            // make the saved file.
            if (newBitmap != null) {
                newBitmap.recycle();
            }
        }
    }

    /**
     * Receives both the dialog results, whose request codes are PersonalDialogFragment constants,
     * and the camera and gallery results, whose codes are this class's constants.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each dialog callback checks RESULT_OK itself before using data.
        switch (requestCode) {
            case PersonalDialogFragment.DIALOG_CODE_GRADE:
                gradeDialogCallback(resultCode, data);
                break;
            case PersonalDialogFragment.DIALOG_CODE_SEX:
                sexDialogCallback(resultCode, data);
                break;
            case PersonalDialogFragment.DIALOG_CODE_NAME:
                nameDialogCallback(resultCode, data);
                break;
            case PersonalDialogFragment.DIALOG_CODE_AREA:
                areaDialogCallback(resultCode, data);
                break;
            case PersonalDialogFragment.DIALOG_CODE_INVITE_CODE_USED:
                inviteCodeUsedDialogCallback(resultCode, data);
                break;
            // The cropper opens only for a taken photo; a cancelled camera changes nothing.
            case SET_TO_CROP_TARGET_CAMERA:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // 剪裁图片，重定向到剪裁窗口
                PersonalImageCropperFragment picfCamera = PersonalImageCropperFragment.newInstance(imageFilePath);
                Bundle args_camera = new Bundle();
                args_camera.putSerializable("studentDTO", studentDTO);
                switchFragment(picfCamera, args_camera, "_IGNORE_");
                break;
            case SET_TO_CROP_TARGET_ALBUMS:
                // A cancelled gallery pick returns no data, so nothing happens.
                if (data != null) {
                    Uri thisUri = data.getData();// 得到不是标准路径
                    // The URI is first turned into a file path directly; if that gives nothing,
                    // the content URI is resolved through the activity's content resolver.
                    String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
                    // 路径为空时按content Uri解析
                    if (StringUtils.isEmpty(thePath)) {
                        imageFilePath = ImageUtils.getAbsoluteImagePath(getActivity(), thisUri);
                    } else {
                        // 真实的地址存在
                        imageFilePath = thePath;
                    }
                    // The file extension decides the content type. Anything not classed as "photo"
                    // stops here with a toast, before the cropper opens.
                    String fileType = ImageUtils.getFileFormat(imageFilePath);
                    String contentType = ImageUtils.getContentType(fileType);

                    // 如果不是图文件，显示提示
                    if (!"photo".equals(contentType)) {
                        // 内容不是图片
                        Toast.makeText(getActivity(), getString(R.string.choose_image), Toast.LENGTH_SHORT).show();
                        // Returning skips the rest of the switch, which is the same outcome as
                        // break here.
                        return;
                    }

                    // The gallery pick enters the same cropper as a camera shot, with the resolved
                    // path and the current DTO.
                    Bundle args_albums = new Bundle();
                    args_albums.putSerializable("studentDTO", studentDTO);
                    // 裁剪接口
                    PersonalImageCropperFragment picfAlbums = PersonalImageCropperFragment.newInstance(imageFilePath);
                    switchFragment(picfAlbums, args_albums, "_IGNORE_");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Checks the edited nickname on the device, writes it into studentDTO, and posts the whole
     * DTO; updateNickNameCallback shows the name the server returns.
     */
    private void nameDialogCallback(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A name of 50 characters passes and one of 51 is refused with a toast. String.length
            // counts UTF-16 units, so each Chinese character counts as one.
            String nameEdit = data.getStringExtra("nameEdit");

            // 判断是否为空
            if (nameEdit == null || "".equals(nameEdit)) {
                showToast("昵称不能为空");
                return;
            }

            // 昵称长度不能大于50
            if (nameEdit.length() > 50) {
                showToast("昵称长度不能大于50");
                return;
            }
            // Written into the DTO before the request, because convertToMap builds the request
            // body from studentDTO.
            studentDTO.setNameNick(nameEdit);

            // 回调函数的入参定义
            StudentDTOConvertor convertor = new StudentDTOConvertor();
            showPostProgressDialog("修改中...");
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.UPDATE, convertToMap(studentDTO), this, "updateNickNameCallback",
                    StudentDTO.class, convertor);
        }
    }

    /**
     * Named as a string in nameDialogCallback, so it must stay public with this signature. On
     * success the server's DTO replaces the local one and is saved.
     */
    public void updateNickNameCallback(String url, StudentDTO data, AjaxStatus status) {
        hidePostProgressDialog();

        if (processAjaxCallback(url, status)) {
            studentDTO = data;

            // update MainApplication
            MainApplication.saveStudentInfo(studentDTO);

            sigmaQuery.id(R.id.text_personal_info_name).text(data.getNameNick());
        }
    }

    /**
     * @param resultCode
     * @param data
     */
    private void areaDialogCallback(int resultCode, Intent data) {
        // Only the province is required; the city code is stored as received, even when it is
        // empty.
        if (resultCode == Activity.RESULT_OK) {
            // The dialog returns the province under the extra key "provice_code", so this key has
            // to match what the dialog writes.
            String province_code = data.getStringExtra("provice_code");
            String city_code = data.getStringExtra("city_code");
            if (StringUtils.isEmpty(province_code)) {
                showToast("地域信息不能为空");
                return;
            }
            studentDTO.setProvinceId(province_code);
            studentDTO.setCityId(city_code);

            showPostProgressDialog("修改中...");
            StudentDTOConvertor convertor = new StudentDTOConvertor();
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.UPDATE, convertToMap(studentDTO), this, "updateAreaCallback",
                    StudentDTO.class, convertor);
        }
    }

    /**
     * Shows the returned province and city names directly, without setViewInfo's "未设置" fallback
     * for an empty province.
     */
    public void updateAreaCallback(String url, StudentDTO data, AjaxStatus status) {
        hidePostProgressDialog();

        if (processAjaxCallback(url, status)) {
            studentDTO = data;

            // update MainApplication
            MainApplication.saveStudentInfo(studentDTO);

            String province_name = AreaProviderUtil.findProvinceById(baseFragmentActivity.getContentResolver(),
                    studentDTO.getProvinceId()).getText();
            sigmaQuery.id(R.id.text_personal_info_province).text(province_name);

            String city_name = AreaProviderUtil.findCityById(baseFragmentActivity.getContentResolver(),
                    studentDTO.getCityId()).getText();
            sigmaQuery.id(R.id.text_personal_info_city).text(city_name);
        }
    }

    /**
     * The invite code goes to its own endpoint with only the "inviteCodeUsed" parameter, not the
     * full DTO. The value waits in inviteCodeUsedEdit until the response arrives.
     */
    private void inviteCodeUsedDialogCallback(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            inviteCodeUsedEdit = data.getStringExtra("inviteCodeUsedEdit");

            // 判断是否为空
            if (inviteCodeUsedEdit == null || "".equals(inviteCodeUsedEdit)) {
                showToast("邀请码不能为空");
                return;
            }
            // 回调函数的入参定义
            ResultDTOConvertor convertor = new ResultDTOConvertor();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("inviteCodeUsed", inviteCodeUsedEdit);
            showPostProgressDialog("修改中...");
            // The reply is parsed as a ResultDTO, whose message updateInviteCodeUsedCallback
            // stores as the coin count.
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.UPDATE_INVITE_CODE_USED, params, this,
                    "updateInviteCodeUsedCallback", ResultDTO.class, convertor);

        }
    }

    /**
     * On success the server message is stored as "coinCount". The code is copied into studentDTO
     * and saved, and the row and divider are hidden as init does when a code already exists.
     */
    public void updateInviteCodeUsedCallback(String url, ResultDTO data, AjaxStatus status) {
        hidePostProgressDialog();

        if (processAjaxCallback(url, status)) {
            // update coinCount
            FileUtils.savePreference("coinCount", data.getMessage());

            // update MainApplication
            studentDTO.setInviteCodeUsed(inviteCodeUsedEdit);
            MainApplication.saveStudentInfo(studentDTO);

            // Hiding the row leaves its listener in place, but the row can no longer be tapped, so
            // the code can be set only once per visit.
            sigmaQuery.id(R.id.relative_personal_info_invite_code_used).visibility(View.GONE);
            sigmaQuery.id(R.id.invite_code_used_line).visibility(View.GONE);

        }
    }

    /**
     * Copies every profile field, including the password and the version, into a request map. Each
     * update endpoint call therefore sends the full current studentDTO, not just the changed
     * field.
     */
    private Map<String, Object> convertToMap(StudentDTO dto) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", dto.getId());
        map.put("activationCode", dto.getActivationCode());
        map.put("answerLevel", dto.getAnswerLevel());
        map.put("billingType", dto.getBillingType());
        map.put("cityId", dto.getCityId());
        map.put("description", dto.getDescription());
        map.put("eMail", dto.geteMail());
        map.put("gradeId", dto.getGradeId());
        map.put("inviteCode", dto.getInviteCode());
        map.put("inviteCodeUsed", dto.getInviteCodeUsed());
        map.put("loginId", dto.getLoginId());
        map.put("mobilePhone", dto.getMobilePhone());
        map.put("name", dto.getName());
        map.put("nameNick", dto.getNameNick());
        map.put("nameSchool", dto.getNameSchool());
        map.put("partnerId", dto.getPartnerId());
        map.put("partnerName", dto.getPartnerName());
        map.put("password", dto.getPassword());
        map.put("provinceId", dto.getProvinceId());
        map.put("qqNumber", dto.getQqNumber());
        map.put("sex", dto.getSex());
        map.put("thumbnailImagesId", dto.getThumbnailImagesId());
        map.put("userStatus", dto.getUserStatus());
        map.put("balanceCoin", dto.getBalanceCoin());
        map.put("coinValidDate", dto.getCoinValidDate());
        map.put("consumeTotal", dto.getConsumeTotal());
        map.put("timeValidDate", dto.getTimeValidDate());
        // The version is sent as it is held locally, including any increase made after an avatar
        // upload.
        map.put("version", dto.getVersion());

        return map;

    }

    /**
     * Stores the chosen grade code in studentDTO before posting the whole DTO; the displayed name
     * comes from updateGradeCallback.
     */
    private void gradeDialogCallback(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String gradeCode = data.getStringExtra("gradeCode");
            studentDTO.setGradeId(gradeCode);

            showPostProgressDialog("修改中...");
            // 回调函数的入参定义
            StudentDTOConvertor convertor = new StudentDTOConvertor();
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.UPDATE, convertToMap(studentDTO), this, "updateGradeCallback",
                    StudentDTO.class, convertor);
        }
    }

    /**
     * The grade row is refreshed from the returned DTO's gradeId through getGradeNameById.
     */
    public void updateGradeCallback(String url, StudentDTO data, AjaxStatus status) {
        hidePostProgressDialog();

        if (processAjaxCallback(url, status)) {
            studentDTO = data;

            // update MainApplication
            MainApplication.saveStudentInfo(studentDTO);

            sigmaQuery.id(R.id.text_personal_info_grade).text(getGradeNameById(data.getGradeId()));
        }
    }

    /**
     * Scans the grade list held by MainApplication for an entry whose value equals gradeId and
     * returns its text. For example, if gradeId is "7" and an entry has value "7", that entry's
     * text is returned.
     */
    private String getGradeNameById(String gradeId) {
        List<GradesAndSubjectsDTO> list = MainApplication.getGrades();
        for (GradesAndSubjectsDTO dto : list) {
            if (dto.getValue().equals(gradeId)) {
                return dto.getText();
            }
        }
        // When no entry matches, including when gradeId is null, the result is an empty string, so
        // the grade row shows blank.
        return "";
    }

    /**
     * The dialog returns the choice as the "sexCode" extra, and it is written into studentDTO
     * before the full DTO is posted.
     */
    private void sexDialogCallback(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String sexCode = data.getStringExtra("sexCode");
            studentDTO.setSex(sexCode);

            showPostProgressDialog("修改中...");
            // 回调函数的入参定义
            StudentDTOConvertor convertor = new StudentDTOConvertor();
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.UPDATE, convertToMap(studentDTO), this, "updateSexCallback",
                    StudentDTO.class, convertor);
        }
    }

    public void updateSexCallback(String url, StudentDTO data, AjaxStatus status) {
        hidePostProgressDialog();

        if (processAjaxCallback(url, status)) {
            studentDTO = data;

            // update MainApplication
            MainApplication.saveStudentInfo(data);

            // Any returned value other than "male" is shown as "女", matching setViewInfo. The head
            // image is not switched to the other default picture here.
            sigmaQuery.id(R.id.text_personal_info_sex).text(data.getSex().equals("male") ? "男" : "女");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
