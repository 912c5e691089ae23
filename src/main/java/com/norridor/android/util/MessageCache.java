/*
 * A process-wide singleton, built on java.util.Observable, that holds the latest reply list and
 * its unread count. refresh sends an asynchronous request. On a successful answer, update replaces
 * the list, recounts unread items and notifies observers; failures and bad answers leave the old
 * state alone. clearUnread zeroes only the count and notifies. clear empties the list and starts a
 * new refresh.
 */
package com.norridor.android.util;

import android.content.Context;

import com.norridor.android.account.UserSession;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message;
import com.norridor.android.entity.json.MessageListJson;
import com.norridor.android.request2.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The newest replies to the user (the message center's list) and how many of them are unread.
 * Observers (the message badge) hear when either changes.
 */
public class MessageCache extends Observable {

    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static MessageCache instance;

    private final Context context;
    private List<ListItem_Message> messages = new ArrayList<ListItem_Message>();
    private int unreadCount;

    private MessageCache(Context context) {
        // The application context is kept so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageCache getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCache(context);
        }
        return instance;
    }

    /**
     * Loads the newest replies of the logged-in user; the unread ones are those not yet checked.
     */
    public void refresh() {
        // When logged out, or before the HTTP client has an API, the method returns at once,
        // nothing is notified, and observers keep the previous state.
        if (!UserSession.isLoggedIn() || HttpManager.getInstance().getApi() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(UserSession.getInstance().getUserId()));
        params.put("sessionId", UserSession.getInstance().getSessionId());
        params.put("vc", Integer.toString(DeviceInfo.getVersionCode(context)));
        params.put("timestamp", "0");
        // The parameters go into the URL built by RequestSigner, not into a request body.
        String url = RequestSigner.buildUrl("https://api.service.example/essay/nativeAllCommentByTimestamp/", params);
        HttpManager.getInstance().enqueue(false, null, new RequestConfig<>(url, MessageListJson.class, false),
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            MessageListJson json = ApiUrls.parseResponse(response, MessageListJson.class);
                            // Only code 0 with a non-null list counts. Any other answer, or a
                            // parse error, is dropped without notifying anyone.
                            if (json != null && json.getCode() == 0 && json.getData() != null
                                    && json.getData().getList() != null) {
                                update(json.getData().getList());
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    private void update(List<ListItem_Message> list) {
        int unread = 0;
        for (ListItem_Message message : list) {
            // An item is unread when isCheck is false. Three items flagged true, false, false give
            // an unread count of 2.
            if (!message.isCheck()) {
                unread++;
            }
        }
        // The list is copied, so later changes to the response list do not reach getMessages
        // callers.
        messages = new ArrayList<ListItem_Message>(list);
        unreadCount = unread;
        // Observable notifies only after setChanged, so both calls are needed; notifyObservers
        // then clears the changed flag.
        setChanged();
        notifyObservers();
    }

    /**
     * Drops the cached replies, which are out of date, and loads them again.
     */
    public void clear() {
        messages = new ArrayList<ListItem_Message>();
        // The unread count stays as it was until this reload's update replaces it. If refresh
        // returns early, the count stays and the list stays empty.
        refresh();
    }

    /**
     * The user has seen the replies.
     */
    public void clearUnread() {
        unreadCount = 0;
        // Observers are notified even when the count was already 0.
        setChanged();
        notifyObservers();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<ListItem_Message> getMessages() {
        // This is the stored list itself, not a copy. Within this class it is only ever replaced,
        // in update and clear, never changed in place.
        return messages;
    }
}
