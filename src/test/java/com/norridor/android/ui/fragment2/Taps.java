/*
 * Finds a shown TextView by its exact text, walking the view tree depth first, and for adapter
 * views walking every adapter row, whether laid out or not. tap then climbs from that view to the
 * nearest clickable ancestor and clicks it, failing the test when no view shows the text.
 */
package com.norridor.android.ui.fragment2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

/** Test helper: taps what a user taps, found by the text it shows. */
public final class Taps {

    private Taps() {
    }

    /** The shown TextView with this text, or null; a list counts with all its rows, laid out or not. */
    public static TextView find(View root, String text) {
        // INVISIBLE and GONE views are both skipped along with their whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text, not a substring: "标签1" does not match "标签10".
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // For adapter views the laid-out children are ignored. Each position is built fresh with a
        // null convertView, so the match may sit in a detached row rather than in the one on
        // screen.
        if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) root).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView found = find(adapter.getView(i, null, (ViewGroup) root), text);
                if (found != null) {
                    return found;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text, or its nearest clickable parent (a list row). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // Thrown as AssertionError so a missing text fails the test rather than erroring on
            // null.
            throw new AssertionError("nothing shows " + text);
        }
        // Stops at the first clickable view, or at the top of the chain, which for a detached
        // adapter row is the row's top; if nothing was clickable, that topmost view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        view.performClick();
    }
}
