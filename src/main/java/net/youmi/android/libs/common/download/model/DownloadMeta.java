/*
 * Base data of a download: the URL fixed at construction, a local file set later, and redirect
 * URLs appended by the probe thread while other threads may read them.
 */
package net.youmi.android.libs.common.download.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a download reports about itself: the requested URL, the redirects the URL probe went
 * through, and the local file.
 */
public class DownloadMeta
{
	protected final String url;

	/**
	 * Volatile, so a file assigned on one thread is seen by the runner thread that reads it.
	 */
	private volatile File file;

	private final List<String> redirectUrls = new ArrayList<String>();

	public DownloadMeta(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	/**
	 * Callers get a snapshot copy and can iterate it while the probe still appends.
	 */
	public List<String> getRedirectUrls()
	{
		synchronized (redirectUrls)
		{
			return new ArrayList<String>(redirectUrls);
		}
	}

	public void addRedirectUrl(String url)
	{
		synchronized (redirectUrls)
		{
			redirectUrls.add(url);
		}
	}
}
