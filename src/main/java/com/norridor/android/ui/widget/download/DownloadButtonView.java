/*
 * Download button built from a progress bar and a label that must come from XML. The views are
 * looked up only in onFinishInflate, so setStatus and setProgress need an inflated instance.
 * setStatus picks a label, background and text color per AppStatus, then reapplies them on every
 * call, even when the status is unchanged or null. setProgress updates the bar and a formatted
 * label only while PAUSABLE, and never lowers the stored progress.
 */
package com.norridor.android.ui.widget.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.AppStatus;

public class DownloadButtonView extends RelativeLayout {

    private ProgressBar progressBar;
    private TextView textView;

    private int textColorRes = R.color.selector_text_btn_blue;
    private int textRes = R.string.text_download;
    /**
     * Left compound drawable resource; 0 means no drawable, and nothing in this class changes it.
     */
    private int drawableLeft = 0;
    private int backgroundRes = R.drawable.selector_btn_blue_reverse;

    private AppStatus status;
    private int progress;
    private String disableText = "";

    /**
     * Same string resource as the PAUSABLE label, used as a format with the integer progress.
     */
    private String progressFormat;


    public DownloadButtonView(Context context) {
        super(context);
    }

    public DownloadButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides with INVISIBLE, which keeps the bar's layout space; showing first loads the stored
     * progress into the bar.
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
        // Only the style fields are chosen under this check; the apply steps below run on every
        // call. A null status with no earlier status applies the defaults: the blue download
        // label, with the view enabled.
        if (status != null && !status.equals(this.status)) {
            this.status = status;
            switch (this.status) {
                case DOWNLOADABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_download;
                    backgroundRes = R.drawable.selector_btn_blue_reverse;
                    textColorRes = R.color.selector_text_btn_blue_reverse;
                    break;
                case PAUSABLE:
                    setProgressVisible(true);
                    textRes = R.string.text_downloading_progress;
                    backgroundRes = R.drawable.selector_btn_grey_reverse;
                    textColorRes = R.color.selector_text_btn_grey_reverse;
                    break;
                case RESUMABLE:
                    setProgressVisible(true);
                    textRes = R.string.text_continue;
                    backgroundRes = R.drawable.selector_btn_grey_reverse;
                    textColorRes = R.color.selector_text_btn_grey_reverse;
                    break;
                case RETRYABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_retry;
                    backgroundRes = R.drawable.selector_btn_grey_reverse;
                    textColorRes = R.color.selector_text_btn_grey_reverse;
                    break;
                case INSTALLABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_install;
                    backgroundRes = R.drawable.selector_btn_orange_reverse;
                    textColorRes = R.color.selector_text_btn_orange_reverse;
                    break;
                case OPENABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_open_game;
                    backgroundRes = R.drawable.selector_btn_blue_reverse;
                    textColorRes = R.color.selector_text_btn_blue_reverse;
                    break;
                case UPDATABLE:
                    setProgressVisible(false);
                    textRes = R.string.text_update;
                    backgroundRes = R.drawable.selector_btn_green_reverse;
                    textColorRes = R.color.selector_text_btn_green_reverse;
                    break;
                case DISABLE:
                    setProgressVisible(false);
                    // DISABLE keeps the previous textRes as its fallback label.
                    backgroundRes = R.drawable.selector_btn_grey_reverse;
                    textColorRes = R.color.selector_text_btn_grey_reverse;
                default:
                    break;

            }
        }
        setEnabled(this.status != AppStatus.DISABLE);
        // disableText replaces the label only in DISABLE and only when it is non-empty.
        if (AppStatus.DISABLE.equals(this.status) && !TextUtils.isEmpty(disableText)) {
            textView.setText(disableText);
        } else {
            textView.setText(textRes);
        }
        textView.setTextColor(getResources().getColorStateList(textColorRes));
        // Passing 0 for the other three sides clears any compound drawable there.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
        setBackgroundResource(backgroundRes);
        // Reapplies the stored progress; in PAUSABLE this replaces the raw format string just set
        // as the label. A stored 0 is turned into 1, which passes the check below and stores 1.
        setProgress(progress);
        return this.status;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.norridor_download_button_progress);
        textView = (TextView) findViewById(R.id.norridor_download_button_text);
        progressFormat = getResources().getString(R.string.text_downloading_progress);
    }

    public void setDisableText(String disableText) {
        this.disableText = disableText;
    }

    public void setProgress(int progress) {
        if (status == AppStatus.PAUSABLE) {
            if (progress == 0) {
                progress = 1;
            }
            // Lower values are dropped: with 40 stored, 30 changes nothing and 55 updates both the
            // bar and the label. The bar is made visible either way.
            if (progress >= this.progress) {
                this.progress = progress;
                progressBar.setProgress(progress);
                textView.setText(String.format(progressFormat, this.progress));
            }
            progressBar.setVisibility(VISIBLE);
        }
    }
}
