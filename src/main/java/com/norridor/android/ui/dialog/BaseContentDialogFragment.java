/*
 * Supplies a shared dialog frame: a transparent, cancelable window with a title bar, into which
 * each subclass places its own body. Both view callbacks are final, so the order is fixed.
 * createContentView builds the body and the base layout is inflated. Then getTitleText fills the
 * title, the body is added to the content frame, and onContentCreated lets the subclass bind its
 * views.
 */
package com.norridor.android.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norridor.android.R;

/**
 * 通用对话框类：统一的标题栏，中间内容由子类提供。
 */
public abstract class BaseContentDialogFragment extends ResourceDialogFragment {

    private View contentView;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogWindowTransparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The body is created first and held in a field until onViewCreated, because it can only
        // be added once the base layout exists.
        contentView = createContentView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_base, null);
        return view;
    }

    protected abstract View createContentView(LayoutInflater inflater,
                                              ViewGroup container, Bundle savedInstanceState);

    protected abstract String getTitleText();

    protected abstract void onContentCreated(View root, @Nullable Bundle bundle);

    @Override
    public final void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView titleView = (TextView) view.findViewById(R.id.tv_dialog_base_title);
        titleView.setText(getTitleText());
        FrameLayout dialogContent = (FrameLayout) view.findViewById(R.id.layout_dialog_base_content);
        dialogContent.addView(contentView);
        // This runs after the body is attached, so subclasses can look up their own views inside
        // root here.
        onContentCreated(contentView, bundle);
    }

}
