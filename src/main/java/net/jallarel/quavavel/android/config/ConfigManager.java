/*
 * Holds the process-wide list of URL scheme prefixes that the in-app browser passes to other apps
 * instead of loading them itself.
 */
package net.jallarel.quavavel.android.config;

import android.content.Context;

import java.util.ArrayList;

import net.jallarel.quavavel.android.model.entity.SchemeRule;

/**
 * SDK 配置：浏览器中交给外部应用打开的 scheme
 */
public class ConfigManager {

    /**
     * Created lazily and never reset, so the rules added in the constructor exist once per
     * process.
     */
    private static ConfigManager instance;

    private final ArrayList<SchemeRule> schemeRules = new ArrayList<>();

    private ConfigManager() {
        // 支付、社交应用及拨号、短信链接交给外部应用，浏览器保持打开
        schemeRules.add(new SchemeRule("alipays:", 0));
        schemeRules.add(new SchemeRule("weixin:", 0));
        schemeRules.add(new SchemeRule("mqqapi:", 0));
        schemeRules.add(new SchemeRule("tel:", 0));
        schemeRules.add(new SchemeRule("sms:", 0));
    }

    /**
     * synchronized so two threads calling this together still share a single instance.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds or removes a rule changes it
     * for every later caller.
     */
    public ArrayList<SchemeRule> getSchemeRules() {
        return schemeRules;
    }
}
