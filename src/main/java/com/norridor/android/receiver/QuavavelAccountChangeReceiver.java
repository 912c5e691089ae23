/*
 * Handles an account-change broadcast. When the sender names both a package and a callback action
 * in the extras, it answers with a broadcast carrying that action, sent only to that package. If
 * the reorder flag is true, it also starts MainActivity with a changeAccount data URI. Missing
 * extras or any other failure is swallowed.
 */
package com.norridor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norridor.android.ui.activity.MainActivity;

import net.jallarel.quavavel.android.diag.Logger;

import java.util.Date;

/**
 * 收到账号切换的广播后：
 * 1.向指定包名的程序发送指定Action的回调广播
 * 2.按需将主界面前置
 */
public class QuavavelAccountChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.i("receiver account change at " + (new Date().toString()));
            String packageName = intent.getExtras().getString("src_packagename");
            String action = intent.getExtras().getString("action_callback");
            boolean autoFront = intent.getExtras().getBoolean("dest_activity_reorder_to_front", false);

            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(action)) {
                // The reply carries no extras, and setPackage restricts delivery to the requesting
                // app.
                Intent intent2 = new Intent();
                intent2.setAction(action);
                intent2.setPackage(packageName);
                context.sendBroadcast(intent2);
            }

            if (autoFront) {
                MainActivity.getInstance();
                Intent openIntent = MainActivity.createIntent(context.getApplicationContext());
                openIntent.setData(Uri.parse("jallarel://portal.example/m/changeAccount/"));
                // With SINGLE_TOP, a MainActivity already at the top receives the URI as a new
                // intent instead of a second copy being created.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.getApplicationContext().startActivity(openIntent);
            }
        } catch (Throwable t) {
            // swallow the exception
        }
    }

}
