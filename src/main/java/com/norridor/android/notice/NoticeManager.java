/*
 * Keeps the notice flags in memory in one process-wide instance, so they start false in each new
 * process. Follower notices are not a flag: they are read from and cleared on the current user's
 * UserInfoData count. Every clear notifies observers on the calling thread, even when the flag was
 * already false, so views redraw their dots.
 */
package com.norridor.android.notice;

import android.content.Context;

import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.UserInfoData;

import java.util.Observable;

/**
 * The red dots: what is new in each part of the app. New followers come from the user's profile;
 * the other notices are held here until the user has looked. Observers hear when one is cleared.
 */
public class NoticeManager extends Observable {

    private static NoticeManager instance;

    private boolean newNotice;
    private boolean attentionNotice;
    private boolean overseaCouponNotice;
    private boolean giftCenterNotice;
    private boolean momentNotice;
    private boolean messageBoardNotice;

    public static synchronized NoticeManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    public boolean hasNewNotice() {
        return newNotice;
    }

    public boolean hasAttentionNotice() {
        return attentionNotice;
    }

    public boolean hasOverseaCouponNotice() {
        return overseaCouponNotice;
    }

    public boolean hasGiftCenterNotice() {
        return giftCenterNotice;
    }

    public boolean hasMomentNotice() {
        return momentNotice;
    }

    /**
     * Whether someone has followed the user since the followers were last seen.
     */
    public boolean hasFollowerNotice() {
        UserInfoData data = UserSession.getInstance().getUserInfo();
        // No loaded user info means no follower dot.
        return data != null && data.getUnreadedFollowerCount() > 0;
    }

    public void clearGiftCenterNotice() {
        giftCenterNotice = false;
        changed();
    }

    public void clearMomentNotice() {
        momentNotice = false;
        changed();
    }

    public void clearFollowerNotice() {
        UserInfoData data = UserSession.getInstance().getUserInfo();
        if (data != null) {
            // Zeroes the count on the cached user info only; observers are notified even when no
            // user is loaded.
            data.setUnreadedFollowerCount(0);
        }
        changed();
    }

    public void clearMessageBoardNotice() {
        messageBoardNotice = false;
        changed();
    }

    /**
     * The user has opened the "me" page: its notices are seen.
     */
    public void clearMineNotice() {
        // Clears the three flags the me page shows together, with one notification for all of
        // them.
        newNotice = false;
        attentionNotice = false;
        overseaCouponNotice = false;
        changed();
    }

    /**
     * setChanged is needed first, or Observable.notifyObservers does nothing.
     */
    private void changed() {
        setChanged();
        notifyObservers();
    }
}
