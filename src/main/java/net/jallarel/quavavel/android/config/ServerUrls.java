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
    /**
     * Every base and path string is decoded once, at class load, with the same key. An exception
     * from decode would fail class initialization and so break every getter.
     */
    private static final String baseUrlTest = StringCodec.decode("0b121741455e4e4a405511444940034f19430b5913031b1e505854", "P8TOBUjW");
    private static final String baseUrlAltProd = StringCodec.decode("0b1217410c4b4e1555494c45095912574e18055f0e", "P8TOBUjW");
    private static final String baseUrlAltTest = StringCodec.decode("0b1217410c4b4e115143161d14511b18425b0f40021b4c535c5a", "P8TOBUjW");

    // request paths
    private static final String pathSdk = StringCodec.decode("4c160256534b1500465d4c58105d0e", "P8TOBUjW");
    private static final String pathAdList = StringCodec.decode("4c07005259110f111b", "P8TOBUjW");
    private static final String pathPopup = StringCodec.decode("4c07005259110f111b560d42035516", "P8TOBUjW");
    private static final String pathReport = StringCodec.decode("4c07005259110f111b520b5e00", "P8TOBUjW");
    private static final String pathStatus = StringCodec.decode("4c160248190e140844", "P8TOBUjW");
    private static final String pathEvent = StringCodec.decode("4c0c165c464b0b105940", "P8TOBUjW");
    private static final String pathConfig = StringCodec.decode("4c0c165c464b1014585f05590a1e125e47", "P8TOBUjW");

    private static final String pathVersion = StringCodec.decode("4c160248190700065c55", "P8TOBUjW");
    private static final String pathDownload = StringCodec.decode("4c0c165c464b030a554206", "P8TOBUjW");
    
    /**
     * Test mode and domain choice are read on every call, so each result follows the current
     * GameParamInfo and DomainConfig state. Nothing is cached.
     */
    public static String getBaseUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		// When isAltDomain is true this picks baseUrlTest, and when false baseUrlAltTest.
    		// Every getter below uses the same mapping, as does the production branch.
    		base = isAltDomain(context) ? baseUrlTest : baseUrlAltTest;
    	}else {
    		base = isAltDomain(context) ? baseUrlProd : baseUrlAltProd;
    	}
    	return base;
    }

    /**
     * The base and path are joined with no separator inserted, so any separator has to sit inside
     * the decoded strings themselves.
     */
    public static String getSdkUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? baseUrlTest + pathSdk : baseUrlAltTest + pathSdk;
    	}else {
    		base = isAltDomain(context) ? baseUrlProd + pathSdk : baseUrlAltProd + pathSdk;
    	}
    	return base;
    }

    public static String getAdListUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? baseUrlTest + pathAdList : baseUrlAltTest + pathAdList;
    	}else {
    		base = isAltDomain(context) ? baseUrlProd + pathAdList : baseUrlAltProd + pathAdList;
    	}
    	return base;
    }

    public static String getPopupUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? baseUrlTest + pathPopup : baseUrlAltTest + pathPopup;
    	}else {
    		base = isAltDomain(context) ? baseUrlProd + pathPopup : baseUrlAltProd + pathPopup;
    	}
    	return base;
    }

    public static String getStatusUrl(Context context) {
    	String base;
    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? baseUrlTest + pathStatus : baseUrlAltTest + pathStatus;
    	}else {
    		base = isAltDomain(context) ? baseUrlProd + pathStatus : baseUrlAltProd + pathStatus;
    	}
    	return base;
    }

    public static String getDownloadUrl(Context context) {
		String base;
		if(isTestMode2(context)) {
			base = isAltDomain(context) ? baseUrlTest + pathDownload : baseUrlAltTest + pathDownload;
		}else {
			base = isAltDomain(context) ? baseUrlProd + pathDownload : baseUrlAltProd + pathDownload;
		}
		return base;
	}

    public static String getEventUrl(Context context) {
		String base;
		if(isTestMode2(context)) {
			base = isAltDomain(context) ? baseUrlTest + pathConfig : baseUrlAltTest + pathConfig;
		}else {
			base = isAltDomain(context) ? baseUrlProd + pathConfig : baseUrlAltProd + pathConfig;
		}
		return base;
	}

    public static String getReportUrl(Context context) {
		String base;
		if(isTestMode2(context)) {
			base = isAltDomain(context) ? baseUrlTest + pathEvent : baseUrlAltTest + pathEvent;
		}else {
			base = isAltDomain(context) ? baseUrlProd + pathEvent : baseUrlAltProd + pathEvent;
		}
		return base;
	}

    /**
     * This is the only getter whose result already carries a query string, so further parameters
     * must be appended with '&', not '?'.
     */
    public static String getVersionUrl(Context context) {
    	String base;

    	StringBuilder builder = new StringBuilder();
    	// This always yields "?version=414&service=1", placed after pathVersion.
    	builder.append("?version=").append(414).append("&service=").append(1);

    	if(isTestMode2(context)) {
    		base = isAltDomain(context) ? baseUrlTest + pathVersion + builder.toString() : baseUrlAltTest + pathVersion + builder.toString();
    	}else {
    		base = isAltDomain(context) ? baseUrlProd + pathVersion + builder.toString() : baseUrlAltProd + pathVersion + builder.toString();
    	}
    	return base;
    }
    
    /**
     * Test mode comes from the GameParamInfo singleton for this context.
     */
    private static boolean isTestMode2(Context context) {
    	return GameParamInfo.getInstance(context).isTestMode();
    }
    
    private static boolean isAltDomain(Context context) {
    	return DomainConfig.getInstance(context).isAltDomain();
    }

}
