/*
 * Holds the state shared by the manager, the URL probe and the DownloadRunner. The probe fills in
 * redirects and expected size, setters supply the file and checksum, and the control flag tells
 * the runner to run, pause, cancel or delete. Fields are volatile because different threads write
 * and read them. Control requests other than pause resubmit the attached runner to
 * DownloadExecutor. Equality and hash go by URL alone.
 */
package net.youmi.android.libs.common.download.task;

import net.youmi.android.libs.common.download.model.DownloadMeta;
import net.youmi.android.libs.common.download.runner.DownloadExecutor;
import net.youmi.android.libs.common.download.runner.DownloadRunner;

/**
 * One download, identified by its URL: two tasks for the same URL are equal, so the task serves as
 * a map key. pause, resume, cancel and delete steer the runner that works on it.
 */
public class DownloadTask extends DownloadMeta
{
	/**
	 * The runner checks these values at the start of each pass and before each block it writes.
	 */
	public static final int CONTROL_RUN = 0;
	public static final int CONTROL_PAUSE = 1;
	public static final int CONTROL_CANCEL = 2;
	public static final int CONTROL_DELETE = 3;

	private final String preferredName;

	private volatile String checksum;

	/**
	 * -1 until the probe's Content-Length or the runner's response length sets it.
	 */
	private volatile long expectedSize = -1;

	private volatile int control = CONTROL_RUN;

	/**
	 * Null before a runner exists and after it finishes, so steer then only changes the flag.
	 */
	private volatile DownloadRunner runner;

	public DownloadTask(String url, String preferredName)
	{
		super(url);
		this.preferredName = preferredName;
	}

	/**
	 * An http or https URL.
	 */
	public boolean isValid()
	{
		if (url == null)
		{
			return false;
		}
		// Trimming and lower-casing make the scheme check ignore case and surrounding spaces; a
		// null URL fails above.
		String u = url.trim().toLowerCase();
		return u.startsWith("http://") || u.startsWith("https://");
	}

	public String getPreferredName()
	{
		return preferredName;
	}

	/**
	 * MD5 hex of the complete file, or null when it is not known.
	 */
	public String getChecksum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	/**
	 * Size of the complete file in bytes, or 0 or less when it is not known.
	 */
	public long getExpectedSize()
	{
		return expectedSize;
	}

	public void setExpectedSize(long expectedSize)
	{
		this.expectedSize = expectedSize;
	}

	public int getControl()
	{
		return control;
	}

	public void setRunner(DownloadRunner runner)
	{
		this.runner = runner;
	}

	/**
	 * The runner stops at its next block and reports paused; the partial file stays for resume.
	 */
	public void pause()
	{
		// No resubmit is needed: a running pass sees the flag at its next block, or the next pass
		// sees it at its start.
		control = CONTROL_PAUSE;
	}

	public void resume()
	{
		steer(CONTROL_RUN);
	}

	/**
	 * Stops the download and drops the partial file; reported as cancelled.
	 */
	public void cancel()
	{
		steer(CONTROL_CANCEL);
	}

	/**
	 * Stops the download and removes its files; reported as deleted.
	 */
	public void delete()
	{
		steer(CONTROL_DELETE);
	}

	private void steer(int control)
	{
		this.control = control;
		// A runner that stopped on pause runs again to carry out the request; one still running
		// sees it at its next block.
		DownloadRunner r = runner;
		// The field is read once into a local because finish may clear it on another thread.
		if (r != null)
		{
			DownloadExecutor.execute(r);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof DownloadTask))
		{
			return false;
		}
		String other = ((DownloadTask) o).url;
		// Two tasks with null URLs are equal, which matches the hash of 0 for null.
		return url == null ? other == null : url.equals(other);
	}

	@Override
	public int hashCode()
	{
		return url == null ? 0 : url.hashCode();
	}
}
