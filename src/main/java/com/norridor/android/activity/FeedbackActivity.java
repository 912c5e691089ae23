/*
 * Shows a feedback form with a radio group for the type and a text field for the message. Cancel
 * finishes the screen. Send first checks that the text is non-empty and that the network is
 * available, toasting and stopping if either check fails. It then runs FeedbackTask with the
 * checked radio's child index and the text, and FeedbackCallback receives the result.
 */
package com.norridor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.norridor.android.R;
import com.norridor.android.task.FeedbackTask;
import com.norridor.android.ui.BaseActivity;
import com.norridor.android.util.ToastUtils;

import net.sdk.core.common.network.NetworkUtils;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup typeGroup;
	private EditText contentInput;
	Button sendButton;

	/**
	 * Returns null if building the intent throws; startFeedback checks for that before starting
	 * the activity.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = null;
		try {
			intent = new Intent(context, FeedbackActivity.class);
			intent.putExtra("KEY_STYLE", 1);
		} catch (Throwable tx) {
			intent = null;
		}
		return intent;
	}
	
	public static void startFeedback(Context ctx) {
		Intent intent = createIntent(ctx);
		if (intent != null) {
			ctx.startActivity(intent);
		}	
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			finish();
		} else if (v.getId() == R.id.btn_send) {
			try
			{
				// Blank or missing text shows a 3000 ms toast and sends nothing; the network check
				// below works the same way.
				if (contentInput.getText() == null || TextUtils.isEmpty(contentInput.getText().toString())) {
					// 错误了
					ToastUtils.show("请填写建议或反馈！", 3000);
					return;
				}
				if (!NetworkUtils.isAvailable(this)) {
					ToastUtils.show("网络连接无效，请在网络环境下发送反馈！", 3000);
					return;
				}
				// 发送消息
				int checkedId   = typeGroup.getCheckedRadioButtonId();  
				View rdoView    = typeGroup.findViewById(checkedId);    
				int radioId     = typeGroup.indexOfChild(rdoView); 
				String feedback = contentInput.getText().toString();
				// The activity and a FeedbackCallback go to the task; exceptions from the whole
				// send path are swallowed.
				FeedbackTask task = new FeedbackTask(this, radioId, feedback, new FeedbackCallback(this));
				task.execute();
			} catch (Throwable tx) {}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		typeGroup    = (RadioGroup) this.findViewById(R.id.rg_type);
		contentInput = (EditText) this.findViewById(R.id.edt_shortcomment);
		sendButton   = (Button) this.findViewById(R.id.btn_send);
		Button btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		sendButton.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

}
