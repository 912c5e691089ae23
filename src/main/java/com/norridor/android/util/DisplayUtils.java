package com.norridor.android.util;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to the nearest pixel for non-negative dp. For example, 3dp at density 1.5 is 4.5 +
     * 0.5, which truncates to 5.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Ask the text view which character offset is closest to the
     * given coordinates.
     *
     * @param textView Text view of which the coordinates refer to
     * @param x        X coordinate in the Text view coordinate system
     * @param y        Y coordinate in the Text view coordinate system
     * @return The character offset closest to the coordinates or
     * -1 if this cannot be determined.
     */
    public static int getOffsetAtPoint(TextView textView, int x, int y) {
        // The layout is null until the view has been laid out, and -1 is returned then.
        int offset = -1;

        Layout layout = textView.getLayout();
        if (layout != null) {
            final int line = layout.getLineForVertical(y);
            final int offsetAtLine = layout.getOffsetForHorizontal(line, x);
            final int xAtOffset = (int) layout.getPrimaryHorizontal(offsetAtLine);
            // getOffsetForHorizontal picks the nearest boundary, which may lie right of the point.
            // Stepping left keeps the offset on the character under the point.
            offset = (xAtOffset > x) ? layout.getOffsetToLeftOf(offsetAtLine) : offsetAtLine;
        }

        return offset;
    }

    /**
     * Get the character offset closest to the given absolute point (x, y) in
     * the TextView's content. If the point is close to multiple characters,
     * this method will give you the nearest character to that point.
     * Note: May return over value of offset to make sure the nearby words will be selected.
     *
     * @param x      The x coordinate of point to select.
     * @param y      The y coordinate of point to select.
     * @param offset The character offset provided by caller's selection.
     * @return The character offset for selection's ending, or -1 if the text view has no layout.
     */
    public static int getNearestOffset(TextView textView, int x, int y, int offset) {
        Layout layout = textView.getLayout();
        if (layout == null) return -1;
        int line = layout.getLineForVertical(y);
        //Step back one character if the offset starts a line and the point lies past
        //the middle between the previous character and the right end of the touched line.
        if (isLineStart(layout, offset)) {
            // isLineStart has already ensured offset > 0, so offset - 1 is valid. With p = 100 and
            // r = 300 the threshold below is 200.
            final int p = (int) layout.getPrimaryHorizontal(offset - 1);
            final int r = (int) layout.getLineRight(line);
            if (x > r - (r - p) / 2) --offset;
        }
        int lineAtOffset = layout.getLineForOffset(offset);
        int lineTop = layout.getLineTop(lineAtOffset);
        int lineBottom = layout.getLineBottom(lineAtOffset);
        int lineHeight_2 = (lineBottom - lineTop) / 2;
        // If the point is in the line next to the offset's line and less than half a line height
        // past its edge, keep the offset's line so small vertical drift does not change lines.
        if ((line == lineAtOffset + 1 && y - lineBottom < lineHeight_2)
                || (line == lineAtOffset - 1 && lineTop - y < lineHeight_2)) {
            line = lineAtOffset;
        }
        offset = layout.getOffsetForHorizontal(line, x);
        //Move to the right one character if the next character starts a line and the
        //point lies past the middle between this character and the right end of the line.
        if (offset < textView.getText().length() - 1 && isLineStart(layout, offset + 1)) {
            final int p = (int) layout.getPrimaryHorizontal(offset);
            final int r = (int) layout.getLineRight(line);
            if (x > r - (r - p) / 2) ++offset;
        }
        return offset;
    }

    private static boolean isLineStart(Layout layout, int offset) {
        // Offset 0 is never a line start, so callers can read offset - 1 safely.
        if (offset <= 0) return false;
        return layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1) + 1;
    }
}
