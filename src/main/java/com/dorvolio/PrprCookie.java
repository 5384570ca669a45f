/*
 * Keeps a static name-to-value map of cookies. After every change it rebuilds one cookie string,
 * which getCookie returns without taking the lock.
 */
package com.dorvolio;

import com.dorvolio.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrprCookie {
    private static Map<String, String> mNameValuePair = new HashMap<String, String>();
    private static String cookieString = "";

    public static void AddCookie(String name, String value) {
        synchronized (mNameValuePair) {
            mNameValuePair.put(name, value);
            generateCookie();
        }
    }

    public static void removeCookie(String name) {
        synchronized (mNameValuePair) {
            // Rebuilds only when the name was present, so removing an unknown cookie leaves the
            // string untouched.
            if (mNameValuePair.containsKey(name)) {
                mNameValuePair.remove(name);
                generateCookie();
            }
        }
    }

    private static void generateCookie() {
        synchronized (mNameValuePair) {
            String cookie = "";
            Iterator<Map.Entry<String, String>> iter = mNameValuePair.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> pair = iter.next();
                // Pairs are joined with ; in HashMap order, so a=1 and b=2 give either a=1;b=2 or
                // b=2;a=1. An empty map gives an empty string.
                if (StringUtil.isNotEmpty(cookie)) {
                    cookie += ";";
                }
                cookie += pair.getKey() + "=" + pair.getValue();
            }
            cookieString = cookie;
        }
    }

    public static String getCookie() {
        return cookieString;
    }


}
