/*
 * Runs one download pass per execution. Each pass checks the task's control flag and asks the
 * callback whether the file is already there. It then streams the body into the temporary file,
 * verifies it and renames it onto the task's file. The runner attaches itself to the task in the
 * constructor and detaches in finish, so the task's resume, cancel or delete can resubmit only an
 * unfinished runner. The synchronized run guards the three state fields across passes. The control
 * flag is the task's volatile field, polled before every block written.
 */
package net.youmi.android.libs.common.download.runner;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.youmi.android.libs.common.download.listener.DownloadCallback;
import net.youmi.android.libs.common.download.listener.DownloadEventSource;
import net.youmi.android.libs.common.download.task.DownloadTask;
import net.youmi.android.libs.common.file.FileChecksum;
import net.youmi.android.libs.common.network.HttpUtils;
import net.youmi.android.libs.download.DownloadConstants;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a task's URL into its file. The bytes go to a temporary file beside it (the name plus
 * DownloadConstants.FILE_SUFFIX), which a resumed pass continues with an HTTP Range request; after
 * the checksum (when the task has one) and size check, the temporary file becomes the task's file.
 * Each run is one pass: it ends with completed, failed, cancelled or deleted, or with paused, after
 * which the task's resume, cancel or delete runs it again.
 */
public class DownloadRunner implements Runnable
{
	/**
	 * The status that progress events carry while bytes arrive.
	 */
	public static final int STATUS_DOWNLOADING = 1;

	/**
	 * Progress fires at most once per half second; speed is the bytes since the previous event
	 * scaled to bytes per second.
	 */
	private static final long PROGRESS_INTERVAL_MS = 500;

	private final DownloadTask task;
	private final DownloadCallback callback;
	private final DownloadEventSource events;

	/**
	 * Set by finish; every later run returns at once, so completed, failed, cancelled and deleted
	 * end the runner for good.
	 */
	private boolean finished;
	/**
	 * False only until the first pass gets past the checks; later passes keep the partial file and
	 * continue it with a Range request.
	 */
	private boolean resumed;
	/**
	 * Stops repeated passes under one pause from firing paused more than once; cleared when a pass
	 * starts downloading.
	 */
	private boolean pauseReported;

	public DownloadRunner(Context context, DownloadTask task, DownloadCallback callback, DownloadEventSource events)
	{
		this.task = task;
		this.callback = callback;
		this.events = events;
		// Attaching here lets DownloadTask.steer resubmit this runner until finish detaches it.
		task.setRunner(this);
	}

	/**
	 * Synchronized, so a pass started by resume or cancel waits for the one still running.
	 */
	@Override
	public synchronized void run()
	{
		if (finished)
		{
			return;
		}
		File file = task.getFile();
		// With no file, temp is null, and stopped and the checks below handle that case.
		File temp = file == null ? null : new File(file.getPath() + DownloadConstants.FILE_SUFFIX);
		try
		{
			// A pause, cancel or delete set before this pass began is honoured before any request
			// is made.
			if (stopped(file, temp))
			{
				return;
			}
			pauseReported = false;
			events.fireStarted(task);
			// The callback can report the file as already present, which completes the task
			// without a request.
			if (callback != null && callback.isDownloaded(task))
			{
				finish();
				events.fireCompleted(task);
				return;
			}
			if (file == null)
			{
				throw new IllegalStateException("no file for " + task.getUrl());
			}
			// A partial file that nothing can verify later is not continued on the first pass.
			if (!resumed && (callback == null || callback.needsDownload(task)))
			{
				temp.delete();
			}
			resumed = true;
			boolean complete = download(temp);
			// A stop during the transfer is handled here; a pause keeps the partial temp file, so
			// the next pass resumes from its length.
			if (stopped(file, temp) || !complete)
			{
				return;
			}
			// A mismatching file is deleted so a later pass cannot continue from bad bytes; the
			// throw turns into a failed event.
			if (task.getChecksum() != null && !FileChecksum.matches(temp, task.getChecksum()))
			{
				temp.delete();
				throw new IllegalStateException("checksum mismatch for " + task.getUrl());
			}
			// File.renameTo may fail when the target exists, so any old copy is removed first.
			if (file.exists())
			{
				file.delete();
			}
			if (!temp.renameTo(file))
			{
				throw new IllegalStateException("cannot move " + temp + " to " + file);
			}
			finish();
			events.fireCompleted(task);
		}
		catch (Throwable t)
		{
			// Any error, including the checks above, ends the runner: it is detached and cannot be
			// resumed.
			finish();
			events.fireFailed(task);
		}
	}

