/*
 * Shifts the whole drawing of a TextView sideways so that its left compound drawable and its text
 * together sit centred in the view width.
 */
package net.melvono.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterDrawableTextView extends TextView {

    Rect textBounds = new Rect();

    public CenterDrawableTextView(Context context) {
        super(context);
    }

    public CenterDrawableTextView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public CenterDrawableTextView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getCompoundDrawables returns left, top, right, bottom; only index 0 is used, so without
        // a left drawable the view draws as an ordinary TextView.
        Drawable[] drawables = getCompoundDrawables();

        if (drawables != null) {
            Drawable drawableLeft = drawables[0];

            if (drawableLeft != null) {

                float textWidth = 0.0F;
                int thisWidth = getWidth();

                int drawablePadding = getCompoundDrawablePadding();

                int drawableWidth = 0;

                drawableWidth = drawableLeft.getIntrinsicWidth();

                String text = getText().toString();

                getPaint().getTextBounds(text, 0, text.length(), textBounds);

                textWidth = textBounds.width();
                // Example: view width 300, text width 100, drawable 24, drawable padding 8 and
                // left padding 8 give a body of 140 and a shift of (300 - 140) / 2 = 80 pixels.
                float bodyWidth = textWidth + drawableWidth + drawablePadding + getPaddingLeft();
                canvas.translate((thisWidth - bodyWidth) / 2, 0);
            }
        }

        super.onDraw(canvas);
    }
}
