/*
 * Expandable list adapter for the add-friends screen. Each group is a GroupModel with a name and a
 * child list of UserInfo, which may be null. Child rows show a user's name, phone and avatar, plus
 * one of two buttons. Most groups show an add button that sends a friend request. The group at
 * index 2 instead shows an invite button that reports the invite to the server and opens the SMS
 * app. addedUid remembers users whose request succeeded, so after notifyDataSetChanged their rows
 * show the sent label.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.addFriend.AddFriendsActivity;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.HttpCallback;
import com.dorvolio.network.RetrofitHttpManager;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.presenters.UserSocialManager;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupExpandableAdapter extends BaseExpandableListAdapter {
    private List<AddFriendsActivity.GroupModel> data;
    private Activity activity;
    /**
     * Holds uids, as strings, whose friend request returned retcode 0 through this adapter.
     * Nothing clears it, so a row bound again keeps its sent label.
     */
    private ArrayList<String> addedUid = new ArrayList<>();

    public GroupExpandableAdapter(Activity mainActivity, List<AddFriendsActivity.GroupModel> groups) {
        data = groups;
        activity = mainActivity;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a child list has no children, as getGroupView shows it.
        return data.get(groupPosition).childs == null ? 0 : data.get(groupPosition).childs.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).childs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {

        GroupHolderView groupHolderView = null;
        // Inflates a row only when no view is being reused. The holder is stored as the view's
        // tag, so reused views skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.add_friend_list_header_item, null);
            groupHolderView = new GroupHolderView(convertView);
            convertView.setTag(groupHolderView);
        } else {
            groupHolderView = (GroupHolderView) convertView.getTag();
        }

        groupHolderView.title.setText(data.get(groupPosition).name);

        // The arrow points up for an expanded group and down for a collapsed one. It is hidden for
        // groups whose child list is null, since their child count is 0.
        if (isExpanded) {
            groupHolderView.iv.setImageResource(R.drawable.triangle_up);
        } else {
            groupHolderView.iv.setImageResource(R.drawable.triangle_down);
        }

        if (data.get(groupPosition).childs == null){
            groupHolderView.iv.setVisibility(View.GONE);
        } else {
            groupHolderView.iv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        GroupChildHolder childHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.add_friend_list_child_item, null);
            childHolder = new GroupChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (GroupChildHolder) convertView.getTag();
        }

        final UserInfo info = data.get(groupPosition).childs.get(childPosition);

        childHolder.user_name.setText(info.getUname());
        childHolder.user_phone.setText(info.getPhoneNum());

        // Index 2 is the invite section: the invite button shows here and the add button is hidden
        // below. Group order in data must match this index.
        childHolder.invite_btn.setVisibility(groupPosition == 2 ? View.VISIBLE : View.INVISIBLE);
        // The row's user is stored as the button's tag and read back on click, so the listener
        // acts on the user most recently bound to this view.
        childHolder.invite_btn.setTag(info);
        childHolder.invite_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo tag_info = (UserInfo) view.getTag();

                Uri uri = Uri.parse("smsto:" + tag_info.getPhoneNum());
                // Reports the invite to the server first, without waiting for the answer. The SMS
                // app then opens with the user's name followed by the invite text.
                notify_invite_action(tag_info.getPhoneNum());
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                sendIntent.putExtra("sms_body", tag_info.getUname() + "，我给你拍了段视频，你装下这个东西来看我吧 http://share.example/html/land.html");
                activity.startActivity(sendIntent);
            }
        });

        // Label priority: a current friend shows 已添加; otherwise a user in addedUid or with ext
        // sent shows 已发送; otherwise the label is 添加. The label is set even in the invite group,
        // where the button is hidden.
        if (UserSocialManager.instance().isUserFriend("" + info.getUid())) {
            childHolder.add_btn.setText("已添加");
        } else if (addedUid.contains("" + info.getUid()) || StringUtil.isEquals("sent", info.getExt())) {
            childHolder.add_btn.setText("已发送");
        } else {
            childHolder.add_btn.setText("添加");
        }
        childHolder.add_btn.setVisibility(groupPosition == 2 ? View.INVISIBLE : View.VISIBLE);
        childHolder.add_btn.setTag(info);
        childHolder.add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final UserInfo tag_info = (UserInfo) view.getTag();

                // Clicks do nothing for users with ext friend or sent, users already in addedUid,
                // and current friends, so none of these gets a new request.
                if (StringUtil.isEquals(tag_info.getExt(), "friend") || StringUtil.isEquals(tag_info.getExt(), "sent") || addedUid.contains("" + tag_info.getUid()) || UserSocialManager.instance().isUserFriend("" + tag_info.getUid())) {
                    return;
                }

                // The user's own id and nickname come from the MyInfo stored under key_my_info.
                // The params are wrapped by buildParam before the call.
                MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
                Map<String, String> params = new HashMap<>();
                params.put("userID", myInfo.getUserid());
                params.put("targetID", String.valueOf(tag_info.getUid()));
                params.put("message", myInfo.getNickname() + "请求加你为好友");
                RetrofitHttpManager.getInstance().httpInterface.addContactFriend(RetrofitHttpManager.getInstance().buildParam(params)).enqueue(new HttpCallback() {
                    @Override
                    public void OnSucceed(String str) {
                        try {
                            JSONObject response = new JSONObject(str);
                            // On retcode 0 the uid is recorded and the adapter is redrawn, so the
                            // label turns to 已发送. Any other retcode shows the server's retmsg. A
                            // parse error or a network failure shows a try-again toast.
                            if (response.getInt("retcode") == 0) {
                                UIUtils.showToast(activity, "发送请求成功");
                                addedUid.add("" + tag_info.getUid());
                                GroupExpandableAdapter.this.notifyDataSetChanged();
                            } else {
                                UIUtils.showToast(activity, response.getString("retmsg"));
                            }
                        } catch (Exception e) {
                            UIUtils.showToast(activity, "发送请求失败，请稍后再试");
                        }
                    }

                    @Override
                    public void OnFailed(int errCode, String errMsg) {
                        UIUtils.showToast(activity, "发送请求失败，请稍后再试");
                    }
                });
            }
        });
        ImageLoader.getInstance().display(childHolder.user_avatar, info.getFigUrl());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the title text and the expand arrow of a group row.
     */
    class GroupHolderView {
        TextView title;
        ImageView iv;

        public GroupHolderView(View view) {
            title = (TextView) view.findViewById(R.id.tv_title);
            iv = (ImageView) view.findViewById(R.id.imageView);
        }

    }

    /**
     * Caches the views of a child row, which are looked up once when the row is inflated.
     */
    class GroupChildHolder {
        TextView user_name;
        SimpleDraweeView user_avatar;
        TextView user_phone;
        TextView invite_btn;
        TextView add_btn;
        public GroupChildHolder(View view) {
            user_name = (TextView) view.findViewById(R.id.user_name);
            user_avatar = (SimpleDraweeView) view.findViewById(R.id.user_avatar);
            user_phone = (TextView) view.findViewById(R.id.user_phone);
            invite_btn = (TextView) view.findViewById(R.id.invite_btn);
            add_btn = (TextView) view.findViewById(R.id.add_btn);
        }
    }


    /**
     * Reports to the server that the current user invited this phone number. Nothing waits on the
     * result, since both callbacks are empty. The user id here comes from MySelfInfo, not from
     * key_my_info.
     */
    private void notify_invite_action(String phoneNum) {
        Map<String, String> param = new HashMap<>();
        param.put("userID", MySelfInfo.getInstance().getId());
        param.put("target_cellphone", phoneNum);
        RetrofitHttpManager.getInstance().httpInterface.notify_invite_action(RetrofitHttpManager.getInstance().buildParam(param)).enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String str) {
            }
            @Override
            public void OnFailed(int errCode, String errMsg) {
            }
        });
    }
}
