/*
 * Fires on the Timer's own thread every 30 ms and posts a ProgressUpdateTask, so the label changes
 * on the UI thread; startTime (-1 until the first update) and the interpolator are shared by every
 * update.
 */
package net.youmi.android.libs.webjs.view.webview;

import android.view.animation.DecelerateInterpolator;

import java.util.TimerTask;

import net.youmi.android.libs.base.ui.UiThreadHandler;

final class ProgressTimerTask extends TimerTask {

  final BrowserView owner;

  long startTime = -1;

  DecelerateInterpolator interpolator = new DecelerateInterpolator();

  public ProgressTimerTask(BrowserView owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    UiThreadHandler.getInstance()
        .post(new ProgressUpdateTask(this));
  }
}
