/*
 * Turns the channel id that ChannelReader finds into text using String.valueOf.
 */
package net.youmi.android.libs.common.app;

import android.content.Context;

import com.norridor.android.util.ChannelReader;

/**
 * The distribution channel id, as text, read by ChannelReader from the APK entry that ends with
 * CHANNEL_SUFFIX; "0" when the APK carries none.
 */
public class ChannelHelper
{
	/**
	 * The suffix ChannelReader matches against APK entries; changing it changes which entry is
	 * read.
	 */
	public static final String CHANNEL_SUFFIX = ".chn";

	public static String getChannel(Context context)
	{
		return String.valueOf(ChannelReader.getChannelId(context, CHANNEL_SUFFIX));
	}
}
