/*
 * Binds IndexCommunityItem rows into recycled list views and routes clicks on them. getView fills
 * a CommunityHolder kept in each view's tag, loads the icon through Glide tied to the fragment,
 * and styles a level badge. It stores the row position under a fixed tag key on the row and on the
 * remark-edit control. onClick reads that key back: the remark-edit control opens a
 * CommunityRemarkDialog whose success callback writes the new remark into the item and calls
 * refresh. Any other clicked view goes to the ItemClickListener. The remark-edit control appears
 * only when userId is empty.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.primitive.IndexCommunityItem;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.dialog.CommunityRemarkDialog;
import com.norridor.android.util.ToastUtils;

import net.melvono.common.adapter.ListAdapter2;
import net.youmi.android.libs.common.util.ScreenInfo;

import java.util.List;

public class CommunityAdapter extends ListAdapter2<IndexCommunityItem> implements View.OnClickListener {
    private Fragment fragment;
    private ItemClickListener<IndexCommunityItem> listener;
    private Context hostContext;

    /**
     * An empty or null value makes getView show the remark-edit control on every row; any
     * non-empty value hides it.
     */
    private String userId; // 用户id，用来区分是不是自己

    public CommunityAdapter(Fragment fragment, Context context, List<IndexCommunityItem> objects,
                            String userId, ItemClickListener<IndexCommunityItem> listener) {
        super(context, objects);
        init(fragment, context, userId, listener);
    }

    /**
     * The constructor calls this; it only reassigns the four fields, so a later call swaps
     * fragment, context, user id and listener without touching the item list.
     */
    public void init(Fragment fragment, Context context, String userId, ItemClickListener<IndexCommunityItem> listener) {
        this.fragment = fragment;
        this.listener = listener;
        this.hostContext = context;
        this.userId = userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommunityHolder holder;
        // A new view is inflated and its children looked up once; a recycled view brings its
        // holder back through getTag, so scrolling repeats no lookups.
        if (convertView == null) {
            holder = new CommunityHolder();
            convertView = inflater.inflate(R.layout.listitem_following_community, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_listitem_index_community_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_listitem_index_community_name);
            holder.level = (TextView) convertView.findViewById(R.id.tv_community_level);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.remarkMotify = (TextView) convertView.findViewById(R.id.tv_remark_motify);

            convertView.setTag(holder);
        } else {
            holder = (CommunityHolder) convertView.getTag();
        }

        IndexCommunityItem node = items.get(position);

        String iconUrl = node.getIcon();
        // ic_loading is passed to setLoadingImage before the Glide request, which follows the
        // fragment's lifecycle and caches the source image on disk.
        setLoadingImage(holder.icon, iconUrl, R.drawable.ic_loading);
        Glide.with(fragment)
                .load(iconUrl)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.icon);

        String name = node.getAppName();
        holder.name.setText(name);
        GradientDrawable frame;
        // An existing GradientDrawable background is mutated so colour changes stay on this view
        // and not on drawable state shared with other views from the same resource; otherwise a
        // fresh drawable with a 2dp corner radius is built.
        if ((holder.level != null) && (holder.level.getBackground() instanceof GradientDrawable)) {
            frame = (GradientDrawable) holder.level.getBackground().mutate();
        } else {
            frame = new GradientDrawable();
            frame.setCornerRadius(ScreenInfo.getInstance(hostContext)
                    .dpToPx(2.0f));
        }

        int grade = node.getGrade();
        frame.setColor(hostContext.getResources()
                .getColor(R.color.common_grey_light));
        String levelText = hostContext.getString(R.string.text_level_community, String.valueOf(grade));
        // The badge ends up in the item's level colour, and its text is text_level_community
        // formatted with the grade as a string, e.g. grade 3 passes "3".
        frame.setColor(hostContext.getResources()
                .getColor(node.getLvColorId()));
        if (holder.level != null) {
            holder.level.setBackgroundDrawable(frame);
            holder.level.setText(levelText);
            // A grade of -1 or lower hides the badge; 0 and above shows it.
            holder.level.setVisibility((grade > -1 ? View.VISIBLE : View.GONE));
        }

        holder.remark.setText(node.getRemark());
        if (holder.remarkMotify != null) {
            if (TextUtils.isEmpty(userId)) {
                holder.remarkMotify.setOnClickListener(this);
                // The position goes under the same tag key onClick reads, so the clicked view
                // itself tells which item was hit.
                holder.remarkMotify.setTag(-978637, position);
                holder.remarkMotify.setVisibility(View.VISIBLE);
            } else {
                holder.remarkMotify.setVisibility(View.GONE);
            }
        }

        // The row carries its position too; its id is not tv_remark_motify, so a row click takes
        // the default branch in onClick.
        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Views with no Integer under that key are ignored.
        Object sub = v.getTag(-978637);
        if (sub instanceof Integer) {
            int position = (Integer) sub;
            final IndexCommunityItem node = items.get(position);
            switch (v.getId()) {

                case R.id.tv_remark_motify:
                    //点击修改备注
                    CommunityRemarkDialog dialog = CommunityRemarkDialog.newInstance(node);
                    // The callback captures node, so onSuccess updates the same item object the
                    // dialog was opened for before refresh is called.
                    dialog.setCallback(new CommunityRemarkDialog.CommunityRemarkCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            // ErrorMessages.errorMessage gets the code plus a fallback text
                            // formatted with the code and message.
                            ToastUtils.show(ErrorMessages.errorMessage(code, hostContext.getString(R.string.modify_remark_failed, code, msg)));
                        }

                        @Override
                        public void onSuccess(String remark) {
                            if (node != null) {
                                node.setRemark(remark);
                            }
                            ToastUtils.show(hostContext.getString(R.string.modify_remark_success));
                            refresh();
                        }

                    });
                    // The dialog is shown on the support fragment manager of the static
                    // MainActivity instance, not on the host fragment's.
                    dialog.show(MainActivity.getInstance()
                            .getSupportFragmentManager(), "motify_remark");

                    break;
                default:
                    // Every other view, including the row, is forwarded with item, view and
                    // position, then refresh runs; with no listener nothing happens.
                    if (listener != null) {
                        listener.onItemClick2(node, v, position);
                        refresh();
                    }
                    break;
            }

        }

    }

    /**
     * Holds the five child views of one inflated row; level and remarkMotify are null-checked
     * before use.
     */
    private static class CommunityHolder {
        ImageView icon;
        TextView name;
        TextView level;
        TextView remark;
        TextView remarkMotify;
    }
}
