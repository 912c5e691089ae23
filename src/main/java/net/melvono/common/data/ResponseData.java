/*
 * Contract for a parsed server reply; DataLoader treats code 0 as success and caches only those
 * replies.
 */
package net.melvono.common.data;

/**
 * 服务器返回的协议: 状态码, 消息, 数据
 *
 * @param <T> 数据类型
 */
public interface ResponseData<T> {
    int getCode();

    String getMsg();

    T getData();
}
