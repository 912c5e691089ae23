/*
 * Builds the request URLs and parameter maps for the service endpoints, and holds the one Gson
 * instance that turns their JSON replies into entity objects. URL builders put query values into a
 * HashMap and pass it to RequestSigner.buildUrl. Parameter builders instead add a "key" from
 * RequestSigner.computeSign over the values gathered so far, so that entry must be added last.
 * Many builders read UserSession to decide whether to send the user's id and session id. fetchAs
 * ties the pieces together: it downloads a URL through HttpFetcher.fetch and then parses the text
 * with fromJson.
 */
package com.norridor.android.request2;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norridor.android.AppInstance;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.task.FetchUserInfoTask;
import com.norridor.android.entity.deserializer.D_AccountInfo;
import com.norridor.android.entity.deserializer.D_AppDownloadTaskVo;
import com.norridor.android.entity.deserializer.D_DetailItem_App;
import com.norridor.android.entity.deserializer.D_Header_Subject;
import com.norridor.android.entity.deserializer.D_ListItem_App;
import com.norridor.android.entity.deserializer.D_ListItem_Article_Detail;
import com.norridor.android.entity.deserializer.D_ListItem_Discover_Recommend;
import com.norridor.android.entity.deserializer.D_ListItem_Essay;
import com.norridor.android.entity.deserializer.D_ListItem_Essay_Wanted;
import com.norridor.android.entity.deserializer.D_ListItem_Gift;
import com.norridor.android.entity.deserializer.D_ListItem_Gift_Header;
import com.norridor.android.entity.deserializer.D_ListItem_Message;
import com.norridor.android.entity.deserializer.D_ListItem_Message_MyComment;
import com.norridor.android.entity.deserializer.D_ListItem_Message_MyEssay;
import com.norridor.android.entity.deserializer.D_ListItem_Search_Complex;
import com.norridor.android.entity.deserializer.D_ListItem_Subject_App;
import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;
import com.norridor.android.entity.deserializer.primitive.D_ListItem_Score_Essay;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.entity.deserializer.primitive.Header_Subject;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Article_Detail;
import com.norridor.android.entity.deserializer.primitive.ListItem_DailyQuestion;
import com.norridor.android.entity.deserializer.primitive.ListItem_Discover_Recommend;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift_Header;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message_MyComment;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message_MyEssay;
import com.norridor.android.entity.deserializer.primitive.ListItem_Score_Essay;
import com.norridor.android.entity.deserializer.primitive.ListItem_Subject_App;
import com.norridor.android.entity.primitive.ListItem_Search_Complex;
import com.norridor.android.util.DeviceInfo;
import com.norridor.android.util.PackageUtils;
import com.norridor.android.util.RequestSigner;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Response;

/**
 * 返回每个请求对应的 url 地址
 *
 */
public class ApiUrls {
    /**
     * Every parse and toJson call in the app shares this instance. Each registered adapter
     * replaces Gson's reflective mapping for its type, so a new entity type that needs custom
     * parsing must be registered here. ListItem_DailyQuestion is parsed by
     * D_ListItem_Essay_Wanted. serializeNulls makes toJson write null fields explicitly instead of
     * dropping them. Pretty printing adds line breaks and indentation to the output.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(AccountInfo.class, new D_AccountInfo())
            .registerTypeAdapter(DetailItem_App.class, new D_DetailItem_App())
            .registerTypeAdapter(AppDownloadTaskVo.class, new D_AppDownloadTaskVo())
            .registerTypeAdapter(Header_Subject.class, new D_Header_Subject())
            .registerTypeAdapter(ListItem_Discover_Recommend.class, new D_ListItem_Discover_Recommend())
            .registerTypeAdapter(ListItem_App.class, new D_ListItem_App())
            .registerTypeAdapter(ListItem_Subject_App.class, new D_ListItem_Subject_App())
            .registerTypeAdapter(ListItem_Essay.class, new D_ListItem_Essay())
            .registerTypeAdapter(ListItem_Score_Essay.class, new D_ListItem_Score_Essay())
            .registerTypeAdapter(ListItem_Article_Detail.class, new D_ListItem_Article_Detail())
            .registerTypeAdapter(ListItem_DailyQuestion.class, new D_ListItem_Essay_Wanted())
            .registerTypeAdapter(ListItem_Gift.class, new D_ListItem_Gift())
            .registerTypeAdapter(ListItem_Gift_Header.class, new D_ListItem_Gift_Header())
            .registerTypeAdapter(ListItem_Message.class, new D_ListItem_Message())
            .registerTypeAdapter(ListItem_Message_MyEssay.class, new D_ListItem_Message_MyEssay())
            .registerTypeAdapter(ListItem_Message_MyComment.class, new D_ListItem_Message_MyComment())
            .registerTypeAdapter(ListItem_Search_Complex.class, new D_ListItem_Search_Complex())
            .serializeNulls()
            .setPrettyPrinting()
            .create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Builds the lookup URL with the private userMobileUrl and parses the reply into a
     * UserInfoResult. It returns null whenever the fetch gives no body.
     */
    public static FetchUserInfoTask.UserInfoResult fetchResult(Context context, String username) throws Throwable {
        return fetchAs(context, userMobileUrl(username), FetchUserInfoTask.UserInfoResult.class);
    }

