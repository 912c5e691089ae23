/*
 * Lists the channels a share can go to; each ShareItem reports one of them through getType.
 */
package com.norridor.android.sharesdk;

/**
 * 分享渠道
 */
public enum ShareType {
    WX_MM, WX_FRIENDS, QQ_FRIENDS, QQ_ZONE, MORE
}
