/*
 * Plays a video in a PLVideoView inside a fragment and reports completion and close requests to a
 * host activity that implements OnPlayFragmentListener. onViewCreated binds the views and
 * configures the player in initPlayer, and play() then loads and starts a path. Player callbacks
 * post to a main-looper Handler. Completion is delayed 50 ms, then resets the progress bar and
 * notifies the host. Retryable errors schedule a reload 2 s later, and other errors finish the
 * activity. A CountDownTimer, started on one player info code, polls the position every 100 ms to
 * drive the progress bar; onDestroy stops playback, pending messages and the timer.
 */
package com.dorvolio.group.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorvolio.R;
import com.dorvolio.base.App;
import com.dorvolio.utils.BasicToolUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.ToastUtil;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PlayerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in onAttach and cleared in onDetach; each use checks for null, so callbacks and clicks
     * after detach are skipped.
     */
    private OnPlayFragmentListener mListener;

    private static final int MESSAGE_ID_RECONNECTING = 101;
    private static final int MESSAGE_VIDEO_COMPLETION = 0X66;

    /**
     * True between onPause and onResume.
     */
    private boolean mIsActivityPaused = false;
    public static final String VIDEO_PATH = "video_path";
    /**
     * Filled from the VIDEO_PATH argument in onCreate or by play(); the reconnect message reloads
     * whatever path it holds at that moment.
     */
    private String videoPath;
    private PLVideoView plVideoView;
    private ProgressBar pbVideoPlay;
    private ImageView ivClose;
    private CountDownTimer countDownTimer;

    /**
     * Runs on the main looper, so work posted from player callbacks touches views on the UI
     * thread. Both messages are delayed, and removeCallbacksAndMessages(null) in
     * sendReconnectMessage and onDestroy drops either kind still pending.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_RECONNECTING:
                    // While offline, sendReconnectMessage shows a toast and reposts this message,
                    // so the check repeats every 2 s until the network is reachable; only then is
                    // the current path reloaded and started.
                    if (!BasicToolUtil.isConnectingToInternet(App.getInstance().getContext())) {
                        sendReconnectMessage();
                        return;
                    }
                    plVideoView.setVideoPath(videoPath);
                    plVideoView.start();
                    break;
                case MESSAGE_VIDEO_COMPLETION:
                    // Stops the polling timer before zeroing the bar, so a later tick cannot set
                    // the progress again.
                    stopTimer();
                    pbVideoPlay.setProgress(0);
                    if(mListener != null){
                        mListener.onVideoCompletion();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passed unchanged to setDisplayAspectRatio at the end of initPlayer.
     */
    private int mDisplayAspectRatio = 2;

    public PlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PlayerFragment.
     */
    public static PlayerFragment newInstance() {
        // No arguments bundle is set here, so onCreate leaves videoPath null and nothing plays
        // until play() is called.
        PlayerFragment fragment = new PlayerFragment();
        Logger.d("创建 PlayerFragment");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate playerFragment");
        // Arguments exist only if the caller attached a bundle to the instance; VIDEO_PATH is the
        // only key read.
        if (getArguments() != null) {
            videoPath = getArguments().getString(VIDEO_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d("onCreateView playerFragment");
        // Inflate the layout for this fragment
       return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d("onViewCreated playFragment");
        // play() and onPause, onDestroy and the handler all dereference plVideoView, so they
        // depend on this method having run first.
        ivClose = view.findViewById(R.id.iv_video_close);
        ivClose.setOnClickListener(this);
        plVideoView = view.findViewById(R.id.player_video);
        pbVideoPlay = view.findViewById(R.id.pb_video_play);
        // The same ProgressBar serves as the buffering indicator and as the playback progress bar
        // that the timer drives.
        plVideoView.setBufferingIndicator(pbVideoPlay);
        pbVideoPlay.setVisibility(View.VISIBLE);
        initPlayer();
    }

    /**
     * 开始播放
     * @param path 路径
     */
    public void play(String path){
        this.videoPath = path;
        Logger.d("执行到这里：" + videoPath);
        // The new path replaces the old one and playback restarts whether or not something was
        // playing; before onViewCreated plVideoView is null and this throws a
        // NullPointerException.
        if(plVideoView.isPlaying()){
            plVideoView.pause();
        }
        plVideoView.setVideoPath(videoPath);
        plVideoView.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d("onAttach playFragment");
        // A host that does not implement OnPlayFragmentListener makes attach throw, so every
        // activity holding this fragment must implement both callbacks.
        if (context instanceof OnPlayFragmentListener) {
            mListener = (OnPlayFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("onDetach playerFragment");
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy StreamFragment");
        // Stops playback for good, unlike onPause, which only pauses, and drops a pending
        // reconnect or completion and the progress timer.
        plVideoView.stopPlayback();
        mHandler.removeCallbacksAndMessages(null);
        stopTimer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("onHiddenChanged playFragment : " + hidden);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registers this listener, so any click is a close request; playback
        // is not stopped here, and the host decides what follows.
        if(mListener != null){
            mListener.onClosePlayView();
        }
    }

    private void initPlayer() {
        AVOptions options = new AVOptions();

        // 1 -> live streaming, 0 -> not live streaming
        int isLiveStreaming = 0;

        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        options.setInteger("live-streaming", isLiveStreaming);

        if (isLiveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
        }

        // 1 -> hw codec enable, 0 -> disable [recommended]
        int codec = 0;
        options.setInteger("mediacodec", codec);

        // whether to start playing automatically after prepared
        options.setInteger("start-on-prepared", 0);
        plVideoView.setAVOptions(options);

        // Set some listeners
        plVideoView.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
                // Each time this code arrives, startTimer replaces any running timer with one
                // measured from the current position.
                if (what == 3) {
                    // 在视频播放出第一帧时，与 StartOnPrepared 配合从而实现秒开功能
                    startTimer();
                }
                return false;
            }
        });
        plVideoView.setOnVideoSizeChangedListener(new PLMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
            }
        });
        plVideoView.setOnBufferingUpdateListener(new PLMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            }
        });
        plVideoView.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(PLMediaPlayer plMediaPlayer) {
                // Defers the completion work 50 ms through the handler; a reconnect scheduled
                // within that window removes it.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_VIDEO_COMPLETION),50);
            }
        });
        plVideoView.setOnSeekCompleteListener(new PLMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
            }
        });
        plVideoView.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
                boolean isNeedReconnect = false;
                // these error codes are retried, all others close the page
                switch (errorCode) {
                    case -2002:
                        isNeedReconnect = true;
                        break;
                    case -2001:
                        isNeedReconnect = true;
                        break;
                    case -110:
                        isNeedReconnect = true;
                        break;
                    case -11:
                        isNeedReconnect = true;
                        break;
                    case -5:
                        isNeedReconnect = true;
                        break;
                    default:
                        break;
                }
                // A retry goes through the handler: a toast now and a reload after 2 s. Any other
                // code finishes the host activity, if the fragment still has one.
                if (isNeedReconnect) {
                    sendReconnectMessage();
                } else if (getActivity() != null) {
                    Logger.d(" is need finsish" + errorCode);
                    getActivity().finish();
                }
                // Return true means the error has been handled
                return true;
            }
        });
        plVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
    }

    private void showToastTips(final String tips) {
        if (mIsActivityPaused) {
            ToastUtil.showShort(tips);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActivityPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActivityPaused = true;
        plVideoView.pause();
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        final long totalTime = plVideoView.getDuration();
        long currentTime = plVideoView.getCurrentPosition();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Counts down only the remaining time, ticking every 100 ms. For example, a duration of
        // 60000 ms at position 15000 ms gives a 45000 ms timer with about 450 ticks. Each tick
        // reads the live position rather than the elapsed time.
        countDownTimer = new CountDownTimer(totalTime - currentTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                float currentTime = plVideoView.getCurrentPosition();
                // currentTime is a float, so the division is not integer: 30000 of 60000 ms gives
                // 0.5 × 100 = 50. A position past the duration gives more than 100, which is
                // capped below.
                int progress = (int) (currentTime / totalTime * 100);
                if(progress <= 100){
                    pbVideoPlay.setProgress(progress);
                }else {
                    pbVideoPlay.setProgress(100);
                }
            }

            @Override
            public void onFinish() {
                // Sets the bar to full when the countdown ends, since the last tick may stop short
                // of 100.
                pbVideoPlay.setProgress(100);
            }
        };
        countDownTimer.start();
    }

    private void stopTimer() {
        // Does nothing when no timer exists, so onDestroy and the completion message can call it
        // without checking.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void sendReconnectMessage() {
        // Clearing the queue first keeps only one reload pending, so repeated errors within 2 s
        // restart the wait instead of stacking reloads. It also drops any pending completion
        // message.
        ToastUtil.showShort(App.getInstance().getString(R.string.play_video_reconnect));
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 2000);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnPlayFragmentListener {
        /**
         * 视频播放完毕回调
         */
        void onVideoCompletion();

        /**
         * 关闭播放器
         */
        void onClosePlayView();
    }
}