    /**
     * HttpFetcher.fetch returns null for a null context or URL, a status other than 200 or a
     * missing entity, and each of those ends here as a null result rather than a parse. An
     * IOException from the download is passed on to the caller.
     */
    public static <T> T fetchAs(Context context, String url, Class<T> type) throws Throwable {
        String urlCache = HttpFetcher.fetch(context, url, null);
        return urlCache != null ? ApiUrls.fromJson(urlCache, type) : null;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return getGson().fromJson(json, type);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return getGson().fromJson(json, type);
    }

    /**
     * The whole body is read into one string before parsing. A null response, a null body or an
     * IOException while reading all give null. OkHttp's ResponseBody.string() consumes the body,
     * so the caller cannot read it again afterwards.
     */
    public static <T> T parseResponse(Response<ResponseBody> response, Class<T> type) {
        T resultT = null;
        if (response != null) {
            String result = null;
            try {
                result = response.body() != null ? response.body().string() : null;
            } catch (IOException e) {
            }
            resultT = result != null ? ApiUrls.fromJson(result, type) : null;
        }
        return resultT;
    }

    public static String subjectListUrl(int page) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("p", Integer.toString(page));

        return RequestSigner.buildUrl("http://service.example/subject/nativeSubjectList/", keyValuePairs);
    }

    /**
     * The userId is added only when a user is logged in. A logged-out request carries just appId
     * and chn.
     */
    public static String detailUrl(int appId, int chn) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("appId", Integer.toString(appId));
        keyValuePairs.put("chn", Integer.toString(chn));
        if (UserSession.getInstance().isLoggedIn()) {
            keyValuePairs.put("userId", Integer.toString(UserSession.getInstance().getAccountInfo().getUserId()));
        }

        return RequestSigner.buildUrl("http://service.example/api/nativeDetail/", keyValuePairs);
    }

    /**
     * The app detail of detailUrl, on this app's channel, with the user's session (token) when
     * logged in.
     */
    public static String appDetailUrl(int appId, String token) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("appId", Integer.toString(appId));
        keyValuePairs.put("chn", Integer.toString(AppInstance.getInstance().getChannel()));
        // Both conditions must hold. A logged-in user whose token is empty sends neither userId
        // nor sessionId, so the server gets the same anonymous request as for a logged-out user.
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(token)) {
            keyValuePairs.put("userId", Integer.toString(UserSession.getInstance().getUserId()));
            keyValuePairs.put("sessionId", token);
        }

        return RequestSigner.buildUrl("http://service.example/api/nativeDetail/", keyValuePairs);
    }

    /**
     * All three values are always sent; page, type and chn are written as decimal strings.
     */
    public static String searchRecommendUrl(int page, int type, int chn) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("p", Integer.toString(page));
        keyValuePairs.put("type", Integer.toString(type));
        keyValuePairs.put("chn", Integer.toString(chn));

        return RequestSigner.buildUrl("http://service.example/api/nativeSearchRecommend/", keyValuePairs);
    }

    public static String commentByUserIdUrl(int page, int userId, String sessionId) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("p", Integer.toString(page));
        keyValuePairs.put("userId", Integer.toString(userId));
        keyValuePairs.put("sessionId", sessionId);

        return RequestSigner.buildUrl("http://service.example/essay/nativeCommentByUserId/", keyValuePairs);
    }

    public static String userZoneUrl(int userId, String sessionId, int hostId) {
        Map<String, String> keyValuePairs = new HashMap<>(3);
        keyValuePairs.put("userId", String.valueOf(userId));
        keyValuePairs.put("sessionId", sessionId);
        keyValuePairs.put("hostId", String.valueOf(hostId));

        return RequestSigner.buildUrl("http://service.example/user/nativeUserZone/", keyValuePairs);
    }

    /**
     * The value t is always put, even when it is null, but q is only put when categorySeq is
     * non-empty. The channel comes from the caller here, not from AppInstance.
     */
    public static String listUrl(int page, String tag, int appCateSeq, String categorySeq, int channelId) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("cid", Integer.toString(appCateSeq));
        keyValuePairs.put("t", tag);
        keyValuePairs.put("p", Integer.toString(page));

        if (!TextUtils.isEmpty(categorySeq)) {
            keyValuePairs.put("q", categorySeq);
        }
        keyValuePairs.put("chn", Integer.toString(channelId));

        return RequestSigner.buildUrl("http://service.example/api/nativeList/", keyValuePairs);
    }

    /**
     * With app null, only p and the non-empty q and order_by are sent. Identity and appId are only
     * attached when an app is given.
     */
    public static String essayListUrl(int page, String q, String order_by, DetailItem_App app) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("p", Integer.toString(page));

        if (!TextUtils.isEmpty(q)) {
            keyValuePairs.put("q", q);
        }
        if (!TextUtils.isEmpty(order_by)) {
            keyValuePairs.put("order_by", order_by);
        }
        if (app != null) {
            int userId = UserSession.getInstance().getUserId();
            String sessionId = UserSession.getInstance().getSessionId();
            // Whether the user is logged in is judged here by a non-empty session id rather than
            // by isLoggedIn. With an empty session id, the appId is still sent but no user fields
            // are.
            if (!TextUtils.isEmpty(sessionId)) {
                keyValuePairs.put("userId", String.valueOf(userId));
                keyValuePairs.put("sessionId", sessionId);
            }
            keyValuePairs.put("appId", String.valueOf(app.getAppId()));
        }
        return RequestSigner.buildUrl("http://service.example/api/nativeQueryEssayList/", keyValuePairs);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Used only by fetchResult. The username is put as given, and buildUrl handles the query
     * string.
     */
    private static String userMobileUrl(String username) {
        Map<String, String> keyValuePairs = new HashMap<>(1);
        keyValuePairs.put("username", username);

        return RequestSigner.buildUrl("http://service.example/user/nativeUserMobile/", keyValuePairs);
    }

    /**
     * For example, a logged-in user with id 42 gets userId=42, pns, vc, p=1 and then key. The key
     * is computed last, so it covers all four. A value put after the key line would not be covered
     * by the signature.
     */
    public static Map<String, String> commonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // The installed package names are sent as one JSON array string under pns.
        List<String> packageNames = PackageUtils.getUserInstalledPackages(context);
        JSONArray array = new JSONArray(packageNames);
        String packageList = array.toString();
        if (UserSession.getInstance().isLoggedIn()) {
            params.put("userId", String.valueOf(UserSession.getInstance().getUserId()));
        }
        params.put("pns", packageList);
        //version code
        params.put("vc", Integer.toString(DeviceInfo.getVersionCode(context)));
        params.put("p", String.valueOf(1));
        params.put("key", RequestSigner.computeSign(params));
        return params;
    }

    /**
     * Works like commonParams, but vc is the caller's version number rather than the device's, and
     * no p is sent. The key is again computed last over the other entries.
     */
    public static Map<String, String> versionParams(Context context, int version) {
        Map<String, String> params = new HashMap<>();
        if (UserSession.getInstance().isLoggedIn()) {
            params.put("userId", Integer.toString(UserSession.getInstance().getAccountInfo().getUserId()));
        }
        List<String> packageNames = PackageUtils.getUserInstalledPackages(context);
        JSONArray array = new JSONArray(packageNames);
        params.put("pns", array.toString());
        params.put("vc", Integer.toString(version));
        params.put("key", RequestSigner.computeSign(params));
        return params;
    }

    /**
     * The tag and the keyword narrow the search. The installed package list is only sent for a
     * plain browse: no tag, no keyword, the flag set and at least one package. For example,
     * tagId=0, an empty keyword, isOutPutPNS=true and three packages give pns, p, chn and key.
     * With tagId=5 the map holds appId=5, p, chn and key, with no pns.
     */
    public static Map<String, String> searchParams(Context context, int page, int tagId, String keyword, boolean isOutPutPNS) {
        Map<String, String> params = new HashMap<>(5);
        if (tagId != 0) {
            params.put("appId", Integer.toString(tagId));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("q", keyword);
        }
        if (tagId == 0 && TextUtils.isEmpty(keyword) && isOutPutPNS) {
            List<String> list = PackageUtils.getUserInstalledPackages(context);
            if (list != null && list.size() > 0) {
                JSONArray array = new JSONArray(list);
                params.put("pns", array.toString());
            }
        }
        params.put("p", Integer.toString(page));
        params.put("chn", Integer.toString(AppInstance.getInstance().getChannel()));
        params.put("key", RequestSigner.computeSign(params));
        return params;
    }

    /**
     * Unlike the other parameter builders, this map gets no key and is returned unsigned. Each
     * timestamp is sent as a decimal string of the long the caller gives.
     */
    public static Map<String, String> unreadParams(Context context, long fansTs, long momentsTs, long messageTs) {
        Map<String, String> params = new HashMap<>();
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("userId", String.valueOf(userId));
            params.put("sessionId", sessionId);
        }
        params.put("fansTimestamp", String.valueOf(fansTs));
        params.put("momentsTimestamp", String.valueOf(momentsTs));
        params.put("messageBoardTimestamp", String.valueOf(messageTs));

        return params;
    }

    /**
     * A fixed address with no query values, so nothing is signed.
     */
    public static String indexUrl() {
        return "http://service.example/api/nativeIndex/v2/";
    }

    /**
     * The channel is read from AppInstance at call time, not passed in.
     */
    public static String subjectDetailUrl(int subjectId) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("subjectId", Integer.toString(subjectId));
        keyValuePairs.put("chn", Integer.toString(AppInstance.getInstance().getChannel()));

        return RequestSigner.buildUrl("http://service.example/subject/nativeSubjectDetail/", keyValuePairs);
    }

    public static String labelDetailUrl(int page, int labelId) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("id", Integer.toString(labelId));
        keyValuePairs.put("p", Integer.toString(page));
        return RequestSigner.buildUrl("http://service.example/api/nativeLabelDetail/", keyValuePairs);
    }

    public static String communityIndexUrl() {
        return "http://service.example/essay/nativeCommunityIndex/";
    }

    public static String userImageListUrl(int p) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("p", Integer.toString(p));

        return RequestSigner.buildUrl("http://service.example/api/nativeUserImageList/", keyValuePairs);
    }

    public static String giftListUrl() {
        return "http://service.example/olg/nativeGiftList/";
    }

    public static String coverListUrl(int p) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("p", Integer.toString(p));

        return RequestSigner.buildUrl("http://service.example/api/nativeCoverList/", keyValuePairs);
    }

    /**
     * The user fields follow the same non-empty session id rule as essayListUrl. Page p is always
     * sent.
     */
    public static String imgBoxUrlOption(int p) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("p", Integer.toString(p));
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            keyValuePairs.put("userId", String.valueOf(userId));
            keyValuePairs.put("sessionId", sessionId);
        }
        return RequestSigner.buildUrl("http://service.example/user/nativeImgBoxUrlOption/", keyValuePairs);
    }

    /**
     * Only the page number is signed into this URL.
     */
    public static String olgIndexUrl(int p) {
        Map<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("p", Integer.toString(p));

        return RequestSigner.buildUrl("http://service.example/olg/nativeOLGIndex/", keyValuePairs);
    }
}
