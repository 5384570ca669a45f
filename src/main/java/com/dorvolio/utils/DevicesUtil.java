package com.dorvolio.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.dorvolio.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Device facts: screen size, manifest meta-data, phone book and microphone access.
 */
public class DevicesUtil {

    public static int getWidthPixels() {
        return GlobalConfig.instance().getScreenWidth();
    }

    public static int getHeightPixels() {
        return GlobalConfig.instance().getScreenHeight();
    }

    /**
     * The application meta-data value under key in the manifest, or null when there is none.
     */
    public static String getApplicationMetadata(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the phone book: phone number (spaces and dashes removed) to contact name. Empty when
     * the phone book cannot be read.
     */
    public static Map<String, String> getContactsPhones(Context context) {
        Map<String, String> phones = new HashMap<>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    if (StringUtil.isEmpty(number)) {
                        continue;
                    }
                    number = number.replace(" ", "").replace("-", "");
                    phones.put(number, cursor.getString(1));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phones;
    }

    /**
     * True when the app may record audio.
     */
    public static boolean isCanUseAudio(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
