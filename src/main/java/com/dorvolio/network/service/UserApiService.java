/*
 * Retrofit endpoints for login, own profile, phone binding, image upload and friend list. The
 * typed calls wrap results in BaseResponse; uploadFile and getFriendList hand back the raw
 * ResponseBody.
 */
package com.dorvolio.network.service;

import com.dorvolio.base.BaseResponse;
import com.dorvolio.network.mode.request.BindPhone;
import com.dorvolio.network.mode.request.ClientInfo;
import com.dorvolio.network.mode.request.ThirdPlatformLogin;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.UserDetails;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UserApiService {

    /**
     * Both login methods post to login/foreignlogin and expect MyInfo; only the body class
     * differs.
     */
    @POST("login/foreignlogin")
    Call<BaseResponse<MyInfo>> loginByPhone(@Body ClientInfo clientInfo);

    @POST("login/foreignlogin")
    Call<BaseResponse<MyInfo>> loginBySocial(@Body ThirdPlatformLogin platformLogin);

    /**
     * Same path as HttpInterface.getUserDetail, but with a UserInfo body.
     */
    @POST("users/getdetail")
    Call<BaseResponse<UserDetails>> getUserDetail(@Body UserInfo userInfo);

    @POST("users/bind_phone")
    Call<BaseResponse> bindPhone(@Body BindPhone bindPhone);

    //上传图片
    @Multipart
    @POST("image/upload/")
    Call<ResponseBody> uploadFile(@Part MultipartBody.Part file);

    //获取好友列表
    @POST("friend/list")
    Call<ResponseBody> getFriendList(@Body UserInfo userInfo);
}
