/*
 * Holds one emoticon's fields with plain getters and setters and no checks; being Serializable, an
 * instance can be written whole through Java object streams.
 */
package com.norridor.android.entity;

import java.io.Serializable;

/**
 * An emoticon: its drawable, its name ("emoji_smile") and the phrase that stands for it in text
 * ("[smile]"). Found in a text, start and end give the phrase's range.
 */
public class Emoticon implements Serializable {

    private int resId;
    /**
     * start and end hold only what a caller set; a new instance has 0 for both and null for both
     * strings.
     */
    private int start;
    private int end;
    private String imageName;
    private String phrase;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }
}
