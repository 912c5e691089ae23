package com.norridor.android.entity;

/**
 * Provide some data to get article which item data class mapping.
 */
public interface IArticleGetter {
    String getArticleTitle();

    String getArticleUrl();
}
