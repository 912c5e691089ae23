/*
 * Lays children out in rows from left to right and starts a new row when the next child would pass
 * the available width. onMeasure measures every child and adds up row widths and heights, counting
 * a horizontalSpacing after every child except the final one and a verticalSpacing in every row
 * height. When clipOverflow is set, the first child that would wrap goes to trimOverflowChildren,
 * which subclasses may override, and measuring stops there. onLayout then regroups the children by
 * their measured sizes and places them row by row.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.libs.common.util.ScreenInfo;

/**
 * 流式布局，子元素按行排列，超出宽度时换行
 */
public class FlowLayout extends ViewGroup
{
	/**
	 * Rows of children built by onLayout and rebuilt from scratch on every pass, kept index for
	 * index with lineHeights.
	 */
	private List<List<View>> lineViews = new ArrayList<>();

	private List<Integer> lineHeights = new ArrayList<>();

	/**
	 * 竖向的间距
	 */
	protected int verticalSpacing;

	/**
	 * 横向的间距
	 */
	protected int horizontalSpacing;

	/**
	 * 是否裁剪溢出子View
	 */
	protected boolean clipOverflow;

	public FlowLayout(Context context)
	{
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Reads the vertical spacing from index 2, the horizontal spacing from index 1 and the
		// clip flag from index 0 of the FlowLayout styleable, with each spacing defaulting to 4dp
		// in pixels; the one-argument constructor skips this and leaves all three at zero or
		// false.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		if (null != typedArray)
		{
			verticalSpacing = (int) typedArray.getDimension(2,
					ScreenInfo.getInstance(getContext()).dpToPx(4f));
			horizontalSpacing = (int) typedArray.getDimension(1,
					ScreenInfo.getInstance(getContext()).dpToPx(4f));
			clipOverflow = typedArray.getBoolean(0,
					false);
			typedArray.recycle();
		}
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		if (null != typedArray)
		{
			verticalSpacing = (int) typedArray.getDimension(2,
					ScreenInfo.getInstance(getContext()).dpToPx(4f));
			horizontalSpacing = (int) typedArray.getDimension(1,
					ScreenInfo.getInstance(getContext()).dpToPx(4f));
			clipOverflow = typedArray.getBoolean(0,
					false);
			typedArray.recycle();
		}
	}

	/**
	 * 修整流布局的溢出部分，可继承
	 *
	 * @param widthMeasureSpec  宽度
	 * @param heightMeasureSpec 高度
	 * @param totalWidth        当前行已占宽度
	 * @param lastLineWidth     溢出子元素的宽度
	 * @param maxWidth          流布局最大宽度
	 * @param overflowIndex     流布局溢出开始的index
	 */
	protected void trimOverflowChildren(
			int widthMeasureSpec,
			int heightMeasureSpec,
			int totalWidth,
			int lastLineWidth,
			int maxWidth,
			int overflowIndex)
	{
		// Removes from the last child down to overflowIndex, so each removal leaves the lower
		// indexes in place; the width arguments are not read here, while TagView's override uses
		// them.
		for (int i = getChildCount() - 1; i >= overflowIndex; i--)
		{
			removeViewAt(i);
		}
		invalidate();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		lineViews.clear();
		lineHeights.clear();

		int width = getWidth();
		int lineWidth = 0;
		int lineHeight = 0;

		List<View> lineViewList = new ArrayList<>();
		int cCount = getChildCount();

		// Groups children into rows by the same width rule as onMeasure; with width 300, spacing 8
		// and three 100px children, the first two take 108 each, reaching 216, and the last
		// child's 100 would make 316, so it opens row two.
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();

			// 最后一个元素去掉horizontalSpacing
			childWidth += i != cCount - 1 ? horizontalSpacing : 0;
			int childHeight = child.getMeasuredHeight();
			if (childWidth + lineWidth > width) {
				// 记录行数据
				lineHeights.add(lineHeight);
				lineViews.add(lineViewList);

				// 换行
				lineWidth = 0;
				lineHeight = 0;
				lineViewList = new ArrayList<View>();
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			lineViewList.add(child);
		}

		// Stores the row still open when the loop ends; with no children this is one empty row of
		// height zero.
		lineHeights.add(lineHeight);
		lineViews.add(lineViewList);

		int left = 0;
		int top = 0;

		int lineNum = lineViews.size();
		// Places children in this view's own coordinates, with horizontalSpacing between
		// neighbours on a row and verticalSpacing below each row; GONE children keep their place
		// in the grouping but are not laid out.
		for (int i = 0; i < lineNum; i++) {
			lineViewList = lineViews.get(i);
			lineHeight = lineHeights.get(i);
			left = 0;

			for (int j = 0; j < lineViewList.size(); j++) {
				View child = lineViewList.get(j);
				if (child.getVisibility() == GONE) {
					continue;
				}

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				child.layout(left, top, left + childWidth, top + childHeight);

				left += childWidth;
				left += j != lineViewList.size() - 1 ? horizontalSpacing : 0;
			}
			top += lineHeight + verticalSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Sets a default measured size first, which is the size left in effect when the clip
		// branch below returns early.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int totalWidth = 0;
		int totalHeight = 0;
		int lineWidth = 0;
		int lineHeight = 0;

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			// 最后一个元素去掉horizontalSpacing
			childWidth += i != childCount - 1 ? horizontalSpacing : 0;
			int childHeight = child.getMeasuredHeight();
			// 加上纵向的间距
			childHeight += verticalSpacing;
			if (lineWidth + childWidth > maxWidth) {
				// Clipping happens only when the current row already holds something, so a single
				// child wider than the view still gets its own row.
				if (clipOverflow && lineWidth > 0) {
					// 裁剪溢出的子元素
					trimOverflowChildren(widthMeasureSpec, heightMeasureSpec, lineWidth, childWidth, maxWidth, i);
					return;
				}
				totalWidth = Math.max(lineWidth, childWidth);
				totalHeight += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			if (i == childCount - 1) {
				totalWidth = Math.max(totalWidth, lineWidth);
				totalHeight += lineHeight;
			}
		}
		// EXACTLY keeps the parent's size; any other mode reports the summed rows, even beyond an
		// AT_MOST limit.
		setMeasuredDimension(
				widthMode == MeasureSpec.EXACTLY ? maxWidth : totalWidth,
						heightMode == MeasureSpec.EXACTLY ? maxHeight : totalHeight);
	}
}
