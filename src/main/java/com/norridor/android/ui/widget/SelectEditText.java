/*
 * An EditText that reports each selection change to a listener as a pair: the previous selection
 * end and the new one.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.norridor.android.listener.OnSelectionChangedListener;

public class SelectEditText extends EditText {
    private OnSelectionChangedListener selectionListener;
    private int lastSelectionEnd = 0;
    private int selectionEnd = 0;

    public SelectEditText(Context context) {
        super(context);
    }

    public SelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Ends are tracked only while a listener is set, so the first report starts from 0; moving
        // the cursor from 3 to 5 reports (3, 5).
        if (selectionListener != null) {
            selectionEnd = selEnd;
            selectionListener.onSelectionChanged(lastSelectionEnd, selectionEnd);
            lastSelectionEnd = selectionEnd;
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener l) {
        this.selectionListener = l;
    }
}
