/*
 * Holds one public string constant that its comment names as the suffix for stored download files.
 */
package net.youmi.android.libs.download;

public class DownloadConstants
{
	/**
	 * 下载文件存储使用的后缀
	 */
	public static final String FILE_SUFFIX=".y".trim()+"mt".trim()+"f";
}
