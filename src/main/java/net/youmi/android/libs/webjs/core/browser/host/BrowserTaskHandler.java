package net.youmi.android.libs.webjs.core.browser.host;

/**
 * 浏览器任务处理器：把任务交给UI线程执行
 */
public interface BrowserTaskHandler {

  /**
   * @return 任务是否已提交
   */
  boolean submitTask(Runnable task);
}
