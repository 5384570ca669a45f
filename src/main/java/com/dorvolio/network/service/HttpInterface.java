/*
 * Retrofit service for the friend, group and short-video endpoints. Each method maps one POST path
 * to a body object and a typed BaseResponse or BaseListResponse, except those taking RequestBody
 * and returning ResponseBody, which leave building and parsing the JSON to the caller. Some paths
 * are served by two methods with different body and result types, so a server change to one path
 * affects both. Each method returns an unexecuted Call; the caller chooses execute or enqueue.
 */
package com.dorvolio.network.service;

import com.dorvolio.base.BaseListResponse;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.network.mode.request.AddFriend;
import com.dorvolio.network.mode.request.Contacts;
import com.dorvolio.network.mode.request.CreateGroup;
import com.dorvolio.network.mode.request.DeleteGroupMember;
import com.dorvolio.network.mode.request.ExitGroup;
import com.dorvolio.network.mode.request.GroupInfo;
import com.dorvolio.network.mode.request.GroupInfoChange;
import com.dorvolio.network.mode.request.InviteGroupMember;
import com.dorvolio.network.mode.request.MarkVideoList;
import com.dorvolio.network.mode.request.Search;
import com.dorvolio.network.mode.request.UserDetail;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.request.VideoList;
import com.dorvolio.network.mode.response.ContactsFriend;
import com.dorvolio.network.mode.response.FriendListItem;
import com.dorvolio.network.mode.response.GroupCreated;
import com.dorvolio.network.mode.response.GroupMemberItem;
import com.dorvolio.network.mode.response.ResponseGroupInfo;
import com.dorvolio.network.mode.response.SearchUser;
import com.dorvolio.network.mode.response.UserDetails;
import com.dorvolio.network.mode.response.VideoGroup;
import com.dorvolio.network.mode.response.VideoListItems;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * searchUser and notify_invite_action begin their paths with "/", which Retrofit resolves from the
 * host root instead of appending to the base URL's path; the rest are relative. users/getdetail
 * serves getUserDetail and searchJXUser, users/find_phonebook serves postContacts and the
 * RequestBody getFriendList, and friend/apply/new serves addFriend and addContactFriend.
 */
public interface HttpInterface {
    //视频列表
    @POST("shortvideo/get_session_video_list_adjust")
    Call<BaseResponse<VideoListItems>> getMarkVideoList(@Body MarkVideoList markVideoList);

    /**
     * Same result wrapper as getMarkVideoList, but the path without "_adjust" and a VideoList body
     * instead of MarkVideoList.
     */
    @POST("shortvideo/get_session_video_list")
    Call<BaseResponse<VideoListItems>> getVideoList(@Body VideoList videoList);

    //获取群信息
    @POST("group/info/get")
    Call<BaseResponse<ResponseGroupInfo>> getGroupInfo(@Body GroupInfo groupInfo);

    //获取用户详情
    @POST("users/getdetail")
    Call<BaseResponse<UserDetails>> getUserDetail(@Body UserDetail userDetail);

    //根据手机号/用户名搜索好友
    @POST("/users/search_by_number")
    Call<BaseListResponse<SearchUser>> searchUser(@Body Search search);

    //申请添加好友
    @POST("friend/apply/new")
    Call<BaseResponse> addFriend(@Body AddFriend addFriend);

    //创建群
    @POST("group/op/create_group")
    Call<BaseResponse<GroupCreated>> createGroup(@Body CreateGroup createGroup);

    //群成员列表
    @POST("group/list/member")
    Call<BaseListResponse<GroupMemberItem>> getGroupMember(@Body GroupInfo groupInfo);

    //用户的好友列表
    @POST("friend/list")
    Call<BaseListResponse<FriendListItem>> getFriendList(@Body UserInfo userInfo);

    //修改群属性
    @POST("group/info/set")
    Call<BaseResponse> changeGroupInfo(@Body GroupInfoChange groupInfoChange);

    //邀请群成员
    @POST("group/invite/new_mutiple")
    Call<BaseResponse> inviteGroupMember(@Body InviteGroupMember inviteGroupMember);

    //删除群成员
    @POST("group/member/kick_user")
    Call<BaseResponse> deleteGroupMember(@Body DeleteGroupMember deleteGroupMember);

    //解散群
    @POST("group/op/del_group")
    Call<BaseResponse> deleteGroup(@Body ExitGroup exitGroup);

    //退出群
    @POST("group/op/quit_group")
    Call<BaseResponse> quitGroup(@Body ExitGroup exitGroup);

    //删除某个好友
    @POST("friend/delete")
    Call<BaseResponse> deleteFriend(@Body UserDetail userDetail);

    /**
     * Raw RequestBody in, raw ResponseBody out: the caller builds the JSON and must close the
     * returned body after reading it.
     */
    @POST("users/bind_unionid")
    Call<ResponseBody> bind_wx_unionid(@Body RequestBody requestBody);

    //获取全部视频列表
    @POST("video_session/get_all_video_session")
    Call<BaseResponse<VideoGroup>> getAllVideos(@Body UserInfo userInfo);

    //获取视频上传凭证
    @POST("shortvideo/get_video_token/v2")
    Call<ResponseBody> updateUploadSessionID(@Body RequestBody requestBody);

    //通知已通过手机号邀请新用户
    @POST("/friend/invite_new_comer_with_cellphone")
    Call<ResponseBody> notify_invite_action(@Body RequestBody requestBody);

    //搜索用户
    @POST("users/getdetail")
    Call<ResponseBody> searchJXUser(@Body RequestBody requestBody);

    //上传用户的通讯录
    @POST("users/find_phonebook")
    Call<BaseListResponse<ContactsFriend>> postContacts(@Body Contacts request);

    //查询通讯录中的好友
    @POST("users/find_phonebook")
    Call<ResponseBody> getFriendList(@Body RequestBody requestBody);

    //申请添加通讯录好友
    @POST("friend/apply/new")
    Call<ResponseBody> addContactFriend(@Body RequestBody requestBody);

}
