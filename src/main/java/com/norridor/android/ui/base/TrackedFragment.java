/*
 * Reports page visits and events for analytics. onResume and onPause send a page start and a page
 * end to TCAgent under getPageName(), catching and dropping any exception, and the helper methods
 * send events through EventTracker. onDetach also clears mainActivity.
 */
package com.norridor.android.ui.base;

import android.content.Context;

import com.norridor.android.util.EventTracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public abstract class TrackedFragment extends BaseFragment {

    protected void showMessage(String message) {
        // Sends message as the event's first string, with empty strings for the other two, and
        // displays nothing.
        EventTracker.onEvent(getActivity(), message, "", "", null);
    }

    protected void showMessageWithCode(String message, int data) {
        // data is a string resource id resolved by getStringSafe, so it becomes null when the
        // fragment is not added.
        EventTracker.onEvent(getActivity(), message, getPageName(),
                getStringSafe(data), null);
    }

    protected void reportPageEvent(int eventResId) {
        EventTracker.onEvent((Context) getActivity(), getPageName(), getStringSafe(eventResId),
                (Map) null);
    }

    protected abstract String getPageName();

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            TCAgent.onPageEnd(getActivity(), getPageName());
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            TCAgent.onPageStart(getActivity(), getPageName());
        } catch (Exception ignore) {
        }
    }

}
