package com.norridor.android.svcs;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.UserMsgNotifyData;
import com.norridor.android.entity.json.JsonUserMsgNotify;
import com.norridor.android.entity.primitive.UserMsgInfo;
import com.norridor.android.util.MessageCache;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户消息检查服务，后台定期检查是否有新的消息
 */
public class UserMsgService extends Service implements ResponseListener<JsonUserMsgNotify> {

    /**
     * Static handle to the most recently created service, so other code can wake or pause polling.
     * It is null until onCreate runs.
     */
    private static UserMsgService instance;

    public static UserMsgService getInstance() {
        return instance;
    }

    private MessagePollThread pollThread;

    /**
     * Unread count from the previous response. Only a count above this is treated as new messages.
     */
    private int unreadCount;

    @Override
    public void onSuccess(String tag, JsonUserMsgNotify response) {
        if (response == null) {
            return;
        }

        UserMsgNotifyData data = response.getData();
        if (data == null) {
            return;
        }

        UserMsgInfo commentInfo = data.getComment();
        if (commentInfo == null) {
            return;
        }

        int unread;

        unread = commentInfo.getUnCheck();
        // Example: with unreadCount 2, a response of 3 halves the interval and clears
        // MessageCache; a response of 2 or less lengthens it by five minutes.
        if (unread > unreadCount) {
            // 1,若有新消息，就将请求间隔减半
            pollThread.decreaseInterval();

            //2,若有新消息，则强制更新缓存数据
            MessageCache mc = MessageCache.getInstance(this);
            mc.clear();
        } else {
            // 1,若无新消息，则增加请求间隔
            pollThread.increaseInterval();
        }

        // 更新未读消息数量
        unreadCount = unread;
    }

    @Override
    public void onError(String tag, int errorCode, String errorMsg) {
        // if error, then do nothing.
    }

    /**
     * Created in onCreate without a looper argument, so handleMessage and the request run on the
     * service's thread, not on the poll thread.
     */
    public class UserMsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 开始请求，获取未读的消息数量摘要
            requestUnreadCount();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        UserMsgHandler handler = new UserMsgHandler();
        pollThread = new MessagePollThread(handler);
    }

    /**
     * 唤醒后台检测线程
     */
    public void wakePollThread() {
        if (pollThread != null) {
            pollThread.wakeUp();
        }
    }

    /**
     * 暂停后台检测线程
     */
    public void pausePollThread() {
        if (pollThread != null) {
            pollThread.pause();
        }
    }

    public void requestUnreadCount() {
        BaseApiRequest<JsonUserMsgNotify> req = new BaseApiRequest<JsonUserMsgNotify>("", this,
                JsonUserMsgNotify.class, "http://api.service.example/essay/nativeUncheckMsg/", buildRequestParams(), this);
        req.execute();

        // Also stamps the poll time when called directly, so the poll thread waits a full interval
        // from this request.
        pollThread.updateLastPollTime();
    }

    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();
        int versionCode = DeviceInfo.getVersionCode(this);

        params.put("userId", String.valueOf(userId));
        params.put("sessionId", sessionId);
        params.put("vc", String.valueOf(versionCode));
        return params;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * After a reset, the next response with any unread message counts as new.
     */
    public void resetUnreadCount() {
        unreadCount = 0;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts the poll thread once. It starts out waiting, and pause keeps it there until
        // wakePollThread is called.
        if (pollThread != null && !pollThread.isAlive()) {
            pollThread.start();
            pausePollThread();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
