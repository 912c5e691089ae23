/*
 * Serves every request from one lazily built OkHttpClient, with connect and read timeouts of 15
 * and 30 seconds. The client also carries an interceptor that can send all traffic to another
 * server. get and post build requests and pass them to execute, which reads the whole body as text
 * for 2xx answers. Other code here reuses getClient directly for streaming, so the interceptor and
 * timeouts apply there too.
 */
package net.youmi.android.libs.common.network;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP requests through one plain OkHttp client. Each returns the response body as text,
 * or null when the request fails or the server answers with an error status.
 */
public class HttpUtils
{
	/**
	 * Built on first use by getClient; the synchronized getter ensures only one instance is
	 * created.
	 */
	private static OkHttpClient client;

	/** Sends each request of a client to the server that the "norridor.server" setting names. */
	public static final Interceptor SERVER_SETTING = chain -> chain
			.proceed(chain.request().newBuilder().url(toServer(chain.request().url().toString())).build());

	/**
	 * The stand-in-server setting: when the system property "norridor.server" holds a base URL such
	 * as http://127.0.0.1:8080, a URL goes to that server with its path and query kept (https as
	 * http); without the setting, or for a URL that is not http(s), it stands as it is.
	 */
	public static String toServer(String url)
	{
		// The property is read on every call, so setting or clearing it takes effect on the next
		// request. Example: a property with scheme http, host H and port 8080 turns an https URL
		// with path /a and query b=1 into http on H:8080 with /a?b=1 unchanged.
		String server = System.getProperty("norridor.server");
		// A property value that does not parse as a URL counts as no setting.
		HttpUrl base = server == null ? null : HttpUrl.parse(server);
		HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
		if (base == null || parsed == null)
		{
			return url;
		}
		return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
	}

	public static synchronized OkHttpClient getClient()
	{
		if (client == null)
		{
			client = new OkHttpClient.Builder().addInterceptor(SERVER_SETTING).connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
					.build();
		}
		return client;
	}

	public static String get(Context context, String url)
	{
		return execute(new Request.Builder().url(url).build());
	}

	public static String post(Context context, String url, List<NameValuePair> params)
	{
		return post(context, url, params, "UTF-8");
	}

	/**
	 * POSTs params as a form encoded in charset; null params post an empty form.
	 */
	public static String post(Context context, String url, List<NameValuePair> params, String charset)
	{
		try
		{
			// Charset.forName throws for an unknown name, and the catch turns that into null.
			FormBody.Builder form = new FormBody.Builder(Charset.forName(charset == null ? "UTF-8" : charset));
			if (params != null)
			{
				for (NameValuePair pair : params)
				{
					// Pairs with a null name are skipped, and a null value is sent as an empty
					// string.
					if (pair != null && pair.getName() != null)
					{
						form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
					}
				}
			}
			return execute(new Request.Builder().url(url).post(form.build()).build());
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	private static String execute(Request request)
	{
		try
		{
			Response response = getClient().newCall(request).execute();
			try
			{
				// string() reads the whole body into memory, which fits small text responses;
				// non-2xx statuses give null.
				return response.isSuccessful() ? response.body().string() : null;
			}
			finally
			{
				// Closing releases the connection even when the body was not read, as for error
				// statuses.
				response.close();
			}
		}
		catch (Throwable t)
		{
			return null;
		}
	}
}
