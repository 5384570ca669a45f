package com.dorvolio.network;

import com.dorvolio.network.service.HttpInterface;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Holds the Retrofit service for calls whose body is built from a parameter map.
 */
public class RetrofitHttpManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public HttpInterface httpInterface;

    private static final RetrofitHttpManager instance = new RetrofitHttpManager();

    private RetrofitHttpManager() {
        httpInterface = NetWorkClient.getApiInterface();
    }

    public static RetrofitHttpManager getInstance() {
        return instance;
    }

    /**
     * The parameters as a JSON object body.
     */
    public RequestBody buildParam(Map<String, String> params) {
        return RequestBody.create(JSON, new Gson().toJson(params));
    }
}
