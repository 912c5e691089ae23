/*
 * Supplies Retrofit with converters that parse bodies as JSON with one Gson instance, each tagged
 * with a path taken from the service method's HTTP annotation. create rejects a null Gson up
 * front. responseBodyConverter builds a GsonResponseBodyConverter for the requested type, so empty
 * bodies and parse errors end up as null results rather than exceptions.
 */
package net.melvono.common.http.converter;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public final class GsonConverterFactory extends Converter.Factory {

    /**
     * 从 Retrofit 注解中取出 url path
     *
     * @param annotations Retrofit Query Annotation array
     * @return url path
     */
    public static String resolvePath(Annotation[] annotations) {
        // The last matching annotation in array order wins; a missing or empty value becomes
        // "unknown". Example: HttpApi.get has @GET with no value, so the value read is "" and the
        // result is "unknown".
        String path = null;
        // Any throwable while reading the annotations is ignored and falls through to the
        // "unknown" default.
        try {
            for (Annotation annotation : annotations) {
                if (annotation instanceof POST) {
                    path = ((POST) annotation).value();
                } else if (annotation instanceof GET) {
                    path = ((GET) annotation).value();
                } else if (annotation instanceof PUT) {
                    path = ((PUT) annotation).value();
                } else if (annotation instanceof DELETE) {
                    path = ((DELETE) annotation).value();
                }
            }
        } catch (Throwable ignore) {
        }
        if (TextUtils.isEmpty(path)) {
            path = "unknown";
        }
        return path;
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;//gson变量 以后用它转换

    private GsonConverterFactory(Gson gson) {
        // A null Gson fails here, when the factory is created, rather than on the first response.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, type, resolvePath(methodAnnotations));
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Called with the service method's return type and annotations; the path is resolved from
        // those annotations.
        return new GsonResponseBodyConverter<>(gson, type, resolvePath(annotations));
    }
}
