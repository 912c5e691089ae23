/*
 * Deletes files from the app's files, cache and database folders and an external image folder, and
 * returns the total bytes removed. clearCache passes the current time to each walker, so any file
 * modified before the call qualifies. deleteExpiredFiles recurses into subfolders, while
 * deleteMatchingFiles adds a name check at its top level only. Folders themselves are never
 * deleted.
 */
package com.norridor.android.j.cache;

import android.content.Context;

import com.norridor.android.util.StorageUtils;

import java.io.File;
import java.util.regex.Pattern;

public class CacheCleaner {

	/**
	 * Returns 0 for a null context. Each folder's sum is added as soon as its walk returns, so if
	 * a later lookup such as the storage directory throws, the bytes already counted are kept.
	 */
	public static long clearCache(Context context) {
		long deleteSize = 0;
		if (context != null) {
			try {
				deleteSize += deleteExpiredFiles(context.getFilesDir(),
						System.currentTimeMillis());

				deleteSize += deleteExpiredFiles(context.getCacheDir(),
						System.currentTimeMillis());

				deleteSize += deleteMatchingFiles(context.getDatabasePath(""),
						System.currentTimeMillis(), "");

				deleteSize += deleteExpiredFiles(StorageUtils
						.getStorageDirectory(context, "/norridor/cache/imgs"),
						System.currentTimeMillis());
			} catch (Throwable cause) {
			}
		}
		return deleteSize;
	}

	private static long deleteExpiredFiles(File rootFolder, long time) {
		long deleteSize = 0;
		if (rootFolder != null && rootFolder.isDirectory()) {
			try {
				// listFiles can return null; the resulting exception is caught here, and the bytes
				// counted so far at this level are returned.
				for (File file : rootFolder.listFiles()) {
					if (file.isDirectory()) {
						deleteSize += deleteExpiredFiles(file, time);
					} else {
						if (file.lastModified() < time) {
							// Length is read before deleting, since a deleted file reports a
							// length of 0.
							long size = file.length();
							if (file.delete()) {
								deleteSize += size;
							}
						}
					}
				}
			} catch (Exception ignored) {
			}
		}
		return deleteSize;
	}

	private static long deleteMatchingFiles(File rootFolder, long time,
			String patternString) {
		long deleteSize = 0;
		// Flag 2 is case-insensitive matching. With the empty pattern clearCache passes, matches()
		// succeeds only for an empty name; subfolders go to deleteExpiredFiles and are filtered by
		// age alone.
		Pattern pattern = Pattern.compile(patternString, 2);
		if (rootFolder != null && rootFolder.isDirectory()) {
			try {
				for (File file : rootFolder.listFiles()) {
					if (file.isDirectory()) {
						deleteSize += deleteExpiredFiles(file, time);
					} else {
						if ((file.lastModified() < time)
								&& (pattern.matcher(file.getName()).matches())) {
							long size = file.length();
							if (file.delete()) {
								deleteSize += size;
							}
						}
					}
				}
			} catch (Exception ignored) {
			}
		}
		return deleteSize;
	}
}
