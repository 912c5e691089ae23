package net.melvono.common.loader;

/**
 * 把服务器返回的json解析为协议对象
 *
 * @param <P> 协议类型
 */
public interface ProtocolParser<P> {
    /**
     * @return 解析结果, 失败时为 null
     */
    Object parseJson(String json, Class cls);
}
