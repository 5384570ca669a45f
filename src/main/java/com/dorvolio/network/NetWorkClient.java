/*
 * Builds Retrofit service proxies for a base URL chosen once at class load. The two getters each
 * create their service on first call and cache it in a static field, so later calls share one
 * proxy. Each createService call builds its own OkHttp client with fixed timeouts and a Gson
 * converter.
 */
package com.dorvolio.network;

import com.dorvolio.base.App;
import com.dorvolio.network.service.HttpInterface;
import com.dorvolio.network.service.UserApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkClient {
    private static final String HOST_DEBUG = "http://staging.example:8080/";
    private static final String HOST_RELEASE = "https://api.example/";
    /**
     * A "dorvolio.server" system property overrides the host; otherwise the App's debug flag picks
     * staging or release. Retrofit requires the base URL to end in "/", so an override must too.
     */
    static final String HOST_URL = System.getProperty("dorvolio.server", App.getInstance().isDebug() ? HOST_DEBUG : HOST_RELEASE);

    /**
     * Filled lazily by getUserApiService and reused from then on.
     */
    private static UserApiService userApiService;
    private static HttpInterface httpInterface;

    public static UserApiService getUserApiService() {
        if (userApiService == null) {
            userApiService = createService(UserApiService.class);
        }
        return userApiService;
    }

    public static HttpInterface getApiInterface() {
        if (httpInterface == null) {
            httpInterface = createService(HttpInterface.class);
        }
        return httpInterface;
    }

    /**
     * 创建网络请求服务
     *
     * @param serviceClass  serviceClass
     * @param <T>           T
     * @return              服务
     */
    public static <T> T createService(Class<T> serviceClass) {
        // Each of the three timeouts is 10 seconds, so a stalled connect, read or write fails
        // after 10 seconds and reaches onFailure as flag -2 in HttpCallback.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) // 连接超时
                .readTimeout(10, TimeUnit.SECONDS) // 读取超时
                .writeTimeout(10, TimeUnit.SECONDS) // 写出超时
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HOST_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

}
