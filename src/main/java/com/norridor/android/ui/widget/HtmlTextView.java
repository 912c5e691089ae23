/*
 * Shows HTML-derived text and lets the view report whether a touch landed on a link.
 * setTextViewHTML parses markup into spans. When ClickableLinkMovementMethod is the movement
 * method, it maps each touch to a text offset, selects or clicks the ClickableSpan there, and sets
 * the view's linkClicked flag. onTouchEvent clears that flag before delegating, so with
 * consumeLinkTouch on the view claims only touches matched to a link.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    /**
     * Written by ClickableLinkMovementMethod during super.onTouchEvent and read right after it, so
     * it only describes the current event.
     */
    boolean linkClicked;
    boolean consumeLinkTouch = true;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkClicked = false;
        boolean result = super.onTouchEvent(event);
        // Returning false for a touch off a link leaves the event unconsumed, so a parent view can
        // handle it.
        if (consumeLinkTouch) {
            return linkClicked;
        } else {
            return result;
        }
    }


    /**
     * Sets text to TextView through Html.fromHtml.
     */
    public void setTextViewHTML(String htmlText) {
        Spanned spanned = Html.fromHtml(htmlText);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        this.setText(ssb);
    }

    public static class ClickableLinkMovementMethod extends LinkMovementMethod {

        /**
         * Lazily created shared instance; every view using it gets the same object, which keeps no
         * per-view state.
         */
        public static ClickableLinkMovementMethod getInstance() {
            if (instance == null)
                instance = new ClickableLinkMovementMethod();

            return instance;
        }

        private static ClickableLinkMovementMethod instance;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates: a tap at x=120 with 16 px total
                // left padding and scrollX 40 becomes 120 - 16 + 40 = 144.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width query at the touched offset returns the spans covering that
                // character; only the first one is used.
                ClickableSpan[] list = buffer.getSpans(off, off, ClickableSpan.class);

                if (list.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Ok click the thing.
                        list[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // Set selection.
                        Selection.setSelection(buffer, buffer.getSpanStart(list[0]), buffer.getSpanEnd(list[0]));
                    }

                    if (widget instanceof HtmlTextView) {
                        ((HtmlTextView)widget).linkClicked = true;
                    }
                    return true;
                } else {
                    // Off a link the selection is cleared and Touch still scrolls the text, but
                    // false is returned and linkClicked stays false.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            } else {
                return Touch.onTouchEvent(widget, buffer, event);
            }
        }
    }
}
