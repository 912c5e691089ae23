/*
 * Holds fixed values that screens read directly: the type codes sent with SMS code requests, one
 * server status code, how long to wait before a code may be resent, weekday labels, the parameter
 * names of the replies-read request and a view tag key. Nothing here keeps state or is computed at
 * run time, so a changed value takes effect wherever its name is used.
 */
package com.norridor.android.report;

/**
 * Values shared by the screens: SMS code purposes and countdowns, request parameter names, and
 * view tag keys.
 */
public class Constants {

    /**
     * The "type" sent with an SMS code request (SendMessageRequest): what the code is for.
     */
    public static final int MESSAGE_TYPE_VERIFY = 1;
    public static final int MESSAGE_TYPE_BIND = 2;
    public static final int MESSAGE_TYPE_REBIND = 3;
    /**
     * The purposes share one number space running from 1 to 7 whether they are named MESSAGE_ or
     * SMS_, so a new purpose needs a value not yet taken.
     */
    public static final int SMS_TYPE_RESET_PASSWORD = 4;
    public static final int SMS_TYPE_PAY_PASSWORD = 5;
    public static final int SMS_TYPE_BIND_NEW_MOBILE = 6;
    public static final int SMS_TYPE_VERIFY_OLD_MOBILE = 7;

    /**
     * The server's code for a wrong SMS code (ErrorMessages: 10018).
     */
    public static final int STATUS_SMS_CODE_ERROR = 10 * 1000 + 18;

    /**
     * How long to wait before an SMS code may be sent again: mainland (+86) numbers and others,
     * counted down in steps of COUNTDOWN_INTERVAL. All in milliseconds.
     */
    public static final int SMS_COUNTDOWN_CHINA = 60 * 1000;
    /**
     * With COUNTDOWN_INTERVAL at 1000 ms, a mainland countdown ticks 60 times and any other 120
     * times.
     */
    public static final int SMS_COUNTDOWN_OTHER = 120 * 1000;
    public static final int COUNTDOWN_INTERVAL = 1000;

    /**
     * Names of the days, Sunday first, indexed by Calendar.DAY_OF_WEEK - 1.
     */
    public static final String[] DAYS_OF_WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Parameters of the "replies read" request: the ids of the read likes, dislikes and message
     * board replies.
     */
    public static final String PARAM_LIKE_COMMENT_IDS = "likeIds";
    public static final String PARAM_DISLIKE_COMMENT_IDS = "dislikeIds";
    public static final String PARAM_BOARD_COMMENT_IDS = "boardIds";

    /**
     * The view tag under which an essay row's like button holds whether the user likes it. A tag
     * key must lie outside the framework's range (top byte 2 or more); this one lies outside the
     * app's resource ids too.
     */
    public static final int KEY_IS_LIKE = -61168;
}
