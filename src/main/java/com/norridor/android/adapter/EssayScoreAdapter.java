/*
 * Renders scored essays as list rows: content text, a score line and rating bar styled by mode,
 * reply, like and view counts, an author header with level, name, avatar, tags and frame, post and
 * modify times, and either one large image or a grid of several. Touches on the row and on its
 * like, reply and view-count views all go to onTouch, which records the touched view and feeds a
 * GestureDetector. A single tap then reads that view's position tag and hands the item to the
 * ItemClickListener. The touched view is the only state shared between the touch and gesture
 * callbacks.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.Glide.ImageLoadListener;
import com.norridor.android.grid.CommunityImageAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.UserTag;
import com.norridor.android.entity.deserializer.primitive.ListItem_Score_Essay;
import com.norridor.android.entity.primitive.ListItem_Picture;
import com.norridor.android.entity.primitive.ListItem_User;
import com.norridor.android.report.Constants;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.widget.FixGridView;
import com.norridor.android.ui.widget.TagView;
import com.norridor.android.util.RatingBarUtils;

import net.melvono.common.adapter.ListAdapter2;
import net.youmi.android.libs.common.util.ScreenInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EssayScoreAdapter extends ListAdapter2<ListItem_Score_Essay>
        implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * Formats the score to one decimal place, so a score string "8" shows as "8.0" and "7.5" stays
     * "7.5".
     */
    private DecimalFormat scoreFormat = new DecimalFormat("0.0");
    /**
     * Picks the score style in getView: 1 is yellow and 2 is blue; any other value leaves the
     * score text unset and the bar's drawable unchanged.
     */
    private int mode = 0;
    private GestureDetector gestureDetector;
    /**
     * Set by onTouch and read by onSingleTapUp; it holds only the most recently touched view.
     */
    private View touchedView;
    /**
     * Glide loads started with this fragment are tied to its lifecycle.
     */
    private Fragment fragment;
    private ItemClickListener<ListItem_Score_Essay> listener;

    public EssayScoreAdapter(BaseFragment fragment, Context context,
                             List<ListItem_Score_Essay> items, boolean showOrigin,
                             int mode, ItemClickListener<ListItem_Score_Essay> listener) {
        super(context, items);
        setup(fragment, mode, listener);
    }

    /**
     * Always returns false, so an AdapterView never treats this adapter as empty and won't switch
     * to an empty view even with no rows.
     */
    @Override
    public
    boolean isEmpty() {
        return false;
    }

    /**
     * Drops only the listener and keeps the items; later taps then return false because
     * onSingleTapUp checks the listener for null.
     */
    @Override
    public void release() {
        listener = null;
    }

    /**
     * The constructor calls this, and it can be called again to swap the fragment, mode and
     * listener; each call builds a fresh GestureDetector that reports to this adapter.
     */
    public void setup(BaseFragment fragment, int mode,
                      ItemClickListener<ListItem_Score_Essay> listener) {
        this.fragment = fragment;
        this.listener = listener;
        gestureDetector = new GestureDetector(context, this);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EssayViewHolder vh = null;

        ListItem_Score_Essay essay = items.get(position);

        essay.getSpannableTitle();
        SpannableString spannableOrder = essay.getSpannableContent();

        // A missing or non-numeric score makes parseFloat throw, and the empty catch leaves the
        // score at 0.0, so the row shows "0.0".
        float score = 0.0f;

        try {
            score = Float.parseFloat(essay.getScore());
        } catch (Exception e) {
        }

        View viewResult = null;

        // A new row inflates the layout, looks up every child view once and stores them in the
        // holder; a recycled row reads the holder back from its tag.
        if (convertView == null) {
            vh = new EssayViewHolder();

            viewResult = inflater.inflate(R.layout.listitem_essaylist_score, null);

            vh.contentLayout = viewResult
                    .findViewById(R.id.layout_community_content);
            vh.contentText = (TextView) viewResult
                    .findViewById(R.id.tv_community_content);

            vh.replyText = (TextView) viewResult
                    .findViewById(R.id.tv_listitem_essay_reply);
            vh.likeText = (TextView) viewResult
                    .findViewById(R.id.tv_listitem_essay_like);
            vh.likeLayout = viewResult
                    .findViewById(R.id.layout_listitem_essay_like);
            vh.replyLayout = viewResult
                    .findViewById(R.id.layout_listitem_essay_reply);
            vh.viewText = (TextView) viewResult
                    .findViewById(R.id.tv_listitem_essay_view);

            // Community Header
            vh.userIcon = (ImageView) viewResult
                    .findViewById(R.id.iv_community_usericon);
            vh.userNameText = (TextView) viewResult
                    .findViewById(R.id.tv_community_username);
            vh.levelText = (TextView) viewResult
                    .findViewById(R.id.tv_community_lv);
            vh.tagView = (TagView) viewResult.findViewById(R.id.tg_info);

            vh.essayImage = (ImageView) viewResult
                    .findViewById(R.id.iv_essay_image);

            // 多图
            vh.imagesLayout = (RelativeLayout) viewResult.findViewById(R.id.rl_essay_images);
            vh.imagesCountText = (TextView) viewResult.findViewById(R.id.tv_images_count);

            // 评分
            vh.scoreLayout = (RelativeLayout) viewResult.findViewById(R.id.rl_listitem_essay_score);
            vh.scoreText = (TextView) viewResult.findViewById(R.id.tv_listitem_essay_score);
            vh.scoreBar = (RatingBar) viewResult.findViewById(R.id.rb_listitem_essay_score);

            vh.imagesGrid = (FixGridView) viewResult.findViewById(R.id.gv_essay_images);
            // Each new row gets its own CommunityImageAdapter, which later binds fill with the
            // essay's pictures; the grid is made non-clickable and disabled so it has no click
            // handling of its own.
            CommunityImageAdapter imageAdapter = new CommunityImageAdapter(fragment, context);
            vh.imagesGrid.setAdapter(imageAdapter);
            vh.imagesGrid.setClickable(false);
            vh.imagesGrid.setPressed(false);
            vh.imagesGrid.setEnabled(false);

            // Community Footer
            vh.postTimeText = (TextView) viewResult
                    .findViewById(R.id.tv_community_posttime);
            vh.modifyTimeText = (TextView) viewResult
                    .findViewById(R.id.tv_community_motifytime);

            vh.topIcon = (ImageView) viewResult.findViewById(R.id.iv_listitem_essay_top);
            vh.digestIcon = (ImageView) viewResult.findViewById(R.id.iv_listitem_essay_digest);
            vh.frameIcon = (ImageView) viewResult.findViewById(R.id.iv_info_frame);

            viewResult.setTag(vh);
            viewResult.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            vh = (EssayViewHolder) convertView.getTag();
            viewResult = convertView;
        }

        // Any exception in the content and score block is swallowed, so the counts, author and
        // images below still bind.
        try {
            // Empty content sets blank text, so a recycled row doesn't keep the previous essay's
            // content.
            if (!TextUtils.isEmpty(spannableOrder)) {
                vh.contentText.setText(spannableOrder);
            } else {
                vh.contentText.setText("");
            }

            String scoreString = null;

            int iconResId = 0;

            // For example, mode 1 with score 8 fills the yellow string resource with "8.0" and
            // picks the yellow 16dp rating icon.
            switch (mode) {
                case 1:
                    scoreString = viewResult
                            .getResources()
                            .getString(R.string.text_essay_score_yellow,
                                    scoreFormat.format(score));
                    iconResId = R.drawable.score_yellow_16dp;
                    break;
                case 2:
                    scoreString = viewResult
                            .getResources()
                            .getString(R.string.text_essay_score_blue,
                                    scoreFormat.format(score));
                    iconResId = R.drawable.score_blue_16dp;
                    break;
                default:
                    break;
            }

            if (vh.scoreText != null && scoreString != null) {
                // Score string resources are parsed as HTML, so any markup in them is rendered.
                vh.scoreText.setText(android.text.Html.fromHtml(scoreString));
            }

            if (vh.scoreBar != null) {
                if (iconResId != 0) {
                    RatingBarUtils.setRatingDrawable(vh.scoreBar, iconResId);
                }

                // Progress is set in every mode: the score and 10f go to RatingBarUtils even when
                // no icon was chosen.
                RatingBarUtils.setRatingProgress(vh.scoreBar, score, 10f);
            }

            if (vh.scoreLayout != null) {
                vh.scoreLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // Zero or negative counts show as blank text instead of "0"; 12 comments show "12".
        vh.replyText.setText(essay.getCommentsCount() > 0 ? essay
                .getCommentsCount() + "" : "");
        vh.likeText.setText(essay.getSupport() > 0 ? essay.getSupport() + ""
                : "");
        vh.viewText.setText(essay.getPageView() > 0 ? essay.getPageView() + ""
                : "");
        // The like, reply and view-count views share this adapter's touch handler and carry the
        // row position under key -978637, so a tap reports the item and the view that was hit. The
        // like view also carries the like flag under Constants.KEY_IS_LIKE.
        vh.likeLayout.setOnTouchListener(this);
        vh.likeLayout.setTag(-978637, position);
        vh.likeLayout.setTag(Constants.KEY_IS_LIKE, essay.isLike());
        vh.replyLayout.setOnTouchListener(this);
        vh.replyLayout.setTag(-978637, position);

        vh.viewText.setOnTouchListener(this);
        vh.viewText.setTag(-978637, position);

        ListItem_User user = essay.getUser();

        // Liked essays get the orange icon and color and the rest get blue; both branches set
        // both, so a recycled row never keeps the old state.
        if (essay.isLike()) {
            vh.likeText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_like_orange, 0, 0, 0);
            vh.likeText.setTextColor(context.getResources().getColor(
                    R.color.common_orange_dark));
        } else {
            vh.likeText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_like_blue, 0, 0, 0);
            vh.likeText.setTextColor(context.getResources().getColor(
                    R.color.essay_blue));
        }

        // Every author field below is bound only when the essay has a user.
        if (user != null) {
            int vip = user.getVip();
            int certified = user.getCertified();
            String imgUrl = user.getImgBoxUrl();
            int grade = user.getGrade();
            int lvBgColor = user.getLvColorId();
            // community lv
            if (vh.levelText != null && grade >= 0) {
                // Reached only for a grade of 0 or more; the background color resource id comes
                // from the user.
                String lvContent = context.getString(R.string.text_level_community, grade + "");
                vh.levelText.setText(lvContent);
                vh.levelText.setBackgroundColor(context.getResources().getColor(lvBgColor));
            }

            // user nick
            ArrayList<UserTag> userTags = user.getUserTags(context);
            String remark = user.getUserRemark();

            // With a remark, nick and remark fill an HTML template picked by membership, with vip
            // 1 checked before certified 1; without one, only the nick is shown and its color is
            // picked in the same order. A user with vip=1 and certified=1 gets the vip choice.
            if (!TextUtils.isEmpty(remark)) {
                int userRemarkText = R.string.text_user_remark;
                if (vip == 1) {
                    // 尊享会员
                    userRemarkText = R.string.text_user_remark_vip;
                } else if (certified == 1) {
                    userRemarkText = R.string.text_user_remark_certified;
                }

                Spanned remarkNick = android.text.Html
                        .fromHtml(context.getString(userRemarkText,
                                user.getNick(), remark));

                vh.userNameText.setText(remarkNick);
            } else {
                vh.userNameText.setText(user.getNick());
                int userNameColor = R.color.common_title;
                if (vip == 1) {
                    userNameColor = R.color.common_orange_dark;
                } else if (certified == 1) {
                    // 认证用户
                    userNameColor = R.color.common_blue_light;
                }
                vh.userNameText.setTextColor(context.getResources().getColor(
                        userNameColor));
            }
            vh.userNameText.setSelected(true);

            // user icon
            String userIconUrl = user.getUserImg();

            // Tag -61167 keeps the URL last bound to this avatar view; when a recycled view had a
            // different URL, the loading placeholder replaces the old avatar until Glide finishes.
            Object contentTag = vh.userIcon.getTag(-61167);
            if (contentTag != null && !contentTag.equals(userIconUrl)) {
                vh.userIcon.setImageResource(R.drawable.ic_loading);
            }
            vh.userIcon.setTag(-61167, userIconUrl);

            // Loads through the fragment-tied Glide request, center-cropped with a cross-fade,
            // with the source data cached on disk.
            Glide.with(fragment).load(userIconUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(vh.userIcon);

            // tag
            vh.tagView.setLoadMoreBackgroundResId(user
                    .getGenderTagBackgroundRes());
            vh.tagView.setLoadMoreTextColor(user.getGenderTagTextColorId());
            vh.tagView.setTags(userTags);

            // With no frame URL, any pending load is cleared and frameIcon is emptied.
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(context).load(imgUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(vh.frameIcon);
            } else {
                Glide.clear(vh.frameIcon);
                vh.frameIcon.setImageDrawable(null);
            }
        }

        String createTime = essay.getCreateTimeStr();
        String modifyTime = essay.getModifyTimeStr();
        // A null create time hides the post-time line instead of formatting null into it.
        if (createTime != null) {
            vh.postTimeText.setVisibility(View.VISIBLE);
            vh.postTimeText.setText(String.format(context.getString(R.string.create_time_essay), createTime));
        } else {
            vh.postTimeText.setVisibility(View.GONE);
        }

        // The modify time shows only when it is non-null and the essay has at least one comment,
        // so a modify time with zero comments stays hidden.
        if (modifyTime != null && essay.getCommentsCount() > 0) {
            vh.modifyTimeText.setVisibility(View.VISIBLE);
            vh.modifyTimeText.setText(String.format(context.getString(R.string.motify_time_essay), modifyTime));
        } else {
            vh.modifyTimeText.setVisibility(View.GONE);
        }

        List<ListItem_Picture> pictures = essay.getEssayImgs();

        // No pictures hides both image areas; one picture uses the single large image, and two or
        // more use the grid.
        if (pictures != null && pictures.size() > 0) {
            if (pictures.size() > 1) {
                // 多图
                CommunityImageAdapter adapter = (CommunityImageAdapter) vh.imagesGrid.getAdapter();
                if (adapter != null) {
                    // Hands the pictures to the row's grid adapter and uses that adapter's image
                    // size as the grid's vertical and horizontal spacing.
                    adapter.addImages(pictures);

                    int space = adapter.getImageSize();
                    vh.imagesGrid.setVerticalSpacing(space);
                    vh.imagesGrid.setHorizontalSpacing(space);
                }
                // The count label is filled for every multi-picture essay but shown only from
                // three pictures on: two pictures show the grid without the label, five show it
                // with 5.
                vh.imagesCountText.setText(String.format(context.getString(R.string.text_essay_imges_count), pictures.size()));
                vh.imagesCountText.setVisibility(pictures.size() >= 3 ? View.VISIBLE : View.GONE);

                vh.imagesLayout.setVisibility(View.VISIBLE);
                vh.essayImage.setVisibility(View.GONE);
            } else {
                //单图
                try {
                    ListItem_Picture picture = pictures.get(0);

                    String contentLrgUrl = picture.getImgUrl();

                    // Same URL-tag check as the avatar: a different URL cancels any pending load
                    // with Glide.clear and shows the placeholder.
                    String contentUrl = (String) vh.essayImage.getTag(-61167);

                    if (contentUrl != null && !contentUrl.equals(contentLrgUrl)) {
                        Glide.clear(vh.essayImage);
                        vh.essayImage.setImageResource(R.drawable.ic_loading);
                    }

                    // Loads the image as a square the width of the screen, such as 1080x1080 on a
                    // 1080-pixel-wide screen, into an ImageLoadListener target built with the
                    // view, the URL and the tag key.
                    int imageSize = ScreenInfo.getInstance(context).getScreenWidth();
                    vh.essayImage.setTag(-61167, contentLrgUrl);
                    Glide.with(fragment).load(contentLrgUrl).override(imageSize, imageSize).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(new ImageLoadListener(vh.essayImage, contentLrgUrl, -61167));

                    vh.essayImage.setVisibility(View.VISIBLE);
                    vh.imagesLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

        } else {
            vh.essayImage.setVisibility(View.GONE);
            vh.imagesLayout.setVisibility(View.GONE);
        }

        vh.topIcon.setVisibility(essay.isTop() ? View.VISIBLE : View.GONE);
        vh.digestIcon.setVisibility(essay.getDigest() == 1 ? View.VISIBLE : View.GONE);

        // The whole row also sends touches to onTouch and carries its position, so a tap outside
        // the tagged child views reports the row view itself.
        viewResult.setOnTouchListener(this);
        viewResult.setTag(-978637, position);

        // Blocking descendant focus stops focusable children from taking focus from the list row.
        ViewGroup parentLayout = (ViewGroup) viewResult;

        parentLayout
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Sets the white background that onTouch also restores after a press, so a recycled row
        // starts unpressed.
        viewResult.setBackgroundResource(R.color.white);

        return viewResult;

    }

    static class EssayViewHolder {
        View contentLayout;
        TextView contentText;
        TextView replyText;
        TextView likeText;
        TextView viewText;
        ImageView userIcon;
        TextView userNameText;
        TextView levelText;
        View likeLayout;
        View replyLayout;

        ImageView essayImage;
        RelativeLayout imagesLayout;
        FixGridView imagesGrid;
        TextView imagesCountText;

        TextView postTimeText;
        TextView modifyTimeText;

        RelativeLayout scoreLayout;
        TextView scoreText;
        RatingBar scoreBar;

        ImageView topIcon;
        ImageView digestIcon;
        ImageView frameIcon;
        TagView tagView;
    }

    /**
     * Returning true for the down event makes the detector's onTouchEvent return true on
     * ACTION_DOWN, so onTouch claims the gesture and the view receives its later events, which
     * lets onSingleTapUp fire.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Restores white on the touched view, then reads its position tag. A missing tag, a position
     * at or past getCount(), or a null listener returns false, and any exception is swallowed; it
     * returns true only after the listener gets the item.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (touchedView == null) {
            return false;
        }

        touchedView.setBackgroundResource(R.color.white);

        try {
            Object tag = touchedView.getTag(-978637);

            if (tag instanceof Integer) {
                int position = (Integer) tag;

                if (position < getCount()) {
                    ListItem_Score_Essay item = getItem(position);

                    if (listener != null) {
                        listener.onItemClick2(item, touchedView, position);
                        return true;
                    }
                }
            }
        } catch (Throwable e1) {

        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records the view before anything else, so a later single tap reports the view this touch
        // landed on.
        this.touchedView = v;

        if (gestureDetector == null) {
            return false;
        }

        if (touchedView != null) {
            // A down event shows white_70 as pressed feedback and up or cancel restores white;
            // moves leave the color as it is.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchedView.setBackgroundResource(R.color.white_70);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchedView.setBackgroundResource(R.color.white);
            }
        }

        // Every event goes to the detector, and its return value decides whether the view consumes
        // the touch.
        return gestureDetector.onTouchEvent(event);
    }

}
