/*
 * A single callback, onRefresh, hands the listener the refreshable view, typed as T.
 */
package net.youmi.android.libs.webjs.widget.refresh;

/**
 * 下拉刷新回调
 */
public interface RefreshListener<T> {

  void onRefresh(T refreshableView);
}
