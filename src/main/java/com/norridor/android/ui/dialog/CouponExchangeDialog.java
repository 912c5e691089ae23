/*
 * Collects a coupon code in a dialog and posts it for exchange, reporting validation errors,
 * request errors and success through CouponExchangeListener. onCreateView inflates the body and
 * wires both buttons. The positive button checks the input, builds the post parameters from the
 * user session and the code, starts the request and closes the dialog at once, so results reach
 * the listener after the dialog is gone. A touch outside does not close the dialog, while the back
 * key does.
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

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.json.CouponExchangeJson;
import com.norridor.android.request.ContextApiRequest;
import com.norridor.android.request.callback.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠码兑换
 */
public class CouponExchangeDialog extends ResourceDialogFragment implements View.OnClickListener{

    private EditText codeInput;

    private TextView positiveButton;

    private TextView negativeButton;

    private View contentView;

    private String title;

    private CouponExchangeListener listener;

    public static CouponExchangeDialog newInstance() {
        return new CouponExchangeDialog();
    }

    /**
     * 获取构建需要的数据
     *
     * @return 返回构造所需要的参数列表
     */
    private Map<String, String> buildParams() {
        // The user id and session id are read from UserSession at the moment of submission, and
        // the id is sent as its decimal string.
        int userId = UserSession.getInstance().getUserId();
        String coupn_code = getCouponCode();
        String sessionId = UserSession.getInstance().getSessionId();
        Map<String, String> postParams = new HashMap<>();
        try {
            postParams.put("coupon_code", coupn_code);
            postParams.put("sessionId", sessionId);
            postParams.put("userId", String.valueOf(userId));
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return postParams;
    }

    protected View createContentView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialogfragment_coupon_exchange, null);
    }

    public void setListener(CouponExchangeListener listener) {
        this.listener = listener;
    }

    public String getCouponCode() {
       // Returns an empty string before the input view exists, so callers never get null.
       return codeInput == null ? "" : codeInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_content_action_negative:
                dismissAllowingStateLoss();
                break;
            case R.id.tv_dialog_content_action_positive:
                // An empty code reports the exchange_coupon_fail_empty message and returns without
                // submitting or dismissing, so the dialog stays open for correction.
                if(TextUtils.isEmpty(getCouponCode())){
                    if(listener!=null){
                        listener.onValidationError(getFormattedString(R.string.exchange_coupon_fail_empty));
                    }
                    return;
                }
                // The request is built and started before dismissing, while the activity and the
                // typed code are still reachable.
                submitCoupon();
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogWindowTransparent);
        // Unlike ResourceDialogFragment, a touch outside the window does not cancel this dialog;
        // the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is the whole dialog view here. The buttons are wired immediately, and
        // onViewCreated adds nothing.
        contentView = createContentView(inflater, container, savedInstanceState);
        codeInput = (EditText) contentView.findViewById(R.id.edt_coupon_exchange);
        positiveButton = (TextView) contentView.findViewById(R.id.tv_dialog_content_action_positive);
        negativeButton = (TextView) contentView.findViewById(R.id.tv_dialog_content_action_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    private void submitCoupon(){
        // Both outcomes are passed unchanged to the listener if one is set. The listener field is
        // read when the response arrives, not when the request starts.
        ContextApiRequest<CouponExchangeJson> request = new ContextApiRequest<CouponExchangeJson>(getActivity(), "REQUEST_POST_COUPON_EXCHANGE", CouponExchangeJson.class, "http://api.mobile.example/coupon/exchangeCouponCode/", buildParams(), new ResponseListener<CouponExchangeJson>() {
            @Override
            public void onError(String msg, int state, String orgin) {
                if(listener!=null){
                    listener.onRequestError(msg, state, orgin);
                }
            }

            @Override
            public void onSuccess(String url, CouponExchangeJson response) {
                if (listener!=null) {
                    listener.onSuccess(url, response);
                }
            }
        });
        request.execute();
    }

    /**
     * Receives one of three outcomes: an empty input, a successful exchange with its parsed
     * response, or a failed request with its message, state and origin.
     */
    public interface CouponExchangeListener {

        void onValidationError(String msg);

        void onSuccess(String url, CouponExchangeJson response);

        void onRequestError(String msg, int state, String origin);
    }
}
