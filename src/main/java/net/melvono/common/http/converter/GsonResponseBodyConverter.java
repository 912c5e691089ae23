/*
 * Turns a response body into an object of the target type with Gson, returning null instead of
 * failing.
 */
package net.melvono.common.http.converter;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;
    private final String path;

    GsonResponseBodyConverter(Gson gson, Type type, String path) {
        this.gson = gson;
        this.type = type;
        this.path = path;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseBody(value);
    }

    /**
     * Reads the whole body as one string; an empty body gives null, and any exception while
     * reading or parsing is dropped and also gives null, so callers must check for null.
     */
    public T parseBody(ResponseBody body) throws IOException {

        T t = null;
        try {
            String value = body.string();
            if (!TextUtils.isEmpty(value)) {
                t = gson.fromJson(value, type);
            }
        } catch (Exception ignore) {
        }
        return t;
    }
}
