/*
 * Checks the app's background services under Robolectric: the push token and how it is posted,
 * notification clicks, the Xiaomi push receiver, the connectivity notices and the phone-book
 * helper. Results are read back from log lines under the tag "dorvolio", from shadowed system
 * services, from toasts and from started intents. Broadcasts are handled on the main looper, so
 * each one sent is followed by idling that looper before anything is asserted.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.dorvolio.login.WelcomeActivity;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.presenters.PrprContactsHelper;
import com.dorvolio.receiver.MiMessageReceiver;
import com.dorvolio.utils.AccountUtil;
import com.dorvolio.utils.SPUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Push messages and their token, the network-change notice and the phone-book helper. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Robolectric gives each test a fresh application, so the shadow state set here does not carry
     * over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The first message the app logged that starts with prefix, or null. */
    private static String logged(String prefix) {
        // The logs are walked in the order they were written, so the earliest matching line is the
        // one returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dorvolio")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void pushTokenIsStoredAndPostedForTheSignedInUser() throws Exception {
        // Signed in before the push registration started at launch reports its token.
        Host.signIn("13909000001", "svcPush");
        // The token is posted asynchronously, so the test waits for the log line that carries the
        // server's reply.
        Host.runUntil(() -> logged("postClientInfo: ") != null, 5000);
        String token = SPUtil.getString("key_umeng_token");
        assertFalse(token.isEmpty());
        assertEquals(token, AccountUtil.getPush_token());
        // The text after the prefix is the server's JSON reply. The token it echoes must equal the
        // one stored in preferences and the one AccountUtil holds.
        JSONObject answer = new JSONObject(logged("postClientInfo: ").substring("postClientInfo: ".length()));
        assertEquals(0, answer.getInt("retcode"));
        assertEquals(token, answer.getJSONObject("data").getString("deviceToken"));
    }

    @Test
    public void notificationClickOpensTheAppFromTheBackgroundAndOnlyLogsInTheForeground() {
        UMessage message = new UMessage();
        // The custom payload "group:7" is later looked for in the log in quoted form.
        message.custom = "group:7";
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message);
        // With the default process list the app counts as in the foreground, so the click only
        // logs and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(logged("\"group:7\""));

        // An empty process list makes the app look backgrounded, so the same click must start
        // WelcomeActivity. Starting an activity from a non-activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void miMessageReceiverTakesPassThroughClickAndRegisterResult() throws Exception {
        MyInfo me = Host.signIn("13909000002", "svcMi");
        Intent push = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        // This checks that the manifest routes the receive action to MiMessageReceiver.
        assertEquals(MiMessageReceiver.class.getName(),
                shadowOf(app).getReceiversForIntent(push).get(0).getClass().getName());
        MiPushMessage clicked = new MiPushMessage();
        clicked.setNotified(true);
        // Four broadcasts are sent in order: a plain message, a clicked (notified) message, a
        // registration with a non-zero result code and a registration with result 0.
        app.sendBroadcast(new Intent(push).putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushMessage()));
        app.sendBroadcast(new Intent(push).putExtra(PushMessageReceiver.KEY_MESSAGE, clicked));
        app.sendBroadcast(new Intent(push).putExtra(PushMessageReceiver.KEY_COMMAND,
                new MiPushCommandMessage("register", Arrays.asList("reg-failed"), 70000001L)));
        app.sendBroadcast(new Intent(push).putExtra(PushMessageReceiver.KEY_COMMAND,
                new MiPushCommandMessage("register", Arrays.asList("reg-ok"), 0L)));
        shadowOf(Looper.getMainLooper()).idle();
        // logged returns the first line with the prefix, so this also shows that the failed
        // registration wrote no regId line earlier. The alias is the signed-in user's id.
        assertEquals(" regId=reg-ok ; alias=" + me.getUserid(), logged(" regId="));
    }

    /** Makes the network the active one and broadcasts the change as the system does. */
    private void networkChangesTo(NetworkInfo active) {
        // A null active network stands for being disconnected, which gives the disconnect notice.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo network(int type, int subtype) {
        // Builds a connected, available network of the given type and subtype.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void connectivityChangesShowTheirNotices() {
        // The permission is granted before the telephony network type is set and the change
        // broadcasts are sent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        networkChangesTo(null);
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());

        // EDGE is set both on the telephony service and as the network's subtype, so they agree.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        networkChangesTo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("您正在使用的网络速度较慢，建议在wifi下进行使用", ShadowToast.getTextOfLatestToast());

        // A faster mobile network and Wi-Fi show nothing.
        int shown = ShadowToast.shownToastCount();
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        networkChangesTo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        networkChangesTo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void phoneBookHelperSplitsContactsIntoUsersAndNotJoined() throws Exception {
        Host.signIn("13909000010", "svcJoined");
        Host.signIn("13909000011", "svcReader");
        // rows is static, so it is cleared to keep rows from other tests out.
        PhoneBook.rows.clear();
        // Four rows: a formatted +86 number that belongs to svcJoined, an unknown number under the
        // same name and third value, a number written with 0044, and a spaced number with no
        // prefix.
        PhoneBook.add("+86 139-0900-0010", "Jo", 1);
        PhoneBook.add("13909000099", "Jo", 1);
        PhoneBook.add("0044 7700 900123", "Al", 2);
        PhoneBook.add("139 0900 0012", "Lu", 3);
        // The provider is registered under the contacts authority, so the helper's contact queries
        // reach these rows.
        Robolectric.buildContentProvider(KeptPhoneBook.class).create(ContactsContract.AUTHORITY);

        AtomicReference<List<UserInfo>> users = new AtomicReference<>();
        AtomicReference<List<UserInfo>> notJoined = new AtomicReference<>();
        // The response is used as the assertion message, so a failure shows the server's reply.
        PrprContactsHelper.instance().gainUserContacts((response, ok, friends, unJoined) -> {
            assertTrue(response, ok);
            notJoined.set(unJoined);
            users.set(friends);
        });
        Host.runUntil(() -> users.get() != null, 5000);
        // Only 13909000010 has signed up, so exactly one user comes back, with the number
        // normalized to "+8613909000010".
        assertEquals(1, users.get().size());
        assertEquals("svcJoined", users.get().get(0).getUname());
        assertEquals("+8613909000010", users.get().get(0).getPhoneNum());
        HashSet<String> numbers = new HashSet<>();
        for (UserInfo contact : notJoined.get()) {
            numbers.add(contact.getUname() + " " + contact.getPhoneNum());
        }
        // Normalization turns "0044 7700 900123" into "+447700900123" and "139 0900 0012" into
        // "+8613909000012". The second Jo row appears in neither list.
        assertEquals(new HashSet<>(Arrays.asList("Al +447700900123", "Lu +8613909000012")), numbers);
        // The helper must close the cursor it queried.
        assertTrue(KeptPhoneBook.last.isClosed());
    }

    /** The phone book, keeping the last cursor it handed out. */
    public static class KeptPhoneBook extends PhoneBook {
        /**
         * Volatile, because the query may run on another thread while the test thread reads the
         * cursor afterwards.
         */
        static volatile Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return last = super.query(uri, projection, selection, args, order);
        }
    }
}
