/* Stand-in for the Mob SMSSDK (not served by any registry): SMS verification codes for sign-in.
 * No SMS is sent; the code is made here, logged, and written to
 * ${java.io.tmpdir}/dorvolio-sms-code.txt as "<country> <phone> <code>". */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Results reach the registered handlers on the main looper.
 */
public class SMSSDK {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    /** The last code made, keyed by "<country> <phone>". */
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    private SMSSDK() {
    }

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Makes a 4-digit code for the phone, logs it and writes it to the code file, then reports
     * EVENT_GET_VERIFICATION_CODE as complete (data false: no smart verification).
     */
    public static void getVerificationCode(String country, String phone, OnSendMessageHandler handler) {
        if (handler != null && handler.onSendMessage(country, phone)) {
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (SMSSDK.class) {
            codes.put(country + " " + phone, code);
        }
        String line = country + " " + phone + " " + code;
        Log.i(TAG, "verification code: " + line);
        try {
            Writer writer = new FileWriter(codeFile());
            writer.write(line + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + codeFile(), e);
        }
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /**
     * Compares the code with the one made for that phone.
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        String expected;
        synchronized (SMSSDK.class) {
            expected = codes.get(country + " " + phone);
        }
        if (expected != null && expected.equals(code)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            JSONObject error = new JSONObject();
            try {
                error.put("status", 468);
                error.put("detail", expected == null ? "请先获取验证码" : "验证码错误");
            } catch (JSONException ignored) {
            }
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(error.toString()));
        }
    }

    /** The file the last code is written to. */
    private static File codeFile() {
        return new File(System.getProperty("java.io.tmpdir"), "dorvolio-sms-code.txt");
    }

    private static void afterEvent(final int event, final int result, final Object data) {
        final List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<EventHandler>(handlers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : targets) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
