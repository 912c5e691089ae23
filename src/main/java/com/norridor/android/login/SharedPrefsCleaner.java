/*
 * Clears one key in a fixed private preferences file by writing an empty string. Returns true once
 * commit has been called, and false if anything throws.
 */
package com.norridor.android.login;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsCleaner {

	public static boolean clearPreference(Context context, String key){
		try {
			SharedPreferences preferences = context.getSharedPreferences("dw3oijjo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, "");
			editor.commit();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
}
