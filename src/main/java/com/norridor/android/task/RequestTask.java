/*
 * Turns a string map of request parameters into the list of pairs that JsonFetchTask takes, so
 * that callers can build a request from a map; everything after the conversion is done by
 * JsonFetchTask.
 */
package com.norridor.android.task;

import android.content.Context;

import com.norridor.android.task.callback.BooleanOrValueCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * JsonFetchTask with the parameters given as a map: signed and POSTed, or, when null, a GET of the
 * already signed url.
 */
public class RequestTask extends JsonFetchTask {

	public RequestTask(Context context, String url, Map<String, String> params,
			BooleanOrValueCallback<JSONObject> callback) {
		super(context, url, toPairs(params), callback);
	}

	/**
	 * The two flags of the splash request change nothing here.
	 */
	public RequestTask(Context context, String url, Map<String, String> params,
			BooleanOrValueCallback<JSONObject> callback, boolean flag1, boolean flag2) {
		this(context, url, params, callback);
	}

	/**
	 * A null map stays null instead of becoming an empty list, because the two mean different
	 * requests (see the class comment); an empty map gives an empty list. The pairs follow the
	 * map's iteration order.
	 */
	private static List<NameValuePair> toPairs(Map<String, String> params) {
		if (params == null) {
			return null;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}
}
