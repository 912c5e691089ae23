/*
 * Finds a channel number by scanning the installed package archive for the first entry whose name
 * ends with the given suffix, Base64-decoding the part of that name between the first '/' and the
 * suffix, and parsing the decoded text as an int. A successful result is cached in the default
 * shared preferences, so later calls skip the archive scan. When there is no matching entry or the
 * decode fails, the method returns 0 without caching it, so the scan runs again on the next call.
 */
package com.norridor.android.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    /**
     * 读取apk文件里的特殊标识记得到渠道id
     *
     * @param context       上下文对象
     * @param channelSuffix file名对应的后缀, channelSuffix为key
     * @return the channel id, or 0 if it cannot be read
     */
    public static int getChannelId(Context context, String channelSuffix) {
        // -1 means nothing is stored yet; any stored value is returned straight away without
        // opening the archive.
        int channelId = PreferenceManager.getDefaultSharedPreferences(context).getInt("l3yn45", -1);
        if (channelId == -1) {
            ZipFile zipFile = null;
            try {
                System.currentTimeMillis();
                String sourceDir = context.getApplicationContext().getPackageCodePath();
                zipFile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipFile.entries();
                String channelName = "";
                // Only the first matching entry in archive order is used, even if several end with
                // the suffix.
                while (entries.hasMoreElements()) {
                    String entryName = ((ZipEntry) entries.nextElement()).getName();
                    if (entryName.endsWith(channelSuffix)) {
                        channelName = entryName;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(channelName)) {
                    // Example: entry "META-INF/MTIz_ch" with suffix "_ch" gives start 9 and end
                    // 13, so "MTIz" is decoded to "123" and parsed to 123.
                    int start = channelName.indexOf("/") == -1 ? 0 : (channelName.indexOf("/") + 1);
                    int end = channelName.indexOf(channelSuffix);
                    String str = channelName.substring(start, end);
                    // Control and separator characters, such as a trailing newline or spaces, are
                    // stripped before parsing. Text that is still not numeric throws, and the
                    // catch turns that into 0.
                    channelId = Integer.valueOf(new String(Base64.decode(str, 0), "UTF-8").replaceAll("[\\p{C}\\p{Z}]", ""));
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("l3yn45", channelId).commit();
                } else {
                    // No matching entry gives 0, and that 0 is not stored.
                    channelId = 0;
                }
            } catch (Exception e) {
                channelId = 0;
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return channelId;
    }

}
