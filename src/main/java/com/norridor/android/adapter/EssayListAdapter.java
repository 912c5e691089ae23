/*
 * Binds a list of essay items into rows of two layouts: items whose fold value is 1 get a compact
 * row with only the title, top and digest marks and dividers, and all others get a full row with
 * content, latest comment, counters, author details, avatar, frame and pictures. getView asks
 * getItemViewType for the row type, inflates the layout and caches its child views in a ViewHolder
 * when no recycled view is given, and then fills those views from the item on every call. The
 * adapter is also the touch listener for every row and for the like, reply and view-count parts of
 * full rows. onTouch records the touched view, tints its background while pressed and feeds the
 * event to one shared GestureDetector. On a single tap, onSingleTapUp reads the position stored on
 * that view under tag key -978637 and passes the item, the view and the position to the
 * ItemClickListener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.Glide.ImageLoadListener;
import com.norridor.android.grid.CommunityImageAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.report.Constants;
import com.norridor.android.entity.UserTag;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.primitive.ListItem_Picture;
import com.norridor.android.entity.primitive.ListItem_User;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.widget.FixGridView;
import com.norridor.android.ui.widget.TagView;
import net.melvono.common.adapter.ListAdapter2;

import java.util.ArrayList;
import java.util.List;

public class EssayListAdapter extends ListAdapter2<ListItem_Essay> implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * Lifecycle owner for the Glide avatar and single-picture loads, and handed to each
     * CommunityImageAdapter created for a full row.
     */
    private Fragment fragment;
    /**
     * Receives single taps from onSingleTapUp; release() sets it to null, after which taps are no
     * longer reported and onSingleTapUp returns false.
     */
    private ItemClickListener<ListItem_Essay> itemClickListener;
    /**
     * Caches the child views of one row so they are looked up once per inflation. Compact rows
     * fill only contentLayout, titleText, topIcon, digestIcon and the two dividers and leave every
     * other field null, so type 0 binding must touch only those.
     */
    private static class ViewHolder {
        private View contentLayout;
        private TextView titleText; // 帖子标题
        private TextView contentText; // 帖子内容
        private TextView replyText; // 回复
        private TextView likeText; // 赞
        private TextView viewCountText; // 浏览
        private ImageView userIcon;
        private TextView userNameText; // 昵称
        private TextView commentText; // 最新评论内容
        private TextView levelText;//等级
        private ImageView essayImage;
        private RelativeLayout imagesLayout;
        private FixGridView imagesGrid;
        private TextView imagesCountText;
        private TextView postTimeText;//发帖时间
        private TextView modifyTimeText;//评论时间
        private TagView tagView;
        private View likeLayout;//赞
        private View replyLayout;//回复
        private ImageView topIcon;
        private ImageView digestIcon;
        private ImageView infoFrame;//信息框
        private View dividerTop;
        private View dividerBottom;
    }

    /**
     * One detector for all rows, built in the constructor with this adapter as its listener;
     * onTouch returns false while it is null.
     */
    private GestureDetector gestureDetector;
    /**
     * Last view handed to onTouch, shared with onSingleTapUp; every touch event overwrites it, so
     * a tap resolves against the view that received the latest event.
     */
    private View touchedView;

    /**
     * Passes the context and list to ListAdapter2, then builds the detector from the context field
     * that the base class holds.
     */
    public EssayListAdapter(BaseFragment fragment, Context c, List<ListItem_Essay> objects, boolean bShowTopMargin, ItemClickListener<ListItem_Essay> clickListener) {
        super(c, objects);
        this.fragment = fragment;
        itemClickListener = clickListener;
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Clears only the click listener; the detector, fragment and items stay in place.
     */
    @Override
    public void release() {
        itemClickListener = null;
    }

    /**
     * Reports content even when items holds no entries, so callers that check isEmpty always see a
     * non-empty adapter.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Must match the two values getItemViewType returns, since the list hands back recycled rows
     * grouped by those types.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A fold of 1 maps to type 0, the compact row; any other value, such as 0 or 2, maps to type
     * 1, the full row.
     */
    @Override
    public int getItemViewType(int position) {
        ListItem_Essay essay = items.get(position);
        int type;
        if (essay.getFold() == 1) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type picks both the layout to inflate and which holder fields get bound below.
        int viewType = getItemViewType(position);
        ListItem_Essay essay = items.get(position);

        // Both spans are read for every row, but the content span is only shown in full rows.
        SpannableString essayTitle = essay.getSpannableTitle();
        SpannableString essayContent = essay.getSpannableContent();

        // A recycled convertView comes from a row of the same type, so the holder already stored
        // on it has the fields this type needs.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            switch (viewType) {
                case 0:
                    convertView = inflater.inflate(R.layout.listitem_essaylist_top, null);

                    holder.contentLayout = convertView.findViewById(R.id.layout_community_content);
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_community_title);
                    holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_essay_top);
                    holder.digestIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_essay_digest);

                    holder.dividerTop = convertView.findViewById(R.id.v_community_divider_top);
                    holder.dividerBottom = convertView.findViewById(R.id.v_community_divider_bottom);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.listitem_essaylist, null);
                    holder.contentLayout = convertView.findViewById(R.id.layout_community_content);
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_community_title);
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_community_content);
                    holder.replyText = (TextView) convertView.findViewById(R.id.tv_listitem_essay_reply);
                    holder.likeText = (TextView) convertView.findViewById(R.id.tv_listitem_essay_like);
                    holder.likeLayout = convertView.findViewById(R.id.layout_listitem_essay_like);
                    holder.replyLayout = convertView.findViewById(R.id.layout_listitem_essay_reply);
                    holder.viewCountText = (TextView) convertView.findViewById(R.id.tv_listitem_essay_view);
                    holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_community_usericon);
                    holder.userNameText = (TextView) convertView.findViewById(R.id.tv_community_username);
                    holder.levelText = (TextView) convertView.findViewById(R.id.tv_community_lv);
                    holder.tagView = (TagView) convertView.findViewById(R.id.tg_info);
                    holder.essayImage = (ImageView) convertView.findViewById(R.id.iv_essay_image);
                    holder.imagesLayout = (RelativeLayout) convertView.findViewById(R.id.rl_essay_images);
                    holder.imagesCountText = (TextView) convertView.findViewById(R.id.tv_images_count);
                    holder.imagesGrid = (FixGridView) convertView.findViewById(R.id.gv_essay_images);
                    // Each full row gets its own image adapter once, at inflation; later binds
                    // reuse it through getAdapter and only swap its pictures.
                    holder.imagesGrid.setAdapter(new CommunityImageAdapter(fragment, context));
                    // The grid is made unclickable, unpressed and disabled so it only shows
                    // pictures.
                    holder.imagesGrid.setClickable(false);
                    holder.imagesGrid.setPressed(false);
                    holder.imagesGrid.setEnabled(false);
                    holder.postTimeText = (TextView) convertView.findViewById(R.id.tv_community_posttime);
                    holder.modifyTimeText = (TextView) convertView.findViewById(R.id.tv_community_motifytime);
                    holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_essay_top);
                    holder.digestIcon = (ImageView) convertView.findViewById(R.id.iv_listitem_essay_digest);
                    holder.infoFrame = (ImageView) convertView.findViewById(R.id.iv_info_frame);
                    //最新评论
                    holder.commentText = (TextView) convertView.findViewById(R.id.tv_community_comment);
                    break;
                default:
                    break;
            }
            // The holder goes in the untagged slot; the keyed tags set later for the position use
            // separate keys and leave it intact.
            convertView.setTag(holder);
            convertView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        switch (viewType) {
            case 0:
                // A null or empty title becomes an empty string so a recycled row does not keep
                // the previous essay's title.
                if (!TextUtils.isEmpty(essayTitle)) {
                    holder.titleText.setText(essayTitle);
                } else {
                    holder.titleText.setText("");
                }

                //置顶、精华标记
                holder.topIcon.setVisibility(essay.isTop() ? View.VISIBLE : View.GONE);
                holder.digestIcon.setVisibility(essay.getDigest() == 1 ? View.VISIBLE : View.GONE);

                //分隔线
                holder.dividerTop.setVisibility(position > 0 && getItemViewType(position - 1) == 1 ? View.VISIBLE : View.GONE);
                holder.dividerBottom.setVisibility(position < getCount() - 1 && getItemViewType(position + 1) == 1 ? View.VISIBLE : View.GONE);
                break;
            case 1:
                // Any exception while setting title, content or comment is swallowed, and the
                // counters and author details below are still bound.
                try {
                    if (!TextUtils.isEmpty(essayTitle)) {
                        holder.titleText.setText(essayTitle);
                    } else {
                        holder.titleText.setText("");
                    }

                    if (!TextUtils.isEmpty(essayContent)) {
                        holder.contentText.setText(essayContent);
                    } else {
                        holder.contentText.setText("");
                    }

                    String commentContent = essay.getCommentNick();
                    SpannableStringBuilder spanContent = essay.getSpannableCommentContent();
                    // The latest comment shows only when both the commenter nick and the comment
                    // span are non-empty; the nick is only checked, and the span alone is
                    // displayed.
                    if (!TextUtils.isEmpty(commentContent) && !TextUtils.isEmpty(spanContent)) {
                        holder.commentText.setText(spanContent);
                        holder.commentText.setVisibility(View.VISIBLE);
                    } else {
                        holder.commentText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
                // Counts of zero or less give an empty label instead of "0"; for example, 12
                // comments give "12".
                holder.replyText.setText(essay.getCommentsCount() > 0 ? (essay.getCommentsCount() + "") : "");
                holder.likeText.setText(essay.getSupport() > 0 ? (essay.getSupport() + "") : "");
                holder.viewCountText.setText(essay.getPageView() > 0 ? (essay.getPageView() + "") : "");

                // The like, reply and view-count views share the row's listener and its position
                // key, so a tap on one of them reaches onItemClick2 with that child view, letting
                // the listener tell which part was hit. The like layout also carries its current
                // liked flag under Constants.KEY_IS_LIKE.
                holder.likeLayout.setOnTouchListener(this);
                holder.likeLayout.setTag(-978637, position);
                holder.likeLayout.setTag(Constants.KEY_IS_LIKE, essay.isLike());
                holder.replyLayout.setOnTouchListener(this);
                holder.replyLayout.setTag(-978637, position);
                holder.viewCountText.setOnTouchListener(this);
                holder.viewCountText.setTag(-978637, position);

                ListItem_User user = essay.getUser();

                // The icon and text colour are set in both branches so a recycled row never keeps
                // the other like state.
                if (essay.isLike()) {
                    holder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_orange, 0, 0, 0);
                    holder.likeText.setTextColor(context.getResources().getColor(R.color.common_orange_dark));
                } else {
                    holder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_blue, 0, 0, 0);
                    holder.likeText.setTextColor(context.getResources().getColor(R.color.essay_blue));
                }
                // Author fields are only rebound when a user is present; with a null user, the
                // name, avatar, level, tags and frame views keep whatever they showed before.
                if (user != null) {
                    int vip = user.getVip();
                    int certified = user.getCertified();

                    int lv = user.getGrade();
                    int groupId = user.getLvColorId();
                    String filterFrame = user.getImgBoxUrl();//个人头像信息框地址

                    if (holder.levelText != null) {
                        // Only a level of 0 or more is written. The colour id from getLvColorId is
                        // resolved as a colour resource for the badge background.
                        if (lv >= 0) {
                            String levelStr = context.getString(R.string.text_level_community, String.valueOf(lv));
                            holder.levelText.setText(levelStr);
                            holder.levelText.setBackgroundColor(context.getResources().getColor(groupId));
                        }
                    }

                    ArrayList<UserTag> tags = user.getUserTags(context);
                    String remark = user.getUserRemark();

                    // With a remark, the name comes from an HTML string resource formatted with
                    // the nick and remark, where vip takes precedence over certified. Without one,
                    // the plain nick gets a colour chosen in the same order.
                    if (!TextUtils.isEmpty(remark)) {
                        int htmlString = R.string.text_user_remark;
                        if (vip == 1) {
                            htmlString = R.string.text_user_remark_vip;
                        } else if (certified == 1) {
                            htmlString = R.string.text_user_remark_certified;
                        }
                        Spanned userName = Html.fromHtml(context.getString(htmlString, user.getNick(), remark));
                        holder.userNameText.setText(userName);
                    } else {
                        holder.userNameText.setText(user.getNick());
                        int nickTextColor;
                        if (vip == 1) {
                            nickTextColor = R.color.common_orange_dark;
                        } else if (certified == 1) {
                            nickTextColor = R.color.common_blue_light;
                        } else {
                            nickTextColor = R.color.common_title;
                        }
                        holder.userNameText.setTextColor(context.getResources().getColor(nickTextColor));
                    }
                    // The selected state is what lets a TextView set to marquee ellipsizing scroll
                    // its text.
                    holder.userNameText.setSelected(true);

                    String imgUrl = user.getUserImg();
                    // Tag key -61167 holds the avatar URL last requested for this view. When a
                    // recycled row switches to a different URL, the loading drawable is shown at
                    // once so the old avatar does not linger during the load; on a first bind,
                    // where the tag is null, this step is skipped.
                    Object oldUrl = holder.userIcon.getTag(-61167);
                    int errorResId;
                    errorResId = R.drawable.ic_loading;
                    if (oldUrl != null && !oldUrl.equals(imgUrl)) {
                        holder.userIcon.setImageResource(errorResId);
                    }
                    holder.userIcon.setTag(-61167, imgUrl);
                    Glide.with(fragment).load(imgUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.userIcon);

                    // Gender colours are applied before setTags so the tag view has them when it
                    // lays out the new tags.
                    holder.tagView.setLoadMoreBackgroundResId(user.getGenderTagBackgroundRes());//设置性别标签背景资源
                    holder.tagView.setLoadMoreTextColor(user.getGenderTagTextColorId());//设置性别颜色
                    holder.tagView.setTags(tags);//设置标签

                    // The frame loads through Glide bound to the context, not the fragment. With
                    // no frame URL, the pending request and the image are both cleared so a
                    // recycled row drops the previous frame.
                    if (!TextUtils.isEmpty(filterFrame)) {
                        Glide.with(context).load(filterFrame).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.infoFrame);
                    } else {
                        Glide.clear(holder.infoFrame);
                        holder.infoFrame.setImageDrawable(null);
                    }
                }

                String create = essay.getCreateTimeStr();
                String motify = essay.getModifyTimeStr();
                if (create != null) {
                    holder.postTimeText.setVisibility(View.VISIBLE);
                    holder.postTimeText.setText(String.format(context.getString(R.string.create_time_essay), create));
                } else {
                    holder.postTimeText.setVisibility(View.GONE);
                }
                // The modify time needs both a value and at least one comment; the post time needs
                // only a value.
                if (motify != null && essay.getCommentsCount() > 0) {
                    holder.modifyTimeText.setVisibility(View.VISIBLE);
                    holder.modifyTimeText.setText(String.format(context.getString(R.string.motify_time_essay), motify));
                } else {
                    holder.modifyTimeText.setVisibility(View.GONE);
                }
                // No pictures hide both image areas, more than one fills the grid, and exactly one
                // uses the single large image.
                List<ListItem_Picture> picList = essay.getEssayImgs();
                if (picList != null && picList.size() > 0) {
                    if (picList.size() > 1) {
                        CommunityImageAdapter adapter = (CommunityImageAdapter) holder.imagesGrid.getAdapter();
                        if (adapter != null) {
                            // The reused grid adapter receives the new pictures, and its image
                            // size is used as both grid spacings.
                            adapter.addImages(picList);
                            int size = adapter.getImageSize();
                            holder.imagesGrid.setVerticalSpacing(size);
                            holder.imagesGrid.setHorizontalSpacing(size);
                        }
                        holder.imagesCountText.setText(String.format(context.getString(R.string.text_essay_imges_count), picList.size()));
                        // The count label appears only from three pictures up; for example, two
                        // pictures show a grid with no label, and five show the label formatted
                        // with 5.
                        holder.imagesCountText.setVisibility(picList.size() < 3 ? View.GONE : View.VISIBLE);
                        holder.imagesLayout.setVisibility(View.VISIBLE);
                        holder.essayImage.setVisibility(View.GONE);
                    } else {
                        try {
                            final String pic = picList.get(0).getImgUrl();
                            int errorResId;
                            errorResId = R.drawable.ic_loading;
                            // Same -61167 URL key as the avatar, kept on the essay image view.
                            // When the URL changed, the old request is cleared and the loading
                            // drawable shown before the new load.
                            String tag = (String) holder.essayImage.getTag(-61167);
                            if (tag != null && !tag.equals(pic)) {
                                Glide.clear(holder.essayImage);
                                holder.essayImage.setImageResource(errorResId);
                            }
                            int screenWidth = net.youmi.android.libs.common.util.ScreenInfo.getInstance(context).getScreenWidth();
                            holder.essayImage.setTag(-61167, pic);
                            // The picture is requested as a square with the screen width as both
                            // sides and delivered through ImageLoadListener, which is given the
                            // view, the URL and the same key.
                            Glide.with(fragment).load(pic).override(screenWidth, screenWidth).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(new ImageLoadListener(holder.essayImage, pic, -61167));
                            holder.essayImage.setVisibility(View.VISIBLE);
                            holder.imagesLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    holder.essayImage.setVisibility(View.GONE);
                    holder.imagesLayout.setVisibility(View.GONE);
                }

                //置顶、精华标记
                holder.topIcon.setVisibility(essay.isTop() ? View.VISIBLE : View.GONE);
                holder.digestIcon.setVisibility(essay.getDigest() == 1 ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }

        // The listener and position tag are reapplied on every bind, so a recycled row reports its
        // new position when tapped.
        convertView.setOnTouchListener(this);
        convertView.setTag(-978637, position);
        ViewGroup group = (ViewGroup) convertView;
        // Children cannot take focus, leaving focus and taps on the row itself.
        group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Resetting to white clears the pressed tint a row may still carry from before it was
        // recycled.
        convertView.setBackgroundResource(R.color.white);
        return convertView;
    }

    /**
     * Returning true makes the detector consume ACTION_DOWN, so onTouch returns true and the view
     * keeps receiving the rest of the gesture, which onSingleTapUp needs.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Clears the pressed tint, then resolves the position stored on the tapped view. A position at
     * or past getCount, for example 9 after the list shrank to 5, is ignored. It returns true only
     * when the listener received the tap; any exception is swallowed and gives false.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (touchedView == null) {
            return false;
        } else {
            touchedView.setBackgroundResource(R.color.white);
            boolean handle = false;
            try {
                Object tag = touchedView.getTag(-978637);
                if (tag instanceof Integer) {
                    int posClick = (Integer) tag;
                    if (posClick < getCount()) {
                        ListItem_Essay clickedEssay = getItem(posClick);
                        if (null != itemClickListener) {
                            itemClickListener.onItemClick2(clickedEssay, touchedView, posClick);
                            handle = true;
                        }
                    }
                }
            } catch (Throwable e1) {
            }
            return handle;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stores the view before the null check so onSingleTapUp always sees the most recent
        // target. DOWN applies the white_70 pressed tint and UP or CANCEL restores white, before
        // the event reaches the detector, whose result decides whether the event is consumed.
        touchedView = v;
        if (gestureDetector == null) {
            return false;
        }
        if (touchedView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchedView.setBackgroundResource(R.color.white_70);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchedView.setBackgroundResource(R.color.white);
            }
        }
        return gestureDetector.onTouchEvent(event);
    }
}
