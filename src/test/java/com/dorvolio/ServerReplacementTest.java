/*
 * Checks the app's network classes against a running server. Retrofit calls made through
 * NetWorkClient and form posts made through HttpUtil are judged by their retcode and data. enqueue
 * sends a call the way the app does and loops the main thread until the body arrives, so callbacks
 * and assertions run on one thread. Inside each test the steps depend on their order: a user signs
 * in before acting, and later requests reuse the ids that earlier ones returned. Each test uses
 * its own phone numbers, so the users it creates are distinct from other tests' users. The last
 * test runs a local HttpServer instead.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvolio.base.BaseResponse;
import com.dorvolio.group.list.GroupNetWorkHelper;
import com.dorvolio.model.GroupInvite;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.ClientInfo;
import com.dorvolio.network.mode.request.CreateGroup;
import com.dorvolio.network.mode.request.GroupInfo;
import com.dorvolio.network.mode.request.InviteGroupMember;
import com.dorvolio.network.mode.response.GroupMemberItem;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.UserDetails;
import com.dorvolio.presenters.UserSocialManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's own network classes against the server replacement, and HttpUtil against a plain
 * local server for what the replacement never does (failing, chunked bodies, reading cookies).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReplacementTest {

    /** Enqueues the call as the app does and waits on the main looper for its answer. */
    private static <T> T enqueue(Call<T> call) {
        // An AtomicReference is used because the anonymous callback can only capture an
        // effectively final variable. If the response has a null body, this stays null, the wait
        // runs out and assertNotNull fails.
        AtomicReference<T> answer = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                answer.set(response.body());
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                // A network failure is rethrown as an AssertionError, so it fails the test instead
                // of leaving the wait to time out quietly.
                throw new AssertionError(t);
            }
        });
        // Retrofit on Android hands callbacks to the main looper, so onResponse only runs while
        // Host.runUntil keeps that looper going, here for up to 5000.
        Host.runUntil(() -> answer.get() != null, 5000);
        assertNotNull(answer.get());
        return answer.get();
    }

    private static ClientInfo phone(String number) {
        ClientInfo clientInfo = new ClientInfo();
        // The openid holds the full number with its zone, so "13903000001" is sent as
        // "+8613903000001", while the zone code holds "+86" on its own.
        clientInfo.setOpenid("+86" + number);
        clientInfo.setZoneCode("+86");
        return clientInfo;
    }

    private static int retcode(String url, Map<String, String> params) throws Exception {
        // Posts the form, parses the reply as JSON and returns its integer retcode. A reply
        // without retcode throws a JSONException and fails the test.
        return new JSONObject(HttpUtil.postRequest(url, params)).getInt("retcode");
    }

    @Test
    public void phoneLoginMakesThenFindsTheUserAndDetailFollowsTheProfile() throws Exception {
        // The first login of a fresh number creates the user, so isnew is "1", the phone counts as
        // bound and no profile is set yet.
        MyInfo first = enqueue(NetWorkClient.getUserApiService().loginByPhone(phone("13903000001"))).getData();
        assertEquals("1", first.getIsnew());
        assertTrue(first.isPhoneBound());
        assertFalse(first.isInfoSet());
        assertEquals("+86", first.getZoneCode());
        assertFalse(first.getTLSsig().isEmpty());

        // Setting a nickname through the form endpoint is what makes the next login report the
        // profile as set.
        Map<String, String> para = new HashMap<>();
        para.put("userID", first.getUserid());
        para.put("nickname", "srvNew");
        assertEquals(0, retcode(PrprConstants.PRPR_URL_SET_ACCOUNT_DETAIL, para));

        // Logging in again with the same number finds the same user id and reports isnew "0". It
        // also issues a signature different from the first one.
        MyInfo again = enqueue(NetWorkClient.getUserApiService().loginByPhone(phone("13903000001"))).getData();
        assertEquals(first.getUserid(), again.getUserid());
        assertEquals("0", again.getIsnew());
        assertTrue(again.isInfoSet());
        assertNotEquals(first.getTLSsig(), again.getTLSsig());

        // The fully qualified name is needed because com.dorvolio.model.UserInfo is already
        // imported under the short name.
        com.dorvolio.network.mode.request.UserInfo who = new com.dorvolio.network.mode.request.UserInfo();
        who.setUserID(first.getUserid());
        who.setTargetID(first.getUserid());
        // User and target are the same id, so this asks for one's own detail, which should carry
        // the nickname set above.
        BaseResponse<UserDetails> detail = enqueue(NetWorkClient.getUserApiService().getUserDetail(who));
        assertEquals("srvNew", detail.getData().getUser().getNick());
    }

    @Test
    public void badRequestsGetANonZeroRetcode() throws Exception {
        // An empty ClientInfo carries no number, so the login is refused with a non-zero retcode
        // and no data.
        BaseResponse<MyInfo> noPhone = enqueue(NetWorkClient.getUserApiService().loginByPhone(new ClientInfo()));
        assertNotEquals(0, noPhone.getRetcode());
        assertNull(noPhone.getData());

        Map<String, String> unknown = new HashMap<>();
        // "99999999" is an id that this test never created, so asking for its detail must fail.
        unknown.put("userID", "99999999");
        assertNotEquals(0, retcode(PrprConstants.PRPR_URL_GET_ACCOUNT_DETAIL, unknown));
        MyInfo me = Host.signIn("13903000002", "srvLone");
        Map<String, String> noName = new HashMap<>();
        noName.put("userID", me.getUserid());
        noName.put("nickname", "");
        // An empty nickname is refused even for an existing, signed-in user.
        assertNotEquals(0, retcode(PrprConstants.PRPR_URL_SET_ACCOUNT_DETAIL, noName));
    }

    @Test
    public void invitedUserAcceptsThroughGroupNetWorkHelperAndBecomesMember() throws Exception {
        MyInfo owner = Host.signIn("13903000003", "srvOwner");
        MyInfo guest = Host.signIn("13903000004", "srvGuest");
        CreateGroup create = new CreateGroup();
        create.setUserID(owner.getUserid());
        create.setGroupName("srvClub");
        // The created group's id is turned into a string with "" + because the invite and member
        // requests take it as text.
        String groupId = "" + enqueue(NetWorkClient.getApiInterface().createGroup(create)).getData().getId();
        InviteGroupMember invite = new InviteGroupMember();
        invite.setSenderID(owner.getUserid());
        invite.setGroupID(groupId);
        invite.setRecverIDs(guest.getUserid());
        assertEquals(0, enqueue(NetWorkClient.getApiInterface().inviteGroupMember(invite)).getRetcode());

        // The guest, signed in last, lists the invite as the home screen does and accepts it.
        Map<String, String> me = new HashMap<>();
        me.put("userID", guest.getUserid());
        JSONArray list = new JSONObject(HttpUtil.postRequest(PrprConstants.PRPR_GROUP_MY_INVITE_LIST, me)).getJSONArray("data");
        // The guest is fresh and has been invited exactly once, so the first entry of the list is
        // that invite.
        GroupInvite received = GroupInvite.fromJson(list.getJSONObject(0));
        assertEquals("srvOwner", received.getSender_name());
        assertEquals("srvClub", received.getGroup_name());
        AtomicReference<Boolean> accepted = new AtomicReference<>();
        // The callback leaves the value null until it answers, so waiting for non-null covers both
        // true and false answers.
        GroupNetWorkHelper.getInstance().inviteOption(GroupNetWorkHelper.ACCEPT, received.getId(), accepted::set);
        Host.runUntil(() -> accepted.get() != null, 5000);
        assertEquals(Boolean.TRUE, accepted.get());

        GroupInfo group = new GroupInfo();
        group.setUserID(guest.getUserid());
        group.setGroupID(groupId);
        // The flag is OR-ed over every member, with ids compared as strings, so the guest may
        // appear anywhere in the list.
        boolean member = false;
        for (GroupMemberItem item : enqueue(NetWorkClient.getApiInterface().getGroupMember(group)).getData()) {
            member |= ("" + item.getUserID()).equals(guest.getUserid());
        }
        assertTrue(member);
        // After acceptance the guest's invite list is empty again.
        assertEquals(0, new JSONObject(HttpUtil.postRequest(PrprConstants.PRPR_GROUP_MY_INVITE_LIST, me)).getJSONArray("data").length());

        // The invite is used up, and an outsider can't see the group.
        Map<String, String> again = new HashMap<>(me);
        again.put("ID", "" + received.getId());
        assertNotEquals(0, retcode(PrprConstants.PRPR_GROUP_ACCEPT_INVITE, again));
        MyInfo outsider = Host.signIn("13903000005", "srvOut");
        // The same group request is reused with only the user changed to a non-member, who must be
        // refused.
        group.setUserID(outsider.getUserid());
        assertNotEquals(0, enqueue(NetWorkClient.getApiInterface().getGroupMember(group)).getRetcode());
    }

    @Test
    public void followThroughUserSocialManagerMakesAFan() throws Exception {
        MyInfo star = Host.signIn("13903000006", "srvStar");
        // srvFan signs in last, so the follow below is made as the fan.
        Host.signIn("13903000007", "srvFan");
        AtomicReference<String> message = new AtomicReference<>();
        UserSocialManager.instance().addFollow(star.getUserid(), (ok, msg) -> message.set(ok + " " + msg));
        Host.runUntil(() -> message.get() != null, 5000);
        // The callback joins the flag and the message with a space, so success reads "true "
        // followed by the success text.
        assertEquals("true 关注成功", message.get());
        assertTrue(UserSocialManager.instance().isUserFriend(star.getUserid()));

        // Clearing the value makes the wait below see only the answer to the second follow, which
        // is refused.
        message.set(null);
        UserSocialManager.instance().addFollow(star.getUserid(), (ok, msg) -> message.set(ok + " " + msg));
        Host.runUntil(() -> message.get() != null, 5000);
        assertTrue(message.get().startsWith("false "));

        // Signing the star in again makes the star's fan list the one that updateFanList loads.
        Host.signIn("13903000006", "srvStar");
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        UserSocialManager.instance().updateFanList(loaded::set);
        Host.runUntil(() -> loaded.get() != null, 5000);
        assertEquals(Boolean.TRUE, loaded.get());
        UserInfo fan = UserSocialManager.instance().getFansList().get(0);
        assertEquals("srvFan", fan.getUname());
    }

    @Test
    public void httpUtilSendsItsCookieKeepsAnAnswerAndTakesAChunkedDownload() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The first request is answered and later ones fail, each body with no length (chunked).
            byte[] body = (exchange.getRequestURI().getPath().equals("/cookie")
                    ? "" + exchange.getRequestHeaders().getFirst("Cookie") : "ok").getBytes();
            // A response length of 0 makes HttpServer send a chunked body. The counter answers 200
            // only to the first request after each reset and 500 to later ones.
            exchange.sendResponseHeaders(asked.getAndIncrement() == 0 ? 200 : 500, 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // The cookie passed as "k=v" must arrive as a header and come back as the body.
            assertEquals("k=v", HttpUtil.getRequestFromClient(base + "cookie", null, "k=v", null));
            // Each call below starts with a reset counter, so its first request is the one
            // answered with 200.
            asked.set(0);
            assertEquals("ok", HttpUtil.getRequestStrive(base, null));
            asked.set(0);
            File file = File.createTempFile("download", null);
            // The chunked "ok" body must be written in full to the temporary file.
            assertTrue(HttpUtil.download(base, file.getPath()));
            assertEquals("ok", new String(Files.readAllBytes(file.toPath())));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
