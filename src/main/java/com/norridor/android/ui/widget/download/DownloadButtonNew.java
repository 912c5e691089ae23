/*
 * Compound download button made of a label over a progress bar; every constructor inflates both,
 * and onFinishInflate looks them up again. setStatus maps an AppStatus to a label, background,
 * text color and progress drawable. It then calls setProgress, so the bar and, while PAUSABLE, the
 * percentage label show the stored progress. setProgress acts only in PAUSABLE and RESUMABLE.
 * setText switches to a plain blue button look without changing the stored status.
 */
package com.norridor.android.ui.widget.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.AppStatus;

public class DownloadButtonNew extends RelativeLayout {

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Style resources chosen by setStatus. They persist across calls, so DISABLE keeps the label
     * resource of the previous status.
     */
    private int textColorRes = R.color.selector_text_btn_blue;
    private int textRes = R.string.text_download;
    private int backgroundRes;

    private AppStatus status;
    private int progress;
    /**
     * Label for DISABLE; when it is empty, the previous textRes label is shown instead.
     */
    private String disableText = "";

    /**
     * Format string filled with the integer progress while PAUSABLE.
     */
    private String progressFormat;

    public DownloadButtonNew(Context context) {
        super(context);
        initView(context);
    }

    public DownloadButtonNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadButtonNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private Drawable getDrawableCompat(int id) {
        // API 21 added the theme-aware overload; null means no theme, and older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            return getResources().getDrawable(id, null);
        } else {
            return getResources().getDrawable(id);
        }
    }

    private void initView(Context context) {
        // With attachToRoot true, the layout's children are added to this view. textView and
        // progressBar are assigned here and again in onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.widget_download_button, this, true);
        textView = (TextView) findViewById(R.id.norridor_download_button_text);
        progressBar = (ProgressBar) findViewById(R.id.norridor_download_button_progress);
        // Progress values are treated as percentages of 100.
        progressBar.setMax(100);
        progressFormat = getResources().getString(R.string.download_radio);
    }

    /**
     * Acts only when the visibility changes. Showing loads the stored progress first; hiding uses
     * INVISIBLE, which keeps the bar's space in the layout.
     */
    private void setProgressVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (visibility != progressBar.getVisibility()) {
            if (visible) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public AppStatus setStatus(AppStatus status) {
        // Null or repeated statuses return at once, so the look is rebuilt only on a real change.
        // Because setText does not reset status, a later setStatus with the same status will not
        // restore the status look.
        if (status != null && !status.equals(this.status)) {
            this.status = status;
            switch (this.status) {
                case DOWNLOADABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_download;
                    backgroundRes = R.drawable.selector_btn_blue;
                    textColorRes = R.color.selector_text_btn_blue;
                    break;
                case RESUMABLE:
                    setProgressVisible(true);
                    textRes = R.string.text_continue;
                    backgroundRes = R.drawable.selector_btn_grey;
                    textColorRes = R.color.selector_text_btn_grey;
                    // Paused and downloading states swap the bar's drawable so the same bar looks
                    // different; other states keep whichever drawable was set last.
                    if (progressBar != null)
                        progressBar.setProgressDrawable(getDrawableCompat(R.drawable.progress_paused_horizontal_rounded));
                    break;
                case PAUSABLE:
                    setProgressVisible(true);
                    textRes = R.string.text_pause;
                    backgroundRes = R.drawable.selector_btn_blue;
                    textColorRes = R.color.selector_text_btn_blue;
                    if (progressBar != null)
                        progressBar.setProgressDrawable(getDrawableCompat(R.drawable.progress_downloading_horizontal_rounded));
                    break;
                case RETRYABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_retry;
                    backgroundRes = R.drawable.selector_btn_grey;
                    textColorRes = R.color.selector_text_btn_grey;
                    if (progressBar != null) {
                        progressBar.setProgressDrawable(getDrawableCompat(R.drawable.progress_paused_horizontal_rounded));
                    }
                    break;
                case INSTALLABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_install;
                    backgroundRes = R.drawable.selector_btn_orange;
                    textColorRes = R.color.selector_text_btn_orange;
                    break;
                case OPENABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_open;
                    backgroundRes = R.drawable.selector_btn_blue;
                    textColorRes = R.color.selector_text_btn_blue;
                    break;
                case UPDATABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_update;
                    backgroundRes = R.drawable.selector_btn_green;
                    textColorRes = R.color.selector_text_btn_green;
                    break;
                case DISABLE:
                    setProgressVisible(false);
                    backgroundRes = R.drawable.selector_btn_grey;
                    textColorRes = R.color.selector_text_btn_grey;
                    break;
            }
            // Only DISABLE turns the view off.
            setEnabled(this.status != AppStatus.DISABLE);
            if (AppStatus.DISABLE.equals(this.status) && !TextUtils.isEmpty(disableText)) {
                textView.setText(disableText);
            } else {
                textView.setText(textRes);
            }
            textView.setTextColor(getResources().getColorStateList(textColorRes));
            setBackgroundResource(backgroundRes);
            // Runs last, so in PAUSABLE the percentage label replaces the static label set just
            // above.
            setProgress(progress);
        }
        return this.status;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.norridor_download_button_text);
        progressBar = (ProgressBar) findViewById(R.id.norridor_download_button_progress);
        progressBar.setMax(100);
        progressFormat = getResources().getString(R.string.download_radio);
    }

    public void setDisableText(String disableText) {
        this.disableText = disableText;
    }

    public void setProgress(int progress) {
        if (this.status == AppStatus.PAUSABLE || this.status == AppStatus.RESUMABLE) {
            // Calls in any other state are ignored and leave the stored progress unchanged. A
            // value of 0 is bumped to 1, so a download at 0 shows 1.
            if (progress == 0) {
                progress = 1;
            }
            this.progress = progress;
            progressBar.setProgress(progress);
            if (status.equals(AppStatus.PAUSABLE) && textView != null) {
                // Only the PAUSABLE label shows the number; RESUMABLE keeps its continue label
                // while the bar still moves.
                textView.setText(String.format(progressFormat, progress));
            }
            progressBar.setVisibility(VISIBLE);
        }
    }

    public void setText(int resid) {
        setText(getResources().getString(resid));
    }

    /**
     * Resets to the default blue look and hides the bar but keeps status. A later setProgress in
     * PAUSABLE or RESUMABLE therefore shows the bar again, and in PAUSABLE it overwrites this
     * text.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
        // 按钮一般状态
        progressBar.setVisibility(GONE);
        setBackgroundResource(R.drawable.selector_btn_blue);
        textView.setTextColor(getResources().getColorStateList(
                R.color.selector_text_btn_blue));
    }
}
