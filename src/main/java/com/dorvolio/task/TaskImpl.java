package com.dorvolio.task;

import com.dorvolio.base.BaseResponse;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.UserDetail;
import com.dorvolio.network.mode.response.UserDetails;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Background jobs for the signed-in user. Each runs off the main thread and only logs its answer,
 * except updateUserInfo, which caches the fetched detail under "key_user_info_detail".
 */
public class TaskImpl implements Task {

    /**
     * Uploads an image file to the image upload endpoint.
     */
    @Override
    public void uploadFile(final File file) {
        new Thread() {
            @Override
            public void run() {
                String result = HttpUtil.uploadPicture(PrprConstants.PRPR_URL_UPLOAD_IMG, file);
                Logger.d("uploadFile: " + result);
            }
        }.start();
    }

    /**
     * Fetches the signed-in user's own detail and caches it.
     */
    @Override
    public void updateUserInfo() {
        String userId = MySelfInfo.getInstance().getId();
        if (StringUtil.isEmpty(userId)) {
            return;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID(userId);
        userInfo.setTargetID(userId);
        NetWorkClient.getUserApiService().getUserDetail(userInfo).enqueue(new Callback<BaseResponse<UserDetails>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserDetails>> call, Response<BaseResponse<UserDetails>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getRetcode() == 0
                        && response.body().getData() != null) {
                    UserDetail userDetail = response.body().getData().getUser();
                    if (userDetail != null) {
                        SPUtil.putObject("key_user_info_detail", userDetail);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserDetails>> call, Throwable t) {
                Logger.d("updateUserInfo error: " + t.getMessage());
            }
        });
    }

    /**
     * Sends the push token of the signed-in user to the account-detail endpoint; HttpUtil adds the
     * platform, version and device fields to the body.
     */
    @Override
    public void postClientInfo() {
        final String userId = MySelfInfo.getInstance().getId();
        if (StringUtil.isEmpty(userId)) {
            return;
        }
        final String token = SPUtil.getString("key_umeng_token");
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("userID", userId);
                params.put("deviceToken", token);
                String result = HttpUtil.postRequest(PrprConstants.PRPR_URL_SET_ACCOUNT_DETAIL, params);
                Logger.d("postClientInfo: " + result);
            }
        }.start();
    }
}
