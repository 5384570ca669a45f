package com.dorvolio.base;

import java.util.List;

/**
 * The server's answer whose data is a JSON array: {"retcode":0,"retmsg":"...","data":[...]}.
 */
public class BaseListResponse<T> extends BaseResponse<List<T>> {
}
