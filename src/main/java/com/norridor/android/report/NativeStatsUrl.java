/*
 * Builds the statistics request URL for one app action by collecting the parameters into a map and
 * passing it with the fixed base address to RequestSigner.buildUrl.
 */
package com.norridor.android.report;

import com.norridor.android.util.RequestSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据参数生成本地应用统计url
 */
public class NativeStatsUrl {

  private static String baseUrl = "http://api.app.example/api/nativeStats/";

  /**
   * 根据参数生成本地应用统计url
   *
   * @param versionCode     本地app版本
   * @param channel         渠道
   * @param gameId          游戏ID
   * @param action          请求类型
   * @param encryptCodedMac mac地址
   */
  public static String buildUrl(int versionCode, int channel, int gameId,
                                StatsReporter.ReportAction action, String encryptCodedMac) {
    Map<String, String> params = new HashMap<>();
    params.put("vc", Integer.toString(versionCode));
    // The action is sent as its integer value, 0 for SHOW up to 6 for CLICK_GAMEBOX; from is
    // always 0.
    params.put("action", Integer.toString(action.getValue()));
    params.put("appId", Integer.toString(gameId));
    params.put("from", Integer.toString(0));
    params.put("chn", Integer.toString(channel));
    params.put("mac", encryptCodedMac);
    return RequestSigner.buildUrl(baseUrl, params);
  }
}
