/*
 * Builds the endpoint URLs the SDK calls. Each public getter first picks one of four decoded base
 * URLs using two flags read fresh on every call: test mode from GameParamInfo, then the
 * alternate-domain flag from DomainConfig. It then passes that base through base(), so the
 * "norridor.server" system property can replace it, and appends a fixed path. The bases and paths
 * are decoded once, when the class loads, but the property is reread on each call, so setting it
 * later still takes effect.
 */
package net.jallarel.quavavel.android.config;

import android.content.Context;

import net.jallarel.quavavel.android.api.GameParamInfo;
import net.youmi.android.libs.core.codec.StringCodec;

/**
 * URL配置
 */
public class ServerUrls {

    // base urls
    private static final String baseUrlProd = StringCodec.decode("0b121741455e4e4a44511b1e115d0b46564f48530c0f", "P8TOBUjW");
    private static final String baseUrlTest = StringCodec.decode("0b121741455e4e4a405511444940034f19430b5913031b1e505854", "P8TOBUjW");
    private static final String baseUrlAltProd = StringCodec.decode("0b1217410c4b4e1555494c45095912574e18055f0e", "P8TOBUjW");
    private static final String baseUrlAltTest = StringCodec.decode("0b1217410c4b4e115143161d14511b18425b0f40021b4c535c5a", "P8TOBUjW");

    // request paths
    private static final String pathSdk = StringCodec.decode("4c160256534b1500465d4c58105d0e", "P8TOBUjW");
    /**
     * Paths are joined to a base by plain concatenation with no separator added, which is why
     * base() puts a trailing slash after an override.
     */
    private static final String pathAdList = StringCodec.decode("4c07005259110f111b", "P8TOBUjW");
    private static final String pathPopup = StringCodec.decode("4c07005259110f111b560d42035516", "P8TOBUjW");
    private static final String pathReport = StringCodec.decode("4c07005259110f111b520b5e00", "P8TOBUjW");
    private static final String pathStatus = StringCodec.decode("4c160248190e140844", "P8TOBUjW");
    private static final String pathEvent = StringCodec.decode("4c0c165c464b0b105940", "P8TOBUjW");
    private static final String pathConfig = StringCodec.decode("4c0c165c464b1014585f05590a1e125e47", "P8TOBUjW");

    private static final String pathVersion = StringCodec.decode("4c160248190700065c55", "P8TOBUjW");
    private static final String pathDownload = StringCodec.decode("4c0c165c464b030a554206", "P8TOBUjW");
    
    /** With the stand-in-server setting (see HttpUtils.toServer) its server stands for every base; the paths stay. */
    private static String base(String base) {
        // Read on every call, not cached. When the property is unset, the decoded constant comes
        // back unchanged. When it is set to a value S, the result is S followed by "/" whatever
        // base was passed in, so the test and alternate-domain choices no longer affect the host.
        String server = System.getProperty("norridor.server");
        return server == null ? base : server + "/";
    }

    public static String getBaseUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		// When isAltDomain is true this picks baseUrlAltTest, and when false baseUrlTest.
    		// Every getter below uses the same mapping, as does the production branch.
    		base = isAltDomain(context) ? base(baseUrlAltTest) : base(baseUrlTest);
    	}else {
    		base = isAltDomain(context) ? base(baseUrlAltProd) : base(baseUrlProd);
    	}
    	return base;
    }

    public static String getSdkUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? base(baseUrlAltTest) + pathSdk : base(baseUrlTest) + pathSdk;
    	}else {
    		base = isAltDomain(context) ? base(baseUrlAltProd) + pathSdk : base(baseUrlProd) + pathSdk;
    	}
    	return base;
    }

    public static String getAdListUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? base(baseUrlAltTest) + pathAdList : base(baseUrlTest) + pathAdList;
    	}else {
    		base = isAltDomain(context) ? base(baseUrlAltProd) + pathAdList : base(baseUrlProd) + pathAdList;
    	}
    	return base;
    }

    public static String getPopupUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? base(baseUrlAltTest) + pathPopup : base(baseUrlTest) + pathPopup;
    	}else {
    		base = isAltDomain(context) ? base(baseUrlAltProd) + pathPopup : base(baseUrlProd) + pathPopup;
    	}
    	return base;
    }

    public static String getStatusUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? base(baseUrlAltTest) + pathStatus : base(baseUrlTest) + pathStatus;
    	}else {
    		base = isAltDomain(context) ? base(baseUrlAltProd) + pathStatus : base(baseUrlProd) + pathStatus;
    	}
    	return base;
    }

    public static String getDownloadUrl(Context context) {
		String base;
		if(isTestMode2(context)) {
			base = isAltDomain(context) ? base(baseUrlAltTest) + pathDownload : base(baseUrlTest) + pathDownload;
		}else {
			base = isAltDomain(context) ? base(baseUrlAltProd) + pathDownload : base(baseUrlProd) + pathDownload;
		}
		return base;
	}

    public static String getEventUrl(Context context) {
		String base;
		if(isTestMode2(context)) {
			base = isAltDomain(context) ? base(baseUrlAltTest) + pathEvent : base(baseUrlTest) + pathEvent;
		}else {
			base = isAltDomain(context) ? base(baseUrlAltProd) + pathEvent : base(baseUrlProd) + pathEvent;
		}
		return base;
	}

    public static String getReportUrl(Context context) {
		String base;
		if(isTestMode2(context)) {
			base = isAltDomain(context) ? base(baseUrlAltTest) + pathReport : base(baseUrlTest) + pathReport;
		}else {
			base = isAltDomain(context) ? base(baseUrlAltProd) + pathReport : base(baseUrlProd) + pathReport;
		}
		return base;
	}

    public static String getVersionUrl(Context context) {
    	String base;

    	StringBuilder builder = new StringBuilder();
    	// The query is fixed and always reads "?version=414&service=1". For a chosen base B the
    	// result is B, then pathVersion, then this query.
    	builder.append("?version=").append(414).append("&service=").append(1);

    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? base(baseUrlAltTest) + pathVersion + builder.toString() : base(baseUrlTest) + pathVersion + builder.toString();
    	}else {
    		base = isAltDomain(context) ? base(baseUrlAltProd) + pathVersion + builder.toString() : base(baseUrlProd) + pathVersion + builder.toString();
    	}
    	return base;
    }
    
    /**
     * The page behind the certification form is requested the way the customer-service page is:
     * the signed params are built for the ad-list URL and posted to the report URL, the "dest"
     * param naming the page.
     */
    public static String getRequestUrl(Context context) {
        // Adds no logic of its own: the result is exactly what getAdListUrl returns for the same
        // flags and property.
        return getAdListUrl(context);
    }

    public static String getCertificationUrl(Context context) {
        // Likewise returns exactly getReportUrl, so it follows the same test-mode and
        // alternate-domain choice.
        return getReportUrl(context);
    }

    private static boolean isTestMode2(Context context) {
    	// Decides between the test pair and the production pair of bases. A fresh singleton lookup
    	// is made on each getter call, so a changed flag applies to the next URL built.
    	return GameParamInfo.getInstance(context).isTestMode();
    }
    
    private static boolean isAltDomain(Context context) {
    	// Checked only after test mode has picked the pair; true selects the alternate base within
    	// that pair.
    	return DomainConfig.getInstance(context).isAltDomain();
    }

}
