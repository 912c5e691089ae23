/*
 * Signs request parameters and builds query URLs. Both signing paths sort parameters by name, join
 * only the values in that order and pass the string to Md5Utils.md5, and putSignature and
 * addSignature then add the result under the name "key". buildUrl signs a map first and then
 * writes all its entries, sorted by key, as a URL-encoded query after the base URL.
 */
package com.norridor.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestSigner
{
    /**
     * Orders pairs by name for signParams; compare casts both arguments, so only NameValuePair
     * objects may be compared.
     */
    public static final Comparator<NameValuePair> PAIR_NAME_COMPARATOR = new Comparator()
    {
        public int comparePairs(NameValuePair p1, NameValuePair p2)
        {
            return p1.getName().compareTo(p2.getName());
        }


        @Override
        public int compare(Object o1, Object o2)
        {
            return comparePairs((NameValuePair) o1, (NameValuePair) o2);
        }
    };

    /**
     * url encode
     */
    private static String urlEncode(String v)
    {
        // An UnsupportedEncodingException leaves the result as the empty string.
        String encodedUrl = "";
        try
        {
            encodedUrl = URLEncoder.encode(v, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {

        }

        return encodedUrl;
    }


    /**
     * 创建url, 签名会写入map
     *
     * @param baseUrl url基础地址
     * @param map     参数map
     * @return url address
     */
    public static String buildUrl(String baseUrl, Map<String, String> map)
    {
        // Signing runs first and puts "key" into the caller's map, so the signature appears in the
        // query built below.
        putSignature(map);

        StringBuilder url = new StringBuilder(baseUrl);
        // A slash is added when missing, so the query always follows "/?". Example: base "api"
        // with {b=2, a=1} gives "api/?a=1&b=2&key=" plus the signature and a final "&".
        if(!baseUrl.endsWith("/"))
        {
            url.append("/");
        }
        url.append("?").append(buildQuery(map));
        return url.toString();
    }


    /**
     * A null list gives the empty string without any digest.
     */
    public static String signParams(List<NameValuePair> params)
    {
        String signed = "";

        if(params != null)
        {
            StringBuilder signVal = new StringBuilder("");
            signVal.append("");
            // Sorts the caller's list in place, so its order stays changed after the call.
            Collections.sort(params, PAIR_NAME_COMPARATOR);

            for(NameValuePair p : params)
            {
                // Only values go into the signature; names only decide the order.
                signVal.append(p.getValue());
            }

            signed = net.youmi.android.libs.common.coder.Md5Utils.md5(signVal.toString());
        }

        return signed;
    }


    public static String buildQuery(Map<String, String> paramMap)
    {
        String query = "";

        try
        {
            // A null or empty map gives an empty query.
            if(paramMap != null && paramMap.size() != 0)
            {
                Set<String> keys = paramMap.keySet();
                List<String> sorted = new LinkedList(keys);

                StringBuilder queryBuilder = new StringBuilder();
                Collections.sort(sorted);
                for(String k : sorted)
                {
                    String v = paramMap.get(k);
                    // Entries with null values are left out, and every written pair, the last one
                    // included, is followed by "&".
                    if(v != null)
                    {
                        queryBuilder.append(k).append("=").append(urlEncode(v)).append("&");
                    }
                }

                query = queryBuilder.toString();
            }
        }
        catch(Throwable e)
        {

        }

        return query;
    }


    public static String computeSign(Map<String, String> map)
    {
        String md5 = "";

        try
        {
            StringBuilder signKey = new StringBuilder();
            signKey.append("");

            if(map != null)
            {
                Set<String> keys = map.keySet();
                List<String> sorted = new LinkedList(keys);
                Collections.sort(sorted);

                for(String k : sorted)
                {
                    String v = map.get(k);
                    // Null values are skipped here as in buildQuery, so the signature covers the
                    // same pairs the query carries.
                    if(v != null)
                    {
                        signKey.append(v);
                    }
                }
            }

            // A null map is still digested, with no values appended.
            md5 = net.youmi.android.libs.common.coder.Md5Utils.md5(signKey.toString());
        }
        catch(Throwable throwable)
        {

        }

        return md5;
    }


    public static void addSignature(List<NameValuePair> params)
    {
        NameValuePair pair = new BasicNameValuePair("key", signParams(params));
        // The list must accept add; signParams has already sorted it by name, and the signature
        // pair goes on the end.
        params.add(pair);
    }


    public static void putSignature(Map<String, String> map)
    {
        String sign = computeSign(map);
        // Overwrites any existing "key" entry; the map must accept put.
        map.put("key", sign);
    }
}
