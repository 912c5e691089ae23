/*
 * Reports the app as active to the server at most once per calendar day. On a background thread it
 * compares today's date with the one saved in private preferences, and only when they differ does
 * it post the version code, the channel id and the MAC address, signed by RequestSigner. The day
 * is saved only after the post returns a response, so a failed post is tried again on the next
 * run.
 */
package com.norridor.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norridor.android.AppInstance;
import com.norridor.android.util.DeviceInfo;
import com.norridor.android.util.RequestSigner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.youmi.android.libs.common.network.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 日活上报: 每天第一次启动时上报一次
 */
public class ActivityReportTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public ActivityReportTask(Context context) {
        // Keeps the application context so that the running task does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("activity_report", Context.MODE_PRIVATE);
            // Locale.US keeps the eight digits, year first, in ASCII, so the saved string and the
            // new one compare equal whatever the device locale is.
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            if (today.equals(prefs.getString("day", ""))) {
                return null;
            }
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair("vc", String.valueOf(DeviceInfo.getVersionCode(context))));
            requestParams.add(new BasicNameValuePair("chn", String.valueOf(AppInstance.getInstance().getChannelId())));
            requestParams.add(new BasicNameValuePair("mac", DeviceInfo.getMac(context)));
            RequestSigner.addSignature(requestParams);
            if (HttpUtils.post(context, "http://api.app.example/api/nativeActive/", requestParams) != null) {
                prefs.edit().putString("day", today).apply();
            }
        } catch (Throwable t) {
        }
        return null;
    }
}
