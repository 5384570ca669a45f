/*
 * Endpoint URLs kept as string constants, grouped by the section comments into account, follow,
 * friend, group, short-video and activity calls. The class only builds these strings when it loads
 * and sends nothing itself.
 */
package com.dorvolio.network;

/**
 * URLs of the app server called through HttpUtil. They share NetWorkClient's base, so an operation
 * that HttpInterface or UserApiService also declares is reached at the same path by both clients.
 */
public class PrprConstants {
    /**
     * Each constant is HOST followed directly by a path with no leading slash, so the base must
     * end in '/' for the URLs to form.
     */
    private static final String HOST = NetWorkClient.HOST_URL;

    // 账号
    public static final String PRPR_URL_GET_ACCOUNT_DETAIL = HOST + "users/getdetail";
    /**
     * TaskImpl.postClientInfo posts the user id and push token here.
     */
    public static final String PRPR_URL_SET_ACCOUNT_DETAIL = HOST + "users/setdetail";
    /**
     * The only path here that ends in '/'; TaskImpl.uploadFile posts the file to it unchanged.
     */
    public static final String PRPR_URL_UPLOAD_IMG = HOST + "image/upload/";
    public static final String PRPR_LOGIN_OUT = HOST + "login/logout";

    // 关注
    public static final String PRPR_URL_ADD_FOLLOW = HOST + "users/follow/add";
    public static final String PRPR_URL_REMOVE_FOLLOW = HOST + "users/follow/remove";
    public static final String PRPR_URL_MY_FANS = HOST + "users/follow/fans";

    // 好友
    public static final String PRPR_URL_MY_FRIENDS = HOST + "friend/list";
    public static final String PRPR_FRIEND_DELETE_URL = HOST + "friend/delete";
    /**
     * These three apply paths list pending friend requests and accept or decline one of them.
     */
    public static final String PRPR_ADD_FRIEND_REQUEST_LIST = HOST + "friend/apply/list";
    public static final String PRPR_FRIEND_ACCEPT_INVITE = HOST + "friend/apply/accept";
    public static final String PRPR_FRIEND_DECLINE_INVITE = HOST + "friend/apply/decline";

    // 群
    public static final String PRPR_CREATE_GROUP_URL = HOST + "group/op/create_group";
    public static final String PRPR_HOST_DELETE_GROUP = HOST + "group/op/del_group";
    public static final String PRPR_MEMBER_QUIT_GROUP = HOST + "group/op/quit_group";
    public static final String PRPR_GET_GROUP_INFO = HOST + "group/info/get";
    public static final String PRPR_SET_GROUP_INFO = HOST + "group/info/set";
    public static final String PRPR_GROUP_MEMBER_LIST = HOST + "group/list/member";
    public static final String PRPR_ALL_GROUP_LIST = HOST + "group/list/all";
    public static final String PRPR_GROUP_INVITE_MUTIPLE = HOST + "group/invite/new_mutiple";
    /**
     * Group invites have their own list, accept and decline paths, separate from the friend apply
     * ones.
     */
    public static final String PRPR_GROUP_MY_INVITE_LIST = HOST + "group/invite/my_list";
    public static final String PRPR_GROUP_ACCEPT_INVITE = HOST + "group/invite/accept";
    public static final String PRPR_GROUP_DECLINE_INVITE = HOST + "group/invite/decline";

    // 视频
    public static final String PRPR_VIDEO_PIAZZA_DELETE = HOST + "shortvideo/delete_video";

    // 活动
    public static final String JX_ACTIVITY_CONFIG = HOST + "activity/get_config";
}
