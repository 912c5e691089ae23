/*
 * Shows a message with a fixed title and one confirm button that simply dismisses the dialog. The
 * message travels in the argument bundle and is restored in onCreate. A null or empty message
 * makes the dialog dismiss itself during onCreate.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;

/**
 * 仅仅有一个按钮的自定义对话框
 */
public class SingleButtonDialog extends ResourceDialogFragment implements View.OnClickListener {

  private String message;

  public static SingleButtonDialog newInstance(String message) {

    SingleButtonDialog result = new SingleButtonDialog();

    Bundle bundle = new Bundle();
    bundle.putString("message", message);
    result.setArguments(bundle);

    return result;
  }

  @Override
  public void onClick(View v) {
    dismiss();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {

    // The arguments are read before super.onCreate, so the message is known by the time the empty
    // check below runs.
    Bundle bundle = getArguments();
    if (bundle != null) {
      message = bundle.getString("message");
    }
    super.onCreate(savedInstanceState);

    // Both null and "" count as empty here, which covers a missing bundle as well as an empty
    // message.
    if (TextUtils.isEmpty(message)) {
      //内容为空 直接关闭Dialog
      dismiss();
    }
  }

  @Nullable
  @Override
  public View
  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.dialogfragment_single_btn, null);

    TextView titleText = (TextView) rootView.findViewById(R.id.tv_dialog_single_btn_title);
    TextView messageText = (TextView) rootView.findViewById(R.id.tv_dialog_single_btn_message);
    TextView confirmButton = (TextView) rootView.findViewById(R.id.tv_dialog_single_btn_confirm);

    // The title always comes from one string resource; only the message text varies.
    titleText.setText(R.string.dialog_single_btn_title);
    messageText.setText(message);

    confirmButton.setOnClickListener(this);

    return rootView;
  }
}
