/*
 * Gets a Bitmap in one of two ways: by fetching an image over the shared HTTP client, which blocks
 * and so belongs off the main thread, or by decoding Base64 text. Both return null on any failure
 * rather than throwing.
 */
package net.youmi.android.libs.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import net.youmi.android.libs.common.network.HttpUtils;

import okhttp3.Request;
import okhttp3.Response;

public class BitmapUtils
{
	/**
	 * Downloads and decodes an image, blocking; null when it cannot be had.
	 */
	public static Bitmap loadBitmap(String url)
	{
		try
		{
			Response response = HttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute();
			try
			{
				// A non-2xx status gives null, and BitmapFactory also returns null for bytes it
				// cannot decode.
				return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
			}
			finally
			{
				response.close();
			}
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * Decodes a Base64 encoded image; null when it is not one.
	 */
	public static Bitmap stringToBitmap(String base64)
	{
		try
		{
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		catch (Throwable t)
		{
			return null;
		}
	}
}
