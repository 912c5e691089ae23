/*
 * Restyles a text view as a button from an integer type code, setting background, text color and
 * enabled state together.
 */
package com.norridor.android.ui.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norridor.android.R;

public class MissionButton extends TextView {
    public MissionButton(Context context) {
        super(context);
    }

    public MissionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MissionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonStyle(int type, boolean enable) {
        // Types 0 and 3 give the same grey look, and type 2 uses type 1's orange background with a
        // different text color. Any other value returns without changing the style or the enabled
        // state.
        switch (type) {
            case 0:
                setBackgroundResource(R.drawable.selector_btn_grey_reverse);
                // getColor reads a single color from the resource, so a selector color supplies
                // one color here rather than one per state.
                setTextColor(getResources().getColor(R.color.selector_text_btn_grey_reverse));
                setEnabled(enable);
                break;
            case 1:
                setBackgroundResource(R.drawable.selector_btn_orange_reverse);
                setTextColor(getResources().getColor(R.color.selector_text_btn_orange_reverse));
                setEnabled(enable);
                break;
            case 2:
                setBackgroundResource(R.drawable.selector_btn_orange_reverse);
                setTextColor(getResources().getColor(R.color.sign_text_color));
                setEnabled(enable);
                break;
            case 3:
                setBackgroundResource(R.drawable.selector_btn_grey_reverse);
                setTextColor(getResources().getColor(R.color.selector_text_btn_grey_reverse));
                setEnabled(enable);
                break;
        }
    }
}
