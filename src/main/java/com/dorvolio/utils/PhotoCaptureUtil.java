package com.dorvolio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera capture. The photo is taken through GetPictureActivity, which hands the file back to the
 * caller under "image_path" with the caller's request code.
 */
public class PhotoCaptureUtil {

    /**
     * Starts a capture into a new file and returns that file's Uri. The caller's onActivityResult
     * gets requestCode with the file path under "image_path".
     */
    public static Uri photoCapture(Activity activity, int requestCode) {
        File file = createImageFile(activity);
        Intent intent = new Intent(activity, GetPictureActivity.class);
        intent.putExtra("image_type", GetPictureActivity.TYPE_CAMERA);
        intent.putExtra("image_path", file.getAbsolutePath());
        activity.startActivityForResult(intent, requestCode);
        return Uri.fromFile(file);
    }

    /**
     * A new, not yet existing file named by the current time in the app's pictures folder.
     */
    static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + name + ".jpg");
    }
}
