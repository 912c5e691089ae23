/*
 * Lets the user edit the remark kept for a followed user and post it together with a type number
 * given at creation. newInstance puts the user and type in the arguments, and onCreate reads them
 * back before the base class runs. onCreateView fills the field with the user's current remark,
 * selects it all on focus, and opens the keyboard. A tap on the positive button trims the text and
 * rejects more than 20 characters with a toast; otherwise it submits and dismisses at once. The
 * caller hears the outcome only through FollowRemarkCallback.
 */
package com.norridor.android.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norridor.android.R;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.account.UserSession;
import com.norridor.android.request.ContextApiRequest;
import com.norridor.android.request.callback.ResponseListener;

import java.util.HashMap;
import java.util.Map;

import net.melvono.common.util.KeyboardUtils;

public class FollowRemarkDialog extends ResourceDialogFragment implements View.OnClickListener {
    private TextView positiveButton;
    private EditText input;

    private String title;
    /**
     * The followed user; its id is sent as targetUserId and its remark fills the field.
     */
    private ListItem_Follow_User user;

    /**
     * Sent unchanged as the "type" parameter; 0 when the argument is missing, the getInt default.
     */
    private int type;

    private View rootView;
    /**
     * Optional; while it is null, request results are dropped.
     */
    private FollowRemarkCallback callback;

    public FollowRemarkDialog() {
        super();
    }

    public static FollowRemarkDialog newInstance(ListItem_Follow_User user, int type) {
        FollowRemarkDialog dialog = new FollowRemarkDialog();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The final remark is handed back on success; error codes and messages are forwarded as
     * received.
     */
    private void submitRemark(final String remark) {
        new ContextApiRequest<>(getActivity(),
                "REQUEST_POST_MOTIFY_USER_REMARK",
                JsonBaseImpl.class,
                "https://api.game.example/user/nativeModifyFollowUserRemark/",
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
     * user.getUserId() runs outside the try block, so a null user throws out of this method
     * instead of being caught. The session and own user id come from UserSession.
     */
    private Map<String, String> buildRequestParams(String remark) {
        int userId = UserSession.getInstance().getUserId();
        int targetId = user.getUserId();
        String session = UserSession.getInstance().getSessionId();

        Map<String, String> params = new HashMap<>();
        try {
            params.put("targetUserId", String.valueOf(targetId));
            params.put("svrrole", remark);
            params.put("type", String.valueOf(type));

            params.put("sessionId", session);
            params.put("userId", String.valueOf(userId));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return params;
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; onCreateView looks up its views in this layout.
        View root = inflater.inflate(R.layout.dialogfragment_motify_remark, null);
        return root;
    }

    public void setCallback(FollowRemarkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_content_action_negative: {
                dismissAllowingStateLoss();
            }
            break;
            // Trimming comes first, so surrounding spaces do not count toward the 20-character
            // limit; 21 characters keeps the dialog open with a toast, while an empty remark is
            // sent.
            case R.id.tv_dialog_content_action_positive: {
                if (input != null) {
                    String remark = input.getText().toString().trim();
                    if (remark.length() > 20) {
                        showToast(getString(R.string.modify_remark_wrong_length));
                    } else {
                        submitRemark(remark);
                        // The dialog closes before the reply arrives; only the callback sees the
                        // result.
                        dismissAllowingStateLoss();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so user and type are set before the base class runs.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            user = (ListItem_Follow_User) args.getSerializable("user");
            type = args.getInt("type");
        }
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Transparent style; the back key or a touch outside closes it.
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogWindowTransparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, container, savedInstanceState);

        input = (EditText) rootView.findViewById(R.id.edt_remark);
        // Select-all on focus lets the first keystroke replace the old remark.
        if (input != null && user != null) {
            input.setText(user.getRemark());
            input.setSelectAllOnFocus(true);
        }

        // Posted so the keyboard opens after the view has been attached.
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
        // Final so subclasses cannot change this step.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Receives the server's error code and message, or the trimmed remark sent.
     */
    public interface FollowRemarkCallback {
        void onError(int errorCode, String errorMsg);

        void onSuccess(String remark);
    }
}
