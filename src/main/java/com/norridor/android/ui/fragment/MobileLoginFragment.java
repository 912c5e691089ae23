/*
 * Shows a centred page with only the mobile-login title, and the same string resource names the
 * page for tracking through getPageName. The view is built in code, without a layout file.
 */
package com.norridor.android.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.ui.base.TrackedFragment;

/**
 * Stand-in for the mobile number (SMS) login page: the sign-in service behind it cannot be had
 * here and no request of it is known, so the page only shows its name over the login page; back
 * returns to the account login.
 */
public class MobileLoginFragment extends TrackedFragment {

    public static MobileLoginFragment newInstance() {
        return new MobileLoginFragment();
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_mobile_login);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(R.string.tag_mobile_login);
        view.setGravity(Gravity.CENTER);
        // The white background is what hides the login page underneath, since BaseActivity adds
        // screens on top of one another.
        view.setTextColor(getColorValue(R.color.common_title));
        view.setBackgroundColor(getColorValue(R.color.white));
        // Touches must not reach the login page below.
        view.setClickable(true);
        return view;
    }
}
