/*
 * Plain text download button that shows its AppStatus only through text, text color and
 * background, with no progress display. setStatus picks the three resources when the status
 * changes, then applies them on every call and returns the current status.
 */
package com.norridor.android.ui.widget.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.AppStatus;

/**
 * Description  : 文字的下载按钮
 */
public class DownloadTextView extends TextView {

    /**
     * The defaults give a blue download button; a null status on the first call applies exactly
     * these.
     */
    protected AppStatus status;
    protected int textRes = R.string.text_download;
    protected int backgroundRes = R.drawable.selector_btn_blue;
    protected int textColorRes = R.color.selector_text_btn_blue;

    public DownloadTextView(Context context) {
        super(context);
    }

    public DownloadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the status now held, which equals the argument unless the argument was null.
     */
    public AppStatus setStatus(AppStatus status) {
        // Repeated or null statuses skip the switch but still reapply the current resources below.
        if (status != null && !status.equals(this.status)) {
            this.status = status;
            switch (this.status) {
                case DOWNLOADABLE:
                    textRes = R.string.text_download;
                    backgroundRes = R.drawable.selector_btn_blue;
                    textColorRes = R.color.selector_text_btn_blue;
                    break;
                case PAUSABLE:
                    textRes = R.string.text_pause;
                    backgroundRes = R.drawable.selector_btn_grey;
                    textColorRes = R.color.selector_text_btn_grey;
                    break;
                case RESUMABLE:
                    textRes = R.string.text_continue;
                    backgroundRes = R.drawable.selector_btn_grey;
                    textColorRes = R.color.selector_text_btn_grey;
                    break;
                case RETRYABLE:
                    textRes = R.string.text_retry;
                    backgroundRes = R.drawable.selector_btn_grey;
                    textColorRes = R.color.selector_text_btn_grey;
                    break;
                case INSTALLABLE:
                    textRes = R.string.text_install;
                    backgroundRes = R.drawable.selector_btn_orange;
                    textColorRes = R.color.selector_text_btn_orange;
                    break;
                case OPENABLE:
                    textRes = R.string.text_open;
                    backgroundRes = R.drawable.selector_btn_blue;
                    textColorRes = R.color.selector_text_btn_blue;
                    break;
                case UPDATABLE:
                    textRes = R.string.text_update;
                    backgroundRes = R.drawable.selector_btn_green;
                    textColorRes = R.color.selector_text_btn_green;
                    break;
                // Unlike the other download buttons here, DISABLE has its own label resource and
                // keeps the blue background with grey text.
                case DISABLE:
                    textRes = R.string.text_download_disable;
                    backgroundRes = R.drawable.selector_btn_blue;
                    textColorRes = R.color.selector_text_btn_grey;
                    break;
                // Covers AppStatus values not listed above with a grey download look.
                default:
                    textRes = R.string.text_download;
                    backgroundRes = R.drawable.selector_btn_grey;
                    textColorRes = R.color.selector_text_btn_grey;
                    break;
            }
        }
        // Only DISABLE turns the view off; with no status ever set, the view stays enabled.
        setEnabled(this.status != AppStatus.DISABLE);
        setText(textRes);
        setTextColor(getResources().getColorStateList(textColorRes));
        setBackgroundResource(backgroundRes);
        return this.status;
    }
}
