/*
 * Holds one ad to be shown: its id, icon, title, content, HTML URL, type and the absolute time in
 * milliseconds when it should appear. It can be filled from an AdData object, which turns a
 * relative delay into that time, or from a JSON object using the same short keys that toJson
 * writes, so stored items round-trip. toString gives a readable summary for logs.
 */
package net.jallarel.quavavel.android.model;

import java.io.Serializable;
import java.sql.Date;

import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.model.data.AdData;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.common.util.StringUtils;

import org.json.JSONObject;

/**
 * 对应广告项目
 * 
 */
public class AdItem implements Serializable {

	/**
	 * 广告ID
	 */
	private int adId;
	
	/**
	 * 图标链接
	 */
	private String iconUrl;
	
	/**
	 * 标题
	 */
	private String title;
	
	/**
	 * 广告内容
	 */
	private String content;
	
	/**
	 * HTML链接
	 */
	private String htmlUrl;
	
	/**
	 * 弹出时间
	 */
	private long showTime;
	
	/**
	 * 广告类型
	 */
	private int type;

	/**
	 * @return the adId
	 */
	public int getAdId() {
		return adId;
	}

	/**
	 * @param adId
	 *            the adId to set
	 */
	public void setAdId(int adId) {
		this.adId = adId;
	}

	/**
	 * @param showTime
	 *            the showTime to set
	 */
	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	/**
	 * 设置广告图标URL
	 * 
	 * @param iconUrl
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * 从指定对象填充
	 * 
	 * @param ad
	 * @return
	 */
	public boolean fillFrom(AdData ad) {

		// A null ad returns false without touching any field. If a getter throws, fields assigned
		// before it keep their new values, and false is returned after logging.
		if (ad != null) {

			try {

				// id
				this.adId = ad.getAdId();
				this.iconUrl = ad.getIconUrl();
				this.title = ad.getTitle();
				this.content = ad.getContent();
				this.htmlUrl = ad.getHtmlUrl();
				this.type = ad.getType();

				// delay
				int delay = ad.getDelay();
				// A delay of 0 is treated as unset and replaced by 10 seconds. Negative delays
				// pass through and give a show time already in the past.
				if(delay == 0) {
				    delay = 10; // delay 10 secs
                }

				// The 1000L keeps the product in long arithmetic so a large delay cannot overflow
				// int. For example, a delay of 10 at current time T gives showTime T + 10000.
				this.showTime = System.currentTimeMillis() + delay * 1000L;

				return true;

			} catch (Throwable t) {
				Logger.e(t);
			}

		}

		return false;

	}

    public boolean fromJson(JSONObject obj) {

        if (obj != null) {

            try {

                int pid = JsonUtils.getInt(obj, "pid", -1);
                // A missing pid reads as the default -1, which rejects the object before any field
                // changes.
                if (pid != -1) {

                    this.adId = pid;
                    // The icon URL is optional and may stay null.
                    this.iconUrl = JsonUtils.getString(obj, "piu", (String) null);

                    String title = JsonUtils.getString(obj, "title", (String) null);
                    // Title, ct and url are all required. The first empty one makes the method
                    // return false, but adId, iconUrl and any earlier required field have already
                    // been overwritten by then.
                    if (!StringUtils.isEmpty(title)) {
                        this.title = title;
                    } else {
                        return false;
                    }

                    String ct = JsonUtils.getString(obj, "ct", (String) null);
                    if (!StringUtils.isEmpty(ct)) {
                        this.content = ct;
                    } else {
                        return false;
                    }

                    String url = JsonUtils.getString(obj, "url", (String) null);
                    if (!StringUtils.isEmpty(url)) {
                        this.htmlUrl = url;
                    } else {
                        return false;
                    }


                    // Type defaults to 1 when "t" is absent. A missing "st" keeps the current
                    // showTime, which is 0 on a fresh object.
                    this.type = JsonUtils.getInt(obj, "t", 1);
                    this.showTime = JsonUtils.getLong(obj, "st", this.showTime);

                    return true;
                }
            } catch (Throwable t) {
                Logger.e(t);
            }

        }

        return false;
    }

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public int getType() {
        return type;
    }

	/**
	 * @return the showTime
	 */
	public long getShowTime() {
		return showTime;
	}

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();

		// showTime is read as epoch milliseconds. The type field is not printed.
		sb.append("showtime at ").append(new Date(this.showTime).toLocaleString()).append("\n");
		sb.append(" id = ").append(this.adId).append("\n");
		sb.append(" iconurl = ").append(this.iconUrl).append("\n");
        sb.append(" mtitle = ").append(this.title).append("\n");
        sb.append(" mContent = ").append(this.content).append("\n");
        sb.append(" mHtml = ").append(this.htmlUrl).append("\n");

		return sb.toString();
	}

    public JSONObject toJson() {
        try {

            JSONObject obj = new JSONObject();
            // The keys match those read by fromJson, so fromJson(toJson()) restores every field.
            JsonUtils.put(obj, "pid", Integer.valueOf(this.adId));
            JsonUtils.put(obj, "piu", this.iconUrl);
            JsonUtils.put(obj, "title", this.title);
            JsonUtils.put(obj, "ct", this.content);
            JsonUtils.put(obj, "url", this.htmlUrl);
            JsonUtils.put(obj, "st", Long.valueOf(this.showTime));
            JsonUtils.put(obj, "t", Integer.valueOf(this.type));

            return obj;

        } catch (Throwable t) {
            Logger.e(t);
        }

        // Null only when building the object threw, so callers must check for it.
        return null;
    }
}
