/*
 * Keeps one SoundPool holding a single preloaded sound resource and plays it on request.
 * getInstance creates it on first use, playSound plays it at half volume, and release frees the
 * pool and clears the singleton so the next getInstance builds a new one.
 */
package com.norridor.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.norridor.android.R;

public class SoundPlayer
{

    private SoundPool soundPool;
    private static SoundPlayer instance;
    private int soundId;


    private SoundPlayer(Context context)
    {
        // At most one stream plays at a time, on the music stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(context, R.raw.download_complete, 0);
    }


    /**
     * Description: 获取单例
     */
    public static synchronized SoundPlayer getInstance(final Context context)
    {
        if(instance == null)
        {
            instance = new SoundPlayer(context);
        }

        return instance;
    }


    public void playSound()
    {
        if(soundPool != null)
        {
            // Half volume on both channels, priority 0, no looping, normal rate.
            soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 1);

        }

    }


    /**
     * Description: 释放
     */
    public void release()
    {
        // Clearing the singleton first makes the next getInstance create a player with a new pool
        // instead of returning this released one.
        instance = null;
        if(soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
    }

}
