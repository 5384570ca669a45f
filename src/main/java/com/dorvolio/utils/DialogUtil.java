package com.dorvolio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorvolio.thired.umeng.UmengManager;
import com.dorvolio.umeng.Share;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Builds the app's common dialogs. The get* methods return the dialog unshown.
 */
public class DialogUtil {
    /** Request codes of the picture flow; the callers' onActivityResult matches them. */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_ALBUM = 101;
    /** The camera permission request code the callers' onRequestPermissionsResult matches. */
    private static final int REQUEST_CAMERA_PERMISSION = 10001;

    /**
     * A dialog with one confirming button that calls listener.
     */
    public static AlertDialog getDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .create();
    }

    /**
     * An indeterminate progress dialog showing message.
     */
    public static ProgressDialog getWaitDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }

    /** Shows the dialog unless it is null or already showing. */
    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Dismisses the dialog if it is showing and its activity is not finishing. */
    public static void safeCloseDialog(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Offers the camera or the album. The camera is opened through PhotoCaptureUtil under request
     * 100 once the camera permission is held; without it the permission is asked under 10001 and
     * the activity starts the capture from onRequestPermissionsResult. The album opens
     * GetPictureActivity under request 101. Both results carry the file under "image_path".
     */
    public static AlertDialog getPictureDialog(final Activity activity) {
        String[] items = {"拍照", "从相册选择"};
        return new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(
                                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA_PERMISSION);
                            } else {
                                PhotoCaptureUtil.photoCapture(activity, REQUEST_CAMERA);
                            }
                        } else {
                            Intent intent = new Intent(activity, GetPictureActivity.class);
                            intent.putExtra("image_type", GetPictureActivity.TYPE_ALBUM);
                            activity.startActivityForResult(intent, REQUEST_ALBUM);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /**
     * Offers the share platforms and shares share to the chosen one, with a toast for the outcome.
     */
    public static void showShareDialog(final Activity activity, final Share share) {
        final SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
        String[] items = {"微信", "QQ", "新浪微博"};
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UmengManager.getInstance().toShare(activity, share, platforms[which],
                                shareListener);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showShort("分享成功");
        }
    };
}
