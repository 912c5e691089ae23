/*
 * Pairs a country name with its dialing prefix, and falls back to the class defaults when it is
 * built with no arguments.
 */
package com.norridor.android.entity.data;

import java.io.Serializable;

public class DataCallCode implements Serializable {

    /**
     * Both defaults are public static and not final, so reassigning either changes what every
     * later no-arg construction produces; objects already built keep their values.
     */
    public static String DEFAULT_COUNTRY = "中国";
    public static String DEFAULT_PREFIX = "86";

    private String mCountry;
    private String mPrefix;

    /**
     * Delegates to the two-argument constructor, so the defaults are read at construction time.
     */
    public DataCallCode() {
        this(DEFAULT_COUNTRY, DEFAULT_PREFIX);
    }

    public DataCallCode(String country, String prefix) {
        mCountry = country;
        mPrefix = prefix;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

}
