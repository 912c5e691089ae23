/*
 * Resolves a download URL before the real transfer. It sends GET requests with automatic redirects
 * switched off and walks each Location hop itself, so every hop is recorded in the DownloadTask.
 * It then hands the final URL, a file name and the raw Content-Disposition to onFetchSucceeded. A
 * non-2xx status, an exception or running past the redirect limit ends in onFetchFailed. A
 * non-http(s) URL only calls removePendingFetch. run simply calls fetch, so the task can go to an
 * executor or be called inline.
 */
package net.youmi.android.libs.common.download.fetch;

import android.content.Context;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.youmi.android.libs.common.download.listener.DownloadCallback;
import net.youmi.android.libs.common.download.task.DownloadTask;
import net.youmi.android.libs.common.network.HttpUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Probes a URL that does not plainly name an APK: follows its redirects (recorded in the task), and
 * takes the file name from the Content-Disposition header or the last URL's path, and the size from
 * Content-Length. Then reports to the manager, which starts the download.
 */
public class UrlFetchTask implements Runnable
{
	/**
	 * The loop allows MAX_REDIRECTS + 1 requests; if the eleventh response still redirects, the
	 * loop ends and the fetch fails.
	 */
	private static final int MAX_REDIRECTS = 10;

	/**
	 * Matches both filename="a.apk" and filename*=UTF-8''a%20b.apk; group 1 is the name without
	 * quotes, which fileName then URL-decodes, so the second gives "a b.apk".
	 */
	private static final Pattern FILENAME = Pattern.compile("filename\\*?=\\s*(?:UTF-8'')?\"?([^\";]+)\"?",
			Pattern.CASE_INSENSITIVE);

	private final DownloadCallback callback;
	private final String url;
	private final String preferredName;

	public UrlFetchTask(Context context, DownloadCallback callback, String url, String preferredName)
	{
		this.callback = callback;
		this.url = url;
		this.preferredName = preferredName;
	}

	@Override
	public void run()
	{
		fetch();
	}

	public void fetch()
	{
		DownloadTask task = new DownloadTask(url, preferredName);
		if (!task.isValid())
		{
			callback.removePendingFetch(this);
			return;
		}
		try
		{
			// Redirects are followed by hand so each hop can be recorded; the derived client keeps
			// the shared client's interceptors and timeouts.
			OkHttpClient client = HttpUtils.getClient().newBuilder().followRedirects(false).followSslRedirects(false)
					.build();
			HttpUrl current = HttpUrl.get(url);
			for (int i = 0; i <= MAX_REDIRECTS; i++)
			{
				Response response = client.newCall(new Request.Builder().url(current).build()).execute();
				try
				{
					String location = response.header("Location");
					// A redirect whose Location is missing or cannot be resolved falls through to
					// the status check, where a 3xx is not successful and so fails.
					if (response.isRedirect() && location != null && current.resolve(location) != null)
					{
						current = current.resolve(location);
						task.addRedirectUrl(current.toString());
						continue;
					}
					if (!response.isSuccessful())
					{
						break;
					}
					String disposition = response.header("Content-Disposition");
					// contentLength is -1 when the server sends no length, which leaves the task's
					// expected size unset.
					long length = response.body().contentLength();
					if (length > 0)
					{
						task.setExpectedSize(length);
					}
					callback.onFetchSucceeded(this, task, current.toString(), fileName(current, disposition), disposition);
					return;
				}
				finally
				{
					response.close();
				}
			}
		}
		catch (Throwable t)
		{
		}
		callback.onFetchFailed(this, task);
	}

	private static String fileName(HttpUrl url, String disposition)
	{
		if (disposition != null)
		{
			Matcher m = FILENAME.matcher(disposition);
			if (m.find())
			{
				try
				{
					return URLDecoder.decode(m.group(1).trim(), "UTF-8");
				}
				catch (Throwable t)
				{
					return m.group(1).trim();
				}
			}
		}
		// Without a usable header the last path segment is the name; a URL ending in '/' has an
		// empty last segment and gives null.
		String last = url.pathSegments().get(url.pathSize() - 1);
		return last.length() == 0 ? null : last;
	}
}
