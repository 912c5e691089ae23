/*
 * Shows personal messages as rows that collapse to a one-line summary and expand one at a time to
 * the full text, with clickable links and a delete icon. Tapping a row selects it. If its full
 * text is not loaded, a detail request is sent with the row position as its identifier, and
 * onSuccess stores the text, marks the message read and redraws. selectedPosition and
 * selectedHolder track the expanded row, and touches on other rows or bound changes dismiss its
 * text selection. Links open gift or essay fragments in the host, or otherwise a view intent.
 */
package com.norridor.android.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.task.callback.ViewBoundsListener;
import com.norridor.android.entity.data.Data_PersonalMsg;
import com.norridor.android.entity.deserializer.primitive.ListItem_PersonalMsg;
import com.norridor.android.entity.json.JsonPersonalMsg;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.browser.GiftDetailFragment;
import com.norridor.android.ui.widget.TextViewFixTouchConsumeAndSelect;
import com.norridor.android.ui.widget.HtmlTextView.ClickableLinkMovementMethod;
import com.norridor.android.j.date.DateFormatUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.melvono.common.adapter.ListAdapter2;
import net.youmi.android.libs.common.debug.ErrorLogger;

/**
 * 列表Adapter
 */
public class PersonalMsgAdapter extends ListAdapter2<ListItem_PersonalMsg> implements View.OnClickListener,
        View.OnTouchListener, ViewBoundsListener, ResponseListener<JsonPersonalMsg> {

    private ItemClickListener<ListItem_PersonalMsg> itemClickListener;
    /**
     * -1 means no row is expanded.
     */
    private int selectedPosition = -1;
    private BaseFragment host;
    /**
     * Holder of the row last expanded, used to dismiss its text selection. Holders are recycled,
     * so it may now be showing another row.
     */
    private ViewHolder selectedHolder;
    private boolean refreshPending = false;

    public PersonalMsgAdapter(BaseFragment host, List<ListItem_PersonalMsg> dataList,
                              ItemClickListener<ListItem_PersonalMsg> itemClickListener) {

        super(host.getActivity(), dataList);
        this.host = host;
        this.itemClickListener = itemClickListener;

    }

    /**
     * Request parameters: the current user id and session id from UserSession plus the message id,
     * all as strings.
     */
    private Map<String, String> buildParams(int id) {

        int uid = UserSession.getInstance().getUserId();
        String skey = UserSession.getInstance().getSessionId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(uid));
        params.put("sessionId", skey);
        params.put("messageId", String.valueOf(id));
        return params;
    }

    private void setLinkText(TextView textView, String content) {
        // Null or empty content leaves the view's existing text untouched.
        if (textView == null || TextUtils.isEmpty(content)) {
            return;
        }

        Spanned htmlSpan = Html.fromHtml(content);
        textView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        // Link positions are read from htmlSpan because clearSpans removes every span, styling
        // included, from the copy.
        URLSpan[] urls = htmlSpan.getSpans(0, htmlSpan.length(), URLSpan.class);
        SpannableStringBuilder span = new SpannableStringBuilder(htmlSpan);
        span.clearSpans();
        // replace the html links with spans handled inside the app
        for (URLSpan url : urls) {
            // Each HTML link is replaced over the same character range by a LinkSpan, so taps are
            // routed through LinkSpan.onClick.
            LinkSpan myURLSpan = new LinkSpan(url.getURL());
            span.setSpan(myURLSpan, htmlSpan.getSpanStart(url), htmlSpan.getSpanEnd(url), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setText(span);

    }

    @Override
    public void onBoundsChanged(View view, int left, int top, int right, int bottom) {
        if (selectedHolder != null && selectedHolder.content != null) {
            selectedHolder.content.dismissSelection();
        }
    }

    @Override
    public void onError(String identifier, int errorCode, String errorMessage) {
    }

    @Override
    public void onSuccess(String identifier, JsonPersonalMsg result) {
        try {
            // The identifier is the row position sent as the request identifier in onClick.
            int position = Integer.parseInt(identifier);
            ListItem_PersonalMsg msg = items.get(position);
            if (result != null && msg != null) {
                Data_PersonalMsg data = result.getData();
                // The id check ensures the reply still belongs to the message at that position
                // before it is applied.
                if (data != null && data.getId() == msg.getId()) {
                    // Status 1 is what getView treats as read, so the unread dot is hidden on
                    // redraw.
                    msg.setStatus(1);
                    msg.setFullContent(data.getContent());

                    UserSession.getInstance().onMessageRead(context);

                    refresh();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * The next redraw shows every row collapsed.
     */
    public void resetSelection() {
        selectedPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View targetView = convertView;
        if (targetView != null) {
            holder = (ViewHolder) targetView.getTag();
        } else {

            holder = new ViewHolder();
            targetView = inflater.inflate(R.layout.listitem_personalmsg, null);
            holder.dot = (ImageView) targetView.findViewById(R.id.iv_personalmsg_dot);
            holder.content = (TextViewFixTouchConsumeAndSelect) targetView.findViewById(R.id.tv_personalmsg_content);
            holder.time = (TextView) targetView.findViewById(R.id.tv_personalmsg_time);
            holder.root = targetView;
            holder.deleteIcon = (ImageView) targetView.findViewById(R.id.iv_personalmsg_delete);
            targetView.setTag(holder);
        }
        ListItem_PersonalMsg data = items.get(position);

        if (data != null) {
            // the unread dot is only shown for type 2 messages with a status other than 1
            if (data.getType() == 2) {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the dot
                // shows.
                holder.dot.setVisibility(data.getStatus() == 1 ? View.INVISIBLE : View.VISIBLE);
            } else {
                holder.dot.setVisibility(View.INVISIBLE);
            }

            String content = data.getContent();
            StringBuffer fullContent = new StringBuffer();
            fullContent.append(data.getFullContent());
            if (selectedPosition != position) {
                // collapsed item: show a shortened summary
                holder.content.setEnableSelected(false);
                StringBuffer buffer = new StringBuffer(content);
                // Content of 20 or more characters is cut to 20 and "..." is appended. A
                // 25-character message shows as 23 characters, and exactly 20 still gets the
                // suffix.
                if (buffer.length() - 0 >= 20) {
                    buffer.setLength(20);
                    buffer.append("...");
                }

                holder.content.setSingleLine(true);
                // SPANNABLE lets the text view attach spans later without copying the text.
                holder.content.setText(buffer.toString(), TextView.BufferType.SPANNABLE);
                holder.deleteIcon.setVisibility(View.GONE);

            } else {


                if (!fullContent.equals(holder.content.getText()) || refreshPending) {
                    holder.content.dismissSelection();
                    refreshPending = false;

                }
                // The expanded row wraps to multiple lines and renders the full content as HTML
                // with in-app links.
                holder.content.setSingleLine(false);
                setLinkText(holder.content, fullContent.toString());
                holder.deleteIcon.setVisibility(View.VISIBLE);


            }

            // Here the message time is used directly as milliseconds.
            holder.time.setText(DateFormatUtils.minuteFormat.format(new Date(data.getTime())));


            holder.root.setOnClickListener(this);
            holder.root.setOnTouchListener(this);
            // The root keeps the ViewHolder in its default tag and the position under the keyed
            // tag. onClick and onTouch read each one.
            holder.root.setTag(-978637, position);

            holder.deleteIcon.setOnClickListener(this);
            holder.deleteIcon.setTag(-978637, position);
        }
        return targetView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(-978637);
        if (tag != null) {
            int position = (Integer) tag;
            ListItem_PersonalMsg msg = items.get(position);
            switch (v.getId()) {
                // Tapping the row. If its text is in selection mode, that mode is turned off and
                // nothing else happens.
                case R.id.layout_list_item_personal_msg: {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder != null && holder.content != null && holder.content.isSelected()) {
                        holder.content.setEnableSelected(false);
                        return;
                    }
                    // A first tap on a different row expands it. The full text is fetched only if
                    // it has not been loaded, and otherwise the list is just redrawn.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        selectedHolder = holder;
                        String content = msg.getFullContent();

                        // load the full content once, otherwise just redraw the list
                        if (TextUtils.isEmpty(content)) {
                            BaseApiRequest<JsonPersonalMsg> request = new BaseApiRequest<JsonPersonalMsg>(String.valueOf(position),
                                    context, JsonPersonalMsg.class,
                                    "https://api.mobi.portal.example/user/nativeMessageDetail/", buildParams(msg.getId()), this);
                            request.execute();
                        } else {
                            refresh();
                        }

                    } else {
                        // A second tap on the already expanded row enables text selection.
                        if (holder != null && holder.content != null) {
                            holder.content.setEnableSelected(true);
                        }
                    }
                }
                break;
                // The delete icon forwards the message and position to the item listener.
                case R.id.iv_personalmsg_delete: {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick2(msg, v, position);
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Touching any row other than the expanded one dismisses the expanded row's selection.
        // Returning false lets click handling continue.
        if (selectedHolder != null && selectedHolder != holder && selectedHolder.content != null) {
            selectedHolder.content.dismissSelection();
        }
        return false;
    }

    private static class ViewHolder {
        ImageView dot;
        TextViewFixTouchConsumeAndSelect content;
        TextView time;
        View root;
        ImageView deleteIcon;
    }

    /**
     * Opens tapped links in the app. Gift detail paths show a gift fragment built from the gid
     * query value, essay detail paths show an essay fragment, and anything else goes to a view
     * intent.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            super();
            this.url = url;
        }

        @Override
        public void onClick(View v) {

            Uri uri = Uri.parse(url);

            String path = uri.getEncodedPath();
            // A URI without a path is treated as empty so the contains checks below cannot fail on
            // null.
            if (path == null) {
                path = "";
            }

            // getQueryParameter throws on non-hierarchical URIs, so those get a null id.
            String id = uri.isHierarchical() ? uri.getQueryParameter("gid") : null;
            //礼包详情
            if (path.contains("/html/android/gift/detail.html")) {
                int giftId = Integer.parseInt(id);
                host.showFragment(GiftDetailFragment.newInstanceById(giftId));
            } else if (path.contains("/essay/detail/")) {
                // the first number in the path is the essay id
                boolean result = false;
                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(path);
                // Only the first number in the path is used. For a path like
                // "/essay/detail/123.html" the essay id is 123.
                while (!result && matcher.find()) {
                    int essayId = Integer.parseInt(matcher.group());

                    host.showFragment(EssayDetailFragment.newInstance(
                            essayId, host.getFormattedString(R.string.pattern_url_browser_essay,
                                    "http://m.portal.example", essayId), null, null));
                    result = true;
                }

            } else {

                // Any other link is handed to the system with ACTION_VIEW.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);

            }
        }
    }

}
