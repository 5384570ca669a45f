package com.dorvolio.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Uploads one file as a multipart/form-data POST on a background thread. The listener hears the
 * file size, the bytes sent so far and the outcome, all on the main thread.
 */
public class PictureUploadUtil {
    /** The server answered 200; the message is its body. */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /** The file to upload does not exist. */
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /** The request failed or the server answered another status. */
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    private static PictureUploadUtil instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnUploadProcessListener onUploadProcessListener;

    private PictureUploadUtil() {
    }

    public static synchronized PictureUploadUtil getInstance() {
        if (instance == null) {
            instance = new PictureUploadUtil();
        }
        return instance;
    }

    public interface OnUploadProcessListener {
        /** Called once before sending, with the file size in bytes. */
        void initUpload(int fileSize);

        /** Called as the file is sent, with the bytes sent so far. */
        void onUploadProcess(int uploadSize);

        /** Called once at the end with one of the UPLOAD_*_CODE values and a message. */
        void onUploadDone(int responseCode, String message);
    }

    /** Replaces the listener; later uploads report to the new one. */
    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    /**
     * Sends the file at filePath under the form field fileKey, with the fields of param (may be
     * null) before it, to requestURL.
     */
    public void uploadFile(String filePath, final String fileKey, final String requestURL,
            final Map<String, String> param) {
        final File file = new File(filePath);
        final OnUploadProcessListener listener = onUploadProcessListener;
        if (!file.exists()) {
            sendDone(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(file, fileKey, requestURL, param, listener);
            }
        }).start();
    }

    private void upload(File file, String fileKey, String requestURL, Map<String, String> param,
            final OnUploadProcessListener listener) {
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    StringBuilder field = new StringBuilder();
                    field.append(PREFIX).append(boundary).append(LINE_END);
                    field.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"").append(LINE_END).append(LINE_END);
                    field.append(entry.getValue()).append(LINE_END);
                    out.write(field.toString().getBytes("UTF-8"));
                }
            }
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            StringBuilder head = new StringBuilder();
            head.append(PREFIX).append(boundary).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: ").append(contentType).append(LINE_END).append(LINE_END);
            out.write(head.toString().getBytes("UTF-8"));

            final int fileSize = (int) file.length();
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.initUpload(fileSize);
                    }
                }
            });
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            int sent = 0;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                sent += length;
                final int uploadSize = sent;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUploadProcess(uploadSize);
                        }
                    }
                });
            }
            in.close();
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                sendDone(listener, UPLOAD_SUCCESS_CODE, readAll(conn.getInputStream()));
            } else {
                sendDone(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + status);
            }
            conn.disconnect();
        } catch (Exception e) {
            sendDone(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private void sendDone(final OnUploadProcessListener listener, final int code,
            final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUploadDone(code, message);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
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
