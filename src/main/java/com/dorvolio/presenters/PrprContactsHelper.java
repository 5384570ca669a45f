package com.dorvolio.presenters;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dorvolio.base.PrprApplication;
import com.dorvolio.model.ContactNum;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.HttpCallback;
import com.dorvolio.network.RetrofitHttpManager;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that reads the phone's contacts, sends their numbers to the server, and splits them
 * into registered users and contacts who have not joined.
 */
public class PrprContactsHelper {


    public interface OnUpdateFriendsResponseListener {
        public void onResponse(String response, boolean isSuccess, ArrayList<UserInfo> prp_friends, ArrayList<UserInfo> unJoinedList);
    }

    private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
    private Map<Integer, ContactNum> contactIdMap = null;
    private ArrayList<UserInfo> contactList = new ArrayList<UserInfo>();
    private static PrprContactsHelper mInstance = null;
    private OnUpdateFriendsResponseListener mOnUpdateFriendsResponseListener;
    private String contactNums = "";

    private PrprContactsHelper() {

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PrprContactsHelper instance() {
        if (mInstance == null)
            mInstance = new PrprContactsHelper();
        return mInstance;
    }

    /**
     * Stores the listener, replacing any earlier one, and starts the contacts query. The rows
     * arrive later in onQueryComplete. Token 0 and the null cookie are not read by the handler.
     */
    public void gainUserContacts(OnUpdateFriendsResponseListener listener) {
        this.mOnUpdateFriendsResponseListener = listener;

        // new一个异步查询数据库类对象
        asyncQueryHandler = new MyAsyncQueryHandler(PrprApplication.getContext().getContentResolver());

        // 联系人提供者的uri
        Uri uri = Phone.CONTENT_URI;

        // 查询的字段
        String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY };

        // 按照sort_key升序查询
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // Both collections are rebuilt on every query, so rows from an earlier call never mix
            // into this result.
            contactIdMap = new HashMap<Integer, ContactNum>();
            contactList = new ArrayList<UserInfo>();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst(); // 游标移动到第一项
                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    // Strips dashes and whitespace, so "010-1234 5678" becomes "01012345678".
                    if (number.contains("-"))
                        number = number.replaceAll("-", "");
                    number = number.replaceAll("\\s*", "");
                    number = number.replaceAll(" ", "");
                    String numberFormat = "";
                    // Converts the number to international form. A leading "00" becomes "+", so
                    // "008613800138000" becomes "+8613800138000". A leading "+" is kept. Any other
                    // number gets the user's stored zone code prepended.
                    if (number.startsWith("00")) {
                        numberFormat = "+" + number.substring(2, number.length());
                    } else if (number.startsWith("+")) {
                        numberFormat = number;
                    } else {
                        MyInfo info = SPUtil.getObject("key_my_info", MyInfo.class);
                        String prefix = info.getZoneCode();
                        numberFormat = prefix + number;
                    }
                    int contactId = cursor.getInt(4);

                    // A contact with several numbers has several rows. Only the first row for each
                    // CONTACT_ID, in sort_key order, is kept.
                    if (!contactIdMap.containsKey(Integer.valueOf(contactId))) {
                        //无此联系人
                        ContactNum contactNum = new ContactNum();
                        contactNum.setNumber(numberFormat);
                        contactNum.setName(name);
                        contactIdMap.put(contactId, contactNum);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            contactNums = "";
            // The output follows HashMap iteration order, not sort order. Numbers are joined
            // without a leading comma, as "a,b,c". With no contacts, phoneBook is sent as "".
            for (Map.Entry<Integer, ContactNum> entry : contactIdMap.entrySet()) {
                if (StringUtil.isEmpty(contactNums)) {
                    contactNums += entry.getValue().getNumber();
                } else {
                    contactNums += "," + entry.getValue().getNumber();
                }
                UserInfo entry_bean = new UserInfo();
                entry_bean.setPhoneNum(entry.getValue().getNumber());
                entry_bean.setUname(entry.getValue().getName());
                contactList.add(entry_bean);
            }

            Map<String, String> args = new HashMap<>();
            args.put("userID", MySelfInfo.getInstance().getId());
            args.put("phoneBook", contactNums);
            RetrofitHttpManager.getInstance().httpInterface.getFriendList(RetrofitHttpManager.getInstance().buildParam(args)).enqueue(new HttpCallback() {

                @Override
                public void OnSucceed(String string) {
                    try {
                        JSONObject obj = new JSONObject(string);
                        JSONArray arr = obj.getJSONArray("data");
                        ArrayList<UserInfo> prpr_friends = new ArrayList<UserInfo>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject entry = arr.getJSONObject(i);
                            UserInfo info = UserInfo.fromGroupJson(entry);
                            if (info != null) {
                                prpr_friends.add(info);
                            }

                            // Removes every contact whose number matches a registered user. What
                            // is left in contactList is passed to the listener as the not-joined
                            // list. A match needs the server's number to equal numberFormat
                            // exactly.
                            Iterator<UserInfo> iterator = contactList.iterator();
                            while (iterator.hasNext()) {
                                UserInfo userInfo = iterator.next();
                                if (info != null && StringUtil.isEquals(userInfo.getPhoneNum(), info.getPhoneNum())) {
                                    iterator.remove();
                                }
                            }
                        }

                        mOnUpdateFriendsResponseListener.onResponse(string, true, prpr_friends, contactList);
                    } catch (Exception e) {
                        // If parsing fails partway, contactList has been filtered only up to the
                        // failing entry.
                        mOnUpdateFriendsResponseListener.onResponse("exception=" + string, false, new ArrayList<UserInfo>(), contactList);
                    }
                }

                @Override
                public void OnFailed(int errorCode, String errorMsg) {
                    mOnUpdateFriendsResponseListener.onResponse("exception=" + errorMsg, false, new ArrayList<UserInfo>(), contactList);
                }
            });
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * Returns the upper-cased first non-blank character if it is an ASCII letter, otherwise "#".
     * For example, " abc" gives "A" and a null or blank string gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }
}
