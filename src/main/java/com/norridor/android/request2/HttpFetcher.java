/*
 * Performs a blocking HTTP GET with Apache HttpClient and returns the reply body as a string.
 * fetch builds a new client for each call using the timeouts from createHttpParams, and adds the
 * caller's headers plus a gzip Accept-Encoding through addHeaders. It then passes the response to
 * readResponse, which unpacks gzip bodies with readGzip and reads others as plain text. A status
 * other than 200 or a missing entity gives null.
 */
package com.norridor.android.request2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.youmi.android.libs.common.network.HttpUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 获取请求数据
 *
 */
public class HttpFetcher {
    /**
     * A null URL or context returns null without touching the network. A headers map passed in by
     * the caller is changed, because the Accept-Encoding entry is added to it. The URL is passed
     * through HttpUtils.toServer before the request is built.
     */
    public static String fetch(Context context, String url, HashMap<String, String> headers) throws IOException {
        if (url != null && context != null) {
            context = context.getApplicationContext();
            HttpClient httpClient = new DefaultHttpClient(createHttpParams(context));
            HttpGet method = new HttpGet(HttpUtils.toServer(url));

            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            headers.put("Accept-Encoding", "gzip");

            addHeaders(method, headers);
            String result = readResponse(httpClient.execute(method));
            // A failure while shutting down the connection manager is ignored, so a body that was
            // already read is still returned.
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Throwable tr) {
            }

            return result;
        }
        return null;
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns zero or less. The bytes are decoded
     * as UTF-8 only at the end, so a multibyte character split across two chunks still decodes
     * correctly.
     */
    public static String readGzip(InputStream inputStream) throws IOException {
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bSize = buffer.length;
        int nRead;
        while ((nRead = gzipInputStream.read(buffer, 0, bSize)) > 0) {
            bo.write(buffer, 0, nRead);
        }

        bo.flush();
        gzipInputStream.close();

        String result = bo.toString("utf-8");
        bo.close();

        return result;
    }

    /**
     * Only status 200 yields a body. Any other status, including a redirect that was not followed,
     * gives null. The Content-Encoding header is compared case-insensitively, so "GZIP" also takes
     * the gzip path.
     */
    public static String readResponse(HttpResponse response) throws IOException {
        String result = null;
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                Header encoding = entity.getContentEncoding();
                if (encoding != null && encoding.getValue() != null
                        && "gzip".equals(encoding.getValue().toLowerCase())) {
                    result = readGzip(entity.getContent());
                } else {
                    result = EntityUtils.toString(entity);
                }
            }
        }
        return result;
    }

    /**
     * Connect and read timeouts are each 30,000 ms, and redirects are followed automatically.
     */
    public static HttpParams createHttpParams(Context context) {
        final HttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);

        HttpClientParams.setRedirecting(httpParams, true);

        return httpParams;
    }

    /**
     * Headers are added in HashMap iteration order, not insertion order. An exception stops the
     * loop silently, and the headers already added stay on the request.
     */
    public static void addHeaders(HttpRequest request, HashMap<String, String> headers) {
        if (headers != null && request != null) {
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            } catch (Throwable tr) {
            }
        }
    }
}
