/*
 * Styling-only TextView: centred white text on black with alpha 0xB0 and 12 dp padding; callers
 * set the text.
 */
package net.youmi.android.libs.webjs.view.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 加载进度提示（"正在加载 NN%"）
 */
public class LoadingProgressView extends TextView {

  public LoadingProgressView(Context context) {
    super(context);
    setGravity(Gravity.CENTER);
    setTextColor(Color.WHITE);
    setBackgroundColor(0xB0000000);
    // Converts dp to px: at density 1.5 this is 18 px, and the cast truncates any fraction.
    int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
    setPadding(padding, padding, padding, padding);
  }
}
