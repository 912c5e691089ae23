/*
 * Masks its text from construction, and setPasswordShown swaps the transformation between masked
 * and plain while keeping the cursor. A finger lift over the end drawable toggles between the two;
 * every other touch gets the normal EditText handling.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Password field: the text is masked, and a touch on the end drawable (when the layout gives one)
 * shows or masks it again.
 */
public class EditTextPwd extends EditText {

    private boolean shown;

    public EditTextPwd(Context context) {
        this(context, null);
    }

    public EditTextPwd(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the normal EditText look for fields inflated from a layout.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextPwd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setPasswordShown(boolean shown) {
        this.shown = shown;
        // The selection end is read first and put back after the swap, which can otherwise move
        // the cursor; a negative value means there is no selection.
        int selection = getSelectionEnd();
        setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (selection >= 0) {
            setSelection(selection);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        // The hit area runs from the drawable's left edge (width minus right padding minus
        // drawable width) to the right edge. Only ACTION_UP toggles, and returning true keeps that
        // event from the EditText handling.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getIntrinsicWidth()) {
            setPasswordShown(!shown);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
