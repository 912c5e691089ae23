/*
 * Carries the settings of one request: url, method code, expected response class, headers, form
 * params and a cacheable flag. HttpManager.enqueue reads the method, url and params. The shorter
 * constructors fill in method 0 for GET or 1 for form POST, leave headers null and default
 * cacheable to true unless told otherwise.
 */
package net.melvono.common.http;

import java.util.Map;

//    1.网络请求方式 0-Get, 1-Post表单
//    2.网络请求api
//    3.response的Class类型
//    4.header
//    5.post请求参数表单
//    6.cacheable--是否缓存

//GET 和 POST 请求的配置
public class RequestConfig<T> {
    //网络请求时需要拼装的Key-Value
    private final Map<String, String> params;
    //请求头
    private final Map<String, String> headers;
    private boolean cancelled;
    //请求地址
    private final String url;
    //是否缓存
    private boolean cacheable;
    //响应数据类定义
    private final Class<T> responseType;
    //请求方式
    private final int method;

    /**
     * Stores the arguments as given with no checks; headers and params may be null.
     */
    public RequestConfig(
            String url,
            int method,
            Class<T> responseType,
            Map<String, String> headers,
            Map<String, String> params,
            boolean cacheable
    ) {
        this.url = url;
        this.method = method;
        this.responseType = responseType;
        this.headers = headers;
        this.params = params;
        this.cacheable = cacheable;
    }

    // GET
    public RequestConfig(String url, Class<T> responseType) {
        // GET with null params and cacheable true.
        this(url, 0, responseType, null, null, true);
    }

    // POST 表单
    public RequestConfig(String url, Class<T> responseType, Map<String, String> params) {
        // Form POST; enqueue sends these params as the form fields.
        this(url, 1, responseType, null, params, true);
    }

    // GET
    public RequestConfig(String url, Class<T> responseType, boolean cacheable) {
        this(url, 0, responseType, null, null, cacheable);
    }

    public String getUrl() {
        return this.url;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 0 selects GET and 1 form POST in HttpManager.enqueue; any other value makes enqueue send
     * nothing new.
     */
    public int getMethod() {
        return this.method;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    public Class<T> getResponseType() {
        return this.responseType;
    }

    /**
     * Null for configs built by the GET constructors.
     */
    public Map<String, String> getParams() {
        return this.params;
    }
}
