package com.dorvolio.utils;

import android.content.Context;
import android.os.Environment;

import com.dorvolio.base.App;

import java.io.File;

/**
 * Storage folders of the app.
 */
public class SDUtil {

    private static final String RECORD_FOLDER = "record";

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean isExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder for recorded clips and snapshots, created when missing.
     */
    public static File getSdCardPackageFile() {
        File dir = new File(getFileDir(), RECORD_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The app's own files folder on external storage, or the internal one when there is none.
     */
    public static File getFileDir() {
        Context context = App.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
