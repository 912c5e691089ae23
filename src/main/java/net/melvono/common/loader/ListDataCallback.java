/*
 * Hooks that a list screen provides to get its rows from a parsed protocol object, find the
 * AdapterView inside its root layout, and build the footer used while more items load.
 */
package net.melvono.common.loader;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * 列表数据的回调: 从协议中取出列表项, 找到列表视图, 创建底部加载视图
 *
 * @param <L> 列表项类型
 * @param <P> 协议类型
 */
public interface ListDataCallback<L, P> {
    List<L> parseList(P protocol);

    AdapterView findAdapterView(LayoutInflater inflater, View root);

    View createFooterView(LayoutInflater inflater, ListView listView);
}
