/*
 * Hands the launching intent's extras to MessageHandler.handle and always finishes, even if
 * handling throws, so the activity never stays on screen.
 */
package com.norridor.android.ui;

import android.app.Activity;
import android.os.Bundle;

import com.norridor.android.receiver.MessageHandler;

/**
 * 转发消息
 * 
 */
public class RedirectActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			MessageHandler.handle(this, getIntent().getExtras());
		} catch (Throwable e) {
		} finally {
			this.finish();
		}
	}
}
