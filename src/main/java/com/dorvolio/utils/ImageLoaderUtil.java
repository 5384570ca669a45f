package com.dorvolio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dorvolio.base.App;
import com.dorvolio.network.HttpUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into plain ImageViews and downloads images as Bitmaps. Network reads run on a
 * background pool; results are handed over on the main thread.
 */
public class ImageLoaderUtil {

    /**
     * Daemon threads, so a pending download never keeps the process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Told on the main thread once the image has been downloaded and decoded. Nothing is called
     * when the download fails.
     */
    public interface onDownloadListener {
        void onReady(Bitmap bitmap);
    }

    /**
     * Downloads url and shows it in imageView. A null or empty url leaves the view as it is.
     */
    public static void displayImage(Context context, final ImageView imageView, String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        download(context, url, new onDownloadListener() {
            @Override
            public void onReady(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    public static void displayImage(Context context, ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Shows a local image file, decoded down to about width x height (no scaling when either is
     * not positive).
     */
    public static void displayImage(Context context, ImageView imageView, File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Downloads and decodes the image at url in the background, then calls listener on the main
     * thread.
     */
    public static void download(Context context, final String url, final onDownloadListener listener) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap == null || listener == null) {
                    return;
                }
                App.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReady(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Downloads through HttpUtil into a file of the cache folder, one per pool thread, and
     * decodes it when the whole file arrived.
     */
    private static Bitmap loadBitmap(String url) {
        File file = new File(App.getInstance().getContext().getCacheDir(),
                "download-" + Thread.currentThread().getId());
        Bitmap bitmap = HttpUtil.download(url, file.getPath())
                ? BitmapFactory.decodeFile(file.getPath()) : null;
        file.delete();
        return bitmap;
    }
}
