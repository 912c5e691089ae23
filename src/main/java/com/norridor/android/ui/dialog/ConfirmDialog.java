/*
 * Asks a yes/no question inside the shared titled frame and reports the answer through
 * ConfirmListener. newInstance stores the title, the content and both button labels as fragment
 * arguments, and onCreate reads them back before the views are built. getTitleText and
 * onContentCreated then show them, and a click on either button notifies the listener and
 * dismisses the dialog.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.report.Logger;

/**
 * 以回调的形式通知点击结果的对话框。
 */
public class ConfirmDialog extends BaseContentDialogFragment implements View.OnClickListener {

    private String title;

    private String content;

    private String positiveText;

    private String negativeText;

    private ConfirmListener listener;

    public static ConfirmDialog newInstance(String title, String content, String negative, String positive) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("positive", positive);
        bundle.putString("negative", negative);
        // The texts travel as arguments, so the framework can restore them if the fragment is
        // recreated. The listener given to setListener is not part of them.
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_content_new, null);
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void onContentCreated(View root, @Nullable Bundle bundle) {
        TextView contentView = (TextView) root.findViewById(R.id.tv_dialog_content_content);
        // The content is rendered as HTML, so markup in the content string is formatted rather
        // than shown literally.
        contentView.setText(Html.fromHtml(content));
        TextView positiveButton = (TextView) root.findViewById(R.id.tv_dialog_content_positive);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);
        TextView negativeButton = (TextView) root.findViewById(R.id.tv_dialog_content_negative);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(this);
        Logger.log(this, contentView, positiveButton, negativeButton, negativeText, content, positiveText);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_content_negative:
                if (listener != null) {
                    listener.onNegativeClick();
                }
                break;
            case R.id.tv_dialog_content_positive:
                if (listener != null) {
                    listener.onPositiveClick();
                }
                break;
        }
        // This runs after the listener for both buttons. It allows state loss, so a click that
        // arrives after the activity has saved its state does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // These fields must be filled before the base class builds the frame, because getTitleText
        // and onContentCreated read them during onCreateView and onViewCreated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            content = bundle.getString("content");
            positiveText = bundle.getString("positive");
            negativeText = bundle.getString("negative");
        }
        super.onCreate(savedInstanceState);
    }


    /**
     * Exactly one of these methods is called per button click, before the dialog is dismissed.
     */
    public interface ConfirmListener {
        public void onNegativeClick();

        public void onPositiveClick();
    }
}
