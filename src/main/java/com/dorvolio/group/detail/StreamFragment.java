/*
 * Shows a camera preview through a streaming client and records clips to local storage, handing
 * each finished file path plus an upload key and token to the host activity. onCreate reads the
 * arguments. onViewCreated binds the views, requests upload credentials and prepares the client,
 * after which the texture-surface callbacks start, resize and stop the preview. A start tap checks
 * storage, audio and credentials, then records and runs a countdown. Every stop goes through the
 * same click handler, whether it comes from a tap, onStop, hiding or the timer's end. When a
 * recording finishes, the credentials are forwarded, cleared and requested again.
 */
package com.dorvolio.group.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.base.App;
import com.dorvolio.network.HttpCallback;
import com.dorvolio.network.RetrofitHttpManager;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.utils.DevicesUtil;
import com.dorvolio.utils.DialogUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.MakeUpFilter;
import com.dorvolio.utils.SDUtil;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.views.GroupSettingActivity;
import com.dorvolio.views.customviews.NoLimitSizeTextureView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.lake.librestreaming.client.RESClient;
import me.lake.librestreaming.core.listener.OnVideoRecordFinishListener;
import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.Size;

import org.json.JSONObject;

/**
 * 直播流
 */
public class StreamFragment extends Fragment implements
        View.OnClickListener,
        OnVideoRecordFinishListener,
        TextureView.SurfaceTextureListener {

    /**
     * Argument keys read in onCreate, so callers must put their values under these names.
     */
    public static final String GROUP_ID = "group_id";
    public static final String GROUP_TYPE = "group_type";
    public static final String IS_MY_GROUP = "is_my_group";
    public static final String SESSION_ID = "sessionId";
    public static final int QUALITY_MEDIUM = 3;
    public static final int QUALITY_MEDIUM_VALUE_MAX = 1228800;
    //普清 768  ~~~  1228 Kbps
    public static final int QUALITY_MEDIUM_VALUE_STANDARD = 768000;
    //普清 200 ~~~  768 Kbps
    public static final int QUALITY_MEDIUM_VALUE_MIN = 1024 * 200;
    /**
     * Sent with the credential request so the server can tie the key and token to this session.
     */
    private String sessionId;
    private String groupId;
    /**
     * A value of 1 shows the group-setting button. The default of 2 applies only when a bundle
     * exists but lacks the key; with no bundle the field stays 0.
     */
    private int groupType;
    private boolean isMyGroup;
    /**
     * Cap on one recording in milliseconds, so 90000 allows 90 s. The timer also uses it as the
     * denominator of the progress bar.
     */
    private int streamingMaxTime = 90000;
    private NoLimitSizeTextureView texturePreview;
    private RESClient resClient;
    private RESConfig resConfig;
    /**
     * Flipped only in onClick. onStop, onHiddenChanged and the timer's end read it to decide
     * whether to perform a click that stops recording.
     */
    private boolean isStreaming = false;
    private boolean beautyEnable;
    /**
     * Set after prepare succeeds and cleared in onDestroyView, so a recreated view builds and
     * prepares a new client.
     */
    private boolean isReady;
    /**
     * Selects which pair of direction modes initPreviewView gives the front and back cameras.
     */
    private boolean isPort = true;
    private ImageView ivBeauty, ivSwitch, ivGroupSetting;
    private ProgressBar pbVideoStream;
    private TextView tvStreaming;
    /**
     * Upload credentials from getUploadSessionID. They are null until a response arrives and again
     * after each recording finishes, and a start tap requires both to be non-empty.
     */
    private String key, token;
    private CountDownTimer countDownTimerStreaming;
    private Size videoSize = null;

    /**
     * Sets no arguments, so unless the caller adds a bundle, onCreate leaves every argument field
     * at its Java default.
     */
    public static StreamFragment newInstance() {
        StreamFragment fragment = new StreamFragment();
        Logger.d("创建 StreamFragment");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate StreamFragment");
        if (getArguments() != null) {
            //获取直播房间的ID
            groupId = getArguments().getString(GROUP_ID);
            //获取 直播流会话ID
            sessionId = getArguments().getString(SESSION_ID);
            isMyGroup = getArguments().getBoolean(IS_MY_GROUP);
            groupType = getArguments().getInt(GROUP_TYPE, 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView StreamFragment");
        return inflater.inflate(R.layout.fragment_stream, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d("onViewCreated StreamFragment");
        initView(view);
        // Requested before preview setup so the key and token are likely present by the first
        // start tap.
        getUploadSessionID();
        //预览界面初始化
        if (!isReady) {
            initPreviewView();
        }
    }

    private void initView(View view) {
        texturePreview = (NoLimitSizeTextureView) view.findViewById(R.id.texture_preview);
        tvStreaming = (TextView) view.findViewById(R.id.tv_streaming);
        tvStreaming.setOnClickListener(this);
        ivBeauty = (ImageView) view.findViewById(R.id.iv_beauty);
        ivBeauty.setOnClickListener(this);
        ivSwitch = (ImageView) view.findViewById(R.id.iv_switch_camera);
        ivSwitch.setOnClickListener(this);
        pbVideoStream = (ProgressBar) view.findViewById(R.id.pb_video_stream);
        ivGroupSetting = (ImageView) view.findViewById(R.id.iv_group_setting);
        ivGroupSetting.setOnClickListener(this);
        ivGroupSetting.setVisibility(groupType == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a 1280x720, 768000 bps, 24 fps configuration using the front camera, sets direction
     * modes from the sensor mounting, and prepares the client. Only when that succeeds does it
     * register the surface and record-finish listeners.
     */
    private void initPreviewView() {
        //创建直播客户端
        resClient = new RESClient();
        //创建配置项
        resConfig = RESConfig.obtain();
        //滤镜模式
        resConfig.setFilterMode(1);
        //预览宽高,服务端录制宽高
        resConfig.setTargetVideoSize(new Size(1280, 720));
        resConfig.setBitRate(QUALITY_MEDIUM_VALUE_STANDARD);
        resConfig.setVideoFPS(24);
        //渲染模式
        resConfig.setRenderingMode(2);
        resConfig.setDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);

        // One CameraInfo is reused, so each orientation is copied out right after its call, before
        // the next call overwrites it.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
        int cameraFacingFrontOrientation = cameraInfo.orientation;
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
        int cameraFacingBackOrientation = cameraInfo.orientation;

        //根据摄像头安装方向设置画面方向模式
        if (isPort) {
            resConfig.setFrontCameraDirectionMode((cameraFacingFrontOrientation == 90 ? 128 : 32) | 1);
            resConfig.setBackCameraDirectionMode(cameraFacingBackOrientation == 90 ? 32 : 128);
        } else {
            resConfig.setBackCameraDirectionMode(cameraFacingBackOrientation == 90 ? 16 : 64);
            resConfig.setFrontCameraDirectionMode((cameraFacingFrontOrientation == 90 ? 64 : 16) | 1);
        }
        //添加配置项到client
        if (!resClient.prepare(resConfig)) {
            DialogUtil.getDialog(getActivity(), "提示", "请在设置中打开摄像头和录音权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resClient = null;
                    dialog.dismiss();
                    getActivity().finish();
                }
            }).show();
            ToastUtil.showShort(App.getInstance().getString(R.string.stream_init_fail));
        } else {
            isReady = true;
            //获取 录像实际的宽高
            videoSize = resClient.getVideoSize();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) texturePreview.getLayoutParams();
            int sw = DevicesUtil.getWidthPixels();
            int sh = DevicesUtil.getHeightPixels();
            int vw = videoSize.getWidth();
            int vh = videoSize.getHeight();
            // Registered only after a successful prepare, so surface callbacks start the preview
            // only on a prepared client. The view is sized to the screen's pixel dimensions.
            texturePreview.setSurfaceTextureListener(StreamFragment.this);
            texturePreview.setWH(sw, sh);
            resClient.setOnVideoRecordFinishListener(StreamFragment.this);
        }
    }

    /**
     * Does nothing when the state already matches. Enabling installs a MakeUpFilter and disabling
     * passes null, and the icon then shows the opposite action.
     */
    public void toggleBeauty(boolean enable) {
        if (beautyEnable != enable) {
            beautyEnable = enable;
            if (beautyEnable) {
                resClient.setHardVideoFilter(new MakeUpFilter(1.2f, 1.4f, 2.0f));
                ivBeauty.setImageResource(R.drawable.beauty_off_btn_selector);
            } else {
                resClient.setHardVideoFilter(null);
                ivBeauty.setImageResource(R.drawable.beauty_on_btn_selector);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_streaming:
                // Checks run in order: storage, then audio, then credentials. Recording starts
                // only when all three pass, and each failure shows its own toast.
                if (!isStreaming) {
                    if (!SDUtil.isExists()) {
                        ToastUtil.showShort(App.getInstance().getString(R.string.permission_sd));
                    } else if (!DevicesUtil.isCanUseAudio(getActivity())) {
                        ToastUtil.showShort(App.getInstance().getString(R.string.permission_audio));
                    } else if (TextUtils.isEmpty(key) || TextUtils.isEmpty(token)) {
                        ToastUtil.showShort(App.getInstance().getString(R.string.stream_wait));
                        // asks again, in case the last request failed
                        getUploadSessionID();
                    } else {
                        //修改录制状态为 正在录制
                        isStreaming = !isStreaming;
                        tvStreaming.setBackgroundResource(R.drawable.streaming_stop_btn_selector);
                        //录制本地文件路径
                        File videoFile = new File(SDUtil.getSdCardPackageFile(), System.currentTimeMillis() + ".mp4");
                        //开始录制
                        resClient.startStreaming(videoFile.getAbsolutePath());
                        // The countdown begins with the recording and stops it by clicking when it
                        // runs out.
                        startStreamingTimer();
                    }
                } else {
                    // Stops the client, cancels the timer, resets progress, tells the host, and
                    // restores the start icon. The file path itself arrives through
                    // onVideoRecordFinish.
                    isStreaming = !isStreaming;
                    resClient.stopStreaming();
                    stopStreamingTimer();
                    if (mListener != null) {
                        mListener.onStopStream();
                    }
                    tvStreaming.setBackgroundResource(R.drawable.streaming_start_btn_selector);
                }
                break;
            case R.id.iv_beauty:
                //开启或关闭美颜
                toggleBeauty(beautyEnable ? false : true);
                break;
            case R.id.iv_switch_camera:
                //切换 前后摄像头
                resClient.swapCamera();
                break;
            case R.id.iv_group_setting:
                Intent intent = new Intent(getActivity(), GroupSettingActivity.class);
                intent.putExtra(GroupSettingActivity.PARAM_GROUP_ID, groupId);
                // The result goes back to this fragment's onActivityResult under
                // PrprVideoGroupActivity.REQUEST_CODE_NORMAL.
                startActivityForResult(intent, PrprVideoGroupActivity.REQUEST_CODE_NORMAL);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Performs a click so that leaving the screen runs the same stop path as a user tap.
        if (isStreaming) {
            tvStreaming.performClick();
        }
    }

    //更新上传会话,获取上传用的 key 和 token
    private void getUploadSessionID() {
        // The user id comes from the cached MyInfo stored under "key_my_info".
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        Map<String, String> param = new HashMap<>();
        param.put("userID", myInfo.getUserid());
        param.put("sessionID", sessionId);
        // The request is asynchronous, so key and token change only later, inside the callback.
        RetrofitHttpManager.getInstance().httpInterface.
                updateUploadSessionID(RetrofitHttpManager.getInstance().buildParam(param))
                .enqueue(new HttpCallback() {
                    @Override
                    public void OnSucceed(String result) {
                        // On a parse error or OnFailed, key and token keep what they held. If that
                        // is null, a start tap shows the wait toast and asks again.
                        try {
                            // Expects the response shape {"data":{"key":...,"token":...}}. Because
                            // key is assigned first, a response missing "token" updates key while
                            // token keeps its old value.
                            JSONObject data = new JSONObject(result).getJSONObject("data");
                            key = data.getString("key");
                            token = data.getString("token");
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void OnFailed(int ret, String result) {

                    }
                });
    }

    /**
     * 录像结束
     *
     * @param path
     */
    @Override
    public void onVideoRecordFinish(String path) {
        if (mListener != null) {
            mListener.onVideoRecordFinish(path, key, token);
        }
        // The key and token go to the listener before they are cleared. Each pair serves one
        // recording. While the new request is pending, a start tap shows the wait toast.
        key = null;
        token = null;
        getUploadSessionID();
    }

    /**
     * 录制计时器
     */
    private void startStreamingTimer() {
        // Cancels any earlier countdown first, so only one timer ever drives the bar and the
        // auto-stop.
        stopStreamingTimer();
        // Ticks every 100 ms across the full streamingMaxTime.
        countDownTimerStreaming = new CountDownTimer(streamingMaxTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time to percent. For example, with 45000 ms left: 90000 - 45000 = 45000,
                // and 45000 / 90000 * 100 = 50.
                int recordTime = (int) (streamingMaxTime - millisUntilFinished);
                int progress = (int) ((float) recordTime / streamingMaxTime * 100);
                // Clamps the bar at 100 so it never goes past full.
                if (progress <= 100) {
                    pbVideoStream.setProgress(progress);
                } else {
                    pbVideoStream.setProgress(100);
                }
            }

            @Override
            public void onFinish() {
                // Fills the bar, then clicks. Because isStreaming is still true, the click takes
                // the stop branch.
                pbVideoStream.setProgress(100);
                tvStreaming.performClick();
            }
        }.start();
    }

    /**
     * Resets progress to 0 even when no timer exists, so a new start also begins from an empty
     * bar.
     */
    private void stopStreamingTimer() {
        if (countDownTimerStreaming != null) {
            countDownTimerStreaming.cancel();
            countDownTimerStreaming = null;
        }
        pbVideoStream.setProgress(0);
    }

    /**
     * Preview START >>>>>>>>>>>>>>>>>>>>>>>>
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Starts the preview only if the client survived prepare and was not nulled by the
        // permission dialog.
        if (resClient != null) {
            resClient.startPreview(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (resClient != null) {
            resClient.updatePreview(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (resClient != null) {
            resClient.stopPreview(true);
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Preview END >>>>>>>>>>>>>>>>>>>>>>>>
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy StreamFragment");
    }

    @Override
    public void onDestroyView() {
        // Clearing isReady makes the next onViewCreated prepare a fresh client. The client is
        // destroyed before the view goes away.
        isReady = false;
        if (resClient != null) {
            resClient.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d("onAttach StreamFragment");
        // Hosts that lack the interface fail immediately here rather than later at a callback.
        if (context instanceof OnStreamFragmentInteractionListener) {
            mListener = (OnStreamFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("onDetach StreamFragment");
        // Once this is null, stops and record-finish events skip the host.
        mListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("onHiddenChanged StreamFragment : " + hidden);
        // Hiding the fragment while recording stops the recording through the click handler.
        if (hidden && isStreaming) {
            tvStreaming.performClick();
        }
    }

    private OnStreamFragmentInteractionListener mListener;

    /**
     * onStopStream fires on every stop. onVideoRecordFinish gets the file path with the key and
     * token for that one recording.
     */
    public interface OnStreamFragmentInteractionListener {
        void onStopStream();

        void onVideoRecordFinish(String path, String key, String token);
    }

}
