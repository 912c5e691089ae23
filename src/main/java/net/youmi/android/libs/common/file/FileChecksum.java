/*
 * Streams a file through an MD5 MessageDigest in 8 KB blocks and compares the hex digest with a
 * given checksum, ignoring case and surrounding whitespace.
 */
package net.youmi.android.libs.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import net.youmi.android.libs.common.coder.Md5Utils;

/**
 * Checks a file against the MD5 hex checksum that the server gives for it.
 */
public class FileChecksum
{
	/**
	 * True when the file's MD5 equals checksum (hex, any case); false when either is missing.
	 */
	public static boolean matches(File file, String checksum)
	{
		// A directory or a missing file fails here without hashing; read errors or a missing
		// algorithm fail in the catch below.
		if (file == null || checksum == null || !file.isFile())
		{
			return false;
		}
		InputStream in = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				md.update(buf, 0, n);
			}
			return checksum.trim().equalsIgnoreCase(Md5Utils.toHex(md.digest()));
		}
		catch (Throwable t)
		{
			return false;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Throwable t)
			{
			}
		}
	}
}
