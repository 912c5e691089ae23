/*
 * Builds the error screen in code as a centred vertical column on white: the message, then a retry
 * button, then a network-settings button, all sized to their content. No click handling is
 * attached here; callers reach the buttons through the two getters and set their own listeners.
 */
package net.youmi.android.libs.webjs.view.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.youmi.android.libs.webjs.res.BrowserStrings;

/**
 * 错误界面：提示文字、重试按钮及网络设置按钮
 */
public class ErrorPageView extends LinearLayout {

  /**
   * Starts with BrowserStrings.getErrorText(), which setMessage replaces.
   */
  private final TextView messageView;

  private final Button retryButton;

  private final Button settingsButton;

  public ErrorPageView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(Color.WHITE);
    messageView = new TextView(context);
    messageView.setTextColor(Color.DKGRAY);
    messageView.setGravity(Gravity.CENTER);
    messageView.setText(BrowserStrings.getErrorText());
    addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    retryButton = new Button(context);
    retryButton.setText(BrowserStrings.getRetryText());
    addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    settingsButton = new Button(context);
    settingsButton.setText(BrowserStrings.getSettingsText());
    addView(settingsButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  /**
   * Returned as View, which is enough for attaching a click listener.
   */
  public View getRetryButton() {
    return retryButton;
  }

  public View getSettingsButton() {
    return settingsButton;
  }

  public void setMessage(String message) {
    messageView.setText(message);
  }
}
