/*
 * Collects a new user's avatar, nickname, gender and birthday, then saves them to the server
 * before opening the main screen. The avatar path runs from a picture chooser or camera result
 * through a crop screen back to onActivityResult, which previews the crop and uploads it; only a
 * successful upload fills mFigurl. The birthday comes from a DatePicker shown in a bottom popup
 * that keeps the last picked date in year, month and day. Tapping the submit view checks that the
 * avatar URL, birthday and nickname are all set. It then runs SetDetailTask, which posts them and,
 * on a zero retcode, updates the cached account data and moves on to MainActivity.
 */
package com.dorvolio.views;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.main.MainActivity;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.UserDetail;
import com.dorvolio.utils.DialogUtil;
import com.dorvolio.utils.GetPictureActivity;
import com.dorvolio.utils.ImageLoaderUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.PhotoCaptureUtil;
import com.dorvolio.utils.PictureUploadUtil;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.utils.UIUtils;
import com.dorvolio.views.customviews.BottomDialog;
import com.dorvolio.views.customviews.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class ImproveUserInformationActivity extends BaseActivity implements
		OnClickListener{
	private CircleImageView user_avatar;
	private EditText user_name_edit;
	private TextView user_male;
	private TextView user_female;
	/**
	 * 0 means male and 1 means female; it starts at 0, so male is sent unless the female view was
	 * tapped.
	 */
	private int currentSelectedGender = 0;
	private View edit_birthday;
	private TextView user_age;
	private TextView enter_jx;
	private DatePicker dp;
	private PopupWindow popupWindow = null;
	private ImageView left_btn;
	private TextView title;
	ProgressDialog pDialog;
	/**
	 * Stays empty until an upload reports success with a non-empty URL, and the submit check
	 * refuses to proceed while it is empty.
	 */
	private String mFigurl = "";
	private String nick = "";
	/**
	 * Empty until the date popup's finish button is pressed; the submit check requires it.
	 */
	private String birthday = "";
	/**
	 * Together with month and day, this holds the last picked date so the picker can reopen on it.
	 */
	private int year = 0;
	private int month = -1;
	private int day = 0;
	Uri mCaptureUri;
	BottomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_improve_user_information);
		left_btn = (ImageView) findViewById(R.id.title_bar_left_btn);
		left_btn.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title_bar_text);
		title.setText("完善个人资料");
		user_avatar= (CircleImageView) findViewById(R.id.user_avatar);
		user_name_edit = (EditText) findViewById(R.id.user_name_edit);
		user_male = (TextView) findViewById(R.id.user_male);
		user_female = (TextView) findViewById(R.id.user_female);
		edit_birthday = findViewById(R.id.edit_birthday);
		user_age = (TextView) findViewById(R.id.user_age);
		enter_jx = (TextView) findViewById(R.id.enter_jx);
		user_avatar.setOnClickListener(this);
		user_male.setOnClickListener(this);
		user_female.setOnClickListener(this);
		edit_birthday.setOnClickListener(this);
		enter_jx.setOnClickListener(this);
	}

	/**
	 * Returns true when running below API 23 or when the camera permission is already granted.
	 * Otherwise it asks for the permission with request code 10001 and returns false, and the
	 * answer arrives in onRequestPermissionsResult.
	 */
	private boolean checkCameraPermission() {
		boolean isPermissionGet = false;
		if (Build.VERSION.SDK_INT >= 23) {
			int cameraPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);
			if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
				this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 10001);
			} else {
				isPermissionGet = true;
			}
		} else {
			isPermissionGet = true;
		}
		return isPermissionGet;
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode,
			@NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (requestCode == 10001) {
					// an empty result means the request was cancelled
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// Request code 100 is the one onActivityResult sends on to the crop
						// screen.
						mCaptureUri = PhotoCaptureUtil.photoCapture(ImproveUserInformationActivity.this, 100);
					} else {
						UIUtils.showToast(ImproveUserInformationActivity.this, "申请权限失败");
					}
				}
			}
		});
	}

	/**
	 * The progress dialog is created on the first upload and shown again on later ones. The
	 * listener must be set on the shared PictureUploadUtil instance before uploadFile starts,
	 * because only onUploadDone acts on the outcome and every branch dismisses the dialog on the
	 * UI thread.
	 */
	private void upLoadImage(String path) {
		PictureUploadUtil pictureUploadUtil = PictureUploadUtil.getInstance();
		if (pDialog == null) {
			pDialog = ProgressDialog.show(
					ImproveUserInformationActivity.this, null, "正在上传", false);
		} else {
			pDialog.show();
		}
		pictureUploadUtil
				.setOnUploadProcessListener(new PictureUploadUtil.OnUploadProcessListener() {
					public void initUpload(int fileSize) {
					}

					public void onUploadProcess(int uploadSize) {
					}

					public void onUploadDone(int responseCode, String message) {
						// Only responseCode 1 with a URL parsed from the message counts as
						// success; any other code, or an empty parsed URL, leaves mFigurl
						// unchanged and shows a retry toast.
						if (responseCode == 1) {
							final String url = PictureUploadUtil
									.getImageUrlFromResult(message);
							if (StringUtil.isNotEmpty(url)) {
								runOnUiThread(new Runnable() {
									public void run() {
										pDialog.dismiss();
										mFigurl = url;
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										pDialog.dismiss();
										UIUtils.showToast(
												ImproveUserInformationActivity.this,
												"上传失败,请重试");
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									pDialog.dismiss();
									UIUtils.showToast(
											ImproveUserInformationActivity.this,
											"上传失败,请重试");
								}
							});
						}
					}
				});
		// Sends the cropped file under the form field name "file".
		pictureUploadUtil.uploadFile(path, "file",
				PrprConstants.PRPR_URL_UPLOAD_IMG, null);
	}

	public void onClick(View view){
		switch (view.getId()) {
		case R.id.user_avatar:
			DialogUtil.getPictureDialog(this).show();
			break;
		case R.id.edit_birthday:
			showDateWindow();
			break;
		case R.id.user_male:
			// Each gender case sets the code sent to the server and swaps both views' colours and
			// icons, so exactly one of them looks selected.
			currentSelectedGender = 0;
			user_male.setTextColor(0xff5093de);
			user_male.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.male_selected), null,
					null, null);
			user_female.setTextColor(0xff999999);
			user_female
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.female_unselected), null,
							null, null);
			break;
		case R.id.user_female:
			currentSelectedGender = 1;
			user_male.setTextColor(0xff999999);
			user_male.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.male_unselected),
					null, null, null);
			user_female.setTextColor(0xfff05b72);
			user_female
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.female_selected), null,
							null, null);
			break;
		case R.id.enter_jx:
			// Checks run in order (avatar, birthday, nickname present, nickname length), and the
			// first failure shows a toast and stops. The nickname limit counts Java chars, so an
			// 11-character name is rejected.
			if (StringUtil.isEmpty(mFigurl)) {
				UIUtils.showToast(this, "请上传头像");
				break;
			}
			if (StringUtil.isEmpty(birthday)) {
				UIUtils.showToast(this, "请选择生日");
				break;
			}

			nick = user_name_edit.getText().toString();
			if (StringUtil.isEmpty(nick)) {
				UIUtils.showToast(this, "请输入昵称");
				break;
			}
			if (nick.length() > 10) {
				UIUtils.showToast(this, "输入昵称过长");
				break;
			}

			// 更新个人详情,完善资料
			new SetDetailTask().execute();
			break;
		default:
			break;
		}
	}
	
	private void showDateWindow() {
		// A fresh popup and picker are built on every call, so an older one still showing is
		// closed first.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.date_picker_dialog, null);
		dp = (DatePicker) view.findViewById(R.id.date_picker);
		Calendar calendar = Calendar.getInstance();
		// An unset field (zero, or -1 for the month, as 0 is January) means nothing has been picked
		// yet, so the picker opens on today's date; otherwise it reopens on the last picked date.
		if (year == 0) {
			year = calendar.get(Calendar.YEAR);
		}
		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
		}
		if (day == 0) {
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		dp.updateDate(year, month, day);
		TextView finish = (TextView) view.findViewById(R.id.finish_btn);
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker month is zero-based and is shown one higher, without padding. For
				// example, 1995, month 2 and day 7 becomes "1995-3-7", and this string is what
				// gets sent to the server.
				year = dp.getYear();
				month = dp.getMonth();
				day = dp.getDayOfMonth();
				int showMonth = month + 1;
				birthday = year + "-" + showMonth + "-" + day;
				user_age.setText(birthday);
				popupWindow.dismiss();
			}
		});

		// The popup is focusable and touchable outside, so a tap outside it closes it without
		// changing the saved date.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.underPopUpWindowAnim);
		// enter_jx only supplies the window to attach to; Gravity.BOTTOM places the popup at the
		// bottom of that window.
		popupWindow.showAtLocation(enter_jx, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a cancel, is only logged.
		if(resultCode == RESULT_OK){
			Logger.d("activity 获取成功");
			switch (requestCode) {
			// Both picture sources return the raw file under "image_path", and each is sent to the
			// crop screen with request code 102.
			case 100:
			case 101:
				String path = data.getStringExtra("image_path");
				Logger.d("图片路径是：" + path);
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent(ImproveUserInformationActivity.this, GetPictureActivity.class);
					intent.putExtra("image_type", GetPictureActivity.TYPE_CROP);
					intent.putExtra("image_path", path);
					startActivityForResult(intent, 102);
				}
				break;
			// The crop screen returns its file under "path". The avatar shows the local file at
			// once, while mFigurl is only set later by the upload callback.
			case 102:
				if (data != null) {
					String imagePath = data.getStringExtra("path");
					if (!TextUtils.isEmpty(imagePath)) {
						ImageLoaderUtil.displayImage(ImproveUserInformationActivity.this,
								user_avatar, new File(imagePath), user_avatar.getWidth(),
								user_avatar.getHeight());
						upLoadImage(imagePath);
					}
				}
				break;
			}
		}else{
			Logger.d("activity 没有获取到");
		}
	}
	/**
	 * Reads the activity's fields in the background, posts them together with the current user id,
	 * and passes the raw response text to onPostExecute.
	 */
	class SetDetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("userID", MySelfInfo.getInstance().getId());
            para.put("figureurl", mFigurl);
            para.put("nickname", nick);
            // Turns the gender code into the text the server expects: 0 becomes "male" and
            // anything else becomes "female".
            para.put("gender",currentSelectedGender == 0 ? "male" : "female");
            para.put("birthday", birthday);
            String jsonStr = HttpUtil.postRequest(
                    PrprConstants.PRPR_URL_SET_ACCOUNT_DETAIL, para,null);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // A response that is not valid JSON, or lacks retcode or retmsg, throws and lands in
            // the catch, which shows the generic failure toast.
            try {
            	JSONObject object = new JSONObject(result);
                int ret = object.getInt("retcode");
                String msg = object.getString("retmsg");
                // On retcode 0, the cached MyInfo gets the new avatar and nickname and is marked
                // as complete. Gender, cover URL and birthday are stored separately under
                // "key_user_info_detail". Finishing after starting MainActivity removes this
                // screen from the back stack.
                if (ret == 0) {
                    ToastUtil.showShort(getResources().getString(R.string.update_success));
        			MyInfo myInfo = AccountUtils.getInstance().getMyInfo();
        			myInfo.setFigureurl(mFigurl);
        			myInfo.setNickname(nick);
        			myInfo.setInfoSet(true);
        			AccountUtils.getInstance().setMyInfo(myInfo);
        			UserDetail userDetail = new UserDetail();
        			userDetail.setGender(currentSelectedGender == 0 ? "male" : "female");
        			userDetail.setCoverurl(mFigurl);
        			userDetail.setBirthday(birthday);
        			SPUtil.putObject("key_user_info_detail", userDetail);
        			startActivity(new Intent(ImproveUserInformationActivity.this, MainActivity.class));
        			finish();
                }else{
                	// Any non-zero retcode shows the server's retmsg and leaves the form as it
                	// was, so the user can submit again.
                	ToastUtil.showShort(msg);
                }
            } catch (Exception e) {
            	   ToastUtil.showShort(App.getInstance().getString(R.string.update_fail));
            }
        }
    }
}
