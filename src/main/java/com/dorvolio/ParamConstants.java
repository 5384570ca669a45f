/*
 * Shared constants: the auto-refresh period in milliseconds and its 10-second test value, a 16000
 * value, a limit of three retries with one second between failed requests, and a feedback tag.
 */
package com.dorvolio;

public class ParamConstants {
    /**
     * 自动刷新周期，五分钟
     */
    public static final long TIME_AUTO_REFERSH_CYCLE = 5 * 60 * 1000;
    public static final long TIME_AUTO_REFERSH_CYCLE_TEST = 10 * 1000;
    public static final int TIME_CYCLE_DAQ = 16000;
    public static final int MAX_RETRY_TIME = 3;                                                        // 最大重试次数
    public static final long TIME_WAIT_REQUEST_FAIL = 1000;                // http请求失败后再次请求时间间隔

    public static final String TAG_USER_FEEDBACK = "zhangyutv_user_feedback";                        // 用户反馈
}
