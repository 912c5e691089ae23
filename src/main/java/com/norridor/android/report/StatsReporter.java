/*
 * Sends fire-and-forget statistics and error reports over HTTP from one shared instance. The
 * constructor captures device and network details once, and the other methods reuse them: report
 * sends an action URL built by NativeStatsUrl, reportIfChanged sends an error URL from
 * buildErrorUrl when a downloaded file's size is off, and initTracker hands an ActivityReportTask
 * to TaskExecutor. The instance is the Retrofit callback for every request, and both callbacks are
 * empty, so results are ignored.
 */
package com.norridor.android.report;

import android.content.Context;

import com.norridor.android.AppInstance;
import com.norridor.android.task.ActivityReportTask;
import com.norridor.android.util.DeviceInfo;
import com.norridor.android.util.NetworkUtils;
import com.norridor.android.util.RequestSigner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;

import net.youmi.android.libs.common.download.model.DownloadMeta;
import net.youmi.android.libs.common.network.NetworkState;
import net.youmi.android.libs.common.task.TaskExecutor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 统计数据类
 */
public class StatsReporter implements Callback<ResponseBody> {
    private static StatsReporter instance = null;

    /**
     * Filled once in the constructor and never refreshed, so a later change of network is not
     * reflected in reports.
     */
    private Context context = null;
    private int versionCode = 0;
    private int channel = 0;
    private String mac = null;
    private String netType = null;
    private String netOperator = null;

    private StatsReporter() {
        // The assignments run in order inside one try: if one throws, every field after it keeps
        // its default, e.g. a failing getMac leaves versionCode and channel at 0 and netType and
        // netOperator null.
        try {
            this.context = AppInstance.getInstance().getApplicationContext();
            this.mac = DeviceInfo.getMac(context);
            this.versionCode = DeviceInfo.getVersionCode(context);
            this.channel = AppInstance.getInstance().getChannel();
            this.netType = NetworkState.getNetType(context);
            this.netOperator = NetworkState.getNetOperator(context);
        } catch (Exception e) {
        }
    }

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }

        return instance;
    }

    /**
     * 根据参数构造url请求地址
     *
     * @param context  上下文
     * @param errorUrl 错误的url地址
     * @param type     错误类型
     * @param version  vc
     * @param mac      mac地址
     * @param channel  渠道
     * @param netType  网络类型
     */
    public static String buildErrorUrl(Context context, String errorUrl, int type, int version, String mac, int channel, String netType,
                                       String netOperator, String redirectUrl) {
        String baseUrl = "http://api.app.example/client/nativeAddError/";

        // dns is sent as Arrays.toString of the server list, such as [a, b], or null when the
        // array is null; resolveIp is the address found for errorUrl.
        String[] dnss = NetworkUtils.getDnsServers(context);
        String resolvedAddress = NetworkUtils.resolveHostAddress(errorUrl);

        Map<String, String> params = new HashMap<>(5);
        params.put("type", Integer.toString(type));
        params.put("url", errorUrl);
        params.put("vc", Integer.toString(version));
        params.put("mac", mac);
        params.put("chn", Integer.toString(channel));
        params.put("dns", Arrays.toString(dnss));
        params.put("resolveIp", resolvedAddress);
        params.put("netType", netType);
        params.put("netOperator", netOperator);
        params.put("redirectUrl", redirectUrl);

        return RequestSigner.buildUrl(baseUrl, params);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }

    private void sendRequest(String url) {
        RequestConfig<String> requestConfig = new RequestConfig<>(url, String.class);
        HttpManager.getInstance().enqueue(true, null, requestConfig, this);
    }

    /**
     * 上报统计动作，包括展示、点击、下载、安装等
     *
     * @param gameId
     * @param action
     */
    public void report(int gameId, ReportAction action) {
        // Exceptions from building or queueing are swallowed, so a failed report does not
        // propagate to the caller.
        try {
            String url = NativeStatsUrl.buildUrl(this.versionCode, this.channel, gameId, action, this.mac);
            RequestConfig<String> request = new RequestConfig<>(url, String.class);
            HttpManager.getInstance().enqueue(true, null, request, this);
        } catch (Exception e) {
        }
    }

    /**
     * 如果本地文件长度与下载长度不一致，上报错误
     *
     * @param updateMeta
     * @param downLength
     */
    public void reportIfChanged(DownloadMeta updateMeta, long downLength) {
        if (updateMeta == null) {
            return;
        }

        List<String> urlJudgers = updateMeta.getRedirectUrls();
        long localLength = updateMeta.getFile().length();

        // Reports only when redirects were recorded and the file on disk differs from downLength,
        // e.g. 1024 bytes on disk against 2048 expected.
        if (null != urlJudgers && urlJudgers.size() != 0 && localLength != downLength) {
            StringBuffer comment = new StringBuffer();
            for (String url : urlJudgers) {
                comment.append(url).append(",");
            }

            // Drops the trailing comma left by the loop: a and b give a,b, then a,b; the size
            // check above guarantees at least one comma exists.
            comment.deleteCharAt(comment.length() - 1);

            String errorUrl = updateMeta.getUrl();

            // Error type 5 is passed for this mismatch, and the joined redirects travel as
            // redirectUrl.
            sendRequest(buildErrorUrl(context, errorUrl, 5, versionCode, this.mac, channel, netType, netOperator, comment.toString()));
        }
    }

    public void initTracker() {
        try {
            TaskExecutor.execute(new ActivityReportTask(this.context));
        } catch (Exception e) {
        }
    }

    /**
     * 统计动作类型
     */
    public enum ReportAction {
        /**
         * Each constant carries the integer sent as the action parameter, running 0 to 6 in
         * declaration order.
         */
        SHOW(0),
        CLICK(1),
        DOWNLOAD(2),
        INSTALL(3),
        CLICK_TIPS(4),
        CLICK_PUSH(5),
        CLICK_GAMEBOX(6);

        private int value;

        ReportAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
