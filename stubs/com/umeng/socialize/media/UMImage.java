/* Stand-in for the Umeng share SDK (not served by any registry): an image to share. */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;

    private File file;
    private String url;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }

    /** The local file's path, else the URL. */
    @Override
    public String toString() {
        return file != null ? file.getPath() : url;
    }
}
