/*
 * Holds the one request BrowserView queued while local assets were loading; type picks which
 * fields count: url for load and post, postData only for post.
 */
package net.youmi.android.libs.webjs.view.webview;

class LastTaskInfo {

  static final int TYPE_LOAD_URL = 1;

  static final int TYPE_POST_URL = 2;

  static final int TYPE_RELOAD_URL = 3;

  final BrowserView owner;

  String url;

  byte[] postData;

  int type;

  LastTaskInfo(BrowserView owner) {
    this.owner = owner;
  }

  @Override
  public String toString() {
    return "WebLastTaskObject [urlString=" + url + ", postData=" + postData + ", type=" + type + "]";
  }

}
