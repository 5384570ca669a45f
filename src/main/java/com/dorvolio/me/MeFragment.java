/*
 * Shows the signed-in user's profile screen. It reads the locally cached profile under the
 * "key_my_info" key to show the avatar, nickname and user number. Three rows open the profile
 * editor, open settings or show a share dialog. Once the view exists, updateUserInfo fills the
 * views and downloads the avatar into a JPEG file held in the file field, which a later share
 * attaches. While the view exists the fragment is registered with the default EventBus, and
 * account events then refresh the avatar or name from the account holder rather than from the
 * cache.
 */
package com.dorvolio.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.BaseFragment;
import com.dorvolio.editPersonalMsg.PersonalMsgEditActivity;
import com.dorvolio.event.AccountEvent;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.setting.PrprSettingsActivity;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.umeng.Share;
import com.dorvolio.utils.DialogUtil;
import com.dorvolio.utils.ImageLoaderUtil;
import com.dorvolio.utils.SDUtil;
import com.dorvolio.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private SimpleDraweeView portrait;
    private TextView tvNickName;
    private TextView tvDorvolioNumber;
    /**
     * Set only after the avatar download finishes, so a share started before then passes null
     * here; null again when the avatar could not be written.
     */
    private File file;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView, so events arrive only while
        // the views found in onViewCreated exist. A view recreated after destruction registers
        // again without being registered twice.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rl_my_info).setOnClickListener(this);
        view.findViewById(R.id.rl_me_setting).setOnClickListener(this);
        view.findViewById(R.id.rl_me_share).setOnClickListener(this);
        portrait = (SimpleDraweeView) view.findViewById(R.id.me_portrait);
        tvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
        tvDorvolioNumber = (TextView) view.findViewById(R.id.tv_dorvolio_number);
        // This must follow the findViewById calls above, since updateUserInfo writes to portrait
        // and both text views.
        updateUserInfo();
    }

    @Override
    public void onClick(View v) {
        // The intent stays null for the share row and for any other id, so the startActivity step
        // below is skipped for them. The share row shows a dialog instead, and does nothing when
        // no profile is cached.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_my_info:
                intent = new Intent(getActivity(), PersonalMsgEditActivity.class);
                break;
            case R.id.rl_me_setting:
                intent = new Intent(getActivity(), PrprSettingsActivity.class);
                break;
            case R.id.rl_me_share:
                MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
                if (myInfo != null) {
                    Share share = new Share();
                    share.setTitle("#见信# 亲爱的，见信如唔");
                    share.setText("---来自 [见信]");
                    share.setTargeturl("http://www.videochat.example");
                    share.setImage(myInfo.getFigureurl());
                    share.setFile(file);
                    DialogUtil.showShareDialog(getActivity(), share);
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void updateUserInfo() {
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        if (myInfo != null) {
            ImageLoader.getInstance().display(portrait, myInfo.getFigureurl());
            // The avatar is fetched a second time as a Bitmap, beside the on-screen display, so it
            // can be saved for sharing. It is written as avatar.jpg in SDUtil's file directory at
            // JPEG quality 80, and each call overwrites that same file name.
            ImageLoaderUtil.download(getActivity(), myInfo.getFigureurl(),
                    new ImageLoaderUtil.onDownloadListener() {
                        @Override
                        public void onReady(Bitmap bitmap) {
                            OutputStream outputStream;
                            try {
                                file = new File(SDUtil.getFileDir(), "avatar.jpg");
                                outputStream = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The file is missing or incomplete, so a share passes none.
                                file = null;
                            }
                        }
                    });
            tvNickName.setText(myInfo.getNickname());
            tvDorvolioNumber.setText(myInfo.getUserid());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, which the view updates below
     * need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAvatar(AccountEvent event) {
        MyInfo myInfo = AccountUtils.getInstance().getMyInfo();
        // Only UPDATE_AVATAR and UPDATE_NAME change the screen; other events fall through. The
        // saved avatar file is not rewritten here, so a later share still attaches the file
        // written by updateUserInfo.
        switch (event) {
            case UPDATE_AVATAR:
                ImageLoader.getInstance().display(portrait, myInfo.getFigureurl());
                break;
            case UPDATE_NAME:
                tvNickName.setText(myInfo.getNickname());
                break;
        }
    }
}
