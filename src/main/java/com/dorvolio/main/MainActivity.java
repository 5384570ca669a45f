/*
 * Main screen: a three-page pager for groups, contacts and the user's own page, kept in step with
 * three bottom radio buttons in both directions. On every resume, two background threads fetch
 * pending group invites and friend requests and post the parsed lists to the main thread. A popup
 * then shows one request at a time, with group invites first. Each accept or ignore drops the head
 * of its list, and gotoNext shows the next request. The screen also closes on a logout event, and
 * two Back presses close to each other exit the app.
 */
package com.dorvolio.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dorvolio.R;
import com.dorvolio.adapter.HomePagerAdapter;
import com.dorvolio.addFriend.AddFriendsActivity;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.contacts.ContactsFragment;
import com.dorvolio.event.AccountEvent;
import com.dorvolio.group.list.FragmentMyGroup;
import com.dorvolio.group.list.GroupNetWorkHelper;
import com.dorvolio.login.LoginActivity;
import com.dorvolio.me.MeFragment;
import com.dorvolio.model.FriendInvite;
import com.dorvolio.model.GroupInvite;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.presenters.UserSocialManager;
import com.dorvolio.utils.SDUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.UIUtils;
import com.dorvolio.views.UserSocialFollowListActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Page positions, matching the order in which the fragments are added to the adapter below.
	 */
	private static final int INDEX_DORVOLIO = 0;
	private static final int INDEX_CONTACTS = 1;
	private static final int INDEX_ME = 2;
	private ImageView right_btn;
	private ImageView red_packets_enter;
	private RadioButton rbDorvolio;
	private RadioButton rbContact;
	private RadioButton rbMe;
	private ViewPager home_pager;
	private HomePagerAdapter homePagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dorvolio_main_activity);

		home_pager = (ViewPager) findViewById(R.id.home_pager);

		FragmentMyGroup fragmentMyGroup = new FragmentMyGroup();
		ContactsFragment contactsFragment = ContactsFragment.newInstance();
		MeFragment meFragment = MeFragment.newInstance();

		List<Fragment> fragments = new ArrayList<>();
		fragments.add(fragmentMyGroup);
		fragments.add(contactsFragment);
		fragments.add(meFragment);

		homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
		home_pager.setAdapter(homePagerAdapter);
		// false jumps to the first page without the scroll animation.
		home_pager.setCurrentItem(INDEX_DORVOLIO, false);
		// A limit of 2 keeps all three pages alive, so switching tabs does not rebuild the other
		// fragments.
		home_pager.setOffscreenPageLimit(2);
		home_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the bottom radio button in step when the user swipes to another page.
				switch (position) {
				case INDEX_DORVOLIO:
					rbDorvolio.setChecked(true);
					break;
				case INDEX_CONTACTS:
					rbContact.setChecked(true);
					break;
				case INDEX_ME:
					rbMe.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Looked up after the page listener is attached. This works because the listener only
		// fires on a later page change on the main thread, after onCreate has returned.
		rbDorvolio = (RadioButton) findViewById(R.id.rb_dorvolio);
		rbContact = (RadioButton) findViewById(R.id.rb_contats);
		rbMe = (RadioButton) findViewById(R.id.rb_me);

		rbDorvolio.setOnClickListener(this);
		rbContact.setOnClickListener(this);
		rbMe.setOnClickListener(this);

		// Runs on every creation of this screen.
		deleteRecordFolder();

		// Must be set here, because onSaveInstanceState, onActivityResult and onDestroy all call
		// it.
		mShareApi = UMShareAPI.get(this);
		UserSocialManager.instance().updateFollowList();
		// Registered here and unregistered in onDestroy, so logout events reach this screen for
		// its whole life.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mShareApi.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShareApi.release();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void logout(AccountEvent event){
		// Only LOGOUT closes this screen; other AccountEvent values are ignored.
		switch (event){
			case LOGOUT:
				finish();
				break;
		}
	}

	UMShareAPI mShareApi;

	/**
	 * Deletes the plain files directly inside the package folder on external storage, then the
	 * folder. Subfolders are not entered, and File.delete removes only an empty directory, so a
	 * folder holding any subfolder stays.
	 */
	private void deleteRecordFolder() {
		if (SDUtil.isExists()) {
			File file = SDUtil.getSdCardPackageFile();
			if (file != null && file.exists() && file.isDirectory()) {
				File[] childFiles = file.listFiles();
				// listFiles returns null on an I/O error. Both that case and an empty folder go
				// straight to deleting the folder.
				if (childFiles == null || childFiles.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < childFiles.length; i++) {
					if (childFiles[i].isFile()) {
						childFiles[i].delete();
					}
				}
				file.delete();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset before the threads start, so a friend list that lands first waits for this
		// resume's group list instead of trusting the last resume's flag.
		groupInvitesLoaded = false;
		// Both lists are fetched again on each resume. The two requests run in parallel, and
		// either one may finish first.
		new GroupThread().start();
		new FriendThread().start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_dorvolio: {
			home_pager.setCurrentItem(INDEX_DORVOLIO);
			break;
		}
		case R.id.rb_contats: {
			home_pager.setCurrentItem(INDEX_CONTACTS);
			break;
		}
		case R.id.rb_me: {
			home_pager.setCurrentItem(INDEX_ME);
			break;
		}

		case R.id.manage_friends: {
			startActivity(new Intent(this, UserSocialFollowListActivity.class));
			break;
		}
		default:
			break;
		}

	}

	private final int REQUEST_READ_CONTACTS = 10001;

	/**
	 * Returns true when contacts can be read. Otherwise it asks for the permission and returns
	 * false. On a grant, onRequestPermissionsResult opens AddFriendsActivity.
	 */
	private boolean checkContactPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			//没有读取通讯录权限
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
			return false;
		} else {
			//有读取通讯录权限
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, since this request code asks for exactly one
		// permission.
		if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startActivity(new Intent(this, AddFriendsActivity.class));
		}
	}

	long lastClickBackTime = 0;

	@Override
	public void onBackPressed() {
		// Two presses within 1500 ms exit. The first press ever always shows the toast, because
		// lastClickBackTime starts at 0. For example, presses at 10,000 and 11,200 ms (1,200
		// apart) exit, while a second press at 11,600 ms shows the toast again and restarts the
		// window.
		if (System.currentTimeMillis() - lastClickBackTime <= 1500) {
			MobclickAgent.onKillProcess(this);
			finish();
		} else {
			UIUtils.showToast(this, "再按一次退出应用");
			lastClickBackTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for request code 10002 replaces this screen with the login screen. The share
		// API below still receives every result.
		if (resultCode == Activity.RESULT_OK && requestCode == 10002) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		mShareApi.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The blocking HTTP post runs off the main thread. Parsing and every field update are posted
	 * to the main handler, so the invite lists and groupInvitesLoaded are only touched on the main
	 * thread.
	 */
	class GroupThread extends Thread {
		@Override
		public void run() {
			Map<String, String> param = new HashMap<>();
			param.put("userID", MySelfInfo.getInstance().getId());

			final String data = HttpUtil.postRequest(PrprConstants.PRPR_GROUP_MY_INVITE_LIST, param);
			// An empty response posts nothing, so groupInvitesLoaded stays false for this resume
			// and the friend popup is not shown.
			if (StringUtil.isNotEmpty(data)) {
				App.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Set before parsing, so it is true even when the JSON below cannot be
						// parsed.
						groupInvitesLoaded = true;
						ArrayList<GroupInvite> temList = new ArrayList<>();
						try {
							JSONArray arr = new JSONObject(data).getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								GroupInvite groupInvite = GroupInvite.fromJson(arr.getJSONObject(i));
								// Entries that fromJson returns as null are dropped.
								if (groupInvite != null) {
									temList.add(groupInvite);
								}
							}
							// The whole list is replaced, dropping any invites left over from an
							// earlier resume.
							invites = temList;
							// Group invites come first. A friend request is shown here only when
							// there is no group invite, which covers a friend list that arrived
							// before this one.
							if (!isFinishing()) {
								if (invites.size() > 0) {
									showInviteWindow();
								} else if (friendInvites.size() > 0) {
									showFriendInviteWindow();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

		}
	}

	class FriendThread extends Thread {
		@Override
		public void run() {
			Map<String, String> param = new HashMap<>();
			param.put("userID", MySelfInfo.getInstance().getId());

			final String data = HttpUtil.postRequest(PrprConstants.PRPR_ADD_FRIEND_REQUEST_LIST, param);
			if (StringUtil.isNotEmpty(data)) {
				App.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						ArrayList<FriendInvite> temList = new ArrayList<>();
						try {
							JSONArray arr = new JSONObject(data).getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								FriendInvite friendInvite = FriendInvite.fromJson(arr.getJSONObject(i));
								if (friendInvite != null) {
									temList.add(friendInvite);
								}
							}
							friendInvites = temList;
							// Shown only once the group list is in and started no popup; before
							// then, the group list shows it.
							if (groupInvitesLoaded && friendInvites.size() > 0 && invites.size() == 0 && !isFinishing()) {
								showFriendInviteWindow();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

		}
	}

	/**
	 * Pending friend requests. The popup always shows element 0 and removes it after a reply.
	 */
	private ArrayList<FriendInvite> friendInvites = new ArrayList<>();
	/** Whether this resume's group invite list is in. */
	private boolean groupInvitesLoaded = false;

	/**
	 * Called after each reply: shows the next group invite while any remain, otherwise the next
	 * friend request, otherwise nothing.
	 */
	private void gotoNext() {
		try {
			if (invites.size() > 0) {
				showInviteWindow();
			} else if (friendInvites.size() > 0) {
				showFriendInviteWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires at least one pending friend request, since it reads element 0.
	 */
	private void showFriendInviteWindow() {
		String userName = friendInvites.get(0).getUserName();
		String requestText = " 申请添加为好友";
		final String msg = userName + requestText;
		// begin is the name's length, so the yellow span covers exactly the user name. For
		// example, a three-letter name colors characters 0 to 3.
		final int begin = userName.length();
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
		ForegroundColorSpan yellowSpan = new ForegroundColorSpan(getResources().getColor(R.color.window_yellow_text_color));
		ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.window_gray_text_color));
		spannableStringBuilder.setSpan(yellowSpan, 0, begin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(graySpan, msg.length() - requestText.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(graySpan, msg.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		UIUtils.showHomePopupwindow(this, home_pager, friendInvites.get(0).getUserPic(), spannableStringBuilder, "同意", "忽略", new UIUtils.OnHomepagePopupWindowButtonClickListener() {
			@Override
			public void onLeftButtonClick() {
				// The reply may come on another thread, so the list change moves to the UI thread.
				// Accept and ignore both advance whatever isSucceed says, and only accept
				// refreshes the follow list.
				GroupNetWorkHelper.getInstance().friendOption(GroupNetWorkHelper.FRIEND_ACCEPT, friendInvites.get(0).getUserId(), new GroupNetWorkHelper.OnFriendResponseListener() {
					@Override
					public void onResponse(boolean isSucceed) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The size check guards against a list that a resume replaced with
								// an empty one while the request was pending.
								if (friendInvites.size() > 0) {
									friendInvites.remove(0);
								}
								gotoNext();
								UserSocialManager.instance().updateFollowList();
							}
						});
					}
				});
			}

			@Override
			public void onRightButtonClick() {
				GroupNetWorkHelper.getInstance().friendOption(GroupNetWorkHelper.FRIEND_DECLINE, friendInvites.get(0).getUserId(), new GroupNetWorkHelper.OnFriendResponseListener() {
					@Override
					public void onResponse(boolean isSucceed) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (friendInvites.size() > 0) {
									friendInvites.remove(0);
								}
								gotoNext();
							}
						});

					}
				});
			}
		});
	}

	/**
	 * Pending group invites, shown head first in the same way as friendInvites.
	 */
	private ArrayList<GroupInvite> invites = new ArrayList<>();

	/**
	 * Requires at least one pending invite, since it reads element 0.
	 */
	private void showInviteWindow() {
		String senderName = invites.get(0).getSender_name();
		String inviteText = " 邀请您加入 ";
		String groupName = invites.get(0).getGroup_name();
		final String msg = senderName + inviteText + groupName;
		// Example: a sender name of length 2, the 7-character invite text and a group name of
		// length 4 give a 13-character message. The spans are then yellow 0 to 2, gray 13 - 4 - 7
		// = 2 to 9, and yellow 9 to 13.
		final int begin = senderName.length();
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
		ForegroundColorSpan yellowSpan = new ForegroundColorSpan(getResources().getColor(R.color.window_yellow_text_color));
		ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.window_gray_text_color));
		// A second yellow span object is needed, because setting the same span object again would
		// move it instead of adding a second range.
		ForegroundColorSpan yellowSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.window_yellow_text_color));
		spannableStringBuilder.setSpan(yellowSpan, 0, begin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(graySpan, msg.length() - groupName.length() - inviteText.length(), msg.length() - groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(yellowSpan2, msg.length() - groupName.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		UIUtils.showHomePopupwindow(this, home_pager, invites.get(0).getSend_pic(), spannableStringBuilder, "加入", "忽略", new UIUtils.OnHomepagePopupWindowButtonClickListener() {
			@Override
			public void onLeftButtonClick() {
				// Accept and ignore both drop the head invite and show the next one, whatever
				// isSucceed says.
				GroupNetWorkHelper.getInstance().inviteOption(GroupNetWorkHelper.ACCEPT, invites.get(0).getId(), new GroupNetWorkHelper.OnGroupResponseListener() {
					@Override
					public void onResponse(boolean isSucceed) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (invites.size() > 0) {
									invites.remove(0);
								}
								gotoNext();
							}
						});
					}
				});
			}

			@Override
			public void onRightButtonClick() {
				GroupNetWorkHelper.getInstance().inviteOption(GroupNetWorkHelper.DECLINE, invites.get(0).getId(), new GroupNetWorkHelper.OnGroupResponseListener() {
					@Override
					public void onResponse(boolean isSucceed) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (invites.size() > 0) {
									invites.remove(0);
								}
								gotoNext();
							}
						});
					}
				});
			}
		});
	}

}
