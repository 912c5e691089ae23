/*
 * Inherits all behavior from DetailNativeWebActivity, giving it a separately launchable activity
 * class.
 */
package com.norridor.android.activity;

import com.norridor.android.ui.DetailNativeWebActivity;

public class MyzoneWebActivity extends DetailNativeWebActivity {

}
