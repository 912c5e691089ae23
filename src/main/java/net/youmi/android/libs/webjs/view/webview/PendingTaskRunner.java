/*
 * Replays BrowserView's queued request by calling its matching public method again with the URL
 * worked out at finish time; an unknown type does nothing.
 */
package net.youmi.android.libs.webjs.view.webview;

class PendingTaskRunner implements Runnable {

  final BrowserView browser;

  private final String url;

  PendingTaskRunner(BrowserView browser, String url) {
    this.browser = browser;
    this.url = url;
  }

  @Override
  public void run() {
    // Type and postData are read from pendingTask when this runs, while the URL was fixed when the
    // runner was posted.
    switch (this.browser.pendingTask.type) {
    case LastTaskInfo.TYPE_LOAD_URL:
      this.browser.loadUrl(this.url);
      break;
    case LastTaskInfo.TYPE_POST_URL:
      this.browser.postUrl(this.url, this.browser.pendingTask.postData);
      break;
    case LastTaskInfo.TYPE_RELOAD_URL:
      this.browser.reload();
      break;
    default:
      break;
    }
  }
}
