/*
 * Collects a feedback message and a contact string, checks both and network availability, then
 * posts them with device, user and version details as a form request whose result comes back to
 * this fragment. newInstance stores optional prefill text in the arguments, onCreate reads it, and
 * onViewCreated puts it into the feedback field. The toolbar action button, built in
 * onToolbarReady or onCreateOptionsMenu, sends clicks through handleClick to submit. submit
 * disables that button and onError or onSuccess re-enables it. onAttach and onDetach set one soft
 * input mode on entry and another on exit.
 */
package com.norridor.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import net.melvono.common.util.KeyboardUtils;
import net.youmi.android.libs.common.network.NetworkUtils;

/**
 * Feedback form that is also its own ResponseListener, so onError and onSuccess receive the
 * outcome of the request that submit() starts.
 */
public class FeedbackFragment extends TrackedFragment implements ResponseListener<JsonBaseImpl> {

    /**
     * Prefill text read from the "init" argument; null or empty leaves the feedback field as the
     * layout defines it.
     */
    private String initialText;
    private EditText feedbackInput;
    private EditText contactInput;
    /**
     * Kept so submit can disable the action button and the request callbacks can re-enable it; it
     * stays null until a menu is built, hence the null checks.
     */
    private MenuItem postMenuItem;

    /**
     * For example, newInstance("crash on start") opens the screen with that text already in the
     * feedback field.
     */
    public static FeedbackFragment newInstance(String text) {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("init", text);
        feedbackFragment.setArguments(bundle);
        return feedbackFragment;
    }

    /**
     * Every value is stored as a string, so type 0 and userId 42 become "0" and "42"; null
     * message, device, contact or vn are put into the HashMap as null.
     */
    public Map<String, String> buildParams(int type, String message, String device, String contact, int userId, int chn, int vc, String vn) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("type", Integer.toString(type));
        p.put("message", message);
        p.put("device", device);
        p.put("contact", contact);
        p.put("userId", Integer.toString(userId));
        p.put("chn", String.valueOf(chn));
        p.put("vc", String.valueOf(vc));
        p.put("vn", vn);
        return p;
    }

    /**
     * Checks run in the order feedback, contact, network; the first that fails shows a toast and
     * returns without sending. Throwables raised anywhere in the method are caught and dropped.
     */
    public void submit() {
        try {
            // TextUtils.isEmpty only rejects zero-length text, so a message of spaces passes.
            if (feedbackInput.getText() == null || TextUtils.isEmpty(feedbackInput.getText().toString())) {
                showToast("请填写建议或反馈");
                feedbackInput.requestFocus();
                return;
            }
            if (contactInput.getText() == null || TextUtils.isEmpty(contactInput.getText().toString())) {
                showToast("请填写联系方式");
                contactInput.requestFocus();
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showToast("网络连接无效，请在网络环境下发送反馈");
                return;
            }

            KeyboardUtils.hideKeyboard(getActivity());

            String message = feedbackInput.getText().toString();
            // Disabled before the request so a second tap cannot start another one until onError
            // or onSuccess re-enables it.
            if (postMenuItem != null) {
                postMenuItem.setEnabled(false);
            }
            String contact = contactInput.getText().toString();
            int userId = UserSession.getInstance().getUserId();
            // The feedback type is always 0 here; device name and version come from DeviceInfo,
            // channel from AppInstance, user id from UserSession.
            Map<String, String> params = buildParams(0, message, DeviceInfo.getDeviceName(), contact, userId, AppInstance.getInstance().getChannel(), DeviceInfo.getVersionCode(getActivity()),
                    DeviceInfo.getVersionName(getActivity()));
            // Tagged "feed_back", parsed into JsonBaseImpl, and reported to this fragment through
            // onError or onSuccess.
            BaseApiRequest<JsonBaseImpl> request = new BaseApiRequest<JsonBaseImpl>("feed_back", getActivity(), JsonBaseImpl.class,
                    "http://api.gamehub.example/client/nativeFeedback/", params, this);
            request.execute();
        } catch (Throwable e) {
        }
    }

    /**
     * Same button wiring as onCreateOptionsMenu, applied to the fragment's own toolbar.
     */
    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_button);

        postMenuItem = toolbar.getMenu().findItem(R.id.menu_item_button);
        View actionView = MenuItemCompat.getActionView(postMenuItem);
        // Clicks reach this fragment's listener; handleClick treats a click on
        // R.id.layout_menu_button as a submit.
        actionView.setOnClickListener(this);
        TextView tv = (TextView) actionView.findViewById(R.id.tv_menu_text);
        tv.setText(R.string.menu_post_feedback);
    }

    /**
     * Re-enables the button, shows the message ErrorMessages maps from the code and text, and for
     * code 600 also calls MainActivity.showMainFragment.
     */
    @Override
    public void onError(String requestTag, int errorCode, String errorMessage) {
        try {
            if (postMenuItem != null) {
                postMenuItem.setEnabled(true);
            }
            showToast(ErrorMessages.errorMessage(errorCode, errorMessage));
            if (errorCode == 600) {
                MainActivity.showMainFragment(getActivity());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-enables the button, shows a thank-you toast and leaves the screen with navigateBack.
     */
    @Override
    public void onSuccess(String requestTag, JsonBaseImpl data) {
        try {
            if (postMenuItem != null) {
                postMenuItem.setEnabled(true);
            }
            showToast("感谢您的反馈建议！");
            navigateBack();
        } catch (Throwable e) {
        }
    }

    @Override
    protected boolean handleClick(View v) {
        // The feedback event is reported after submit returns, including when validation stopped
        // the send.
        if (v.getId() == R.id.layout_menu_button) {
            submit();
            reportPageEvent(R.string.label_feedback_commit);
            return true;
        } else {
            return super.handleClick(v);
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_feedback);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Mode 19 is set on attach and onDetach sets 48 before calling super.
        setSoftInputMode(19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.initialText = bundle.getString("init");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so items added by other fragments are not kept beside this button.
        menu.clear();
        inflater.inflate(R.menu.menu_button, menu);

        postMenuItem = menu.findItem(R.id.menu_item_button);
        View actionView = MenuItemCompat.getActionView(postMenuItem);
        actionView.setOnClickListener(this);
        TextView tv = (TextView) actionView.findViewById(R.id.tv_menu_text);
        tv.setText(R.string.menu_post_feedback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, null);
    }

    @Override
    public void onDetach() {
        setSoftInputMode(48);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_feedback);
        feedbackInput = (EditText) view.findViewById(R.id.edt_feedback);
        contactInput = (EditText) view.findViewById(R.id.edt_feedback_contact);
        if (!TextUtils.isEmpty(initialText)) {
            feedbackInput.setText(initialText);
        }
        // The hint resource is parsed as HTML so its markup shows as styled text.
        Spanned spanned = Html.fromHtml(getStringSafe(R.string.feedback_input_hint));
        feedbackInput.setHint(spanned);
    }
}
