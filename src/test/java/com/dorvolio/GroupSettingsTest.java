/*
 * Robolectric tests that drive the group settings, member manager, invite and create screens by
 * clicks, then check both the views and the server's answers fetched through the app's own API
 * interface. The static fixtures `ada`, `bea` and `group` come from `GroupTest.group`, so that
 * call (directly or through `settings`) must come before any helper that builds a request. The
 * network is switched by replacing the JVM-wide default `ProxySelector` and clearing
 * `NetWorkClient`'s stored interface by reflection. `@After` switches it back on, so each test
 * starts online.
 */
package com.dorvolio;

import static com.dorvolio.GroupTest.ada;
import static com.dorvolio.GroupTest.bea;
import static com.dorvolio.GroupTest.clickInPopup;
import static com.dorvolio.GroupTest.group;
import static com.dorvolio.GroupTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.base.BaseResponse;
import com.dorvolio.group.detail.PrprVideoGroupActivity;
import com.dorvolio.group.inviteMember.GroupInviteMemberActivity;
import com.dorvolio.main.MainActivity;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.GroupInfo;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.GroupMemberItem;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.ResponseGroupInfo;
import com.dorvolio.network.service.HttpInterface;
import com.dorvolio.views.CreateGroupActivity;
import com.dorvolio.views.GroupMemberManagerActivity;
import com.dorvolio.views.GroupSettingActivity;
import com.dorvolio.views.PersonalMsgDetailItemEditActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Each test signs up its own users under its own phone prefix (61000010 to 61000014), so accounts
 * and groups from other tests never appear in its lists or counts.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {

    /**
     * Cameras and mounted storage are registered as in `GroupTest`, because the group screen these
     * tests open sets up the recorder.
     */
    @Before
    public void setUp() {
        GroupTest.device();
    }

    /**
     * Runs even when a test fails midway, so a test that went offline never leaves the rest of the
     * class offline.
     */
    @After
    public void online() throws Exception {
        network(true);
    }

    /**
     * Captured once at class load, before any test swaps in the dead selector, so `network(true)`
     * can always put the JVM's own selector back.
     */
    private static final ProxySelector SYSTEM = ProxySelector.getDefault();

    /** The device's network up or down; down, every connection the app opens fails. */
    private static void network(boolean up) throws Exception {
        ProxySelector.setDefault(up ? SYSTEM : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // the app's client keeps its open connections: the next request builds it anew
        api(null);
    }

    /**
     * Writes the static `httpInterface` field through reflection. Null makes the app build a new
     * client; a non-null value is what app and test calls get from `getApiInterface`, which is how
     * one test routes a single request to a dead client.
     */
    private static void api(HttpInterface service) throws Exception {
        Field api = NetWorkClient.class.getDeclaredField("httpInterface");
        api.setAccessible(true);
        api.set(null, service);
    }

    /**
     * The group screen last opened by `settings` or `GroupTest.open`. Tests hand the settings
     * result back to it and check that it finishes.
     */
    private PrprVideoGroupActivity screen;

    /** Ada's group with Bea in it; its screen opened by Ada, or Bea, then its settings from the recorder. */
    private GroupSettingActivity settings(String phone, boolean asBea) throws Exception {
        GroupTest.group(phone, 0);
        if (asBea) {
            Host.signIn(phone + "2", "Bea");
        }
        screen = GroupTest.open();
        return openSettings(screen);
    }

    /**
     * Waits up to 5 s until the settings screen is current, its name field is filled and
     * `ll_user_list` holds more than one child. Both the group info and the member list have then
     * arrived, so callers can assert on them at once.
     */
    private static GroupSettingActivity openSettings(PrprVideoGroupActivity screen) {
        screen.findViewById(R.id.iv_group_setting).performClick();
        Activity settings = Host.runUntil(() -> Host.current() instanceof GroupSettingActivity
                && text(Host.current(), R.id.group_name).length() > 0
                && ((ViewGroup) Host.current().findViewById(R.id.ll_user_list)).getChildCount() > 1, 5000);
        return (GroupSettingActivity) settings;
    }

    /** Hands the result of the finished screen back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A picture from the album for the screen's cover button, cropped and handed back. */
    private static void pickCover(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity album = Host.start(takeRequest());
        Intent pick = takeRequest();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(screen.getCacheDir(), "cover.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        back(album, screen);
        back(Host.start(takeRequest()), screen);
    }

    /**
     * Returns the oldest started intent not yet taken from the application's queue, so consecutive
     * calls walk through the screens in the order they were started.
     */
    private static Intent takeRequest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A request naming `user` and the current fixture group, with the numeric group id turned into
     * a string.
     */
    private static GroupInfo asked(MyInfo user) {
        GroupInfo request = new GroupInfo();
        request.setUserID(user.getUserid());
        request.setGroupID(String.valueOf(group.getId()));
        return request;
    }

    /**
     * A synchronous Retrofit call on the test thread, asked as Ada. It shows the server's state
     * independently of any screen.
     */
    private static BaseResponse<ResponseGroupInfo> info() throws Exception {
        return NetWorkClient.getApiInterface().getGroupInfo(asked(ada)).execute().body();
    }

    /**
     * The group's member names as the server gives them to Ada. Tests compare the result with
     * `List.of("Ada")` after a removal or a quit.
     */
    private static List<String> members() throws Exception {
        List<String> names = new ArrayList<>();
        for (GroupMemberItem item : NetWorkClient.getApiInterface().getGroupMember(asked(ada)).execute().body().getData()) {
            names.add(item.getUserName());
        }
        return names;
    }

    /**
     * Searches only the rows the list currently has laid out, not every adapter item. A name not
     * on screen fails the test with an `AssertionError` naming it.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.user_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The drawable resource the row's selection image was created from, compared against
     * `selected_tag_true` and `selected_tag_false`.
     */
    private static int tag(View row) {
        return GroupTest.resourceOf(((ImageView) row.findViewById(R.id.selected_tag)).getDrawable());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerSeesTheGroupRenamesItReplacesTheCoverAndDisbandsIt() throws Exception {
        // Opened by the owner, Ada.
        GroupSettingActivity settings = settings("61000010", false);
        assertEquals("Clips", text(settings, R.id.group_name));
        assertEquals(String.valueOf(group.getSessionID()), text(settings, R.id.group_id));
        // The count is the number followed by the resource suffix; two members, Ada and Bea, give
        // "2" plus that string.
        assertEquals("2" + string(R.string.group_member_count), text(settings, R.id.group_member_count));
        assertEquals(3, ((ViewGroup) settings.findViewById(R.id.ll_user_list)).getChildCount());
        assertEquals(string(R.string.disband_group), text(settings, R.id.btn_delete));

        // Renaming: the edit screen starts filled with the current name, and its right title
        // button returns the new one. The settings screen then sends it to the server and toasts
        // success. The new name must show on the server, on settings and, after going back, in the
        // group screen's title.
        settings.findViewById(R.id.change_group_name).performClick();
        Activity edit = Host.runUntil(() -> Host.current() instanceof PersonalMsgDetailItemEditActivity, 3000);
        EditText field = edit.findViewById(R.id.edit_field);
        assertEquals("Clips", field.getText().toString());
        field.setText("Reels");
        edit.findViewById(R.id.title_bar_right_btn).performClick();
        back(edit, settings);
        Host.runUntil(() -> string(R.string.group_info_change_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Reels", info().getData().getGroupName());
        assertEquals("Reels", text(settings, R.id.group_name));
        settings.findViewById(R.id.back_btn).performClick();
        back(settings, screen);
        assertEquals("Reels", text(screen, R.id.uper_name));

        // the cover: a picture from the album, cropped, uploaded, then set; offline the upload
        // fails and its dialog closes
        settings = openSettings(screen);
        // Clears the earlier success toast, so each wait below can only match a toast raised after
        // this point.
        ShadowToast.reset();
        network(false);
        pickCover(settings, R.id.change_group_pic);
        Host.runUntil(() -> string(R.string.group_change_pic_fail).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The upload's progress dialog is the latest dialog; after the failure it must no longer
        // be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        network(true);
        pickCover(settings, R.id.change_group_pic);
        Host.runUntil(() -> string(R.string.group_info_change_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The stored cover must point at an uploaded file under the server's `files/` path.
        assertTrue(info().getData().getCoverUrl().startsWith(System.getProperty("dorvolio.server") + "files/"));

        // Disbanding needs the popup's OK. Both settings and the group screen finish, the main
        // screen comes up, and the server then refuses group info with a nonzero `retcode`.
        settings.findViewById(R.id.btn_delete).performClick();
        clickInPopup(string(R.string.str_ok));
        Host.runUntil(() -> screen.isFinishing() && Host.current() instanceof MainActivity, 5000);
        assertTrue(settings.isFinishing());
        assertEquals(string(R.string.delete_group_success), ShadowToast.getTextOfLatestToast());
        assertNotEquals(0, info().getRetcode());
    }

    @Test
    public void memberQuitsAfterTheConfirmAndSeesNoManageButton() throws Exception {
        // Opened by Bea, so the bottom button reads as exit instead of disband.
        GroupSettingActivity settings = settings("61000011", true);
        assertEquals(string(R.string.exit_group), text(settings, R.id.btn_delete));
        settings.findViewById(R.id.group_member_count).performClick();
        Activity manager = Host.runUntil(() -> Host.current() instanceof GroupMemberManagerActivity, 3000);
        // A plain member gets no manage button in the member manager. It is closed without a
        // result before the quit is tried.
        assertEquals(View.GONE, manager.findViewById(R.id.title_bar_right_btn).getVisibility());
        manager.finish();

        settings.findViewById(R.id.btn_delete).performClick();
        clickInPopup(string(R.string.str_ok));
        Host.runUntil(() -> screen.isFinishing(), 5000);
        assertTrue(settings.isFinishing());
        assertEquals(string(R.string.quit_group_success), ShadowToast.getTextOfLatestToast());
        // After the quit only the owner remains on the server.
        assertEquals(List.of("Ada"), members());
    }

    @Test
    public void ownerInvitesFriendsNotInTheGroupAndRemovesAMember() throws Exception {
        // Cy signs up first; `settings` then signs in Bea and Ada again, leaving Ada current. The
        // friendships are made after that, and before the invite screen loads its list.
        MyInfo cy = Host.signIn("610000123", "Cy");
        GroupSettingActivity settings = settings("61000012", false);
        Host.befriend(ada, bea);
        Host.befriend(ada, cy);

        settings.findViewById(R.id.group_member_add).performClick();
        // Waits for exactly two friend rows: Bea and Cy.
        Activity invite = Host.runUntil(() -> Host.current() instanceof GroupInviteMemberActivity
                && ((ListView) Host.current().findViewById(R.id.lv_invite_friend)).getChildCount() == 2, 5000);
        ListView friends = invite.findViewById(R.id.lv_invite_friend);
        // Bea is already in the group, so her row starts selected; Cy's starts unselected.
        assertEquals(R.drawable.selected_tag_true, tag(row(friends, "Bea")));
        assertEquals(R.drawable.selected_tag_false, tag(row(friends, "Cy")));
        // Both rows are clicked. Afterwards Bea's stays selected while Cy's turns selected, so a
        // current member cannot be toggled off.
        for (String name : new String[]{"Bea", "Cy"}) {
            friends.performItemClick(row(friends, name), friends.getPositionForView(row(friends, name)), 0);
        }
        // Gives the main looper 100 ms to redraw the rows before their tags are read.
        Host.run(100);
        assertEquals(R.drawable.selected_tag_true, tag(row(friends, "Bea")));
        assertEquals(R.drawable.selected_tag_true, tag(row(friends, "Cy")));
        invite.findViewById(R.id.title_bar_right_btn).performClick();
        back(invite, settings);
        Host.runUntil(() -> string(R.string.invite_success).equals(ShadowToast.getTextOfLatestToast()), 5000);

        settings.findViewById(R.id.group_member_count).performClick();
        Activity manager = Host.runUntil(() -> Host.current() instanceof GroupMemberManagerActivity, 3000);
        // The right title button puts the manager into delete mode. Only other members' rows show
        // a delete button; the owner's row keeps it invisible.
        manager.findViewById(R.id.title_bar_right_btn).performClick();
        Host.run(100);
        ListView list = manager.findViewById(R.id.group_members);
        assertEquals(View.VISIBLE, row(list, "Bea").findViewById(R.id.delete_btn).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "Ada").findViewById(R.id.delete_btn).getVisibility());
        row(list, "Bea").findViewById(R.id.delete_btn).performClick();
        // Removing Bea leaves one row, a success toast, and only Ada on the server.
        Host.runUntil(() -> list.getChildCount() == 1, 5000);
        assertEquals(string(R.string.group_member_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Ada"), members());

        // Cy finds the invite on the home screen
        Host.signIn("610000123", "Cy");
        // Signed in as Cy, the home screen's popup must hold exactly one view showing the invite
        // built from Ada's and the group's names.
        Host.launch();
        Host.runUntil(() -> Host.current() instanceof MainActivity
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 8000);
        ArrayList<View> found = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(found, "Ada 邀请您加入 Clips", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void ownerInvitesWithoutTheMemberListThenRemovesTwoMembersAtOnce() throws Exception {
        // Cy is Ada's friend but Bea is not, so the invite list below holds Cy alone.
        MyInfo cy = Host.signIn("610000133", "Cy");
        group("61000013", 0);
        Host.befriend(ada, cy);
        // the member list's request alone goes out on a dead connection
        network(false);
        // `down` is built while the dead selector is the default and `up` after it is restored.
        // The test relies on each keeping the network state it was built under.
        HttpInterface down = NetWorkClient.getApiInterface();
        network(true);
        HttpInterface up = NetWorkClient.getApiInterface();
        // Every call made through this interface is forwarded by name: `getGroupMember` to the
        // dead client, everything else to the live one. `java.lang.reflect.Proxy` is written out
        // because `java.net.Proxy` is imported.
        api((HttpInterface) java.lang.reflect.Proxy.newProxyInstance(HttpInterface.class.getClassLoader(), new Class<?>[]{HttpInterface.class},
                (proxy, method, args) -> method.invoke(method.getName().equals("getGroupMember") ? down : up, args)));
        // Started directly with the group id extra. The wait covers only the name, since the
        // member list never arrives.
        Activity settings = Host.start(new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class)
                .putExtra(GroupSettingActivity.PARAM_GROUP_ID, String.valueOf(group.getId())));
        Host.runUntil(() -> text(settings, R.id.group_name).length() > 0, 5000);
        // `network(true)` clears the routing proxy through `api(null)`, so the invite and
        // everything after it go through a normal client.
        network(true);
        settings.findViewById(R.id.group_member_add).performClick();
        Activity invite = Host.runUntil(() -> Host.current() instanceof GroupInviteMemberActivity
                && ((ListView) Host.current().findViewById(R.id.lv_invite_friend)).getChildCount() == 1, 5000);
        ListView friends = invite.findViewById(R.id.lv_invite_friend);
        // Selects Cy, the only row, and confirms. The invite must succeed although the member list
        // never loaded.
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        invite.findViewById(R.id.title_bar_right_btn).performClick();
        back(invite, settings);
        Host.runUntil(() -> string(R.string.invite_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(string(R.string.invite_success), ShadowToast.getTextOfLatestToast());

        // Cy joins; the owner removes Bea, then Cy before the answer about Bea is shown
        Map<String, String> param = new HashMap<>();
        // Cy accepts outside the app: the first entry of Cy's invite list supplies the `ID` for
        // the accept request, and the same parameter map carries both values.
        param.put("userID", cy.getUserid());
        param.put("ID", new JSONObject(HttpUtil.postRequest(PrprConstants.PRPR_GROUP_MY_INVITE_LIST, param))
                .getJSONArray("data").getJSONObject(0).getString("id"));
        HttpUtil.postRequest(PrprConstants.PRPR_GROUP_ACCEPT_INVITE, param);
        settings.finish();
        screen = GroupTest.open();
        // A fresh group screen and settings screen are opened, so the member list is loaded with
        // Cy in it.
        openSettings(screen).findViewById(R.id.group_member_count).performClick();
        Activity manager = Host.runUntil(() -> Host.current() instanceof GroupMemberManagerActivity, 3000);
        manager.findViewById(R.id.title_bar_right_btn).performClick();
        Host.run(100);
        ListView list = manager.findViewById(R.id.group_members);
        // Each delete waits on the server, not the screen. It polls `members()` every 20 ms for up
        // to 5 s until the name is gone, so Cy's delete is clicked before the screen shows the
        // answer about Bea.
        for (String name : new String[]{"Bea", "Cy"}) {
            row(list, name).findViewById(R.id.delete_btn).performClick();
            for (long end = System.currentTimeMillis() + 5000; members().contains(name) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
        }
        // Both removals must show in the end, leaving Ada's row alone.
        Host.runUntil(() -> list.getChildCount() == 1, 5000);
        assertEquals("Ada", text(list.getChildAt(0), R.id.user_name));
    }

    @Test
    public void creatingTellsOfAFailedCommitAndMakesOneGroupOnADoubleTap() throws Exception {
        // Only signs in Ada; the group made here is not used.
        group("61000014", 0);
        Activity create = Host.start(new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class));
        pickCover(create, R.id.group_upload_pic);
        // Waits for the cover upload's dialog to close before committing.
        Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        ((EditText) create.findViewById(R.id.group_name_edit)).setText("Mine");
        // Offline, the commit must fail with the failure toast.
        network(false);
        create.findViewById(R.id.btn_commit).performClick();
        Host.runUntil(() -> "创建群组失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("创建群组失败,请稍后再试", ShadowToast.getTextOfLatestToast());

        network(true);
        // A double tap while online; after the screen finishes, 300 ms more lets a second request
        // be answered. The server must then list exactly one group titled "Mine" for Ada.
        create.findViewById(R.id.btn_commit).performClick();
        create.findViewById(R.id.btn_commit).performClick();
        Host.runUntil(create::isFinishing, 5000);
        Host.run(300); // a second request would have been answered by now
        UserInfo user = new UserInfo();
        user.setUserID(ada.getUserid());
        assertEquals(1, NetWorkClient.getApiInterface().getAllVideos(user).execute().body().getData().getGroup()
                .stream().filter(g -> "Mine".equals(g.getTitle())).count());
    }
}
