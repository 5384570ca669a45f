/*
 * Turns Retrofit's raw-body callbacks into two abstract hooks: OnSucceed gets the response text,
 * and OnFailed gets a numeric flag and an optional message.
 */
package com.dorvolio.network;

import com.dorvolio.GlobalConfig;
import com.dorvolio.utils.BasicToolUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.UIUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallback implements Callback<ResponseBody> {
    public abstract void OnSucceed(String json);

    public abstract void OnFailed(int flag, String message);

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String body = null;
        // Non-2xx responses have a null body, so this read throws and body stays null; those,
        // empty bodies and read errors all yield OnFailed(-1, null).
        try {
            body = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(body)) {
            OnFailed(-1, null);
        } else {
            OnSucceed(body);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // Transport failures report flag -2 with the throwable's message; the toast shows only
        // when the device is offline, and OnFailed runs regardless.
        if (!BasicToolUtil.isConnectingToInternet(GlobalConfig.instance().getApplicationContext())) {
            UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "网络未连接，请检查网络后再试！");
        }
        throwable.printStackTrace();
        OnFailed(-2, throwable.getMessage());
    }
}
