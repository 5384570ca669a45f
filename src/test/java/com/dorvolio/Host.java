package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dorvolio.base.AccountUtils;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.AddFriend;
import com.dorvolio.network.mode.request.ClientInfo;
import com.dorvolio.network.mode.response.MyInfo;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part: launches the app's launcher activity, runs the main looper in real
 * time, and brings each activity the app starts to the front.
 */
public final class Host {

    private static Activity current;
    /** The activities started in this test; a new test (a new Application) ends them first. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private static Object application;

    private Host() {
    }

    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (application != RuntimeEnvironment.getApplication()) {
                // As a new process would: the last test's activities no longer hear the app's
                // static registries (SMS handlers, event buses).
                for (ActivityController<? extends Activity> controller : started) {
                    try {
                        controller.destroy();
                    } catch (Throwable ignored) {
                    }
                }
                started.clear();
                application = RuntimeEnvironment.getApplication();
            }
            started.add(Robolectric.buildActivity(type, intent).setup());
            current = started.get(started.size() - 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    /** Runs the app for about the given time, following the activities it starts. */
    public static Activity run(long millis) {
        return runUntil(() -> false, millis);
    }

    /**
     * Runs the app, following the activities it starts, until the condition holds or the time is
     * up; the condition is checked between steps of the main looper.
     */
    public static Activity runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return current;
    }

    public static Activity current() {
        return current;
    }

    /**
     * Signs a phone user in through the app's own network code, completes the profile with this
     * nickname and stores the result as the app does, so the app starts signed in.
     */
    public static MyInfo signIn(String phone, String nickname) throws Exception {
        MyInfo myInfo = login(phone);
        Map<String, String> para = new HashMap<>();
        para.put("userID", myInfo.getUserid());
        para.put("nickname", nickname);
        para.put("gender", "male");
        para.put("birthday", "1990-01-01");
        HttpUtil.postRequest(PrprConstants.PRPR_URL_SET_ACCOUNT_DETAIL, para, null);
        myInfo.setNickname(nickname);
        myInfo.setInfoSet(true);
        AccountUtils.getInstance().setMyInfo(myInfo);
        return myInfo;
    }

    /** A user made (or found) by a phone login through the app's network code, as the server answers. */
    public static MyInfo login(String phone) throws Exception {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setOpenid("+86" + phone);
        clientInfo.setZoneCode("+86");
        return NetWorkClient.getUserApiService().loginByPhone(clientInfo).execute().body().getData();
    }

    /** The second user applies through the app's own call, the first accepts. */
    public static void befriend(MyInfo first, MyInfo second) throws Exception {
        AddFriend apply = new AddFriend();
        apply.setUserID(second.getUserid());
        apply.setTargetID(first.getUserid());
        apply.setMessage("hi");
        assertEquals(0, NetWorkClient.getApiInterface().addFriend(apply).execute().body().getRetcode());
        Map<String, String> pair = new HashMap<>();
        pair.put("userID", first.getUserid());
        pair.put("targetID", second.getUserid());
        assertEquals(0, new JSONObject(HttpUtil.postRequest(PrprConstants.PRPR_FRIEND_ACCEPT_INVITE, pair))
                .getInt("retcode"));
    }
}