	/**
	 * Writes the response into temp; false when the task was stopped on the way. Throws when the
	 * server does not deliver the whole file.
	 */
	private boolean download(File temp) throws Exception
	{
		File dir = temp.getParentFile();
		if (dir != null && !dir.exists())
		{
			dir.mkdirs();
		}
		// Resume offset: with 1000 bytes already in temp the request asks for bytes=1000-.
		long done = temp.exists() ? temp.length() : 0;
		Request.Builder request = new Request.Builder().url(task.getUrl());
		if (done > 0)
		{
			request.header("Range", "bytes=" + done + "-");
		}
		Response response = HttpUtils.getClient().newCall(request.build()).execute();
		try
		{
			if (response.code() == 416 && done > 0)
			{
				// The partial file already holds every byte.
				return true;
			}
			if (!response.isSuccessful())
			{
				throw new IllegalStateException("HTTP " + response.code() + " for " + task.getUrl());
			}
			// A 206 means the server honoured the Range, so bytes append; a 200 sends the whole
			// file, so temp is overwritten and counting restarts from zero.
			boolean append = response.code() == 206;
			if (!append)
			{
				done = 0;
			}
			ResponseBody body = response.body();
			// Example: a 206 after 1000 bytes with a body length of 4000 gives total 5000; with no
			// body length the task's expected size is used, which may be -1.
			long total = body.contentLength() < 0 ? task.getExpectedSize() : done + body.contentLength();
			// Only fills in a size the probe did not already supply.
			if (total > 0 && task.getExpectedSize() <= 0)
			{
				task.setExpectedSize(total);
			}
			InputStream in = body.byteStream();
			OutputStream out = new FileOutputStream(temp, append);
			try
			{
				byte[] buf = new byte[8192];
				long lastTime = System.currentTimeMillis();
				long lastDone = done;
				int n;
				while ((n = in.read(buf)) != -1)
				{
					// Checked before each write, so a stop keeps only blocks already written;
					// returning false sends run to stopped.
					if (task.getControl() != DownloadTask.CONTROL_RUN)
					{
						return false;
					}
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (now - lastTime >= PROGRESS_INTERVAL_MS)
					{
						// Example: 256000 bytes over 500 ms gives 256000 * 1000 / 500 = 512000
						// bytes per second.
						events.fireProgress(task, STATUS_DOWNLOADING, (done - lastDone) * 1000 / (now - lastTime), done, total);
						lastTime = now;
						lastDone = done;
					}
				}
			}
			finally
			{
				out.close();
			}
			// With a known total, a short or overlong body fails the pass; with the total unknown
			// any length is accepted.
			if (total > 0 && done != total)
			{
				throw new IllegalStateException("incomplete: " + done + " of " + total + " bytes");
			}
			// The final event reports completion, with completed and total both equal to the bytes
			// written and speed 0.
			events.fireProgress(task, STATUS_DOWNLOADING, 0, done, done);
			return true;
		}
		finally
		{
			response.close();
		}
	}

	/**
	 * Carries out a pause, cancel or delete request; true when there was one.
	 */
	private boolean stopped(File file, File temp)
	{
		switch (task.getControl())
		{
		// Pause does not finish the runner, so it stays attached and resume can run it again.
		case DownloadTask.CONTROL_PAUSE:
			if (!pauseReported)
			{
				pauseReported = true;
				events.firePaused(task);
			}
			return true;
		case DownloadTask.CONTROL_CANCEL:
			// temp is null when the task has no file, in which case there is nothing to delete.
			if (temp != null)
			{
				temp.delete();
			}
			finish();
			events.fireCancelled(task);
			return true;
		case DownloadTask.CONTROL_DELETE:
			if (temp != null)
			{
				temp.delete();
				file.delete();
			}
			finish();
			events.fireDeleted(task);
			return true;
		default:
			return false;
		}
	}

	private void finish()
	{
		finished = true;
		task.setRunner(null);
	}
}
