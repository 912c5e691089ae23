/*
 * Hooks that a list screen provides for a header: build the header view, take its data from a
 * parsed protocol object, and redraw it.
 */
package net.melvono.common.loader;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

/**
 * 列表头部的回调: 创建头部, 从协议中取出头部数据, 刷新头部
 *
 * @param <H> 头部数据类型
 * @param <P> 协议类型
 */
public interface ListCallback<H, P> {
    H parseHeader(P protocol);

    void updateHeader();

    View createHeaderView(LayoutInflater inflater, ListView listView);
}
