/*
 * Shows one group's videos as a horizontal strip of thumbnails above a container that holds a
 * recording fragment and a player fragment, swapped with hide and show transactions. The strip
 * first loads page 1, then asks for newer clips after its last server item and, when scrolled to
 * the left edge, older clips before its first server item. A finished recording is uploaded and
 * also appended at once as a local placeholder, keyed by its video key in videoMap, until a server
 * item with the same key replaces it. Long-pressing one's own clip deletes it through a background
 * task.
 */
package com.dorvolio.group.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvolio.R;
import com.dorvolio.adapter.VideoGroupAdapter;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.event.Groupevent;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.MarkVideoList;
import com.dorvolio.network.mode.request.VideoList;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.VideoListItem;
import com.dorvolio.network.mode.response.VideoListItems;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SDUtil;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.utils.UIUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


/**
 * Implements the fragment callbacks: the stream fragment reports finished recordings and stream
 * stops, and the player fragment reports clip completion and closing of the play view.
 */
public class PrprVideoGroupActivity extends BaseActivity implements
        View.OnClickListener,
        StreamFragment.OnStreamFragmentInteractionListener,
        PlayerFragment.OnPlayFragmentListener {

    public static final int REQUEST_CODE_NORMAL = 10001;

    private static final int CURRENT_PLAY_ID_NULL = -1;
    private static final int CURRENT_PLAY_ID_PAUSE = -2;

    private int scroll_state = CURRENT_PLAY_ID_NULL;

    private boolean list_view_need_refresh = false;
    private boolean list_view_need_scroll_bottom = false;

    private String mVideoPath = null;
    /**
     * Adapter position of the clip being played. It is set on click, advanced by
     * onVideoCompletion, and shifted right when older clips are put in front of it.
     */
    private int currentPlayIndex = 0;
    /**
     * Id handed to the adapter as the selected item; -1 clears the selection once the last clip
     * has finished.
     */
    private int currentPlayID = -1;
    private String group_id = "";
    private String session_id = "";
    private String group_name = "";
    private int group_type = 1;
    private boolean is_my_new_create = false;
    private ImageView back_btn;

    private RecyclerView rcVideoList;

    StreamFragment streamFragment;
    PlayerFragment playerFragment;

    /**
     * True while the player fragment is shown, so repeated clicks only change the clip and don't
     * commit another hide/show transaction; onClosePlayView resets it.
     */
    private boolean isPlay;

    private TextView uper_name;

    private VideoGroupAdapter videoGroupAdapter;

    /**
     * Local recordings by video key. An entry is added when a recording finishes and dropped when
     * the server returns that key and the local file still exists.
     */
    private HashMap<String, VideoListItem> videoMap = new HashMap<String, VideoListItem>();

    /**
     * Both calls are kept so onDestroy can cancel them; callMarkVideoList holds only the latest
     * request, since every getMarkVideoList call overwrites it.
     */
    Call<BaseResponse<VideoListItems>>  callVideoList;
    Call<BaseResponse<VideoListItems>>  callMarkVideoList;

    private static final int EARLIER_MARKER = 0x00;
    private static final int LATER_MARKER = 0x01;

    /**
     * Set before an older-clips ("-") request and cleared on its response or failure, so the many
     * scroll callbacks fired at the left edge start only one request at a time.
     */
    private boolean isEarlierVideoTaskRunning = false;
    private int last_update_num = 0;

    private boolean isLaterVideoTaskRunning = false;

    /**
     * Intent extra keys read in onCreate. A missing group type defaults to 1 and a missing creator
     * flag to false, while missing strings become null and replace the "" defaults of the fields.
     */
    public static final String PARAM_SESSION_ID = "param_session_id";
    public static final String PARAM_GROUP_NAME = "param_group_name";
    public static final String PARAM_GROUP_ID = "param_group_id";
    public static final String PARAM_IS_MY_NEW_CREATE = "param_is_my_new_create";
    public static final String PARAM_GROUP_TYPE = "param_group_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_piazza);

        group_id = getIntent().getStringExtra(PARAM_GROUP_ID);
        session_id = getIntent().getStringExtra(PARAM_SESSION_ID);
        group_name = getIntent().getStringExtra(PARAM_GROUP_NAME);
        is_my_new_create = getIntent().getBooleanExtra(PARAM_IS_MY_NEW_CREATE, false);
        group_type = getIntent().getIntExtra(PARAM_GROUP_TYPE, 1);

        uper_name = (TextView) findViewById(R.id.uper_name);
        uper_name.setText(group_name);

        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        // Both fragments go into the same container, and only their visibility decides which one
        // the user sees.
        streamFragment = StreamFragment.newInstance();
        playerFragment = PlayerFragment.newInstance();

        getSupportFragmentManager().beginTransaction().add(R.id.content_pager, streamFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.content_pager, playerFragment).commit();

        // The arguments are set after the add transactions are committed; commit only schedules a
        // transaction, so the fragment has not yet been attached when it receives them.
        Bundle args = new Bundle();
        args.putString(StreamFragment.GROUP_ID, group_id);
        args.putString(StreamFragment.SESSION_ID, session_id);
        args.putBoolean(StreamFragment.IS_MY_GROUP, is_my_new_create);
        args.putInt(StreamFragment.GROUP_TYPE, group_type);
        streamFragment.setArguments(args);


        // The screen starts in recording mode, with the player hidden until the first clip is
        // clicked.
        getSupportFragmentManager().beginTransaction().hide(playerFragment).show(streamFragment).commit();

        rcVideoList = (RecyclerView) findViewById(R.id.rv_video_list);
        // The strip is horizontal, so its left end holds the oldest loaded clips and its right end
        // the newest, which is what the edge check and findMarker rely on.
        rcVideoList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        videoGroupAdapter = new VideoGroupAdapter(this);
        rcVideoList.setAdapter(videoGroupAdapter);

        videoGroupAdapter.setOnItemClickListener(new VideoGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click selects the item, shows its uploader name in the title, redraws the
                // strip to mark the selection and starts playback of its url.
                VideoListItem videoListItem = videoGroupAdapter.getList().get(position);
                uper_name.setText(videoListItem.getUperName());
                currentPlayIndex = position;
                currentPlayID = videoListItem.getId();
                videoGroupAdapter.setSelectedId(currentPlayID);
                videoGroupAdapter.notifyDataSetChanged();

                mVideoPath = videoListItem.getUrl();
                playerFragment.play(mVideoPath);

                if (!isPlay) {
                    isPlay = true;
                    getSupportFragmentManager().beginTransaction().hide(streamFragment).show(playerFragment).commit();
                }

                // Reports an analytics event carrying the clicked video id, with a value of 1.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("video_id", String.valueOf(videoListItem.getId()));
                MobclickAgent.onEventValue(PrprVideoGroupActivity.this, "piazza_video_play", map, 1);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                final VideoListItem videoListItem = videoGroupAdapter.getList().get(position);

                int uperid = videoListItem.getUperid();
                final int video_id = videoListItem.getId();

                // The delete prompt appears only when the clip's uperid, as a string, equals the
                // current user's id; long clicks on others' clips do nothing.
                if (StringUtil.isEquals(MySelfInfo.getInstance().getId(), String.valueOf(uperid))) {

                    UIUtils.showPopupwindow(PrprVideoGroupActivity.this, back_btn, "要删除此视频么？", "取消", "删除", new UIUtils.OnPopupWindowButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {

                        }

                        @Override
                        public void onRightButtonClick() {
                            // The delete request runs off the main thread, and the item leaves the
                            // strip only after the server answers with retcode 0.
                            new VideoDeleteTask(String.valueOf(video_id)).execute();
                        }
                    });
                }


            }
        });

        rcVideoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only the left check drives loading; newer clips are fetched after page load and
                // after each upload instead of at the right edge.
                boolean canScrollRight = recyclerView.canScrollHorizontally(1);

                boolean canScrollLeft = recyclerView.canScrollHorizontally(-1);

                Logger.d("b1=" + canScrollRight + " ;b2=" + canScrollLeft + " ;dx=" + dx + " ;dy=" + dy);

                // canScrollHorizontally(-1) is false at the left edge, so ask for items older than
                // the first server item there, unless such a request is still pending.
                if (!canScrollLeft && !isEarlierVideoTaskRunning) {
                    Logger.d("加载左边");
                    getMarkVideoList("-");

                }

            }
        });



        getVideoList();

        MobclickAgent.onEvent(this, "enter_video_piazza");

        // Registered last in onCreate and unregistered in onDestroy, so group events close the
        // screen only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling makes Retrofit report onFailure instead of onResponse, so neither pending
        // request adds items to a destroyed screen; the older-clips failure path just clears its
        // flag.
        if(callVideoList!=null)
        {
            callVideoList.cancel();
        }

        if(callMarkVideoList!=null)
        {
            callMarkVideoList.cancel();
        }

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(Groupevent event) {
        // Leaving or deleting the group closes this screen; other events are ignored.
        switch (event) {
            case QUIT_GROUP:
            case DELETE_GROUP:
                finish();
                break;
        }
    }



    private void initVideoList()
    {
    }


    /**
     * Requests page 1 for the session. On retcode 0 the items are appended, while HTTP errors and
     * failures are only logged and a nonzero retcode is ignored.
     */
    private void getVideoList() {
        Logger.d("获取视频列表");
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        VideoList videoList = new VideoList();
        videoList.setUserID(myInfo.getUserid());
        videoList.setPageNo(String.valueOf(1));
        videoList.setSessionID(session_id);

        callVideoList = NetWorkClient.getApiInterface()
                .getVideoList(videoList);

        callVideoList.enqueue(new Callback<BaseResponse<VideoListItems>>() {

            @Override
            public void onResponse(Call<BaseResponse<VideoListItems>> call,
                                   Response<BaseResponse<VideoListItems>> response) {
                Logger.d("获取到");
                if (response.isSuccessful()) {
                    BaseResponse<VideoListItems> baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    if (code == 0) {
                        VideoListItems items = baseResponse.getData();
                        List<VideoListItem> videoList = items.getList();
                        videoGroupAdapter.addList(videoList);

                        // Newer clips are asked for only after page 1 is in the list, because
                        // findMarker needs a server item to anchor on and returns null on an empty
                        // list, which skips the request.
                        getMarkVideoList("+");

                    }
                } else {
                    Logger.d("居然没有成功" + response.code() + ";getCode=" + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VideoListItems>> call, Throwable t) {
                Logger.d("获取失败 :" + t.getMessage());
            }
        });
    }

    /**
     * Writes a JPEG at quality 80, scaled to width by height, to a file named by the current time
     * in milliseconds. Returns the absolute path, or null if the video gives no frame or the file
     * can't be written.
     */
    private String getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap= null;
        String pathStr = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            if (bitmap == null) {
                return null;
            }
            System.out.println("-----w"+bitmap.getWidth());
            System.out.println("-----h"+bitmap.getHeight());
            // OPTIONS_RECYCLE_INPUT frees the full-size frame once the scaled and centre-cropped
            // copy has been made.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            File file = new File(SDUtil.getSdCardPackageFile(), System.currentTimeMillis() + ".jpg");
            // FileNotFoundException is an IOException, so a missing or unwritable directory ends
            // in the catch and the method returns null.
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
            pathStr = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pathStr;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * A RESULT_OK reply carries an action: "update" puts the new name in the title, and "finish"
     * closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            String action = data.getStringExtra("action");

            if (StringUtil.isEquals("update", action)) {
                group_name = data.getStringExtra("new_name");
                System.out.println("---newName--->" + group_name);
                uper_name.setText(group_name);
            } else if (StringUtil.isEquals("finish", action)) {
                finish();
            }
        }
    }

    /**
     * Linear scan by id; an id that isn't found yields the last index, and an empty list yields
     * -1. With ids [7, 9, 12], id 9 gives 1 and id 5 gives 2.
     */
    private int getPositionById(int id) {
        List<VideoListItem> items = videoGroupAdapter.getList();
        for (int i = 0; i < items.size(); i++) {
            VideoListItem item = items.get(i);
            if (item.getId() == id) {
                return i;
            }
        }
        return items.size() - 1;
    }


    /**
     * "-" gives the id of the first server item from the left and "+" gives the id of the last one
     * from the right. Local placeholders are skipped because their ids are list sizes, not server
     * ids. For [40, 41, local] "-" gives "40" and "+" gives "41". An empty or all-local list, or
     * any other direction, gives null.
     */
    private String findMarker(String markerType) {
        List<VideoListItem> videoListItems = videoGroupAdapter.getList();
        VideoListItem item;
        if (markerType.equals("-")) {
            for (int i = 0; i < videoListItems.size(); i++) {
                item = videoListItems.get(i);
                if (!item.isLocal())
                {
                    return String.valueOf(item.getId());
                }
            }
        } else if (markerType.equals("+")) {
            for (int i = videoListItems.size() - 1; i >= 0; i--) {
                item = videoListItems.get(i);
                if (!item.isLocal()) {
                    return String.valueOf(item.getId());
                }
            }
        }

        return null;
    }


    @Override
    public void onStopStream() {
        List<VideoListItem> videoListItems = videoGroupAdapter.getList();
        if(videoListItems.size()>0)
        {
        }

    }


    /**
     * Starts the upload and, in parallel, appends a local placeholder so the clip is visible
     * before the server lists it.
     */
    @Override
    public void onVideoRecordFinish(final String path, final String videoKey, final String token) {

        // With the dorvolio.server system property set, upload urls are rewritten to that server;
        // otherwise the zone's own host is used.
        final String server = System.getProperty("dorvolio.server");
        Configuration config = new Configuration.Builder()
                .zone(Zone.zone1)
                // With dorvolio.server set, the upload goes to that server instead of the zone's host.
                .urlConverter(server == null ? null : new UrlConverter() {
                    @Override
                    public String convert(String url) {
                        // The scheme, host and at most one slash are cut off and the rest is
                        // appended to the server, so a url whose path is a/b becomes server
                        // followed by a/b.
                        return server + url.replaceFirst("^https?://[^/]+/?", "");
                    }
                })
                .build();
        UploadManager uploadManager = new UploadManager(config);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("test_key","test_valve");
        String mime = "video/mp4";
        // Passes the custom parameters and the mp4 mime type, with no CRC check and no progress or
        // cancellation hooks.
        UploadOptions opt = new UploadOptions(params, mime, false, null,null);

        uploadManager.put(path, videoKey, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {

                        System.out.println("--ss--uploadManager--info->"+info);
                        System.out.println("--ss--uploadManager--response->"+response);
                        Logger.d("上传中》》》" + " responseInfo:  " + new Gson().toJson(info) + " jsonObject: " + response);
                        // Runs whatever the upload status is. Fetching newer clips brings in the
                        // uploaded one, whose video key lets getMarkVideoList swap out the
                        // placeholder.
                        getMarkVideoList("+");
                    }
                }, opt);





        // The placeholder is built in a posted Runnable; the thumbnail extraction and JPEG write
        // happen inside it before the item is appended.
        App.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                VideoListItem item = new VideoListItem();
                item.setUrl(path);
                // The id and uperid take the current list size; with 6 items both become 6.
                // findMarker skips local items, so this id never goes to the server as a marker.
                item.setId(videoGroupAdapter.getList().size());
                item.setUperid(videoGroupAdapter.getList().size());
                item.setVideoKey(videoKey);
                String thumbPath = getVideoThumbnail(path, 480, 640, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

                // The snap url is a local file path, or null when no frame could be taken.
                item.setSnapUrl(thumbPath);
                item.setLocal(true);

                // The video key is the only link between this placeholder and the server copy that
                // later replaces it.
                videoMap.put(videoKey, item);


                List<VideoListItem> videoListItems = new ArrayList<>();
                videoListItems.add(item);
                videoGroupAdapter.addList(videoListItems);
            }
        });



    }


    /**
     * Clearing isPlay makes the next clip click switch back to the player.
     */
    @Override
    public void onClosePlayView() {
        isPlay = false;
        getSupportFragmentManager().beginTransaction().hide(playerFragment).show(streamFragment).commit();
    }

    @Override
    public void onVideoCompletion() {

        // Plays the next clip automatically. With 3 items and index 1, index 2 plays next; at
        // index 2 the selection is cleared and the player stays on screen.
        if (currentPlayIndex < videoGroupAdapter.getList().size() - 1) {
            VideoListItem videoListItem = videoGroupAdapter.getList().get(++currentPlayIndex);
            uper_name.setText(videoListItem.getUperName());
            currentPlayID = videoListItem.getId();
            mVideoPath = videoListItem.getUrl();

            videoGroupAdapter.setSelectedId(currentPlayID);
            videoGroupAdapter.notifyDataSetChanged();

            playerFragment.play(mVideoPath);
        } else {

            currentPlayID = -1;
            videoGroupAdapter.setSelectedId(currentPlayID);
            videoGroupAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Asks for 5 clips before ("-") or after ("+") the marker. Nothing is sent without stored user
     * info or without a marker. Only "-" requests set the running flag, so "+" requests may
     * overlap.
     */
    private void getMarkVideoList(final String direction) {
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        final String markId = findMarker(direction);

        if (myInfo != null && !TextUtils.isEmpty(markId)) {
            MarkVideoList markVideoList = new MarkVideoList();
            markVideoList.setUserID(myInfo.getUserid());
            markVideoList.setDirection(direction);
            markVideoList.setMarker(markId);
            markVideoList.setPageSize(String.valueOf(5));
            markVideoList.setSessionID(session_id);

            if (direction.equals("-")) {
                isEarlierVideoTaskRunning = true;
            }
            callMarkVideoList = NetWorkClient.getApiInterface()
                    .getMarkVideoList(markVideoList);
            callMarkVideoList.enqueue(new Callback<BaseResponse<VideoListItems>>() {
                @Override
                public void onResponse(Call<BaseResponse<VideoListItems>> call,
                                       Response<BaseResponse<VideoListItems>> response) {
                    if (direction.equals("-")) {
                        isEarlierVideoTaskRunning = false;
                    }
                    if (response.isSuccessful()) {
                        BaseResponse<VideoListItems> baseResponse = response.body();
                        int code = baseResponse.getRetcode();
                        if (code == 0) {
                            VideoListItems videoListItems = baseResponse.getData();
                            List<VideoListItem> videoList = videoListItems.getList();
                            if (videoList.size() > 0)
                            {

                                // Every returned clip whose key belongs to a local recording
                                // removes the matching placeholders before the new items are
                                // added, so a clip doesn't appear twice.
                                for (int i = 0; i < videoList.size(); i++) {
                                    VideoListItem videoItem = videoList.get(i);
                                    if(videoMap.containsKey(videoItem.getVideoKey()))
                                    {
                                        List<VideoListItem> localVideoList = videoGroupAdapter.getList();
                                        Iterator<VideoListItem> iter = localVideoList.iterator();
                                        while (iter.hasNext()) {
                                            VideoListItem pve = iter.next();
                                            if(StringUtil.isEquals(videoItem.getVideoKey(), pve.getVideoKey()) && pve.isLocal())
                                            {
                                                // The index is read before removal because
                                                // notifyItemRemoved needs the old position; removing
                                                // through the iterator edits the list the adapter
                                                // returns.
                                                int index = localVideoList.indexOf(pve);
                                                iter.remove();
                                                videoGroupAdapter.notifyItemRemoved(index);
                                                // The local file path comes from the videoMap entry.
                                                // The entry is dropped and the file deleted only
                                                // when that file still exists.
                                                File file = new File(videoMap.get(pve.getVideoKey()).getUrl());
                                                if(file.exists())
                                                {
                                                    videoMap.remove(videoItem.getVideoKey());
                                                    file.delete();
                                                }
                                            }
                                        }

                                    }
                                }

                                if (direction.equals("-")) {
                                    // Older clips go in front and newer ones at the end. Five
                                    // clips put before a clip playing at index 3 move it to 8.
                                    videoGroupAdapter.addLeft(videoList);
                                    // the clip playing moves right by the items put before it
                                    currentPlayIndex += videoList.size();
                                } else if (direction.equals("+")) {
                                    videoGroupAdapter.addList(videoList);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<VideoListItems>> call, Throwable t) {
                    if (direction.equals("-")) {
                        isEarlierVideoTaskRunning = false;
                    }
                }
            });
        }
    }














    /**
     * Sends the user id, video id and session id to the delete endpoint. onPostExecute shows a
     * success toast and removes the item on retcode 0, a failure toast with the code otherwise,
     * and a failure toast without a code when the reply can't be parsed.
     */
    class VideoDeleteTask extends AsyncTask<String, Void, String>
    {
        private String video_id = "";
        VideoDeleteTask(String id)
        {
            video_id = id;
        }

        @Override
        protected String doInBackground(String... params) {

            HashMap<String, String> para = new HashMap<String, String>();
            para.put("userID", MySelfInfo.getInstance().getId());
            para.put("videoID", video_id);
            para.put("sessionID", session_id);
            return HttpUtil.postRequest(PrprConstants.PRPR_VIDEO_PIAZZA_DELETE, para, null);
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("---result-->"+result);
            try{
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("retcode");
                if(code==0)
                {
                    ToastUtil.showShort(App.getInstance().getString(R.string.delete_success));
                    // The item is removed by the id string given to the task, not by its position,
                    // so list changes made during the request don't shift the target.
                    videoGroupAdapter.removeItem(video_id);
                }
                else
                {
                    ToastUtil.showShort(App.getInstance().getString(R.string.delete_fail)+" "+code);
                }
            }catch(Exception ex)
            {
                ToastUtil.showShort(App.getInstance().getString(R.string.delete_fail));
            }

        }
    }

}
