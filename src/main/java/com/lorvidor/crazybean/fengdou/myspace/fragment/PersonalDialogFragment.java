/*
 * Builds one of several profile-editing AlertDialogs, picked by the integer under "DIALOG_CODE" in
 * the arguments bundle. Most choices and positive buttons put their result as extras on the host
 * activity's intent. They then call the target fragment's onActivityResult directly with the
 * target request code and RESULT_OK, so a target fragment must be set before the dialog is shown.
 * The avatar dialog instead starts a camera or gallery activity from the target fragment. The area
 * dialog links a province and a city spinner, and its location button uses the locating flag to
 * pass work to the province spinner's next selection callback.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.myspace.dto.CityDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.ProvinceDTO;
import com.lorvidor.crazybean.fengdou.provider.area.AreaProviderUtil;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
import com.lorvidor.crazybean.fengdou.util.ImageUtils;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;

import java.io.File;
import java.util.List;

public class PersonalDialogFragment extends DialogFragment {

	/**
	 * titleId and DIALOG_CODE are this dialog's own, read from its arguments in onCreateDialog.
	 */
	private int titleId;
	/**
	 * Holds -1 until onCreateDialog reads the real value, and a missing "DIALOG_CODE" argument
	 * reads as 0.
	 */
	private int DIALOG_CODE = -1;
	/**
	 * Codes 10 to 18 share one number space; 14 and 15 are passed as request codes to
	 * startActivityForResult, not chosen in onCreateDialog.
	 */
	public static final int DIALOG_CODE_GRADE = 10;
	public static final int DIALOG_CODE_SEX = 11;
	public static final int DIALOG_CODE_NAME = 12;
	public static final int DIALOG_CODE_TAKE_PICTURE_MODE = 13;
	// 头像相机获取
	public static final int DIALOG_CODE_HEAD_CAMERA = 14;
	// 头像编辑获取
	public static final int DIALOG_CODE_HEAD_PICTURE_EDIT = 15;
	// 头像本地保存
	public static final int DIALOG_CODE_HEAD_PICTURE_SAVE = 16;
	public static final int DIALOG_CODE_AREA = 17;
	public static final int DIALOG_CODE_INVITE_CODE_USED = 18;
	private SigmaQuery dialogQuery;
	/**
	 * Set when the name dialog is built and read only by that dialog's positive button.
	 */
	private EditText nameEdit;
	private EditText inviteCodeUsedEdit;

	/**
	 * The arguments bundle is attached with setArguments, so a dialog recreated by the system
	 * gets it back.
	 */
	static PersonalDialogFragment newInstance(Bundle arguments) {
		PersonalDialogFragment f = new PersonalDialogFragment();
		f.setArguments(arguments);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// getArguments() must be non-null; newInstance is where the bundle is attached.
		titleId = getArguments().getInt("titleId");
		DIALOG_CODE = getArguments().getInt("DIALOG_CODE");
		builder.setTitle(titleId);
		// Codes with no case here, such as DIALOG_CODE_HEAD_CAMERA, leave a dialog with only a
		// title.
		switch (DIALOG_CODE) {
		case DIALOG_CODE_GRADE:
			setGradeDialog(builder);
			break;
		case DIALOG_CODE_SEX:
			setSexDialog(builder);
			break;
		case DIALOG_CODE_NAME:
			setNameDialog(builder);
			break;
		case DIALOG_CODE_TAKE_PICTURE_MODE:
			setHeadDialog(builder);
			break;
		case DIALOG_CODE_AREA:
			setAreaDialog(builder);
			break;
		case DIALOG_CODE_INVITE_CODE_USED:
			setInviteCodeUsedDialog(builder);
			break;
		}

		return builder.create();
	}

	/**
	 * Items come from getGradeText, which lists MainApplication.getGrades() in order, so a tapped
	 * index maps to the same entry in getSelectedGradeCode.
	 */
	private AlertDialog.Builder setGradeDialog(AlertDialog.Builder builder) {
		builder.setItems(getGradeText(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String gradeCode = "error";
				// If the lookup throws, the extra still goes out with the value "error".
				try {
					gradeCode = getSelectedGradeCode(which);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The activity's own intent carries the result, so extras from earlier dialogs
				// stay on it; a later sex result still has any gradeCode set before.
				Intent dialogIntent = getActivity().getIntent();
				dialogIntent.putExtra("gradeCode", gradeCode);
				// Calls the target directly instead of going through the activity, so
				// getTargetFragment() must be non-null.
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, dialogIntent);

			}
		});

		return builder;
	}

	/**
	 * Labels come from select_avatar_modes and codes from select_avatar_mode_codes at the same
	 * index, so the two arrays must line up.
	 */
	private AlertDialog.Builder setHeadDialog(AlertDialog.Builder builder) {
		builder.setItems(R.array.select_avatar_modes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String modeCode = "error";
						try {
							modeCode = getAvatarModeCode(which);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Any other code, including the "error" fallback, opens the gallery.
						if (modeCode.equals("camera")) {
							// 拍照功能
							String savePath = Config.imageCachePath;
							// Builds a name such as "sigma_" + temp name + ".jpg" under the image
							// cache folder.
							String fileName = "sigma_"
									+ ImageUtils.getTempFileName() + ".jpg";
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							// The static path is a plain concatenation, so imageCachePath must end
							// in a separator for it to name the same file as the File built from
							// the two parts.
							PersonalInformationFragment.CAMERA_PHOTO_SAVE_PATH = savePath
									+ fileName;
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							// Started from the target fragment, so the result reaches that
							// fragment with request code 14; getTargetRequestCode is not used in
							// this branch.
							getTargetFragment().startActivityForResult(intent,
									DIALOG_CODE_HEAD_CAMERA);
						} else {
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setType("image/*");
							getTargetFragment().startActivityForResult(
									openAlbumIntent,
									DIALOG_CODE_HEAD_PICTURE_EDIT);
						}

					}
				});

		return builder;
	}

	/**
	 * An index past the codes array throws, and the caller's catch keeps "error".
	 */
	private String getAvatarModeCode(int which) {
		String[] modeCodes = getResources().getStringArray(
				R.array.select_avatar_mode_codes);
		return modeCodes[which];
	}

	/**
	 * Sends both a code from sex_codes and the label from sexes for the same index.
	 */
	private AlertDialog.Builder setSexDialog(AlertDialog.Builder builder) {
		builder.setItems(R.array.sexes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String sexCode = "error";
				try {
					sexCode = getSelectedSexCode(which);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent dialogIntent = getActivity().getIntent();
				dialogIntent.putExtra("sexCode", sexCode);
				dialogIntent.putExtra("sexContext", getSexPageContext(which));
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, dialogIntent);
			}
		});

		return builder;
	}

	private String getSexPageContext(int which) {
		String[] sexes = getResources().getStringArray(R.array.sexes);
		return sexes[which];
	}

	/**
	 * The inflated view is kept only through nameEdit, which the positive button reads later.
	 */
	private AlertDialog.Builder setNameDialog(AlertDialog.Builder builder) {
		// 获取Layout中的edit值
		View convertView = getActivity().getLayoutInflater().inflate(
				R.layout.personal_info_dialog_name, null);
		nameEdit = (EditText) convertView
				.findViewById(R.id.edit_personal_info_dialog_name);

		builder.setView(convertView);

		// Add action buttons
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent dialogIntent = getActivity().getIntent();
						// The text is trimmed, and an empty string is still sent as a result.
						String editValue = nameEdit.getText().toString().trim();
						dialogIntent.putExtra("nameEdit", editValue);
						getTargetFragment().onActivityResult(
								getTargetRequestCode(), Activity.RESULT_OK,
								dialogIntent);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel closes the dialog without calling the target fragment.
						getDialog().cancel();
					}
				});
		return builder;
	}

	/** 填写邀请码 */
	public AlertDialog.Builder setInviteCodeUsedDialog(AlertDialog.Builder builder) {
		// 获取Layout中的edit值
		View convertView = getActivity().getLayoutInflater().inflate(
				R.layout.personal_info_dialog_invite_code_used, null);
		// Follows the same pattern as the name dialog, with the result under "inviteCodeUsedEdit".
		inviteCodeUsedEdit = (EditText) convertView
				.findViewById(R.id.edit_personal_info_dialog_invite_code_used);

		builder.setView(convertView);

		// Add action buttons
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent dialogIntent = getActivity().getIntent();
						String editValue = inviteCodeUsedEdit.getText().toString().trim();
						dialogIntent.putExtra("inviteCodeUsedEdit", editValue);
						getTargetFragment().onActivityResult(
								getTargetRequestCode(), Activity.RESULT_OK,
								dialogIntent);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						getDialog().cancel();
					}
				});
		return builder;
	}

	/**
	 * Set true only when the location button moves the province spinner to a different province.
	 * The next onItemSelected uses it and clears it.
	 */
	boolean locating = false;

	public AlertDialog.Builder setAreaDialog(AlertDialog.Builder builder) {
		View convertView = getActivity().getLayoutInflater().inflate(
				R.layout.person_area_select_dialog, null);

		final Spinner spinner_province = (Spinner) convertView
				.findViewById(R.id.person_sel_province);
		final Spinner spinner_city = (Spinner) convertView
				.findViewById(R.id.person_sel_city);
		// init a province spinner
		List<ProvinceDTO> provinceList = AreaProviderUtil
				.queryAllProvinces(getActivity().getContentResolver());
		// Provinces are queried once, when the dialog is built.
		ProvinceAdapter provinceAdapter = new ProvinceAdapter(provinceList);
		spinner_province.setAdapter(provinceAdapter);

		ImageButton imgBtMyLoc = (ImageButton) convertView
				.findViewById(R.id.my_location_imageBt);
		builder.setView(convertView);

		spinner_province
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Each province change replaces the city adapter, which drops any earlier city
					// choice. A located city can only be selected after this runs.
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						ProvinceDTO provinceDTO = (ProvinceDTO) parent
								.getItemAtPosition(position);

						// prepare a citylist info for spinner_city
						List<CityDTO> cityList = AreaProviderUtil
								.queryCitiesOfProvince(getActivity()
										.getContentResolver(), provinceDTO
										.getValue());
						CityAdapter cityAdapter = new CityAdapter(cityList);
						spinner_city.setAdapter(cityAdapter);

						// 当定位后切换了省则会执行此部分；（与定位中的逻辑有先后关系，不能注释）。
						if (locating) {
							// Needs a non-empty lbsCityId. If no city in the new list matches it,
							// the first city stays selected.
							if (!StringUtils
									.isEmpty(MainApplication.lbsCityId)) {
								int num = cityAdapter.getCount();
								if (num > 0) {
									for (int i = 0; i < num; i++) {
										CityDTO cityDTO = (CityDTO) cityAdapter
												.getItem(i);
										if (cityDTO.getValue().equals(
												MainApplication.lbsCityId)) {
											spinner_city.setSelection(i, true);
											break;
										}
									}
								}
							}
							// Cleared even when no city matched, so later manual province changes
							// keep the first city.
							locating = false;
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Add action buttons
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent dialogIntent = getActivity().getIntent();

						ProvinceDTO provinceDTO = (ProvinceDTO) spinner_province
								.getSelectedItem();
						CityDTO cityDTO = (CityDTO) spinner_city.getSelectedItem();

						dialogIntent.putExtra("provice_code",
								provinceDTO.getValue());
						dialogIntent.putExtra("provice_name",
								provinceDTO.getText());
						dialogIntent.putExtra("city_code", cityDTO.getValue());
						dialogIntent.putExtra("city_name", cityDTO.getText());
						getTargetFragment().onActivityResult(
								getTargetRequestCode(), Activity.RESULT_OK,
								dialogIntent);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						getDialog().cancel();
					}
				});

		// With the located province already selected, the city is chosen at once. Otherwise the
		// matching province is selected and locating is set, so the callback picks the city. An
		// empty province list shows the failure toast. A non-empty list with no match changes
		// nothing.
		imgBtMyLoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (StringUtils.isEmpty(MainApplication.lbsProvinceId)) {
					Toast toast = Toast.makeText(getActivity(), "定位失败,请手工选择",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					ProvinceDTO provinceDTO = (ProvinceDTO) spinner_province.getSelectedItem();
					// 定位到，用户当前选中的省份跟当前位置的省份一致，则按照原来的城市定位。
					if (provinceDTO.getValue().equals(
							MainApplication.lbsProvinceId)) {
						if (!StringUtils
								.isEmpty(MainApplication.lbsCityId)) {
							CityAdapter cityAdapter = (CityAdapter) spinner_city
									.getAdapter();
							int num = cityAdapter.getCount();
							if (num > 0) {
								for (int i = 0; i < num; i++) {
									CityDTO cityDTO = (CityDTO) cityAdapter
											.getItem(i);
									if (cityDTO.getValue().equals(
											MainApplication.lbsCityId)) {
										spinner_city.setSelection(i, true);
										break;
									}
								}
							}
						}
						locating = false;
					} else {
						// 当定位省，与数据库中的省不匹配时候，按照定位省的信息进行改变。
						ProvinceAdapter provinceAdapter = (ProvinceAdapter) spinner_province
								.getAdapter();
						int num = provinceAdapter.getCount();
						if (num > 0) {
							for (int i = 0; i < num; i++) {
								ProvinceDTO provinceDTO1 = (ProvinceDTO) provinceAdapter
										.getItem(i);
								if (provinceDTO1.getValue().equals(
										MainApplication.lbsProvinceId)) {
									// Selecting this index triggers onItemSelected, which rebuilds
									// the cities and then reads locating, so the flag must be set
									// in this step.
									spinner_province.setSelection(i, true);
									locating = true;
									break;
								}
							}
						} else {
							Toast toast = Toast.makeText(getActivity(),
									"定位失败,请手工选择", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
			}
		});
		return builder;
	}

	/**
	 * getView makes a new TextView on each call and ignores convertView. The item id is simply the
	 * position.
	 */
	private class ProvinceAdapter extends BaseAdapter {
		private final List<ProvinceDTO> _List;

		public ProvinceAdapter(List<ProvinceDTO> list) {
			_List = list;
		}

		public int getCount() {
			return _List.size();
		}

		public Object getItem(int position) {
			return _List.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ProvinceDTO dto = (ProvinceDTO) getItem(position);
			TextView result = new TextView(getActivity());
			result.setText(dto.getText());
			result.setTextSize(18);
			result.setPadding(10, 10, 0, 10);
			return result;
		}
	}

	/**
	 * Same shape as ProvinceAdapter, over CityDTO items.
	 */
	private class CityAdapter extends BaseAdapter {
		private final List<CityDTO> _List;

		public CityAdapter(List<CityDTO> list) {
			_List = list;
		}

		public int getCount() {
			return _List.size();
		}

		public Object getItem(int position) {
			return _List.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CityDTO dto = (CityDTO) getItem(position);
			TextView result = new TextView(getActivity());
			result.setText(dto.getText());
			result.setTextSize(18);
			result.setPadding(10, 10, 0, 10);
			return result;
		}
	}

	/**
	 * Any failure here, including an index past the array, reaches the caller's catch.
	 */
	private String getSelectedSexCode(int which) throws Exception {
		String[] sexCodes = getResources().getStringArray(R.array.sex_codes);
		if (sexCodes.length < which) {
			throw new Exception("性别数据不匹配");
		}
		return sexCodes[which];
	}

	/**
	 * Reads MainApplication.getGrades() again, so the list must be in the same order as when
	 * getGradeText built the labels.
	 */
	private String getSelectedGradeCode(int which) throws Exception {
		List<GradesAndSubjectsDTO> grades = MainApplication.getGrades();
		if (grades.size() < which) {
			throw new Exception("年级信息，数据不匹配");
		}
		return grades.get(which).getValue();
	}

	/**
	 * An empty grade list gives an empty item list.
	 */
	private String[] getGradeText() {
		List<GradesAndSubjectsDTO> grades = MainApplication.getGrades();
		String[] gradeText = new String[grades.size()];
		for (int i = 0; i < grades.size(); i++) {
			gradeText[i] = grades.get(i).getText();
		}

		return gradeText;
	}

}
