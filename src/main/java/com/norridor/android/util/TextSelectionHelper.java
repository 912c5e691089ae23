/*
 * Adds long-press text selection to a TextView, with draggable handles and a copy and select-all
 * popup. A touch listener records where the finger went down, and the long-click listener selects
 * the one character there, highlights it with a BackgroundColorSpan and shows two SelectionHandle
 * popups and a SelectionMenu. Dragging a handle recomputes the range through highlightRange and
 * swaps the handles' roles when one crosses the other; a plain click, the copy action or detaching
 * the view dismisses the selection. selectionStart, selectionEnd, selectedText and the single
 * highlight span are state that all these paths read and rewrite.
 */
package com.norridor.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norridor.android.R;

/**
 * Description: 自定义TextView复制帮助类
 */
public class TextSelectionHelper implements View.OnAttachStateChangeListener
{

    /**
     * Collects colors and handle size before the helper attaches its listeners; only textSize can
     * be changed here, so the colors keep these defaults.
     */
    public static class Builder
    {
        private TextView textView;
        private int highlightColor = 0xffafe1f4;
        private int handleColor = 0xff1379d6;

        /**
         * Converted by DisplayUtils.dpToPx into handleSize, the diameter of the handle circle.
         */
        private float textSize = 32f;


        public Builder(TextView textView)
        {
            this.textView = textView;
        }


        public Builder setTextSize(float textSize)
        {
            this.textSize = textSize;
            return this;
        }


        public TextSelectionHelper build()
        {
            return new TextSelectionHelper(this);
        }
    }

    /**
     * True while handles and menu are up; showHandles sets it and hideHandles clears it.
     */
    private boolean selecting = false;
    /**
     * Copy of the highlighted characters, refilled by highlightRange, emptied by resetSelection
     * and read by the copy action.
     */
    public StringBuffer selectedText = new StringBuffer();
    /**
     * 是否开启复制功能
     */
    private boolean enabled = true;
    private SelectionHandle startHandle;
    private SelectionHandle endHandle;
    private SelectionMenu menu;
    private Spannable text;
    private BackgroundColorSpan highlightSpan;

    /**
     * Half-open range of the highlight; highlightRange keeps selectionStart no greater than
     * selectionEnd.
     */
    public int selectionStart;
    public int selectionEnd;

    private Context context;
    private TextView textView;

    private int highlightColor;
    private int handleColor;
    private int handleSize;

    //记录最近一次点击的位置
    private int touchX;
    private int touchY;


    /**
     * Listeners are attached right away, replacing any long-click, touch or click listener the
     * TextView already had.
     */
    public TextSelectionHelper(Builder builder)
    {
        this.textView = builder.textView;
        this.context = textView.getContext();
        this.highlightColor = builder.highlightColor;
        this.handleColor = builder.handleColor;
        this.handleSize = DisplayUtils.dpToPx(context, builder.textSize);

        this.attachListeners();
    }


    private void selectAtPosition(int x, int y)
    {
        // A new long press first clears any earlier selection.
        if(selecting)
        {
            dismissSelection();
        }

        if(textView == null || textView.getText() == null)
        {
            return;
        }

        // Handles and menu are created lazily and reused; release drops them, and the next
        // selection builds new ones.
        if(startHandle == null)
        {
            startHandle = new SelectionHandle(true);
        }

        if(endHandle == null)
        {
            endHandle = new SelectionHandle(false);
        }

        if(menu == null)
        {
            menu = new SelectionMenu();
        }

        // The text is set again as SPANNABLE so getText returns a buffer that accepts spans.
        if(!(textView.getText() instanceof Spannable))
        {
            textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        }

        final int offset = DisplayUtils.getOffsetAtPoint(textView, x, y);

        text = (Spannable) textView.getText();

        // An offset at or past the text length selects nothing; otherwise the single character
        // from offset to offset + 1 is selected.
        if(text != null && offset < textView.getText().length())
        {
            highlightRange(offset, offset + 1);
            showHandles();
        }
    }


