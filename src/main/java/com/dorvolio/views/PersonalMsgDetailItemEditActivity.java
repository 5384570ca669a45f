/*
 * Edits one profile field or a group name on a single screen, chosen by the int "ACTION" intent
 * extra, and hides the panels that the chosen field doesn't use. onCreate fills the visible
 * control from the cached account data or from the PARAM_GROUP_NAME extra, and onClick checks the
 * value when the title bar's right button is pressed. Nickname, gender and birthday are posted to
 * the server by SetUserDetailTask, whose onPostExecute reads the outer editAction to decide which
 * local cache to update before finishing with RESULT_OK. A group name is never sent from here; it
 * goes back to the caller as the "new_name" result extra.
 */
package com.dorvolio.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dorvolio.utils.KeyboardManager;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.utils.UIUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PersonalMsgDetailItemEditActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView left_btn;
	private TextView right_btn , title;
	
	private EditText edit_field;
	private View edit_birthday;
	private DatePicker date_picker;
	private  View gender_field;
	private  View female_content , male_content;
	private View female_selected_tag , male_selected_tag;
	
	
	/**
	 * Values accepted in the "ACTION" extra; any other value leaves every panel as laid out, and
	 * the right button then does nothing beyond the empty-text check.
	 */
	public static final int EDIT_NICK_NAME = 10001;
	public static final int EDIT_GENDER = 10002;
	public static final int EDIT_BIRTHDAY = 10005;
	public static final int EDIT_GROUP_NAME = 10006;
	
	
	
	public static final String PARAM_GENDER = "gender";
	private String gender;
	
	/**
	 * Parameter names sent to the server with the new value; KEY_AGE carries a birthday string,
	 * not an age.
	 */
	private static final String KEY_NICK_NAME = "nickname";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_AGE = "birthday";
	
	
	
	public static final String PARAM_GROUP_NAME = "param_group_name";
	

	/**
	 * Set once from the intent in onCreate, then read again by onClick and by SetUserDetailTask
	 * after the request returns.
	 */
	private int editAction = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_personal_msg_detial);
		
		 left_btn = (ImageView)findViewById(R.id.title_bar_left_btn);
		 right_btn = (TextView)findViewById(R.id.title_bar_right_btn);
		 right_btn.setVisibility(View.VISIBLE);
		 right_btn.setOnClickListener(this);
		
		 title = (TextView)findViewById(R.id.title_bar_text);
		 left_btn.setOnClickListener(this);
		 edit_field = (EditText)findViewById(R.id.edit_field);
		 edit_birthday = findViewById(R.id.edit_birthday);
		 date_picker = (DatePicker)findViewById( R.id.date_picker);
		 gender_field = findViewById(R.id.gender_field);
		 female_content = findViewById(R.id.female_content);
		 female_content.setOnClickListener(this);
		 male_content = findViewById(R.id.male_content);
		 male_content.setOnClickListener(this);
		 female_selected_tag = findViewById(R.id.female_selected_tag);
		 male_selected_tag = findViewById(R.id.male_selected_tag);
		 
		 // A missing extra reads as -1, which shows an error toast and closes the screen.
		 editAction = getIntent().getIntExtra("ACTION",-1);
		if(editAction == -1 ){
			UIUtils.showToast(PersonalMsgDetailItemEditActivity.this, "参数错误,请重试.");
			finish();
		}
		
		
		switch (editAction) {
		case EDIT_NICK_NAME:
			gender_field.setVisibility(View.GONE);
			edit_birthday.setVisibility(View.GONE);
			title.setText("昵称");
			String nickName =AccountUtils.getInstance().getNickName();
			edit_field.setText(nickName);
			// The cursor goes after the current nickname and focus is requested, so typing edits
			// the existing name straight away.
			edit_field.setSelection(nickName.length());
			edit_field.setFocusable(true);
			edit_field.setFocusableInTouchMode(true);
			edit_field.setClickable(true);
			edit_field.setPressed(true);
			edit_field.setSelected(true);
			edit_field.requestFocus();
			
			break;
		case EDIT_GENDER:
			edit_field.setVisibility(View.GONE);
			edit_birthday.setVisibility(View.GONE);
			title.setText("性别");
			UserDetail userDetail = SPUtil.getObject("key_user_info_detail",UserDetail.class);
			// With no cached detail, the selection starts at "female".
			if (userDetail == null){
				currentSelectedGender = "female";
			}else{
				currentSelectedGender = userDetail.getGender();
			}
			changeGenderSelectedState();
			break;
		case EDIT_BIRTHDAY:
			gender_field.setVisibility(View.GONE);
			edit_field.setVisibility(View.GONE);
			title.setText("生日");
			
			UserDetail userDetail1 = SPUtil.getObject("key_user_info_detail",UserDetail.class);
			String birthday = userDetail1 != null ? userDetail1.getBirthday() : null;
			if(StringUtil.isNotEmpty(birthday)){
				try {
					// The cached birthday is read as year-month-day, and DatePicker months are
					// zero-based, so "1990-5-3" becomes updateDate(1990, 4, 3). A string with
					// fewer than three parts, or with a non-numeric part, throws, and the picker
					// falls back to today.
					String[] ymd = birthday.split("-");
					int year = Integer.valueOf(ymd[0]);
					int month = Integer.valueOf(ymd[1])-1;
					int day  = Integer.valueOf(ymd[2]);
					date_picker.updateDate(year, month, day);
				} catch (Exception e) {
					e.printStackTrace();
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					date_picker.updateDate(year, month, day);
				}
				
			}else{
				// No birthday is cached, so the picker starts at today's date.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				date_picker.updateDate(year, month, day);
			}
			
			break;
		case EDIT_GROUP_NAME:
			gender_field.setVisibility(View.GONE);
			edit_field.setVisibility(View.VISIBLE);
			edit_birthday.setVisibility(View.GONE);
			title.setText("修改群名称");
			// The original name is kept so that an unchanged name can be detected on save.
			old_group_name = getIntent().getStringExtra(PARAM_GROUP_NAME);
			edit_field.setText(old_group_name);
			edit_field.setSelection(old_group_name.length());
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Holds the gender shown as chosen; onCreate seeds it from the cache, and the two gender rows
	 * overwrite it.
	 */
	private String currentSelectedGender = "female";
	private String old_group_name = "";
	
	
	/**
	 * Only the exact string "male" shows the male tag; any other value, including null, shows the
	 * female tag.
	 */
	private void changeGenderSelectedState(){
		if(StringUtil.isEquals(currentSelectedGender, "male")){
			female_selected_tag.setVisibility(View.INVISIBLE);
			male_selected_tag.setVisibility(View.VISIBLE);
		}else {
			female_selected_tag.setVisibility(View.VISIBLE);
			male_selected_tag.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.female_content:
			currentSelectedGender = "female";
			changeGenderSelectedState();
			break;
		case R.id.male_content:
			currentSelectedGender = "male";
			changeGenderSelectedState();
			break;
		case R.id.title_bar_right_btn:
			
			// The text is read and trimmed for every action, but only the text-based actions
			// require it to be non-empty; gender and birthday take their value from other
			// controls.
			String targetValue = edit_field.getEditableText().toString().trim();
			if((editAction != EDIT_GENDER && editAction != EDIT_BIRTHDAY) && StringUtil.isEmpty(targetValue)){
				UIUtils.showToast(PersonalMsgDetailItemEditActivity.this, "请输入内容.");
				return ;
			}
			
			switch (editAction) {
			case EDIT_NICK_NAME:
				String oldNickName = AccountUtils.getInstance().getNickName();
				// An unchanged nickname is rejected with a toast, and no request is sent.
				if(StringUtil.isEquals(targetValue, oldNickName)){
					UIUtils.showToast(PersonalMsgDetailItemEditActivity.this, "没有修改任何内容..");
					return;
				}
				
				new SetUserDetailTask(KEY_NICK_NAME, targetValue).execute();
				break;
			case EDIT_GENDER:
				title.setText("性别");
				new SetUserDetailTask(KEY_GENDER, currentSelectedGender).execute();
				break;
			case EDIT_BIRTHDAY:
				// Turns the zero-based picker month back into a calendar month, giving values such
				// as "1990-5-3" without zero padding, which the parser in onCreate can read back.
				int month = date_picker.getMonth() +1;
				targetValue = date_picker.getYear() + "-"+ month +"-" + date_picker.getDayOfMonth();
				new SetUserDetailTask(KEY_AGE, targetValue).execute();
				break;
			case EDIT_GROUP_NAME:
				// Trimmed group names must be 2 to 10 characters long; for example "ab" passes and
				// "a" is rejected.
				if(targetValue.length() < 2 || targetValue.length() > 10){
					UIUtils.showToast(PersonalMsgDetailItemEditActivity.this, "名称长度不合法");
					return ;
				}
				
				// An unchanged name closes the screen without calling setResult, so the caller
				// receives no "new_name".
				if(StringUtil.isEquals(old_group_name, targetValue)){
					finish();
					return;
				}
				
				KeyboardManager.hideKeyboard(this, edit_field);
				// The new name is returned only as a result extra, so applying it is left to the
				// caller.
				Intent intent = new Intent();
				intent.putExtra("new_name", targetValue);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
			break;
		case R.id.title_bar_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Sends one key/value pair plus the current user's ID to the account-detail endpoint off the
	 * main thread. Then, on the main thread, it updates local state and closes the screen if the
	 * request succeeded.
	 */
	class SetUserDetailTask extends AsyncTask<String, Void, String>{
		
		private String mKey = "";
		private String mValue = "";
		
		SetUserDetailTask(String key , String value){
			mKey = key;
			mValue = value;
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> param = new HashMap<>();
			param.put("userID", MySelfInfo.getInstance().getId());
			param.put(mKey, mValue);
			String json = HttpUtil.postRequest(PrprConstants.PRPR_URL_SET_ACCOUNT_DETAIL, param);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Success means retcode 0; any other code shows the server's retmsg and keeps the
				// screen open for another try. Any exception while parsing or handling the
				// response shows a generic failure toast instead.
				JSONObject object = new JSONObject(result);
				int code = object.getInt("retcode");
				if (code == 0) {
					ToastUtil.showShort(App.getInstance().getString(R.string.update_success));
					UserDetail userDetail = SPUtil.getObject("key_user_info_detail",UserDetail.class);
					// With no cached detail, a new one holds the saved field.
					if (userDetail == null) {
						userDetail = new UserDetail();
					}
					switch (editAction) {
					case EDIT_NICK_NAME:
						// The nickname lives in the cached MyInfo under "key_my_info", not in
						// UserDetail. Listeners learn of the change from the
						// AccountEvent.UPDATE_NAME event, and the name is also passed to the TIM
						// friendship manager, whose empty callbacks ignore its outcome.
						MyInfo myInfo = AccountUtils.getInstance().getMyInfo();
						myInfo.setNickname(mValue);
						SPUtil.putObject("key_my_info", myInfo);
						EventBus.getDefault().post(AccountEvent.UPDATE_NAME);
						
						TIMFriendshipManager.getInstance().setNickName(AccountUtils.getInstance().getNickName(), new TIMCallBack() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError(int errorCode, String errorMessage) {
							}
						});
						break;
					case EDIT_GENDER:
						Logger.d("gender : "+ mValue);
						// Gender and birthday are written into the cached UserDetail, which
						// onCreate reads the next time this screen opens.
						userDetail.setGender(mValue);
						SPUtil.putObject("key_user_info_detail", userDetail);
						break;
					case EDIT_BIRTHDAY:
						userDetail.setBirthday(mValue);
						SPUtil.putObject("key_user_info_detail", userDetail);
						break;
					}
					
					// RESULT_OK with no extras is returned for every saved profile field.
					setResult(RESULT_OK);
					finish();
				} else {
					String retMsg = object.getString("retmsg");
					UIUtils.showToast(PersonalMsgDetailItemEditActivity.this, retMsg);
				}
			} catch (Exception e) {
				UIUtils.showToast(PersonalMsgDetailItemEditActivity.this, "修改失败，请稍后再试.");
			}
		}
		
	}

}
