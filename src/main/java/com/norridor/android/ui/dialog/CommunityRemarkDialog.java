/*
 * Lets the user edit a short remark for a community entry and post it to the server. newInstance
 * stores the entry in the arguments, and onCreate reads it back before the base class runs.
 * onCreateView and onViewCreated put the entry's current remark into the text field and open the
 * keyboard. A tap on the positive button trims the text and rejects more than 20 characters with a
 * toast. Otherwise it sends the request and dismisses at once, so the result reaches the caller
 * only through the callback given to setCallback, which can fire after the dialog has closed.
 */
package com.norridor.android.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.entity.primitive.IndexCommunityItem;
import com.norridor.android.request.ContextApiRequest;
import com.norridor.android.request.callback.ResponseListener;

import java.util.HashMap;
import java.util.Map;

import net.melvono.common.util.KeyboardUtils;

public class CommunityRemarkDialog extends ResourceDialogFragment implements View.OnClickListener {
    private TextView positiveButton;
    /**
     * Looked up in onCreateView; the click handler reads the remark from it.
     */
    private EditText input;

    private String title;
    private AccountInfo user;
    /**
     * Gives the app id sent with the request and the remark shown on open.
     */
    private IndexCommunityItem community;

    private View rootView;
    /**
     * Optional; while it is null, request results are dropped without notice.
     */
    private CommunityRemarkCallback callback;

    public CommunityRemarkDialog() {
        super();
    }

    /**
     * The item goes into the arguments under "community" so a fragment recreated by the system
     * gets it back in onCreate.
     */
    public static CommunityRemarkDialog newInstance(IndexCommunityItem community) {
        CommunityRemarkDialog dialog = new CommunityRemarkDialog();
        Bundle args = new Bundle();
        args.putSerializable("community", community);
        dialog.setArguments(args);
        return dialog;
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The remark is final so the anonymous listener can hand the submitted text back on success;
     * nothing from the response body is passed on. Errors forward the code and message unchanged.
     */
    private void submitRemark(final String remark) {
        new ContextApiRequest<>(getActivity(),
                "REQUEST_POST_MOTIFY_USER_REMARK",
                JsonBaseImpl.class,
                "https://api.game.example/user/nativeModifyUserAppSvrRole/",
                buildRequestParams(remark),
                new ResponseListener<JsonBaseImpl>() {
                    @Override
                    public void onError(String action, int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String action, JsonBaseImpl response) {
                        if (callback != null) {
                            callback.onSuccess(remark);
                        }
                    }
                }).execute();
    }

    /**
     * The user id and session are read from the UserSession singleton at call time. If community
     * is null, getAppId throws before any put, and the catch returns an empty map.
     */
    private Map<String, String> buildRequestParams(String remark) {
        int userId = UserSession.getInstance().getUserId();
        String session = UserSession.getInstance().getSessionId();

        Map<String, String> params = new HashMap<>();
        try {
            params.put("appId", String.valueOf(community.getAppId()));
            params.put("svrrole", remark);

            params.put("sessionId", session);
            params.put("userId", String.valueOf(userId));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Inflating with a null parent means the layout root's own layout params are not resolved
     * against a container.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialogfragment_motify_community_remark, null);
        return root;
    }

    public void setCallback(CommunityRemarkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_content_action_negative: {
                dismissAllowingStateLoss();
            }
            break;
            // The text is trimmed before the length check, so "  abc  " becomes "abc" (3
            // characters). Exactly 20 characters is sent; 21 shows the toast and leaves the dialog
            // open. An empty remark is sent.
            case R.id.tv_dialog_content_action_positive: {
                if (input != null) {
                    String remark = input.getText().toString().trim();
                    if (remark.length() > 20) {
                        showToast(getString(R.string.modify_remark_wrong_length));
                    } else {
                        submitRemark(remark);
                        // The dialog closes without waiting for the reply; only the callback
                        // learns the outcome.
                        dismissAllowingStateLoss();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so they are ready before the base class
        // runs. Keys absent from the bundle give null.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            user = (AccountInfo) args.getSerializable("user");
            community = (IndexCommunityItem) args.getSerializable("community");
        }
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A transparent-styled dialog that the back key or a touch outside the window can close.
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogWindowTransparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView is final, so subclasses change the layout only through createView.
        rootView = createView(inflater, container, savedInstanceState);

        input = (EditText) rootView.findViewById(R.id.edt_community_remark);
        if (input != null && user != null) {
            input.setText(community.getRemark());
            input.setSelectAllOnFocus(true);
        }

        // Posting to the view's queue defers opening the keyboard until after the view has been
        // attached.
        input.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getActivity(), input);
            }
        });

        positiveButton = (TextView) rootView.findViewById(R.id.tv_dialog_content_action_positive);
        positiveButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Writes the entry's remark again and moves the cursor to its end, e.g. "abc" puts it at
        // 3. A null or empty remark leaves the field as it is.
        if (input != null && community != null) {
            final String remark = community.getRemark();
            if (!TextUtils.isEmpty(remark)) {
                input.setText(remark);
                input.setSelection(input.getText().length());
            }
        }
    }

    /**
     * Receives the outcome of the request: the server's error code and message, or the trimmed
     * remark that was sent.
     */
    public interface CommunityRemarkCallback {
        void onError(int errorCode, String errorMsg);

        void onSuccess(String remark);
    }
}
