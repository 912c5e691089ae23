/*
 * Shows three share targets and, on a tap, shares a fixed title, a description string, a link and
 * a bundled image through the matching ShareItem. onViewCreated makes this fragment the click
 * listener of each target, and handleClick picks the share class and description by the clicked
 * view id. onCreate enables an options menu and onCreateOptionsMenu empties it, so this screen's
 * toolbar shows no menu items.
 */
package com.norridor.android.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;
import com.norridor.android.sharesdk.QQZoneShare;
import com.norridor.android.sharesdk.ShareHelper;
import com.norridor.android.sharesdk.WeChatMomentsShare;
import com.norridor.android.sharesdk.WeChatSessionShare;
import com.norridor.android.sharesdk.base.ShareItem;
import com.norridor.android.ui.base.TrackedFragment;

public class InviteFriendsFragment extends TrackedFragment {

    public static InviteFriendsFragment newInstance() {
        return new InviteFriendsFragment();
    }

    /**
     * Both WeChat targets use the WeChat API held by ShareHelper; the session and QQ zone targets
     * share description 1 and the moments target description 2. An unmatched id leaves shareItem
     * null so nothing is shared, and every path still ends in super.handleClick.
     */
    @Override
    protected boolean handleClick(View v) {
        String title = getStringSafe(R.string.invite_you_to_jallarel);
        String content = "";
        ShareItem shareItem = null;
        // Decoded on every click, including clicks whose id matches no share target.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_def);
        switch (v.getId()) {
            case R.id.layout_share_wx_friends:
                content = getStringSafe(R.string.share_norridor_description_1);
                shareItem = new WeChatSessionShare(getActivity(), ShareHelper.getInstance(getActivity()).getWxApi());
                break;
            case R.id.layout_share_wx_mm:
                content = getStringSafe(R.string.share_norridor_description_2);
                shareItem = new WeChatMomentsShare(getActivity(), ShareHelper.getInstance(getActivity()).getWxApi());
                break;
            case R.id.layout_share_qq_zone:
                content = getStringSafe(R.string.share_norridor_description_1);
                shareItem = new QQZoneShare(getActivity());
                break;
        }
        if (shareItem != null) {
            // The fourth share argument is always null here; the link and bitmap are the same for
            // all three targets.
            shareItem.share(title, content, "http://app.gamehub.example", null, bitmap);
        }
        return super.handleClick(v);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_invite_friends);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_friends, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.invite_friends);
        view.findViewById(R.id.layout_share_wx_friends).setOnClickListener(InviteFriendsFragment.this);
        view.findViewById(R.id.layout_share_wx_mm).setOnClickListener(InviteFriendsFragment.this);
        view.findViewById(R.id.layout_share_qq_zone).setOnClickListener(InviteFriendsFragment.this);
    }
}
