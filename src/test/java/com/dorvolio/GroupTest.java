/*
 * Robolectric tests of the group video screen. They cover the clip strip that pages older clips in
 * from the server, playback of clips in turn, recording with its permission and storage checks,
 * uploads that replace the local item, and deletion by long press. The class also holds the
 * fixtures and helpers `GroupSettingsTest` uses. `group` fills the static `ada`, `bea`, `group`
 * and `keys`, and `open`, `intent`, `upload` and `serverKeys` read them, so `group` must run first
 * in each test.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvolio.adapter.VideoGroupAdapter;
import com.dorvolio.group.detail.PrprVideoGroupActivity;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.RetrofitHttpManager;
import com.dorvolio.network.mode.request.CreateGroup;
import com.dorvolio.network.mode.request.VideoList;
import com.dorvolio.network.mode.response.GroupCreated;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.VideoListItem;
import com.dorvolio.utils.SDUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Overwritten by each `group` call and read through static imports by the settings tests, so
     * both classes see the same users.
     */
    static MyInfo ada, bea;
    /**
     * The server's answer to `createGroup`, which supplies the group id and the session id.
     */
    static GroupCreated group;
    /** Keys of the clips put into the group, oldest first. */
    static List<String> keys = new ArrayList<>();

    @Before
    public void setUp() {
        device();
    }

    /** A device with a front and a back camera and its storage mounted. */
    static void device() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        // Storage starts mounted; the recording test removes it to check the storage toast, then
        // mounts it again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Bea and Ada (signed in) in Ada's new group, with clips by Ada and Bea in turn. */
    static void group(String phone, int clips) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        bea = Host.signIn(phone + "2", "Bea");
        ada = Host.signIn(phone + "1", "Ada");
        CreateGroup create = new CreateGroup();
        create.setUserID(ada.getUserid());
        create.setGroupName("Clips");
        create.setRecverIDs(bea.getUserid());
        group = NetWorkClient.getApiInterface().createGroup(create).execute().body().getData();
        keys.clear();
        for (int i = 0; i < clips; i++) {
            keys.add(upload(i % 2 == 0 ? ada : bea, group.getSessionID()));
        }
    }

    /**
     * Starts the group screen through `Host` with `intent()`.
     */
    static PrprVideoGroupActivity open() {
        return (PrprVideoGroupActivity) Host.start(intent());
    }

    /**
     * Group type 1, the ids as strings, and the name "Clips" as given in `group`.
     */
    static Intent intent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrprVideoGroupActivity.class);
        intent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_TYPE, 1);
        intent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_ID, String.valueOf(group.getId()));
        intent.putExtra(PrprVideoGroupActivity.PARAM_SESSION_ID, String.valueOf(group.getSessionID()));
        intent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_NAME, "Clips");
        return intent;
    }

    /** The item count as the adapter's notices tell it to its views, kept up from now on. */
    static int[] reported(RecyclerView.Adapter<?> adapter) {
        int[] count = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int n) {
                count[0] += n;
            }

            @Override
            public void onItemRangeRemoved(int start, int n) {
                count[0] -= n;
            }
        });
        return count;
    }

    /** A clip uploaded by user into the session as the app's uploads go: key, token, form upload. */
    static String upload(MyInfo user, int sessionId) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("userID", user.getUserid());
        p.put("sessionID", String.valueOf(group.getSessionID()));
        RetrofitHttpManager http = RetrofitHttpManager.getInstance();
        JSONObject d = new JSONObject(http.httpInterface.updateUploadSessionID(http.buildParam(p)).execute()
                .body().string()).getJSONObject("data");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", d.getString("token")).addFormDataPart("key", d.getString("key"))
                .addFormDataPart("file", "c.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[]{1}))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("dorvolio.server")).post(body)
                .build()).execute().close();
        return d.getString("key");
    }

    /** The keys of the session's clips on the server, oldest first. */
    static List<String> serverKeys() throws Exception {
        VideoList list = new VideoList();
        list.setUserID(ada.getUserid());
        list.setSessionID(String.valueOf(group.getSessionID()));
        List<String> out = keys(NetWorkClient.getApiInterface().getVideoList(list).execute().body().getData().getList());
        Collections.reverse(out);
        return out;
    }

    static VideoGroupAdapter strip(Activity screen) {
        return (VideoGroupAdapter) ((RecyclerView) screen.findViewById(R.id.rv_video_list)).getAdapter();
    }

    static List<String> keys(List<VideoListItem> items) {
        List<String> out = new ArrayList<>();
        for (VideoListItem item : items) {
            out.add(item.getVideoKey());
        }
        return out;
    }

    /**
     * `runUntil` runs the lambda repeatedly, scrolling each time, until a holder is bound at
     * `position` or 3 s pass. The item view of that holder is returned for clicking.
     */
    static View clip(Activity screen, int position) {
        RecyclerView rv = screen.findViewById(R.id.rv_video_list);
        // clips put on the left keep the strip where it is, so scroll again until it shows
        Host.runUntil(() -> {
            rv.scrollToPosition(position);
            return rv.findViewHolderForAdapterPosition(position) != null;
        }, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fires the player's completion listener by hand with a null player, then runs the looper 200
     * ms so the next clip can start.
     */
    static void finishClip(Activity screen) {
        VideoView player = screen.findViewById(R.id.player_video);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        Host.run(200);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View view) {
        // The up event keeps the down time, so both form one gesture. Idling the looper past the
        // long-press timeout lets the long-press callback run before the finger lifts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Host.run(200);
    }

    /** Clicks the last view showing this text in the latest popup window. */
    static void clickInPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ArrayList<View> found = new ArrayList<>();
        popup.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    /** The clip being recorded, with a frame for its thumbnail as the device's decoder gives it. */
    static String recording() {
        // Exactly one `.mp4` must be in the package directory. Width 320, height 240 and duration
        // 2000 ms are registered for it. The frame is registered at 1,000,000 µs, one second into
        // the clip, so a thumbnail taken then gets a bitmap.
        File[] files = SDUtil.getSdCardPackageFile().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, files.length);
        String path = files[0].getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return path;
    }

    static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void stripPlaysClipsInTurnAndLoadsOlderOnesAtTheLeftEdge() throws Exception {
        // With 17 clips the strip shows 10, then 15, then 17: the first page, then 5 more, then
        // the last 2. `subList(2, 17)` is the 15 newest.
        group("61000000", 17);
        PrprVideoGroupActivity screen = open();
        VideoGroupAdapter adapter = strip(screen);
        // the first page holds the ten newest; the strip starts at its left edge and asks for older
        Host.runUntil(() -> adapter.getItemCount() == 15, 5000);
        assertEquals(keys.subList(2, 17), keys(adapter.getList()));
        clip(screen, 0);
        Host.runUntil(() -> adapter.getItemCount() == 17, 5000);
        assertEquals(keys, keys(adapter.getList()));

        TextView title = screen.findViewById(R.id.uper_name);
        VideoView player = screen.findViewById(R.id.player_video);
        View record = screen.findViewById(R.id.tv_streaming);
        assertEquals("Clips", title.getText().toString());
        // Clicking clip 0 swaps the record button for the player and shows the uploader, Ada, in
        // the title.
        clip(screen, 0).performClick();
        Host.run(200);
        assertTrue(player.isShown());
        assertFalse(record.isShown());
        assertEquals(adapter.getList().get(0).getUrl(), shadowOf(player).getVideoPath());
        assertEquals("Ada", title.getText().toString());

        // Completion moves on to position 1, Bea's clip, and selects its id.
        finishClip(screen);
        assertEquals(adapter.getList().get(1).getUrl(), shadowOf(player).getVideoPath());
        assertEquals("Bea", title.getText().toString());
        assertEquals(adapter.getList().get(1).getId(), adapter.getSelectedId());

        // After the last clip, position 16, the player keeps its path and the selection becomes
        // -1.
        clip(screen, 16).performClick();
        finishClip(screen);
        assertEquals(adapter.getList().get(16).getUrl(), shadowOf(player).getVideoPath());
        assertEquals(-1, adapter.getSelectedId());

        // Closing the player brings the record button back.
        screen.findViewById(R.id.iv_video_close).performClick();
        Host.run(200);
        assertTrue(record.isShown());
        assertFalse(player.isShown());
    }

    @Test
    public void recordedClipShowsAtOnceUploadsAndGivesWayToTheServersCopy() throws Exception {
        group("61000001", 1);
        PrprVideoGroupActivity screen = open();
        VideoGroupAdapter adapter = strip(screen);
        // After the first load the looper runs another 300 ms, so later notices come only from the
        // recording.
        Host.runUntil(() -> adapter.getItemCount() == 1, 5000);
        Host.run(300);
        List<VideoListItem> added = new ArrayList<>();
        int[] shown = reported(adapter);
        // Records the item at each inserted range's start, so the local item and the server's copy
        // can be told apart in order.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                added.add(adapter.getList().get(start));
            }
        });
        TextView record = screen.findViewById(R.id.tv_streaming);
        ProgressBar timer = screen.findViewById(R.id.pb_video_stream);

        record.performClick();
        String path = recording();
        assertEquals(R.drawable.streaming_stop_btn_selector, resourceOf(record.getBackground()));
        // Nine seconds of recording move the timer to about 10, within 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(10, timer.getProgress(), 1);

        record.performClick();
        assertEquals(0, timer.getProgress());
        assertEquals(R.drawable.streaming_start_btn_selector, resourceOf(record.getBackground()));
        // Two inserts arrive: first the local item, with the file path as its URL and a non-empty
        // thumbnail, then the server's copy. The strip then holds the old clip and the new key,
        // and its second item is not local.
        Host.runUntil(() -> added.size() == 2, 10000);
        VideoListItem local = added.get(0);
        assertTrue(local.isLocal());
        assertEquals(path, local.getUrl());
        assertTrue(new File(local.getSnapUrl()).length() > 0);
        assertEquals(Arrays.asList(keys.get(0), local.getVideoKey()), keys(adapter.getList()));
        assertFalse(adapter.getList().get(1).isLocal());
        assertEquals(keys(adapter.getList()), serverKeys());
        // The local file is deleted once the server's copy is in place. The notices net out at two
        // items, so the local item's removal was reported too.
        assertFalse(new File(path).exists());
        assertEquals(2, shown[0]);

        // the beauty (on, then off; the icon shows the next tap's action) and camera buttons reach
        // the recorder
        View beauty = screen.findViewById(R.id.iv_beauty);
        beauty.performClick();
        assertEquals(R.drawable.beauty_off_btn_selector, resourceOf(((ImageView) beauty).getDrawable()));
        beauty.performClick();
        assertEquals(R.drawable.beauty_on_btn_selector, resourceOf(((ImageView) beauty).getDrawable()));
        screen.findViewById(R.id.iv_switch_camera).performClick();
        List<String> recorder = new ArrayList<>();
        // The recorder's actions are read from its log tag, and the last three must be the two
        // filter changes and the camera swap.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RESClient")) {
            recorder.add(item.msg);
        }
        assertEquals(Arrays.asList("filter: MakeUpFilter", "filter: none", "camera swapped"),
                recorder.subList(recorder.size() - 3, recorder.size()));
    }

    @Test
    public void recordingNeedsStorageAudioAKeyAndTheCameraAndStopsAfter90Seconds() throws Exception {
        group("61000002", 1);
        // Audio is denied before the screen opens, so the first tap only toasts the audio
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PrprVideoGroupActivity screen = open();
        VideoGroupAdapter adapter = strip(screen);
        Host.runUntil(() -> adapter.getItemCount() == 1, 5000);
        Host.run(300);
        TextView record = screen.findViewById(R.id.tv_streaming);
        record.performClick();
        assertEquals(string(R.string.permission_audio), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With storage removed the tap toasts, leaves no file in the directory and the button
        // stays on start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        record.performClick();
        assertEquals(string(R.string.permission_sd), ShadowToast.getTextOfLatestToast());
        assertEquals(0, SDUtil.getSdCardPackageFile().list().length);
        assertEquals(R.drawable.streaming_start_btn_selector, resourceOf(record.getBackground()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        record.performClick();
        recording();
        // After 91 s the recording has stopped by itself, and its upload replaces the local item,
        // giving two clips on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(R.drawable.streaming_start_btn_selector, resourceOf(record.getBackground()));
        Host.runUntil(() -> adapter.getItemCount() == 2 && !adapter.getList().get(1).isLocal(), 10000);
        assertEquals(2, serverKeys().size());

        // no key and token: the session is one Ada is not in
        Host.signIn("6100000203", "Cy");
        PrprVideoGroupActivity other = open();
        Host.run(300);
        other.findViewById(R.id.tv_streaming).performClick();
        assertEquals(string(R.string.stream_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(0, SDUtil.getSdCardPackageFile().listFiles((dir, name) -> name.endsWith(".mp4")).length);

        // Without the camera the screen toasts an init failure and shows a dialog; its positive
        // button finishes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PrprVideoGroupActivity noCamera = open();
        assertEquals(string(R.string.stream_init_fail), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在设置中打开摄像头和录音权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noCamera.isFinishing());
    }

    @Test
    public void longPressOffersDeleteOnOwnClipsOnly() throws Exception {
        // The clips are Ada, Bea, Ada with Ada signed in. A long press on Bea's clip at position 1
        // opens no popup.
        group("61000003", 3);
        PrprVideoGroupActivity screen = open();
        VideoGroupAdapter adapter = strip(screen);
        Host.runUntil(() -> adapter.getItemCount() == 3, 5000);
        VideoView player = screen.findViewById(R.id.player_video);
        longPress(clip(screen, 1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // A long press on Ada's clip opens the popup without starting the player. Its entry
        // removes the clip on both the strip and the server, leaving keys 1 and 2.
        longPress(clip(screen, 0));
        assertFalse(player.isShown());
        clickInPopup("删除");
        Host.runUntil(() -> adapter.getItemCount() == 2, 5000);
        assertEquals(string(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(keys.subList(1, 3), keys(adapter.getList()));
        assertEquals(keys.subList(1, 3), serverKeys());
    }

    @Test
    public void olderClipsComeOnceWhileTheStripRestsAtItsLeftEdgeAndPlayOnInOrder() throws Exception {
        // With 22 clips the strip reaches 15, then 20, then 22.
        group("61000004", 22);
        PrprVideoGroupActivity screen = open();
        VideoGroupAdapter adapter = strip(screen);
        Host.runUntil(() -> adapter.getItemCount() == 15, 5000);
        // the newest page's first clip plays; the strip is moved to and fro at its left edge
        clip(screen, 5).performClick();
        Host.run(200);
        RecyclerView rv = screen.findViewById(R.id.rv_video_list);
        rv.scrollBy(-100000, 0);
        for (int i = 0; i < 3; i++) {
            rv.scrollBy(50, 0);
            rv.scrollBy(-50, 0);
        }
        Host.runUntil(() -> adapter.getItemCount() == 20, 5000);
        clip(screen, 0);
        Host.runUntil(() -> adapter.getItemCount() == 22, 5000);
        // Another 500 ms lets any repeated page arrive. The list must still equal `keys` exactly,
        // with no duplicates.
        Host.run(500);
        assertEquals(keys, keys(adapter.getList()));
        // the clip after keys[12] plays next
        finishClip(screen);
        assertEquals(adapter.getList().get(13).getUrl(), shadowOf((VideoView) screen.findViewById(R.id.player_video)).getVideoPath());
    }

    @Test
    public void failedUploadKeepsTheClipAndAClosedPlayerStopsReconnecting() throws Exception {
        group("61000005", 1);
        // Built with a controller so the test can later pause, stop and destroy the screen itself.
        ActivityController<PrprVideoGroupActivity> controller = Robolectric.buildActivity(PrprVideoGroupActivity.class, intent()).setup();
        PrprVideoGroupActivity screen = controller.get();
        VideoGroupAdapter adapter = strip(screen);
        Host.runUntil(() -> adapter.getItemCount() == 1, 5000);
        Host.run(300);
        // the upload finds no server
        View record = screen.findViewById(R.id.tv_streaming);
        record.performClick();
        recording();
        String server = System.getProperty("dorvolio.server");
        // The server property points at port 1 only while the stop tap and its looper work run,
        // and `finally` restores it. The upload fails, and the clip stays in the strip as a local
        // second item.
        System.setProperty("dorvolio.server", "http://127.0.0.1:1/");
        try {
            record.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("dorvolio.server", server);
        }
        Host.run(3000);
        assertEquals(2, adapter.getItemCount());
        assertTrue(adapter.getList().get(1).isLocal());

        // offline, the player tries again every 2 s until the screen is left
        clip(screen, 0).performClick();
        Host.run(200);
        // With no active network, error extra -110 makes the player toast that it is reconnecting.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        VideoView player = screen.findViewById(R.id.player_video);
        shadowOf(player).getOnErrorListener().onError(null, 1, -110);
        assertEquals(string(R.string.play_video_reconnect), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.back_btn).performClick();
        controller.pause().stop().destroy();
        // After the screen is destroyed, 5 s pass with no new toast, so the retries stopped with
        // it.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // an error the player reports once the screen is gone
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
    }
}
