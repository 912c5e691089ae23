/*
 * Callbacks that LocalWebAssetsLoadingListenerManager fires when local asset loading starts and
 * finishes.
 */
package net.youmi.android.libs.webjs.view.webview.interfaces;

/**
 * 本地资源包加载监听器
 */
public interface Interface_LocalWebAssetsLoadingListener {

  void onLoadLocalWebAssetsStart();

  void onLoadLocalWebAssetsFinish();
}
