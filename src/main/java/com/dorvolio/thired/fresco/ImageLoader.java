package com.dorvolio.thired.fresco;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Sets up Fresco and shows images in SimpleDraweeViews.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Initialises Fresco; must run before any SimpleDraweeView is made.
     */
    public void configFresco(Context context) {
        Fresco.initialize(context);
    }

    /**
     * Shows the image at url: a network URL, a URI with a scheme, or a local file path. A null or
     * empty url leaves the view's placeholder.
     */
    public void display(SimpleDraweeView view, String url) {
        if (url != null && url.startsWith("/")) {
            view.setImageURI(Uri.fromFile(new File(url)));
        } else if (url == null || url.length() == 0) {
            view.setImageURI((Uri) null);
        } else {
            view.setImageURI(Uri.parse(url));
        }
    }

    /**
     * Shows a drawable resource of the app.
     */
    public void display(SimpleDraweeView view, int resId) {
        view.setActualImageResource(resId);
    }
}
