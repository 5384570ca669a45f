package com.dorvolio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.addFriend.AddFriendsActivity;
import com.dorvolio.addFriend.SearchFriendActivity;
import com.dorvolio.base.App;
import com.dorvolio.event.FriendEvent;
import com.dorvolio.group.detail.PrprVideoGroupActivity;
import com.dorvolio.main.MainActivity;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.Search;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.presenters.UserSocialManager;
import com.dorvolio.views.CreateGroupActivity;
import com.dorvolio.views.RedPacketActivity;
import com.dorvolio.views.UserInfoActivity;
import com.dorvolio.views.UserSocialFollowListActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** Phones of this class: 1370700 and four digits. */
    private static String phone(int n) {
        return String.format("1370700%04d", n);
    }

    private static Map<String, String> pair(String userID, String targetID) {
        Map<String, String> p = new HashMap<>();
        p.put("userID", userID);
        p.put("targetID", targetID);
        return p;
    }

    /** The server's friend list of the user, as JSON rows. */
    private static JSONArray friendsOf(MyInfo user) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("userID", user.getUserid());
        return new JSONObject(HttpUtil.postRequest(PrprConstants.PRPR_URL_MY_FRIENDS, p)).getJSONArray("data");
    }

    private static Activity startMain() {
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rb_contats).performClick();
        return main;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return App.getInstance().getString(id);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void search(Activity screen, String query) {
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText(query);
        screen.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void contactsTabListsFriendsAndOpensTheirPageAndTheHeaderEntries() throws Exception {
        MyInfo bob = Host.signIn(phone(2), "fr-Bob");
        MyInfo ann = Host.signIn(phone(1), "fr-Ann");
        Host.befriend(ann, bob);
        Activity main = startMain();
        ListView list = main.findViewById(R.id.lv_dorvolio_friend);
        Host.runUntil(() -> list.getAdapter().getCount() == 2, 5000);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("fr-Bob", text(row(list, 1), R.id.tv_user_name));

        shadowOf(list).performItemClick(0);
        assertNull(nextStarted());
        shadowOf(list).performItemClick(1);
        Intent page = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(bob.getUserid(), page.getStringExtra(UserInfoActivity.PARAM_TARGET_ID));
        assertEquals(friendsOf(ann).getJSONObject(0).getString("sessionID"),
                page.getStringExtra(UserInfoActivity.PARAM_SESSION_ID));

        int[] entries = {R.id.tv_contacts_search, R.id.tv_add_friend, R.id.tv_create_group};
        Class<?>[] screens = {SearchFriendActivity.class, AddFriendsActivity.class, CreateGroupActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        // removed elsewhere: the DELETE event reloads the list from the server
        HttpUtil.postRequest(PrprConstants.PRPR_FRIEND_DELETE_URL, pair(ann.getUserid(), bob.getUserid()));
        EventBus.getDefault().post(FriendEvent.DELETE);
        Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void searchFindsUsersByNumberOrNameAndSendsThemARequest() throws Exception {
        MyInfo cat = Host.signIn(phone(12), "fr-Cat");
        Host.signIn(phone(13), "fr-Dan");
        Host.signIn(phone(11), "fr-Ann2");
        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), SearchFriendActivity.class));
        ListView list = screen.findViewById(R.id.lv_search_friend);

        search(screen, " " + phone(12) + " ");
        Host.runUntil(() -> list.getCount() == 1, 5000);
        View found = row(list, 0);
        assertEquals("fr-Cat", text(found, R.id.tv_search_user_name));
        assertEquals(cat.getUserid(), text(found, R.id.tv_search_user_phone));

        found.findViewById(R.id.tv_search_add_friend).performClick();
        Host.runUntil(() -> ShadowToast.showedToast(string(R.string.send_request_success)), 5000);
        assertTrue(ShadowToast.showedToast(string(R.string.send_request_success)));
        Map<String, String> p = new HashMap<>();
        p.put("userID", cat.getUserid());
        JSONObject request = new JSONObject(HttpUtil.postRequest(PrprConstants.PRPR_ADD_FRIEND_REQUEST_LIST, p))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("fr-Ann2" + string(R.string.search_request_add_friend), request.getString("message"));

        search(screen, "fr-Dan");
        Host.runUntil(() -> list.getCount() == 1 && text(row(list, 0), R.id.tv_search_user_name).equals("fr-Dan"), 5000);
        assertEquals("fr-Dan", text(row(list, 0), R.id.tv_search_user_name));
    }

    @Test
    public void searchWithoutMatchClearsTheRowsAndRefusedAddsStaySilent() throws Exception {
        MyInfo eli = Host.signIn(phone(22), "fr-Eli");
        MyInfo ann = Host.signIn(phone(21), "fr-Ann3");
        Host.befriend(ann, eli);
        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), SearchFriendActivity.class));
        ListView list = screen.findViewById(R.id.lv_search_friend);
        search(screen, "fr-Eli");
        Host.runUntil(() -> list.getCount() == 1, 5000);

        // an empty query is refused by the server: no message, rows kept
        search(screen, "   ");
        Host.run(1000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, list.getCount());

        // a request to a friend is refused: no confirmation
        row(list, 0).findViewById(R.id.tv_search_add_friend).performClick();
        Host.run(1000);
        assertEquals(0, ShadowToast.shownToastCount());

        search(screen, "fr-nobody-at-all");
        Host.runUntil(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertEquals(string(R.string.search_none), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
    }

    @Test
    public void addFriendsSplitsThePhoneBookIntoUsersToAddAndOthersToInvite() throws Exception {
        MyInfo eve = Host.signIn(phone(32), "fr-Eve");
        MyInfo fay = Host.signIn(phone(33), "fr-Fay");
        MyInfo ann = Host.signIn(phone(31), "fr-Ann4");
        Host.befriend(ann, fay);
        PhoneBook.rows.clear();
        PhoneBook.add("137 0700-0032", "Eve", 1);
        PhoneBook.add("+86" + phone(33), "Fay", 2);
        PhoneBook.add("010 5555 0199", "Gus", 3);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class));
        ListView list = screen.findViewById(R.id.lv_add_friend);
        Host.runUntil(() -> list.getCount() == 4, 5000);
        assertEquals(4, list.getCount());
        Map<String, View> rows = new HashMap<>();
        for (int i = 1; i < 4; i++) {
            rows.put(text(row(list, i), R.id.tv_user_phone), row(list, i));
        }
        View first = row(list, 1);
        assertEquals(string(R.string.friend_in_dorvolio), text(first, R.id.tv_item_title));
        View gus = row(list, 3);
        assertEquals("Gus", text(gus, R.id.tv_user_name));
        assertEquals(string(R.string.friend_in_contacts), text(gus, R.id.tv_item_title));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_item_title).getVisibility());
        assertEquals(string(R.string.str_added), text(rows.get(phone(33)), R.id.tv_add_friend));
        assertEquals("fr-Fay", text(rows.get(phone(33)), R.id.tv_user_name));

        View add = rows.get(phone(32)).findViewById(R.id.tv_add_friend);
        assertEquals(string(R.string.str_add), ((TextView) add).getText().toString());
        add.performClick();
        Host.runUntil(() -> ShadowToast.showedToast(string(R.string.send_request_success)), 5000);
        assertTrue(ShadowToast.showedToast(string(R.string.send_request_success)));
        assertEquals("sent", friendRela(ann, eve));

        gus.findViewById(R.id.tv_add_friend).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:01055550199", sms.getData().toString());
        assertEquals(string(R.string.sms_content), sms.getStringExtra("sms_body"));
        // the invite row, recycled for the friend: its grey button does nothing
        int fayRow = text(row(list, 1), R.id.tv_user_phone).equals(phone(33)) ? 1 : 2;
        list.getAdapter().getView(fayRow, gus, list).findViewById(R.id.tv_add_friend).performClick();
        assertNull(nextStarted());

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_search).performClick();
        assertEquals(SearchFriendActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** How other stands to user, as the server's search tells it. */
    private static String friendRela(MyInfo user, MyInfo other) throws Exception {
        Search search = new Search();
        search.setUserID(user.getUserid());
        search.setNumber(other.getUserid());
        return NetWorkClient.getApiInterface().searchUser(search).execute().body().getData().get(0).getRela();
    }

    @Test
    public void invitingFromThePhoneBookAsksForTheContactsPermissionFirst() throws Exception {
        Host.signIn(phone(41), "fr-Ann5");
        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), RedPacketActivity.class));
        screen.findViewById(R.id.goto_invite_btn).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        screen.onRequestPermissionsResult(10001, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(10001, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AddFriendsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void userPageShowsTheFriendOpensTheChatAndDeletesThem() throws Exception {
        MyInfo hal = Host.signIn(phone(52), "fr-Hal");
        MyInfo ann = Host.signIn(phone(51), "fr-Ann6");
        Host.befriend(ann, hal);
        String session = friendsOf(ann).getJSONObject(0).getString("sessionID");
        Activity main = startMain();
        ListView friends = main.findViewById(R.id.lv_dorvolio_friend);
        RecyclerView grid = main.findViewById(R.id.rv_video_group);
        Host.runUntil(() -> friends.getAdapter().getCount() == 2 && grid.getAdapter().getItemCount() == 2, 5000);
        shadowOf(friends).performItemClick(1);
        Activity page = Host.runUntil(() -> Host.current() instanceof UserInfoActivity, 3000);
        TextView name = page.findViewById(R.id.user_name);
        Host.runUntil(() -> name.getText().length() > 0, 5000);
        assertEquals("fr-Hal", name.getText().toString());
        assertEquals(hal.getUserid(), text(page.getWindow().getDecorView(), R.id.user_id));
        assertEquals("男", text(page.getWindow().getDecorView(), R.id.user_gender));

        page.findViewById(R.id.go_to_chat).performClick();
        Intent chat = nextStarted();
        assertEquals(PrprVideoGroupActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("param_group_type", 0));
        assertEquals(session, chat.getStringExtra("param_session_id"));
        assertEquals(hal.getUserid(), chat.getStringExtra("param_group_id"));
        assertEquals("fr-Hal", chat.getStringExtra("param_group_name"));

        page.findViewById(R.id.delete_btn).performClick();
        Host.runUntil(() -> page.isFinishing() && friends.getAdapter().getCount() == 1
                && grid.getAdapter().getItemCount() == 1, 5000);
        assertTrue(page.isFinishing());
        assertEquals(string(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, friends.getAdapter().getCount());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(0, friendsOf(ann).length());
    }

    @Test
    public void deletingSomeoneWhoIsNoFriendLeavesTheirPageOpen() throws Exception {
        MyInfo ivo = Host.signIn(phone(62), "fr-Ivo");
        Host.signIn(phone(61), "fr-Ann7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        intent.putExtra(UserInfoActivity.PARAM_TARGET_ID, ivo.getUserid());
        Activity page = Host.start(intent);
        page.findViewById(R.id.delete_btn).performClick();
        Host.run(1000);
        assertFalse(page.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void twoFollowsStartedTogetherEachAnswerTheirOwnCaller() throws Exception {
        MyInfo lea = Host.signIn(phone(82), "fr-Lea");
        MyInfo max = Host.signIn(phone(83), "fr-Max");
        Host.signIn(phone(81), "fr-Ann9");
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        UserSocialManager.instance().addFollow(lea.getUserid(), (ok, msg) -> first.set(ok + " " + msg));
        UserSocialManager.instance().addFollow(max.getUserid(), (ok, msg) -> second.set(ok + " " + msg));
        Host.runUntil(() -> first.get() != null && second.get() != null, 5000);
        assertEquals("true 关注成功", first.get());
        assertEquals("true 关注成功", second.get());
    }

    @Test
    public void friendManagementListsRefreshesOpensAndDeletesFriends() throws Exception {
        MyInfo jon = Host.signIn(phone(72), "fr-Jon");
        MyInfo kim = Host.signIn(phone(73), "fr-Kim");
        MyInfo ann = Host.signIn(phone(71), "fr-Ann8");
        Host.befriend(ann, jon);
        Activity main = startMain();
        // the list MainActivity loads at its start
        Host.runUntil(() -> UserSocialManager.instance().getFriendList().size() == 1
                && UserSocialManager.instance().getFriendList().get(0).getUname().equals("fr-Jon"), 5000);
        main.findViewById(R.id.manage_friends).performClick();
        UserSocialFollowListActivity manage = (UserSocialFollowListActivity) Host.runUntil(
                () -> Host.current() instanceof UserSocialFollowListActivity, 3000);
        ListView list = manage.findViewById(R.id.follow_list);

        Host.befriend(ann, kim);
        manage.onRefresh(); // the pull
        Host.runUntil(() -> list.getCount() == 2, 5000);
        assertEquals(2, list.getCount());
        int jonRow = text(row(list, 0), R.id.user_name).equals("fr-Jon") ? 0 : 1;
        assertEquals(View.INVISIBLE, row(list, jonRow).findViewById(R.id.delete_btn).getVisibility());

        shadowOf(list).performItemClick(jonRow);
        Intent page = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(jon.getUserid(), page.getStringExtra(UserInfoActivity.PARAM_TARGET_ID));
        JSONArray friends = friendsOf(ann);
        String session = friends.getJSONObject(0).getString("userID").equals(jon.getUserid())
                ? friends.getJSONObject(0).getString("sessionID") : friends.getJSONObject(1).getString("sessionID");
        assertEquals(session, page.getStringExtra(UserInfoActivity.PARAM_SESSION_ID));

        TextView mode = manage.findViewById(R.id.title_bar_right_btn);
        mode.performClick();
        assertEquals("完成", mode.getText().toString());
        View delete = row(list, jonRow).findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Host.runUntil(() -> list.getCount() == 1, 5000);
        assertEquals("fr-Kim", text(row(list, 0), R.id.user_name));
        assertEquals(string(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, friendsOf(ann).length());
    }
}
