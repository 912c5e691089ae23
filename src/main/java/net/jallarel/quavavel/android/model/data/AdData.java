/*
 * Holds one ad or popup: its id, icon link, title, text, page link, type and display delay. The
 * constructor sets every field once and the getters only read them back. It is Serializable, so an
 * instance can be passed on in serialized form.
 */
package net.jallarel.quavavel.android.model.data;

import java.io.Serializable;

/**
 * 广告/弹窗数据
 */
public class AdData implements Serializable {

    private int adId;
    private String iconUrl;
    private String title;
    private String content;
    private String htmlUrl;
    private int type;
    /**
     * 弹出延时（秒）
     */
    private int delay;

    /**
     * Stores each argument exactly as given with no checks, so null strings stay null and any int,
     * including a negative delay, is kept.
     */
    public AdData(int adId, String iconUrl, String title, String content, String htmlUrl, int type, int delay) {
        this.adId = adId;
        this.iconUrl = iconUrl;
        this.title = title;
        this.content = content;
        this.htmlUrl = htmlUrl;
        this.type = type;
        this.delay = delay;
    }

    public int getAdId() {
        return adId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public int getType() {
        return type;
    }

    public int getDelay() {
        return delay;
    }
}
