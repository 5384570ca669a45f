package com.dorvolio.utils;

import com.dorvolio.base.App;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads one file as a multipart/form-data POST on a background thread. The listener hears the
 * outcome on the main thread.
 */
public class PictureUploadUtil {
    private static final PictureUploadUtil instance = new PictureUploadUtil();

    private OnUploadProcessListener onUploadProcessListener;

    private PictureUploadUtil() {
    }

    public static PictureUploadUtil getInstance() {
        return instance;
    }

    public interface OnUploadProcessListener {
        /** Not called: the upload reports no progress. */
        void initUpload(int fileSize);

        /** Not called: the upload reports no progress. */
        void onUploadProcess(int uploadSize);

        /**
         * Called once at the end: 1 with the server's answer when it answered 200, else 3 (no
         * file, a failed request or another status) with null.
         */
        void onUploadDone(int responseCode, String message);
    }

    /** Replaces the listener; later uploads report to the new one. */
    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    /**
     * Sends the file at filePath under the form field fileKey, after the fields of param (may be
     * null), to requestURL.
     */
    public void uploadFile(String filePath, final String fileKey, final String requestURL,
            final Map<String, String> param) {
        final File file = new File(filePath);
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread() {
            @Override
            public void run() {
                String result = null;
                if (file.exists()) {
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    if (param != null) {
                        for (Map.Entry<String, String> entry : param.entrySet()) {
                            body.addFormDataPart(entry.getKey(), entry.getValue());
                        }
                    }
                    body.addFormDataPart(fileKey, file.getName(),
                            RequestBody.create(MediaType.parse("image/*"), file));
                    Request request = new Request.Builder().url(requestURL).post(body.build()).build();
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            result = response.body().string();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final String answer = result;
                App.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadDone(answer == null ? 3 : 1, answer);
                    }
                });
            }
        }.start();
    }

    /**
     * Reads the uploaded image's URL from the server's answer
     * {"retcode":0,"retmsg":"...","data":{"url":"..."}}: data.url when retcode is 0, else null.
     */
    public static String getImageUrlFromResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("retcode") != 0) {
                return null;
            }
            return object.getJSONObject("data").getString("url");
        } catch (Exception e) {
            return null;
        }
    }
}
