/*
 * Stores the whole gift list as one Java-serialized ArrayList in the app's files directory.
 * saveGift reads the list through queryAll, drops entries with the same id, puts the new gift
 * first and rewrites the file. Both methods synchronize on the single instance, so saves and reads
 * within the process do not interleave.
 */
package com.norridor.android.data.gift;

import android.content.Context;

import com.norridor.android.entity.primitive.ListItem_Gift_LocalGift;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The gifts the user has received (with their keys), kept on the device, newest first. A gift
 * saved again replaces its earlier copy.
 */
public class GiftCache {

    private static GiftCache instance;

    private final File file;

    private GiftCache(Context context) {
        // Uses the application context so the static instance holds no Activity; the first
        // caller's context picks the file and later contexts are ignored.
        file = new File(context.getApplicationContext().getFilesDir(), "local_gifts");
    }

    public static synchronized GiftCache getInstance(Context context) {
        if (instance == null) {
            instance = new GiftCache(context);
        }
        return instance;
    }

    public synchronized boolean saveGift(ListItem_Gift_LocalGift gift) {
        List<ListItem_Gift_LocalGift> gifts = queryAll();
        // Walks backwards so removing at i does not shift entries not yet checked; every entry
        // with a matching id is removed, not just the first.
        for (int i = gifts.size() - 1; i >= 0; i--) {
            if (gifts.get(i).getId() == gift.getId()) {
                gifts.remove(i);
            }
        }
        // Index 0 keeps the list newest first; with gifts [A, B] and a new copy of B, the result
        // is [B, A].
        gifts.add(0, gift);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // Wrapping in a new ArrayList makes the written object an ArrayList whatever list type
            // queryAll returned.
            out.writeObject(new ArrayList<ListItem_Gift_LocalGift>(gifts));
            return true;
        } catch (Exception e) {
            // Any write error is reported only as false.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized List<ListItem_Gift_LocalGift> queryAll() {
        if (!file.exists()) {
            return new ArrayList<ListItem_Gift_LocalGift>();
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // An unreadable or incompatible file reads as an empty list, so the next save rewrites
            // it holding only the new gift.
            return (List<ListItem_Gift_LocalGift>) in.readObject();
        } catch (Exception e) {
            return new ArrayList<ListItem_Gift_LocalGift>();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
