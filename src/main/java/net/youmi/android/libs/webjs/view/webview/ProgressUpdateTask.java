/*
 * Sets the loading label to a percent that rises fast then slows over ten seconds, measured from
 * its timer task's first update.
 */
package net.youmi.android.libs.webjs.view.webview;

import net.youmi.android.libs.webjs.res.BrowserStrings;

class ProgressUpdateTask implements Runnable {

  final ProgressTimerTask task;

  ProgressUpdateTask(ProgressTimerTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    if (task.startTime == -1) {
      task.startTime = System.currentTimeMillis();
    }
    // 进度动画总时长（毫秒）
    long second = 10 * 1000;
    long temp = (System.currentTimeMillis() - task.startTime);

    if (temp < second) {
      float percent = temp / (float) second;
      float speedPercent = task.interpolator.getInterpolation(percent);

      // For example, 5000 ms elapsed gives 0.5, which the decelerate curve 1-(1-t)^2 turns into
      // 0.75, so 75%; the value is capped at 99 and left unchanged after ten seconds.
      int value = Math.round(speedPercent * 100);
      value = Math.min(99, value);

      if (task.owner.loadingView != null) {
        task.owner.loadingView.setText(
            BrowserStrings.getLoadingText() + " " + value + "%");
      }
    }
  }
}
