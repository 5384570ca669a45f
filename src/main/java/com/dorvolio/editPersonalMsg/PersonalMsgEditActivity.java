/*
 * Lets the user view and change their avatar, nickname, gender and birthday. onCreate fills the
 * fields from objects cached through SPUtil. Nickname, gender and birthday edits open
 * PersonalMsgDetailItemEditActivity, and on RESULT_OK the new values are read back from the cache,
 * not from the returned Intent. An avatar change runs as a chain: a result with code 100 or 101
 * carries an image path, which goes to GetPictureActivity for cropping under code 102. The cropped
 * file is then uploaded by upLoadImage, and the resulting URL is saved to the account by
 * SetFigUrlDetailTask.
 */
package com.dorvolio.editPersonalMsg;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.event.AccountEvent;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.UserDetail;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.DialogUtil;
import com.dorvolio.utils.GetPictureActivity;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.PhotoCaptureUtil;
import com.dorvolio.utils.PictureUploadUtil;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.utils.UIUtils;
import com.dorvolio.views.PersonalMsgDetailItemEditActivity;
import com.dorvolio.views.customviews.BottomDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 个人资料编辑页面
 */
public class PersonalMsgEditActivity extends BaseActivity implements View.OnClickListener {
	
	private SimpleDraweeView user_avatar;
	private TextView user_nickname;
	private TextView user_id;
	private View content_set_gender;
	private ImageView user_gender;
	private View content_set_age;
	private TextView user_age;
	/**
	 * Codes 100 to 102 belong to the picture flow and must not collide with these.
	 */
	private static final int REQUEST_CODE_NAME = 1001;
	private static final int REQUEST_CODE_GENDER = 1002;
	private static final int REQUEST_CODE_BIRTHDAY = 1003;
	BottomDialog dialog;
	/**
	 * Set by PhotoCaptureUtil.photoCapture when camera capture starts after the camera permission
	 * has been granted.
	 */
	Uri mCaptureUri;
	/**
	 * Upload progress dialog, created on the first upload and reused for later ones.
	 */
	ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edit_personal_msg);
		findViewById(R.id.title_bar_left_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_bar_text)).setText("编辑资料");
		
		user_avatar = (SimpleDraweeView)findViewById(R.id.user_avatar);
		findViewById(R.id.content_set_avatar).setOnClickListener(this);
		findViewById(R.id.content_set_nickname).setOnClickListener(this);
		user_nickname = (TextView)findViewById(R.id.user_nickname);
		user_id = (TextView)findViewById(R.id.user_id);
		findViewById(R.id.content_set_gender).setOnClickListener(this);
		user_gender = (ImageView)findViewById(R.id.user_gender);
		findViewById(R.id.content_set_age).setOnClickListener(this);
		user_age = (TextView)findViewById(R.id.user_age);
		// Returns null when nothing is cached, in which case the nickname and id keep their layout
		// defaults.
		MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
		if (myInfo != null) {
			user_nickname.setText(myInfo.getNickname());
			user_id.setText(myInfo.getUserid());
		}
		UserDetail userDetail = SPUtil.getObject("key_user_info_detail", UserDetail.class);
		if (userDetail != null) {
			Logger.d("gender=" + userDetail.getGender());
			// An empty gender hides the icon with INVISIBLE, so the row keeps its layout space.
			if (!TextUtils.isEmpty(userDetail.getGender())) {
	        	user_gender.setVisibility(View.VISIBLE);
	        	user_gender.setImageResource(StringUtil.isEquals("male", userDetail.getGender()) ? R.drawable.gender_male : R.drawable.gender_female);
	        }
	        else {
	        	user_gender.setVisibility(View.INVISIBLE);
	        	user_gender.setImageResource(StringUtil.isEquals("male", userDetail.getGender()) ? R.drawable.gender_male : R.drawable.gender_female);
	        }
			
			// The avatar is loaded only when both cached objects exist, because this check is
			// nested inside the userDetail check.
			if (myInfo != null) {
				ImageLoader.getInstance().display(user_avatar, myInfo.getFigureurl());
			}
		}
		
		if (userDetail != null) {
			user_age.setText(userDetail.getBirthday());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The Intent is built on every click but started only for the three detail rows. Its
		// ACTION extra selects which field the editor shows.
		Intent intent = new Intent(this,PersonalMsgDetailItemEditActivity.class );
		switch (v.getId()) {
			case R.id.content_set_avatar :
				DialogUtil.getPictureDialog(this).show();
				break ;
			case R.id.content_set_nickname :
				intent.putExtra("ACTION", PersonalMsgDetailItemEditActivity.EDIT_NICK_NAME);
				startActivityForResult(intent,REQUEST_CODE_NAME );
				break ;
			case R.id.content_set_gender :
				UserDetail userDetail = SPUtil.getObject("key_user_info_detail", UserDetail.class);
				intent.putExtra("ACTION", PersonalMsgDetailItemEditActivity.EDIT_GENDER);
				// Passes the cached gender, or null when no UserDetail is cached.
				intent.putExtra("gender", userDetail != null ? userDetail.getGender() : null);
				startActivityForResult(intent,REQUEST_CODE_GENDER );
				break ;
			case R.id.content_set_age :
				intent.putExtra("ACTION", PersonalMsgDetailItemEditActivity.EDIT_BIRTHDAY);
				startActivityForResult(intent,REQUEST_CODE_BIRTHDAY );
				break ;
			case R.id.title_bar_left_btn:
				finish();
				break;
			default :
				break ;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including a cancel, is only logged. Every branch below relies on
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			Logger.d("activity 获取成功");
			switch (requestCode) {
				case REQUEST_CODE_NAME : //设置名字页面
					// The nickname is re-read from AccountUtils, while gender and birthday are
					// re-read from the SPUtil cache. The editor therefore has to store the new
					// value there before it returns.
					MyInfo myInfo = AccountUtils.getInstance().getMyInfo();
					if (myInfo != null) {
						user_nickname.setText(myInfo.getNickname());
					}
					break;
				case REQUEST_CODE_GENDER : //设置性别页面
					UserDetail userDetail = SPUtil.getObject("key_user_info_detail", UserDetail.class);
					user_gender.setVisibility(View.VISIBLE);
					user_gender.setImageResource(StringUtil.isEquals("male", userDetail.getGender()) ? R.drawable.gender_male : R.drawable.gender_female);
					break ;
				case REQUEST_CODE_BIRTHDAY : //设置年龄页面
					UserDetail user = SPUtil.getObject("key_user_info_detail", UserDetail.class);
					user_age.setText(user.getBirthday());
					break ;
					
				case 100:
				case 101:
					// picked image goes on to GetPictureActivity
					String path = data != null ? data.getStringExtra("image_path") : null;
					Logger.d("图片路径是：" + path);
		            if (!TextUtils.isEmpty(path)) {
		            	Intent intentPhoto = new Intent(this, GetPictureActivity.class);
		    			// The crop is started with code 102, so its result comes back to the case
		    			// 102 branch below.
		    			intentPhoto.putExtra("image_type", GetPictureActivity.TYPE_CROP);
		    			intentPhoto.putExtra("image_path", path);
		    			startActivityForResult(intentPhoto, 102);
		            }
					break;
				case 102:
					if (data != null) {
						// The cropped result uses the key "path", not "image_path". The new image
						// is displayed before the upload finishes, so a failed upload still leaves
						// the local preview on screen.
						String imagePath = data.getStringExtra("path");
						if (!TextUtils.isEmpty(imagePath)) {
							ImageLoader.getInstance().display(user_avatar, imagePath);
							upLoadImage(imagePath);
						}
					}
					break;
				default :
					break ;
			}
		}
		else {
			Logger.d("activity 没有获取到");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean checkCameraPermission()
	{
		boolean permissionGranted = false;
		// Below API 23, permissions are granted at install time, so the method returns true. On
		// API 23 and above, a missing permission triggers a request with code 10001 and the method
		// returns false. The answer then arrives in onRequestPermissionsResult, which starts the
		// capture itself.
		if (Build.VERSION.SDK_INT >= 23)
		{
			int hasPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);
			if (hasPermission != PackageManager.PERMISSION_GRANTED)
			{
				int requestCode = 10001;
				String[] perms = new String[]
				{
					Manifest.permission.CAMERA
				};
				this.requestPermissions(perms, requestCode);
			}
			else
			{
				permissionGranted = true;
			}
		}
		else
		{
			permissionGranted = true;
		}
		return permissionGranted;
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The check is posted with runOnUiThread, so the capture start and the toast run on the
		// main thread.
		this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (requestCode == 10001) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Code 100 matches the case 100 branch in onActivityResult, so the
                        // captured image enters the same crop chain as a picked one.
                        mCaptureUri = PhotoCaptureUtil.photoCapture(PersonalMsgEditActivity.this, 100);
                    } else {
                        UIUtils.showToast(PersonalMsgEditActivity.this, "申请权限失败");
                    }
                }
            }
        });
	}
	
	/**
	 * Uploads the cropped file to PRPR_URL_UPLOAD_IMG under the form field "file". Only a
	 * successful upload that yields a URL goes on to SetFigUrlDetailTask.
	 */
	private void upLoadImage(String path) {
		final PictureUploadUtil pictureUploadUtil = PictureUploadUtil.getInstance();
		// The dialog is created once and shown again for later uploads. Every upload outcome
		// dismisses it.
		if (pDialog == null)
			pDialog = ProgressDialog.show(this, null, "正在上传", false);
		else
			pDialog.show();
		// The listener is set on the shared uploader before uploadFile starts, which keeps it for
		// this upload, so the completion callback is not missed. It is cleared from the shared
		// uploader afterwards, so the singleton holds no reference to this screen.
		pictureUploadUtil.setOnUploadProcessListener(new PictureUploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
				
			}

			@Override
			public void initUpload(int fileSize) {
				
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				// Only responseCode 1 counts as success, and even then an empty URL from
				// getImageUrlFromResult is handled as a failure. Dialog and task work is posted
				// through runOnUiThread, so it runs on the main thread whichever thread delivers
				// this callback; that is also where AsyncTask.execute is meant to be called.
				if (responseCode == 1) {
					final String url = PictureUploadUtil.getImageUrlFromResult(message);
					if(StringUtil.isNotEmpty(url)){
						runOnUiThread(new Runnable() {
							public void run() {
								pDialog.dismiss();
								new SetFigUrlDetailTask(url).execute();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								pDialog.dismiss();
								UIUtils.showToast(PersonalMsgEditActivity.this, "上传失败,请重试");
							}
						});
					}
				} 
				else {
					runOnUiThread(new Runnable() {
						public void run() {
							pDialog.dismiss();
							UIUtils.showToast(PersonalMsgEditActivity.this, "上传失败,请重试");
						}
					});
				}
			}
		});
		pictureUploadUtil.uploadFile(path, "file", PrprConstants.PRPR_URL_UPLOAD_IMG, null);
		pictureUploadUtil.setOnUploadProcessListener(null);
	}
	
	
	/**
	 * Saves the uploaded avatar URL to the account on a background thread, then reports the
	 * outcome on the main thread.
	 */
	class SetFigUrlDetailTask extends AsyncTask <String ,Void, String> {
		String mFigurl;
		public SetFigUrlDetailTask(String figurl) {
			mFigurl = figurl;
		}
		
		@Override
		protected String doInBackground(String... params) {
	        // Sends the account id from MySelfInfo and the new URL as form parameters. The raw
	        // response text is passed on to onPostExecute.
	        HashMap<String, String> para = new HashMap<String, String>();
	        para.put("userID", MySelfInfo.getInstance().getId());
	        para.put("figureurl", mFigurl);
	        String jsonStr = HttpUtil.postRequest(PrprConstants.PRPR_URL_SET_ACCOUNT_DETAIL, para, null);
	        return jsonStr;
		}
		@Override
		protected void onPostExecute(String result) {
			// A retcode of 0 means success, and any other value shows the server's retmsg. A null
			// or non-JSON result, or a missing key, throws and ends in the generic failure toast.
			try {
				JSONObject object = new JSONObject(result);
				int ret = object.getInt("retcode");
				String msg = object.getString("retmsg");
				if (ret == 0) {
					ToastUtil.showShort(App.getInstance().getString(R.string.edit_personal_avatar_success));
					// Only the cached MyInfo is updated, so screens reading key_my_info see the
					// new URL. The UPDATE_AVATAR event is posted even when nothing was cached.
					MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
					if (myInfo != null) {
						myInfo.setFigureurl(mFigurl);
						SPUtil.putObject("key_my_info", myInfo);
					}
					EventBus.getDefault().post(AccountEvent.UPDATE_AVATAR);
				}
				else {
					ToastUtil.showShort(msg);
				}
			} catch (Exception e) {
				ToastUtil.showShort(App.getInstance().getString(R.string.edit_personal_avatar_fail));
			}
		}
	}
}
