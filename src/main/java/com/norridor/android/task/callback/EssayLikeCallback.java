/*
 * Receives an essay like with its list position, and essay count updates.
 */
package com.norridor.android.task.callback;

import com.norridor.android.entity.data.DataEssayLike;

public interface EssayLikeCallback {
    void onEssayLiked(int essayId, int position, DataEssayLike like);

    void onCountUpdated(int essayId, int type);
}
