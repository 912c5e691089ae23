/*
 * Extends HtmlTextView with a TextSelectionHelper built at text size 20, with selection disabled
 * at creation. setEnableSelected switches selection on the helper and, when disabling it,
 * dismisses any selection in progress.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.norridor.android.util.TextSelectionHelper;

public class TextViewFixTouchConsumeAndSelect extends HtmlTextView
{

	private TextSelectionHelper selectHelper;

	public TextViewFixTouchConsumeAndSelect(Context context)
	{
		super(context);
		initSelection(context);
	}

	public TextViewFixTouchConsumeAndSelect(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initSelection(context);
	}

	public TextViewFixTouchConsumeAndSelect(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initSelection(context);
	}

	private void initSelection(Context context)
	{
		// A null context leaves selectHelper null, which both public methods check before use.
		if (context == null)
		{
			return;
		}
		setSelected(false);
		selectHelper = new TextSelectionHelper.Builder(this)
				.setTextSize(20f).build();
		setEnableSelected(false);
	}

	public void dismissSelection()
	{
		if (selectHelper != null && selectHelper.isSelecting())
		{
			selectHelper.dismissSelection();
		}
	}

	public void setEnableSelected(boolean enable)
	{
		if (selectHelper != null)
		{
			selectHelper.setSelectionEnabled(enable);
		}
		if (!enable)
		{
			dismissSelection();
		}
	}


}
