/*
 * Single callback receiving a page's title as plain text.
 */
package net.youmi.android.libs.webjs.core.title;

/**
 * 网页标题监听器
 */
public interface WebTitleListener {

  void setWebTitle(String title);
}