    private void attachListeners()
    {
        if(textView != null)
        {
            textView.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View view)
                {
                    // When disabled the long click is left unconsumed.
                    if(!enabled)
                    {
                        return false;
                    }

                    try
                    {
                        // Uses the position saved by the touch listener, since onLongClick
                        // receives no coordinates.
                        selectAtPosition(touchX, touchY);
                    }
                    catch(Exception ex)
                    {
                        net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
                    }

                    return true;
                }
            });

            textView.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(!enabled)
                    {
                        return false;
                    }

                    // Every touch position is recorded, and returning false lets the TextView
                    // still run its own click and long-click detection.
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    return false;
                }
            });

            textView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {

                    // A short tap on the text clears an active selection.
                    if(selecting)
                    {
                        dismissSelection();
                    }

                }
            });

            // On detach release is called, so handles and menu are dismissed when the view leaves
            // its window.
            textView.addOnAttachStateChangeListener(this);

            if(menu == null)
            {
                menu = new SelectionMenu();
            }
        }
    }


    private void hideHandles()
    {
        // Only the popups are hidden here; the highlight and the range stay until resetSelection.
        selecting = false;

        if(startHandle != null && startHandle.isShown())
        {
            startHandle.dismiss();
        }

        if(endHandle != null && endHandle.isShown())
        {
            endHandle.dismiss();
        }

        if(menu != null && menu.isShowing())
        {
            menu.dismiss();
        }
    }


    /**
     * selectionStart and selectionEnd must already be set, since the handles are placed from them.
     */
    private void showHandles()
    {
        selecting = true;

        positionHandle(startHandle);
        positionHandle(endHandle);

        if(menu != null)
        {
            menu.show();
        }
    }


    private void positionHandle(SelectionHandle handle)
    {
        // A handle already showing is left in place; during a drag handles move through
        // updatePosition instead.
        if(textView == null || handle == null || handle.isShown())
        {
            return;
        }

        Layout layout = textView.getLayout();
        int offset = handle.isStart ? selectionStart : selectionEnd;

        try
        {
            // x is the edge of the offset's character and y the bottom of its line, both in the
            // layout's coordinates; showAt adds the window offsets.
            int x = (int) layout.getPrimaryHorizontal(offset);
            int y = layout.getLineBottom(layout.getLineForOffset(offset));

            handle.showAt(x, y);
        }
        catch(Exception ex)
        {
            net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
        }
    }


    /**
     * Chooses by the current isStart flags, which dragTo flips when handles cross, so the object
     * returned for a role can change during a drag.
     */
    private SelectionHandle getHandle(boolean isStart)
    {
        if(startHandle.isStart == isStart)
        {
            return startHandle;
        }
        else
        {
            return endHandle;
        }
    }


    /**
     * -1 for either bound keeps its current value, and a reversed pair is swapped. Example:
     * highlightRange(7, 3) leaves start 3 and end 7 and copies characters 3 to 6 into
     * selectedText.
     */
    private void highlightRange(int start, int end)
    {
        if(start != -1)
        {
            selectionStart = start;
        }

        if(end != -1)
        {
            selectionEnd = end;
        }

        if(selectionStart > selectionEnd)
        {
            int sel = selectionStart;
            selectionStart = selectionEnd;
            selectionEnd = sel;
        }

        if(text != null)
        {
            // One span object is reused; setting it again moves it to the new range instead of
            // adding a second highlight.
            if(highlightSpan == null)
            {
                highlightSpan = new BackgroundColorSpan(highlightColor);
            }

            try
            {
                // The buffer is emptied and refilled in place, so code holding selectedText sees
                // the new selection.
                selectedText.setLength(0);
                selectedText = selectedText.append(text.subSequence(selectionStart, selectionEnd));
                text.setSpan(highlightSpan, selectionStart, selectionEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Setting the text again makes the TextView show the changed span.
                textView.setText(text);
            }
            catch(Exception ex)
            {
                net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
            }
        }
    }


    /**
     * Clears the range and copied text and removes the highlight; the span field is nulled so the
     * next highlightRange creates a new span.
     */
    private void resetSelection()
    {
        selectionStart = 0;
        selectionEnd = 0;

        selectedText.setLength(0);

        if(text != null && highlightSpan != null)
        {
            text.removeSpan(highlightSpan);
            highlightSpan = null;
            // The TextView is given a new SpannableStringBuilder built from the text, so the
            // removed highlight disappears from view.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            textView.setText(ssb);
        }
    }


    /**
     * Clears highlight and range first, then hides handles and menu and marks the helper as not
     * selecting.
     */
    public void dismissSelection()
    {
        resetSelection();
        hideHandles();
    }


    /**
     * Read by the touch and long-click listeners; disabling does not clear a selection already
     * shown.
     */
    public void setSelectionEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }


    public boolean isSelecting()
    {
        return selecting;
    }


    /**
     * Dismisses everything and drops the popups; the listeners stay on the TextView, so a later
     * long press builds them again.
     */
    public void release()
    {
        dismissSelection();
        this.startHandle = null;
        this.endHandle = null;
        this.menu = null;
    }


    @Override
    public void onViewAttachedToWindow(View v)
    {

    }


    @Override
    public void onViewDetachedFromWindow(View v)
    {
        // Releasing on detach dismisses the popups anchored to this view.
        release();
    }


    /**
     * Round handle drawn inside its own PopupWindow below one end of the selection; dragging it
     * moves that end of the range.
     */
    private class SelectionHandle extends View
    {

        private int handleWidth; //pixels
        private int handleHeight; //pixels
        private int radius;
        /**
         * Transparent space in pixels around the circle: the popup is 2 * margin wider and margin
         * / 2 taller than the handle, and drawing is shifted by it.
         */
        private int margin = 25;
        private int[] location = new int[2];
        /**
         * Whether this handle marks the start right now; toggleDirection flips it when handles
         * cross, which also mirrors the drawing.
         */
        private boolean isStart;
        private Paint paint;
        /**
         * Touch point inside the handle at ACTION_DOWN, so the drag follows the finger from where
         * it grabbed.
         */
        private int touchOffsetX;
        private int touchOffsetY;
        private PopupWindow popup;

        /**
         * Range as it was at touch down; dragTo measures against these instead of the live range.
         */
        private int savedEnd;
        private int savedStart;


        public SelectionHandle(boolean left)
        {
            super(context);
            // Example: a handleSize of 40 px gives radius 20 and a 40 by 40 handle, in a popup of
            // 90 by 52 px with the 25 px margin.
            this.radius = TextSelectionHelper.this.handleSize / 2;
            this.handleWidth = radius * 2;
            this.handleHeight = radius * 2;
            this.isStart = left;

            try
            {
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.paint.setColor(TextSelectionHelper.this.handleColor);
                this.popup = new PopupWindow(this);
                // With clipping off the popup may be placed partly past the screen edge.
                this.popup.setClippingEnabled(false);
                this.popup.setWidth(this.handleWidth + margin * 2);
                this.popup.setHeight(this.handleHeight + margin / 2);
                this.invalidate();
            }
            catch(Exception ex)
            {
                net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
            }
        }


        private void toggleDirection()
        {
            isStart = !isStart;
            invalidate();
        }


        private void updatePosition()
        {
            if(textView == null || popup == null)
            {
                return;
            }

            textView.getLocationInWindow(location);
            Layout layout = textView.getLayout();

            if(isStart)
            {
                // The start handle sits left of its character by handleWidth; getOffsetX adds the
                // window position and left padding minus the margin.
                int x = (int) layout.getPrimaryHorizontal(selectionStart) - handleWidth + getOffsetX();
                int y = layout.getLineBottom(layout.getLineForOffset(selectionStart))
                        + getOffsetY();

                // -1 for width and height keeps the popup's current size.
                popup.update(x, y, -1, -1);
            }
            else
            {
                int x = (int) layout.getPrimaryHorizontal(selectionEnd) + getOffsetX();
                int y = layout.getLineBottom(layout.getLineForOffset(selectionEnd))
                        + getOffsetY();

                popup.update(x, y, -1, -1);
            }

            invalidate();
        }


        public void dismiss()
        {
            if(popup != null)
            {
                popup.dismiss();
            }
        }


        public void dragTo(int x, int y)
        {
            try
            {
                textView.getLocationInWindow(location);
                int offset = isStart ? selectionStart : selectionEnd;
                // Only y is made relative to the TextView here; x is used as onTouchEvent computed
                // it.
                y = y - location[1];

                // nearest is the text offset closest to the point, as found by
                // DisplayUtils.getNearestOffset starting from the current offset.
                int nearest = DisplayUtils.getNearestOffset(textView, x, y, offset);
                if(nearest != offset)
                {
                    // The highlight is cleared before each change and rebuilt by highlightRange
                    // below.
                    resetSelection();
                    if(isStart)
                    {
                        // The start handle dragged past the saved end makes the handles swap
                        // roles. Example: saved range 4 to 9 with the start dragged to 12 gives
                        // range 9 to 12, and this handle now marks the end.
                        if(nearest > savedEnd)
                        {
                            SelectionHandle handle = getHandle(false);
                            this.toggleDirection();
                            handle.toggleDirection();

                            savedStart = savedEnd;
                            highlightRange(savedEnd, nearest);
                            handle.updatePosition();
                        }
                        else
                        {
                            highlightRange(nearest, savedEnd);
                        }

                        this.updatePosition();
                    }
                    else
                    {
                        // Mirror case for the end handle dragged before the saved start. Example:
                        // saved range 4 to 9 with the end dragged to 2 gives range 2 to 4, and
                        // this handle now marks the start.
                        if(nearest < savedStart)
                        {
                            SelectionHandle handle = getHandle(true);
                            handle.toggleDirection();
                            this.toggleDirection();

                            savedEnd = savedStart;
                            highlightRange(nearest, savedStart);
                            handle.updatePosition();
                        }
                        else
                        {
                            highlightRange(savedStart, nearest);
                        }

                        this.updatePosition();
                    }
                }
            }
            catch(Exception ex)
            {
                net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
            }
        }


        public int getOffsetX()
        {
            int offsetX = 0;
            if(textView != null)
            {
                // Layout x becomes window x: the TextView's window x plus its left padding, minus
                // the margin so the circle and not the transparent margin lines up.
                offsetX = location[0] - margin;
                offsetX = offsetX + textView.getPaddingLeft();
            }
            return offsetX;
        }


        public int getOffsetY()
        {
            int offsetY = 0;
            if(textView != null)
            {
                offsetY = location[1];
                offsetY = offsetY + textView.getPaddingTop();
            }
            return offsetY;

        }


        public void showAt(int x, int y)
        {
            if(textView == null)
            {
                return;
            }

            textView.getLocationInWindow(location);
            // The start handle is moved left by its own width so it hangs left of the selection
            // edge; the end handle hangs to the right.
            x = isStart ? x - handleWidth : x;

            if(popup != null)
            {
                popup.showAtLocation(textView, Gravity.NO_GRAVITY, x + getOffsetX(), getOffsetY() + y);
            }
        }


        @Override
        protected void onDraw(Canvas c)
        {
            try
            {
                // The circle's center is at radius + margin, radius; the square fills the upper
                // quarter toward the selection edge, the right one for a start handle and the left
                // one for an end handle.
                c.drawCircle(radius + margin, radius, radius, paint);

                if(isStart)
                {
                    c.drawRect(radius + margin, 0, radius * 2 + margin, radius, paint);
                }
                else
                {
                    c.drawRect(margin, 0, radius + margin, radius, paint);
                }
            }
            catch(Exception ex)
            {
                net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
            }
        }


        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            try
            {
                switch(ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Snapshot of the range at touch down, used by dragTo for the whole
                        // gesture.
                        savedStart = selectionStart;
                        savedEnd = selectionEnd;

                        touchOffsetX = (int) ev.getX();
                        touchOffsetY = (int) ev.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The menu is hidden while dragging and shown again on release or cancel.
                        menu.dismiss();

                        int x = (int) ev.getRawX();
                        int y = (int) ev.getRawY();

                        // Raw screen coordinates are shifted by the grab point inside the handle
                        // and by the handle size before dragTo.
                        x = x + touchOffsetX - handleWidth;
                        y = y + touchOffsetY - handleHeight;

                        this.dragTo(x, y);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        menu.show();
                        break;

                    case MotionEvent.ACTION_UP:
                        menu.show();
                        break;
                }
            }
            catch(Exception ex)
            {
                net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
            }
            // The event is always consumed, so the rest of the gesture comes to this handle.
            return true;
        }
    }


    /**
     * Popup with copy and select-all actions, shown above the first selected character.
     */
    private class SelectionMenu implements View.OnClickListener
    {

        private PopupWindow popup;
        private View copyButton;
        private View selectAllButton;
        private int menuWidth;
        private int menuHeight;
        private int[] location = new int[2];


        public SelectionMenu()
        {
            try
            {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_textview_selected_operate_windows, null);
                // Measured with unspecified specs so its natural size is known before it is shown
                // and can be used for placement.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                this.menuWidth = view.getMeasuredWidth();
                this.menuHeight = view.getMeasuredHeight();
                // The last argument makes the popup not focusable, so focus stays with the
                // TextView.
                this.popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                this.popup.setClippingEnabled(false);

                this.copyButton = view.findViewById(R.id.tv_copy);
                this.selectAllButton = view.findViewById(R.id.tv_select_all);


                if(copyButton != null)
                {
                    copyButton.findViewById(R.id.tv_copy).setOnClickListener(this);
                }
                if(selectAllButton != null)
                {
                    selectAllButton.setOnClickListener(this);
                }

            }
            catch(Exception ex)
            {
                net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
            }

        }


        public void show()
        {
            if(textView == null)
            {
                return;
            }

            try
            {
                textView.getLocationInWindow(location);
                Layout layout = textView.getLayout();
                int x = (int) layout.getPrimaryHorizontal(selectionStart);
                int y = layout.getLineTop(layout.getLineForOffset(selectionStart));
                x = x + location[0];
                // The menu's bottom sits 16 px above the top of the line holding selectionStart.
                y = y + location[1] - menuHeight - 16;

                // Positions off the left or top edge are moved to 16; a menu running past the
                // right edge is pulled in, e.g. a 300 px menu on a 1080 px screen at x = 900 moves
                // to 1080 - 300 - 16 = 764.
                x = x <= 0 ? 16 : x;
                y = y < 0 ? 16 : y;

                //右边差值不够显示完全情况
                x = menuWidth + x > DisplayUtils.getScreenWidth(context) ? DisplayUtils.getScreenWidth(context) - menuWidth - 16 : x;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Elevation exists only from Lollipop on, hence the version check.
                    popup.setElevation(8);
                }

                popup.showAtLocation(textView, Gravity.NO_GRAVITY, x, y);
            }
            catch(Exception ex)
            {
                net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
            }
        }


        public void dismiss()
        {
            popup.dismiss();
        }


        public boolean isShowing()
        {
            return popup.isShowing();
        }


        @Override
        public void onClick(View view)
        {
            switch(view.getId())
            {
                case R.id.tv_copy:
                    if(context != null)
                    {
                        try
                        {
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies selectedText as plain text, with the same text as the clip
                            // label, and then ends the selection.
                            cm.setPrimaryClip(ClipData.newPlainText(selectedText, selectedText));
                        }
                        catch(Exception ex)
                        {
                            net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
                        }
                    }
                    dismissSelection();
                    break;

                case R.id.tv_select_all:
                    if(textView != null && textView.getText() != null)
                    {
                        try
                        {
                            // Handles are hidden first because positionHandle skips any handle
                            // already showing; showing them again puts them at 0 and the text
                            // length.
                            hideHandles();
                            highlightRange(0, textView.getText().length());
                            showHandles();
                        }
                        catch(Exception ex)
                        {
                            net.youmi.android.libs.common.debug.ErrorLogger.log(ex);
                        }
                    }
                    break;
            }
        }
    }
}
