package com.dorvolio.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Obtains a picture for the caller and returns it with RESULT_OK, or RESULT_CANCELED when none is
 * had. "image_type" selects the work:
 * <ul>
 * <li>100: takes a photo with the camera into the file named by "image_path" and returns that
 * path under "image_path";</li>
 * <li>101: picks an image from the gallery and returns a local file path under "image_path";</li>
 * <li>102: crops the image at "image_path" to a centred square of at most OUTPUT_SIZE pixels,
 * saves it as JPEG and returns the new file under "path".</li>
 * </ul>
 * It has no views of its own; register it with a translucent theme.
 */
public class GetPictureActivity extends Activity {
    public static final int TYPE_CAMERA = 100;
    public static final int TYPE_ALBUM = 101;
    public static final int TYPE_CROP = 102;

    /** Longest side, in pixels, of the processed picture. */
    private static final int OUTPUT_SIZE = 640;

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("image_type", TYPE_ALBUM);
        imagePath = getIntent().getStringExtra("image_path");
        // A recreated activity is already waiting for the camera or gallery.
        if (savedInstanceState != null) {
            return;
        }
        switch (type) {
            case TYPE_CAMERA:
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                startActivityForResult(capture, TYPE_CAMERA);
                break;
            case TYPE_CROP:
                String path = cropImage(imagePath);
                if (path != null) {
                    Intent data = new Intent();
                    data.putExtra("path", path);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            default:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, TYPE_ALBUM);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == TYPE_CAMERA) {
                File file = new File(imagePath);
                if (file.length() > 0) {
                    path = imagePath;
                }
            } else if (requestCode == TYPE_ALBUM && data != null && data.getData() != null) {
                path = toLocalPath(data.getData());
            }
        }
        if (path != null) {
            Intent result = new Intent();
            result.putExtra("image_path", path);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A file Uri gives its path; any other Uri is copied into a new local file.
     */
    private String toLocalPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = PhotoCaptureUtil.createImageFile(this);
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e("读取图片失败：" + uri);
            return null;
        }
    }

    /**
     * Decodes the image scaled down near OUTPUT_SIZE, cuts the centred square and writes it as a
     * JPEG file in the cache folder. Returns that file's path, or null when the image cannot be
     * read or written.
     */
    private String cropImage(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= OUTPUT_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int square = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - square) / 2,
                (bitmap.getHeight() - square) / 2, square, square);
        if (square > OUTPUT_SIZE) {
            cropped = Bitmap.createScaledBitmap(cropped, OUTPUT_SIZE, OUTPUT_SIZE, true);
        }
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
        } catch (Exception e) {
            Logger.e("保存图片失败：" + out);
            return null;
        }
        return out.getAbsolutePath();
    }
}
