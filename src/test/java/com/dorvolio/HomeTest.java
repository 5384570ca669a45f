/*
 * Robolectric tests that drive the home screen against the server the network client talks to.
 * Each test first sets up accounts, friendships, groups, invites and friend requests through
 * direct API calls, signing in the other users first and the user whose home is shown last. It
 * then starts the main activity and works its pager, groups grid, popups, menu and red packet
 * screen by clicks and bus events. Assertions read both the views and fresh server answers. The
 * helpers keep no state of their own; they read the application shadow's record of started intents
 * and popups, so `next` calls must follow the order in which screens were launched.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolio.adapter.HomePagerAdapter;
import com.dorvolio.adapter.VideoGroupListAdapter;
import com.dorvolio.addFriend.AddFriendsActivity;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.contacts.ContactsFragment;
import com.dorvolio.event.AccountEvent;
import com.dorvolio.event.Groupevent;
import com.dorvolio.group.detail.PrprVideoGroupActivity;
import com.dorvolio.group.inviteMember.GroupInviteMemberActivity;
import com.dorvolio.group.list.FragmentMyGroup;
import com.dorvolio.main.MainActivity;
import com.dorvolio.me.MeFragment;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.AddFriend;
import com.dorvolio.network.mode.request.CreateGroup;
import com.dorvolio.network.mode.request.InviteGroupMember;
import com.dorvolio.network.mode.request.ThirdPlatformLogin;
import com.dorvolio.network.mode.response.GroupCreated;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.VideoItem;
import com.dorvolio.presenters.UserSocialManager;
import com.dorvolio.utils.GetPictureActivity;
import com.dorvolio.views.CreateGroupActivity;
import com.dorvolio.views.PrprWebViewActivity;
import com.dorvolio.views.RedPacketActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void tabsFollowButtonsAndSwipesBackTwiceLeavesLogoutCloses() throws Exception {
        Host.signIn("13900050001", "HomeTabs");
        Activity main = home();
        ViewPager pager = main.findViewById(R.id.home_pager);
        HomePagerAdapter pages = (HomePagerAdapter) pager.getAdapter();
        // The pager's pages 0, 1 and 2 are the groups, contacts and me fragments. The lines below
        // check that the radio buttons and the pager agree both ways: clicking a button moves the
        // pager, and setting a page checks its button.
        assertTrue(pages.getItem(0) instanceof FragmentMyGroup);
        assertTrue(pages.getItem(1) instanceof ContactsFragment);
        assertTrue(pages.getItem(2) instanceof MeFragment);
        main.findViewById(R.id.rb_me).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.rb_contats).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_dorvolio)).isChecked());
        pager.setCurrentItem(2);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_me)).isChecked());

        // back: a toast; again after 1.5 s: the toast again; again at once: it leaves
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // 1600 ms is just past the 1.5 s window, so this press counts as a fresh first press and
        // shows the toast again. The third press comes at once, inside the window, so the activity
        // finishes.
        Thread.sleep(1600);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A fresh home instance is needed because the earlier one is already finishing, so it
        // could not show that the logout event on the default bus closes the screen.
        Activity again = home();
        EventBus.getDefault().post(AccountEvent.LOGOUT);
        assertTrue(again.isFinishing());
    }

    @Test
    public void groupsGridShowsGroupsAndDualsOpensEachAndReloads() throws Exception {
        // B owns a group with A as a member and is A's friend, so A's grid gets one group cell and
        // one friend cell.
        MyInfo b = Host.signIn("13900050012", "GridB");
        MyInfo a = Host.signIn("13900050011", "GridA");
        Host.befriend(a, b);
        GroupCreated club = group(b, "GridClub", a);
        Activity main = home();
        RecyclerView grid = main.findViewById(R.id.rv_video_group);
        View redPacket = main.findViewById(R.id.red_packets_enter);
        // Both the grid cells and the red packet entry appear only after loading, so the test
        // waits up to 8 s for three laid-out children and a visible entry.
        Host.runUntil(() -> grid.getChildCount() == 3 && redPacket.isShown(), 8000);
        List<VideoItem> cells = ((VideoGroupListAdapter) grid.getAdapter()).getList();
        // The grid lists the group, then the friend B, then a trailing cell with a null title
        // whose name label is hidden. Clicking that last cell opens the add friend screen.
        assertEquals(Arrays.asList("GridClub", "GridB", null), titles(cells));
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.group_name).getVisibility());

        // a group cell asks for camera and audio: refused, it says so; with audio held it asks for
        // the camera alone and, granted, opens the group
        grid.getChildAt(0).performClick();
        assertEquals(2, answerPermissions(main, PackageManager.PERMISSION_DENIED));
        assertEquals("申请权限失败", ShadowToast.getTextOfLatestToast());
        // Null here, because the only intent recorded was the permission request, which has no
        // component and is skipped by started().
        assertNull(started());
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        grid.getChildAt(0).performClick();
        // With audio already held, only the camera is asked for, so one result is returned;
        // granting it lets the click reach the group screen.
        assertEquals(1, answerPermissions(main, PackageManager.PERMISSION_GRANTED));
        Intent open = next(PrprVideoGroupActivity.class);
        // The group and session ids travel as strings. The type extra is 1 for a group cell and,
        // just below, 2 for the friend cell.
        assertEquals(String.valueOf(club.getId()), open.getStringExtra("param_group_id"));
        assertEquals(String.valueOf(club.getSessionID()), open.getStringExtra("param_session_id"));
        assertEquals("GridClub", open.getStringExtra("param_group_name"));
        assertEquals(1, open.getIntExtra("param_group_type", 0));
        grid.getChildAt(1).performClick();
        assertEquals(2, next(PrprVideoGroupActivity.class).getIntExtra("param_group_type", 0));
        grid.getChildAt(2).performClick();
        next(AddFriendsActivity.class);

        // the menu: create group and add friend; the red packet entry
        main.findViewById(R.id.iv_home_create).performClick();
        // popup() reads the latest popup the app shadow recorded, which is the menu just opened by
        // the create icon.
        PopupWindow menu = popup();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_home_create_group).performClick();
        assertFalse(menu.isShowing());
        next(CreateGroupActivity.class);
        main.findViewById(R.id.iv_home_create).performClick();
        // The second open is clicked through the menu reference kept from the first open.
        menu.getContentView().findViewById(R.id.tv_home_add_friend).performClick();
        next(AddFriendsActivity.class);
        redPacket.performClick();
        next(RedPacketActivity.class);

        // pull to refresh and a group event each rebuild the grid from the server
        group(b, "GridClub2", a);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // A new group was made just before, so the reload has something new to show. pullToRefresh
        // calls the fragment's refresh listener directly.
        pullToRefresh(main);
        Host.runUntil(() -> !swipe.isRefreshing(), 5000);
        // cells is the list read before the reload, yet it shows the new titles, so the adapter
        // refills the same list in place.
        assertEquals(Arrays.asList("GridClub2", "GridClub", "GridB", null), titles(cells));
        group(b, "GridClub3", a);
        EventBus.getDefault().post(Groupevent.UPDATE_GROUP);
        // Waiting on cells.size() works because the list is filled in place. Five is three groups,
        // the friend B and the trailing cell.
        Host.runUntil(() -> cells.size() == 5, 5000);
        assertEquals(Arrays.asList("GridClub3", "GridClub2", "GridClub", "GridB", null), titles(cells));
    }

    @Test
    public void invitesThenFriendRequestsPopUpOneAtATime() throws Exception {
        MyInfo b = Host.signIn("13900050022", "InvB");
        MyInfo c = Host.signIn("13900050023", "InvC");
        MyInfo a = Host.signIn("13900050021", "InvA");
        // Before the home screen opens, A has two group invites from B waiting, then friend
        // requests from C and then from B.
        invite(b, group(b, "InvJoin"), a);
        invite(b, group(b, "InvSkip"), a);
        apply(c, a);
        apply(b, a);

        Activity main = home();
        // popupText() is empty while no popup shows, so this wait ends when the first invite
        // appears.
        Host.runUntil(() -> popupText().endsWith("InvJoin"), 5000);
        Host.run(500); // both lists are in
        assertEquals("InvB 邀请您加入 InvJoin", popupText());
        // Each answer brings up the next popup. The invites come first, then the friend requests,
        // one at a time.
        popupClick(0, "加入");
        Host.runUntil(() -> popupText().endsWith("InvSkip"), 5000);
        // This invite is ignored, so its group must be missing from the grid at the end.
        popupClick(1, "忽略");
        Host.runUntil(() -> popupText().startsWith("InvC"), 5000);
        assertEquals("InvC 申请添加为好友", popupText());
        popupClick(0, "同意");
        Host.runUntil(() -> popupText().startsWith("InvB"), 5000);
        assertEquals("InvB 申请添加为好友", popupText());
        popupClick(1, "忽略");
        // These three conditions settle at different times: the last popup is gone, C is in the
        // local friend list, and the server's request list is empty.
        Host.runUntil(() -> !popup().isShowing() && friendIds().contains(c.getUserid())
                && "[]".equals(answers(PrprConstants.PRPR_ADD_FRIEND_REQUEST_LIST, a)), 5000);
        assertFalse(popup().isShowing());
        assertFalse(friendIds().contains(b.getUserid()));
        // The answer "[]" means the server holds nothing pending for A, so both accepted and
        // ignored entries were cleared.
        assertEquals("[]", answers(PrprConstants.PRPR_GROUP_MY_INVITE_LIST, a));
        assertEquals("[]", answers(PrprConstants.PRPR_ADD_FRIEND_REQUEST_LIST, a));

        RecyclerView grid = main.findViewById(R.id.rv_video_group);
        pullToRefresh(main);
        Host.runUntil(() -> grid.getAdapter().getItemCount() == 3, 5000);
        // After the refresh, the grid holds C's friend cell, the joined group and the trailing
        // cell. The ignored group and B are absent.
        assertEquals(Arrays.asList("InvC", "InvJoin", null), titles(((VideoGroupListAdapter) grid.getAdapter()).getList()));
    }

    @Test
    public void aResumeReplacesTheInvitePopupAndItsJoinAnswersOnce() throws Exception {
        MyInfo b = Host.signIn("13900050062", "ResB");
        MyInfo a = Host.signIn("13900050061", "ResA");
        // Only one invite waits here, so any second join would come from the popup being rebuilt
        // on resume.
        GroupCreated club = group(b, "ResClub");
        invite(b, club, a);

        Activity main = home();
        Host.runUntil(() -> popupText().endsWith("ResClub"), 5000);
        PopupWindow first = popup();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // popup() != first shows that a new PopupWindow was made on resume, not the old one shown
        // again.
        Host.runUntil(() -> popup() != first && popupText().endsWith("ResClub"), 5000);
        assertFalse(first.isShowing()); // the one showing is the latest
        popupClick(0, "加入");
        Host.runUntil(() -> !popup().isShowing() && "[]".equals(answers(PrprConstants.PRPR_GROUP_MY_INVITE_LIST, a)), 5000);
        // The member list is asked for with the group id as an extra pair. The JSON text must hold
        // A's id as an unquoted userID value.
        String listed = answers(PrprConstants.PRPR_GROUP_MEMBER_LIST, a, "groupID", String.valueOf(club.getId()));
        assertTrue(listed, listed.contains("\"userID\":" + a.getUserid()));
        assertFalse(popup().isShowing());
    }

    @Test
    public void createGroupWithCoverAndFriendOpensItAndTheGridShowsIt() throws Exception {
        MyInfo d = Host.signIn("13900050032", "MkD");
        MyInfo a = Host.signIn("13900050031", "MkA");
        Host.befriend(a, d);
        Activity main = home();
        main.findViewById(R.id.iv_home_create).performClick();
        popup().getContentView().findViewById(R.id.tv_home_create_group).performClick();
        Activity create = Host.runUntil(() -> Host.current() instanceof CreateGroupActivity, 3000);
        // Committing with nothing set is refused for the missing cover, so the cover is checked
        // before the name.
        create.findViewById(R.id.btn_commit).performClick();
        assertEquals("请上传群组封面", ShadowToast.getTextOfLatestToast());

        // the cover: from the album, cropped, uploaded
        create.findViewById(R.id.group_upload_pic).performClick();
        // Item 1 of the chooser dialog leads to GetPictureActivity, the album path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity album = Host.runUntil(() -> Host.current() instanceof GetPictureActivity, 3000);
        // A real 300 by 200 PNG goes into the cache directory, so the crop and upload steps get a
        // file they can decode.
        File picture = new File(app().getCacheDir(), "mk-cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's own for-result intent is answered with the file's URI, as a gallery app
        // would answer it.
        shadowOf(album).receiveResult(shadowOf(album).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        returnTo(create, album);
        // Whatever screen becomes current after the picker is treated as the crop step. Its result
        // also goes back to the create screen, which starts the upload.
        Activity crop = Host.runUntil(() -> Host.current() != album, 3000);
        returnTo(create, crop);
        // At this point the latest dialog is the upload progress, and its closing marks the upload
        // as done.
        Dialog uploading = ShadowDialog.getLatestDialog();
        Host.runUntil(() -> !uploading.isShowing(), 5000);
        assertFalse(uploading.isShowing());

        // the name: empty, then too short
        EditText name = create.findViewById(R.id.group_name_edit);
        create.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        name.setText("M");
        create.findViewById(R.id.btn_commit).performClick();
        // A one-letter name is refused as invalid, so the name is checked for more than being
        // non-empty.
        assertEquals("群组名称不合法", ShadowToast.getTextOfLatestToast());

        // the members: the friend picked on the invite screen joins the row
        LinearLayout members = create.findViewById(R.id.ll_member_group);
        // The last child of the member row opens the invite screen. The wait also holds until that
        // screen's list shows D, the only friend.
        members.getChildAt(members.getChildCount() - 1).performClick();
        Activity pick = Host.runUntil(() -> Host.current() instanceof GroupInviteMemberActivity
                && ((ListView) Host.current().findViewById(R.id.lv_invite_friend)).getChildCount() == 1, 5000);
        ListView friends = pick.findViewById(R.id.lv_invite_friend);
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        // The title bar's right button confirms the pick and finishes the screen, and returnTo
        // hands its result back.
        pick.findViewById(R.id.title_bar_right_btn).performClick();
        returnTo(create, pick);
        // The label counts two people, A and D, and the row now has three children.
        assertEquals("2人", ((TextView) create.findViewById(R.id.other_num)).getText().toString());
        assertEquals(3, members.getChildCount());

        name.setText("MkClub");
        create.findViewById(R.id.btn_commit).performClick();
        // waits without starting the group screen, whose camera the host lacks
        for (long end = System.currentTimeMillis() + 5000; !create.isFinishing() && System.currentTimeMillis() < end; ) {
            // Each pass idles the main looper for 50 ms and sleeps 20 ms of real time, so replies
            // from other threads can land. The loop stops once the create screen finishes or 5 s
            // have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The group screen's intent is only recorded, never launched. It carries the new group's
        // id and the new-creation flag.
        Intent group = next(PrprVideoGroupActivity.class);
        assertEquals("MkClub", group.getStringExtra("param_group_name"));
        assertTrue(group.getBooleanExtra("param_is_my_new_create", false));
        String listed = answers(PrprConstants.PRPR_GROUP_MEMBER_LIST, a, "groupID", group.getStringExtra("param_group_id"));
        assertTrue(listed, listed.contains("\"userID\":" + d.getUserid()));
        RecyclerView grid = main.findViewById(R.id.rv_video_group);
        Host.runUntil(() -> grid.getAdapter().getItemCount() == 3, 5000);
        List<VideoItem> cells = ((VideoGroupListAdapter) grid.getAdapter()).getList();
        assertEquals(Arrays.asList("MkClub", "MkD", null), titles(cells));
        assertTrue(cells.get(0).getImageUrl().contains("/files/img-")); // the uploaded cover
    }

    @Test
    public void redPacketScreenBindsWechatAndOpensInviteAndGuide() throws Exception {
        // the WeChat account has signed in on another device, so it is that user's: binding it
        // to this one is refused with the server's message
        ThirdPlatformLogin wechat = new ThirdPlatformLogin();
        wechat.setFrom("wechat");
        wechat.setOpenid("wx-openid-0001");
        wechat.setUnionid("wx-unionid-0001");
        wechat.setNickname("WeChat User");
        // Logging in with the social account first ties it to its own user, owner, on the server.
        // A's later bind attempt is therefore refused.
        MyInfo owner = NetWorkClient.getUserApiService().loginBySocial(wechat).execute().body().getData();
        Host.signIn("13900050041", "RedA");
        Activity main = home();
        View entry = main.findViewById(R.id.red_packets_enter);
        Host.runUntil(entry::isShown, 5000);
        entry.performClick();
        Activity red = Host.runUntil(() -> Host.current() instanceof RedPacketActivity, 3000);
        ImageView bind = red.findViewById(R.id.goto_bind_btn);
        // getCreatedFromResId shows which image the button carries: here the unbound one, which
        // still has a click handler.
        assertEquals(R.drawable.goto_bind_btn_img, shadowOf(bind.getDrawable()).getCreatedFromResId());
        bind.performClick();
        String refused = "this account is bound to another user";
        Host.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // After the refusal the button keeps its click listener, so the user can try again.
        assertTrue(bind.hasOnClickListeners());

        red.findViewById(R.id.goto_invite_btn).performClick();
        // The invite button asks for permissions first, and granting them lets it open the add
        // friend screen.
        answerPermissions(red, PackageManager.PERMISSION_GRANTED);
        next(AddFriendsActivity.class);
        red.findViewById(R.id.wx_link_btn).performClick();
        assertEquals("如何关注公众号", next(PrprWebViewActivity.class).getStringExtra("title"));

        // signed in as the account's owner, the button shows it bound and does nothing
        AccountUtils.getInstance().setMyInfo(owner);
        // With owner made the current account, a newly started red packet screen shows the bound
        // image and attaches no click listener.
        ImageView bound = Host.start(new Intent(app(), RedPacketActivity.class)).findViewById(R.id.goto_bind_btn);
        assertEquals(R.drawable.has_binded_btn_img, shadowOf(bound.getDrawable()).getCreatedFromResId());
        assertFalse(bound.hasOnClickListeners());
    }

    @Test
    public void groupsGridTellsItsViewsOfTheCellsEachReloadBrings() throws Exception {
        MyInfo a = Host.signIn("13900050051", "TellA");
        group(a, "TellClub");
        Activity main = home();
        RecyclerView grid = main.findViewById(R.id.rv_video_group);
        // The adapter is handed to GroupTest.reported before the first load finishes. After the
        // reload, the first slot of the returned array must be 3, the item count by then.
        int[] shown = GroupTest.reported(grid.getAdapter());
        Host.runUntil(() -> grid.getAdapter().getItemCount() == 2, 5000);
        group(a, "TellClub2");
        pullToRefresh(main);
        Host.runUntil(() -> grid.getAdapter().getItemCount() == 3, 5000);
        assertEquals(3, shown[0]);
    }

    private static Activity home() {
        // Every test opens home this way, and Host.start returns the started activity.
        return Host.start(new Intent(app(), MainActivity.class));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app started, past the permission requests. */
    private static Intent started() {
        // Permission requests are recorded as started intents without a component, so the loop
        // skips them. It returns null once the queue runs out.
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static Intent next(Class<?> type) {
        // Each call consumes an intent, and it fails with a null pointer if nothing was started.
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Answers the screen's last permission request as the user does; returns how many it asked. */
    private static int answerPermissions(Activity activity, int answer) {
        // This builds the answer the system would deliver, giving every requested permission the
        // same result. On grant, the app shadow also records the permissions as held, so later
        // checks see them. The answer is sent through the permission result channel with the
        // request's own code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        Intent answered = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answered);
        return results.length;
    }

    private static void pullToRefresh(Activity main) {
        // Only the groups page, item 0, is refreshed, by calling its listener directly instead of
        // simulating a swipe.
        HomePagerAdapter pages = (HomePagerAdapter) ((ViewPager) main.findViewById(R.id.home_pager)).getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) pages.getItem(0)).onRefresh();
    }

    /** The data of the server's answer to the user's request (with these pairs), as JSON text. */
    private static String answers(String url, MyInfo user, String... pairs) {
        // userID is always sent as the given user. The pairs are read as key then value, so their
        // count must be even, or the last read runs past the array.
        Map<String, String> param = new HashMap<>();
        param.put("userID", user.getUserid());
        for (int i = 0; i < pairs.length; i += 2) {
            param.put(pairs[i], pairs[i + 1]);
        }
        try {
            // Only the data field of the answer is kept, as JSON text. A JSONException is wrapped
            // in an unchecked exception, so the lambdas in the waits need no catch.
            return new JSONObject(HttpUtil.postRequest(url, param)).get("data").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void returnTo(Activity caller, Activity finished) {
        // The finished screen must really be finishing. Its starting intent, result code and
        // result data are then replayed on the caller.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static List<String> titles(List<VideoItem> cells) {
        // The titles keep the cell order and include null for the trailing cell.
        return cells.stream().map(VideoItem::getTitle).collect(Collectors.toList());
    }

    private static PopupWindow popup() {
        // This may return a popup that is already dismissed, which is why callers check isShowing.
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static String popupText() {
        PopupWindow popup = popup();
        // Returning empty while nothing shows keeps prefix and suffix waits false between one
        // popup and the next.
        if (popup == null || !popup.isShowing()) {
            return "";
        }
        // The message is the second child of the popup's content view.
        return ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(1)).getText().toString();
    }

    /** Clicks the popup's left (0) or right (1) button, which bears this label. */
    private static void popupClick(int side, String label) {
        // The buttons sit in the content view's third child. The label check makes sure the
        // intended side is the one clicked.
        TextView button = (TextView) ((ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(2)).getChildAt(side);
        assertEquals(label, button.getText().toString());
        button.performClick();
    }

    private static List<String> friendIds() {
        // Ids come from the social manager's local friend list and are turned into strings, so
        // they compare with the ids from MyInfo.
        return UserSocialManager.instance().getFriendList().stream().map(f -> String.valueOf(f.getUid()))
                .collect(Collectors.toList());
    }

    private static void apply(MyInfo from, MyInfo to) throws Exception {
        // A friend request is sent through the API rather than the screens, and its response is
        // not checked.
        AddFriend apply = new AddFriend();
        apply.setUserID(from.getUserid());
        apply.setTargetID(to.getUserid());
        apply.setMessage("hi");
        NetWorkClient.getApiInterface().addFriend(apply).execute();
    }

    private static GroupCreated group(MyInfo owner, String name, MyInfo... members) throws Exception {
        // The group is made with an empty cover URL. Members, if any, are sent as a comma-joined
        // id list; with none, no receiver list is set. The created group is read from the response
        // body.
        CreateGroup create = new CreateGroup();
        create.setUserID(owner.getUserid());
        create.setGroupName(name);
        create.setCoverUrl("");
        if (members.length > 0) {
            create.setRecverIDs(Arrays.stream(members).map(MyInfo::getUserid).collect(Collectors.joining(",")));
        }
        return NetWorkClient.getApiInterface().createGroup(create).execute().body().getData();
    }

    private static void invite(MyInfo sender, GroupCreated group, MyInfo recver) throws Exception {
        // The invite is sent on the sender's behalf through the API, and the response is ignored.
        InviteGroupMember invite = new InviteGroupMember();
        invite.setSenderID(sender.getUserid());
        invite.setGroupID(String.valueOf(group.getId()));
        invite.setRecverIDs(recver.getUserid());
        NetWorkClient.getApiInterface().inviteGroupMember(invite).execute();
    }
}
