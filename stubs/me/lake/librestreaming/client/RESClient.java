/* Stand-in for librestreaming (not served by any registry): the camera and recorder. Prepare
 * succeeds when the app holds the CAMERA permission, as the camera opens on a device; preview
 * succeeds; a recording is a small placeholder MP4 file written to the path it is started
 * with, handed to the OnVideoRecordFinishListener when it stops. */
package me.lake.librestreaming.client;

import android.Manifest;
import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import me.lake.librestreaming.core.listener.OnVideoRecordFinishListener;
import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;
import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.Size;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filters and camera switches are logged (tag RESClient); nothing is drawn.
 */
public class RESClient {

    private static final String TAG = "RESClient";

    /** An MP4 "ftyp" box: the placeholder clip. */
    private static final byte[] PLACEHOLDER_CLIP = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private RESConfig config;
    private OnVideoRecordFinishListener onVideoRecordFinishListener;
    private String recordPath;

    public boolean prepare(RESConfig config) {
        this.config = config;
        return ActivityThread.currentApplication().checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The size of the recorded picture: the config's target size. */
    public Size getVideoSize() {
        return config.getTargetVideoSize();
    }

    public void setOnVideoRecordFinishListener(OnVideoRecordFinishListener listener) {
        onVideoRecordFinishListener = listener;
    }

    /** @param filter the filter to apply, or null for none */
    public void setHardVideoFilter(BaseHardVideoFilter filter) {
        Log.i(TAG, "filter: " + (filter == null ? "none" : filter.getClass().getSimpleName()));
    }

    public boolean swapCamera() {
        Log.i(TAG, "camera swapped");
        return true;
    }

    public void startPreview(SurfaceTexture surface, int width, int height) {
    }

    public void updatePreview(int width, int height) {
    }

    public void stopPreview(boolean releaseTexture) {
    }

    /**
     * Starts recording to the file: writes the placeholder clip there.
     */
    public void startStreaming(String path) {
        recordPath = path;
        try {
            OutputStream out = new FileOutputStream(path);
            out.write(PLACEHOLDER_CLIP);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
        }
    }

    /**
     * Stops recording; the listener gets the file on the main looper.
     */
    public void stopStreaming() {
        final String path = recordPath;
        recordPath = null;
        if (path == null || onVideoRecordFinishListener == null) {
            return;
        }
        final OnVideoRecordFinishListener listener = onVideoRecordFinishListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoRecordFinish(path);
            }
        });
    }

    /** Releases the client; a recording still running is dropped. */
    public void destroy() {
        recordPath = null;
    }
}
