/*
 * Shows a list of UserTag entries as a flow of tag views, inflating a load-more, image or text
 * layout for each entry according to its type and storing the entry on the clickable view under
 * one view-tag key. When the base layout reports overflow, the overflowing views are removed, more
 * are dropped from the end of the last row until a 16dp load-more slot fits, and a load-more view
 * is appended. A click runs the tag's own listener if it has one; otherwise, while the load-more
 * view is shown, it opens a popup that holds a second TagView filled with the full list.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.UserTag;
import com.norridor.android.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.common.util.ScreenInfo;

/**
 * 标签视图
 */
public class TagView extends FlowLayout implements View.OnClickListener
{
	/**
	 * Holds a colour resource id rather than a colour value, since addTagView resolves it through
	 * getResources().getColor.
	 */
	private int loadMoreTextColor;

	private int loadMoreBackgroundResId;

	private boolean loadMoreShown = false;

	/**
	 * Holds every tag added through addTag, including tags whose views were trimmed; the load-more
	 * entry is added through addTagView only, so it never appears here.
	 */
	private final List<UserTag> tags = new ArrayList<>();

	public TagView(Context ctx)
	{
		super(ctx);
	}

	public TagView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
	}

	public TagView(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
	}

	@Override
	protected void trimOverflowChildren(int widthMeasureSpec,
			int heightMeasureSpec, int totalWidth, int lastLineWidth,
			int maxWidth, int overflowIndex)
	{
		int childCount = getChildCount();
		int loadMoreWidth = ScreenInfo.getInstance(getContext()).dpToPx(16f);
		// totalWidth is the width of the row open when overflow was found, and the first loop
		// drops that overflowing child and every later one.
		for (int i = childCount - 1; i >= overflowIndex; i--)
		{
			removeViewAt(i);
		}

		// 在最后一行腾出"更多"tag的位置
		for (int i = getChildCount(); i > 1; i--)
		{
			if (totalWidth + loadMoreWidth > maxWidth)
			{
				View child = getChildAt(i - 1);
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				totalWidth -= child.getMeasuredWidth() + horizontalSpacing;
				removeView(child);
			}
			else
			{
				break;
			}
		}
		// 加载更多
		if (totalWidth > 0 && totalWidth + loadMoreWidth <= maxWidth)
		{
			loadMoreShown = true;
			addTagView(new UserTag());
		}
		invalidate();
	}

	private void addTagView(UserTag tag)
	{
		ViewGroup layout = null;
		View tagTextView = null;
		View tagImageView = null;
		switch (tag.getType())
		{
			// 加载更多tag
			case 0:
				// inflate with this as root attaches the new view and returns this TagView, so
				// here the listener and key are set on the TagView itself, while the other cases
				// take the newly inflated view as the last child.
				layout = (ViewGroup) inflate(getContext(),
						R.layout.tagitem_load_more, this);
				layout.setOnClickListener(this);
				layout.setTag(-978637, tag);
				View loadMoreTextView = layout
						.findViewById(R.id.tagitem_loadmore_tv);
				((TextView) loadMoreTextView).setTextColor(getContext()
						.getResources().getColor(loadMoreTextColor));
				loadMoreTextView.setBackgroundResource(loadMoreBackgroundResId);
				break;
			// 图片tag
			case 1:
				layout = (ViewGroup) inflate(getContext(),
						R.layout.tagitem_image, this);
				tagImageView = layout.getChildAt(layout
						.getChildCount() - 1);

				tagImageView.setOnClickListener(this);
				tagImageView.setTag(-978637, tag);
				if (0 != tag.getBackgroundResId())
				{
					tagImageView.setBackgroundResource(tag
							.getBackgroundResId());
				}
				break;
			// 文本tag
			case 2:
				layout = (ViewGroup) inflate(getContext(),
						R.layout.tagitem_text, this);
				tagTextView = layout.getChildAt(layout
						.getChildCount() - 1);
				tagTextView.setOnClickListener(this);
				tagTextView.setTag(-978637, tag);

				// Zero or null fields keep the layout's own values; a non-zero background colour
				// is set after the background resource and so replaces it.
				if (null != tag.getContent())
				{
					((TextView) tagTextView).setText(tag.getContent());
				}
				if (0 != tag.getLeftDrawableResId())
				{
					((TextView) tagTextView).setCompoundDrawablesWithIntrinsicBounds(
							tag.getLeftDrawableResId(), 0, 0, 0);
				}
				if (0 != tag.getTextColor())
				{
					((TextView) tagTextView).setTextColor(tag.getTextColor());
				}

				if (0 != tag.getBackgroundResId())
				{
					tagTextView.setBackgroundResource(tag.getBackgroundResId());
				}
				if (0 != tag.getBackgroundColor())
				{
					tagTextView.setBackgroundColor(tag.getBackgroundColor());
				}
				if (0 != tag.getTextStyleResId())
				{
					// setTextAppearance(int) exists only from API 23; older versions use the
					// Context overload.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						((TextView) tagTextView).setTextAppearance(tag.getTextStyleResId());
					}
					else
					{
						((TextView) tagTextView).setTextAppearance(getContext(), tag.getTextStyleResId());
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 添加tag
	 * 
	 * @param tag
	 */
	public void addTag(UserTag tag)
	{
		tags.add(tag);
		addTagView(tag);
	}

	/**
	 * 判断加载更多是否显示
	 * 
	 * @return
	 */
	public boolean isLoadMoreShown()
	{
		return loadMoreShown;
	}

	/**
	 * 获取"加载更多"背景
	 */
	public int getLoadMoreBackgroundResId()
	{
		return loadMoreBackgroundResId;
	}

	/**
	 * 获取"加载更多"文本颜色
	 */
	public int getLoadMoreTextColor()
	{
		return loadMoreTextColor;
	}

	/**
	 * 获取Tag的数据列表
	 */
	public List<UserTag> getTags()
	{
		return tags;
	}

	@Override
	public void onClick(View v)
	{
		// A view without a UserTag under the key, or a tag without a listener, opens the full-list
		// popup only once load-more has been shown.
		if (v.getTag(-978637) instanceof UserTag)
		{
			UserTag tag = (UserTag) v.getTag(-978637);
			if (tag.getOnClickListener() != null)
			{
				tag.getOnClickListener().onClick(v);
			}
			else if (isLoadMoreShown())
			{
				showTagsPopup();
			}
		}
		else if (isLoadMoreShown())
		{
			showTagsPopup();
		}
	}

	private void showTagsPopup()
	{
		try
		{
			PopupWindow popupWindow = null;
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The popup is slightly wider than this view and is shown over it, offset up by the
			// view's height plus the padding, with its TagView filled from this view's own list;
			// any error is logged and swallowed.
			View view = inflater.inflate(R.layout.popupwindow_user_tag, null, false);
			int padding = ScreenInfo.getInstance(MainActivity.getInstance()).dpToPx(4f);

			if (null == popupWindow)
			{
				popupWindow = new PopupWindow(view, getWidth() + padding,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(false);
			}
			else
			{
				((PopupWindow) null).update(getWidth() + padding, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			// 显示列表
			TagView tagView = (TagView) popupWindow.getContentView().findViewById(R.id.tg_info);
			tagView.setTags(getTags());

			// 显示弹窗
			popupWindow.showAsDropDown(this, -padding, -getHeight() - padding);
		}
		catch (Throwable e)
		{
			Logger.d(e);
		}
	}

	public void setLoadMoreBackgroundResId(int loadMoreBackgroundResId)
	{
		this.loadMoreBackgroundResId = loadMoreBackgroundResId;
	}

	public void setLoadMoreTextColor(int loadMoreTextColor)
	{
		this.loadMoreTextColor = loadMoreTextColor;
	}

	/**
	 * 设置Tag的数据列表
	 */
	public void setTags(List<? extends UserTag> tags)
	{
		// Removing all views also removes any load-more view; a null list leaves the view empty.
		removeAllViews();
		this.tags.clear();
		if (tags != null)
		{
			for (int i = 0; i < tags.size(); i++)
			{
				addTag(tags.get(i));
			}
		}
	}
}
