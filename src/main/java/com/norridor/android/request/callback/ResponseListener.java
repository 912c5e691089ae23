package com.norridor.android.request.callback;

/**
 * Receives results tagged with the request's action, so one listener can serve several requests.
 * errCode -1 marks a network failure.
 */
public interface ResponseListener<Data> {
    /**
     * 返回请求数据成功
     *
     * @param action 一个页面中的多个请求标识
     * @param data   成功时返回的数据
     */
    void onSuccess(String action, Data data);

    /**
     * 返回请求数据失败时的相关信息
     *
     * @param action  一个页面中的多个请求标识
     * @param errCode 错误标识
     * @param errMsg  错误信息
     */
    void onError(String action, int errCode, String errMsg);

}
