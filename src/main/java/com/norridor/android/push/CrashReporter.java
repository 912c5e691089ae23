/*
 * Turns a push payload into the Intent that opens its screen. openNotification parses the
 * notification's extra JSON from the bundle into a PushInfo and starts whatever createPushIntent
 * builds for its type. Most types open a fragment inside MainActivity with the arguments that
 * fragment's newInstance produces.
 */
package com.norridor.android.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norridor.android.entity.PushInfo;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.browser.BrowserWebFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.fragment2.SubjectDetailFragment;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

/**
 * 推送消息打开的页面
 */
public class CrashReporter {

    /**
     * 按推送类型生成打开对应页面的Intent
     */
    public static Intent createPushIntent(Context context, PushInfo pushInfo) {
        Intent intent;
        // Essay list and app detail pushes both open the app detail page for the target id.
        switch (pushInfo.getType()) {
            case PushInfo.TYPE_ESSAY_LIST:
            case PushInfo.TYPE_DETAIL_APP:
                intent = MainActivity.createFragmentIntent(context, AppDetailFragment.class,
                        AppDetailFragment.newInstance(pushInfo.getTargetId()).getArguments());
                break;
            case PushInfo.TYPE_SUBJECT:
                intent = MainActivity.createFragmentIntent(context, SubjectDetailFragment.class,
                        SubjectDetailFragment.newInstance(pushInfo.getTargetId(), pushInfo.getUrl()).getArguments());
                break;
            case PushInfo.TYPE_ESSAY_DETAIL:
                intent = MainActivity.createFragmentIntent(context, EssayDetailFragment.class,
                        EssayDetailFragment.newInstance(pushInfo.getTargetId(), pushInfo.getUrl(), (EssayLikeCallback) null)
                                .getArguments());
                break;
            case PushInfo.TYPE_URL_EXTERNAL:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushInfo.getUrl()));
                // Only this case adds NEW_TASK, which starting an Activity from a non-Activity
                // context requires.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case PushInfo.TYPE_URL_INTERNAL:
                intent = MainActivity.createFragmentIntent(context, BrowserWebFragment.class,
                        BrowserWebFragment.newInstance(pushInfo.getUrl()).getArguments());
                break;
            default:
                // Unknown types fall back to opening the main screen.
                intent = MainActivity.createIntent(context);
                break;
        }
        return intent;
    }

    /**
     * 点击了推送通知: 带 extra 的按推送类型打开, 否则打开主界面
     */
    public static void openNotification(Context context, Bundle bundle) {
        JSONObject json = JsonUtils.toJsonObject(bundle == null ? null : bundle.getString("cn.jpush.android.EXTRA"));
        JSONObject extra = JsonUtils.getJsonObject(json, "extra", (JSONObject) null);
        // When no "extra" object comes out of the payload, pushInfo stays null and the main screen
        // opens.
        PushInfo pushInfo = extra == null ? null : new PushInfo().newInstanceConstructor(extra, context);
        Intent intent = pushInfo != null ? createPushIntent(context, pushInfo) : MainActivity.createIntent(context);
        // The context passed in must be able to start an Activity; only the external URL Intent
        // adds NEW_TASK itself.
        context.startActivity(intent);
    }
}
