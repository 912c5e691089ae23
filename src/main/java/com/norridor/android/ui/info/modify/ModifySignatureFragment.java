/*
 * Lets the user edit their signature, with a live width counter against a limit of 52. The current
 * signature arrives in the arguments and becomes the input hint and the initial counter value. The
 * fragment listens to its own EditText and recolors the counter on each change. On confirm, the
 * trimmed text is checked, written to the cached AccountInfo at once, and sent to the server by
 * ModifyUserInfoTask with this fragment as callback. Success goes back one level; failure puts the
 * earlier signature back into AccountInfo.
 */
package com.norridor.android.ui.info.modify;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import net.melvono.common.util.KeyboardUtils;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.Map;

public class ModifySignatureFragment extends TrackedFragment
        implements
        TextWatcher,
        ModifyUserInfoTask.ModifyUserInfoCallback {

    private EditText signatureInput;                 // 签名输入框
    private TextView countView;                      // 目前字符数显示
    private int signatureType;                       // 修改类型
    /**
     * Signature at creation time; it is shown as the hint and restored into AccountInfo if the
     * server rejects the change.
     */
    private String currentSignature;                 // 当前的用户签名
    // 设置监听回调
    private ModifyUserInfoTask.ModifyUserInfoCallback callback;
    // 当前允许的最大签名长度
    private final int maxLength = 52;

    public ModifySignatureFragment() {
    }

    /**
     * 创建方法
     *
     * @param type 签名修改类型
     * @param sig  当前用户签名
     */
    public static ModifySignatureFragment newInstance(int type, String sig) {
        ModifySignatureFragment modifySignatureFragment = new ModifySignatureFragment();
        Bundle bundle = new Bundle();
        // Both keys are read back in onCreate.
        bundle.putInt("ki", type);
        bundle.putString("ks", sig);
        modifySignatureFragment.setArguments(bundle);
        return modifySignatureFragment;
    }

    @Override
    public void onFailure(int requestCode, Map<String, Object> data) {
        // Any exception raised while reporting the failure is caught and ignored.
        try {
            // 服务器未保存，恢复UserSession中原来的签名
            final AccountInfo currentUser = UserSession.getInstance().getAccountInfo();
            if (currentUser != null) {
                // Undoes the early update that handleClick made before starting the task.
                currentUser.setSignature(currentSignature);
            }
            // 隐藏键盘
            KeyboardUtils.hideKeyboard(getActivity());
            // Code 600 shows the session-failure message and returns to the main fragment. Any
            // other code shows the generic failure message with the code filled in; for example,
            // 500 gives that message formatted with 500.
            switch (requestCode) {
                // 验证失败，返回主页面
                case 600:
                    showToast(getStringSafe(R.string.err_session_failed));
                    MainActivity.showMainFragment(getActivity());
                    break;
                default:
                    showToast(getFormattedString(R.string.modify_failed, new Object[]{requestCode}));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_button);
        final MenuItem item = toolbar.getMenu().findItem(R.id.menu_item_button);
        item.setTitle(R.string.menu_yes);
        final View view = MenuItemCompat.getActionView(item);
        view.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_menu_text)).setText(R.string.menu_yes);
    }

    @Override
    public void onSuccess(Map<String, Object> data) {
        // Any exception raised while reporting success is caught and ignored.
        try {
            // Toast提示修改签名成功
            showToast(getStringSafe(R.string.modify_success));
            // 隐藏键盘
            KeyboardUtils.hideKeyboard(getActivity());
            // 返回上一级
            navigateBack();
        } catch (Exception ex) {
        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handle = true;
        switch (v.getId()) {
            // 提交修改信息到服务器
            case R.id.layout_menu_button:
                // 获取经过处理的输入字符串
                String text = signatureInput.getText().toString().trim();
                // 判断字符串合法后提交
                int length = getTextWidth(text);
                // The check runs on the trimmed text, so input made only of spaces counts as
                // empty.
                if (TextUtils.isEmpty(text)) {
                    showToast(getStringSafe(R.string.modify_signature_empty));
                    return handle;
                }
                // The limit applies to the getTextWidth measure, the same one the live counter
                // shows; trimmed text over 52 is rejected.
                if (length > maxLength) {
                    showToast(getStringSafe(R.string.modify_signature_wrong_length));
                    return handle;
                }
                // 首先更新UserSession中的签名
                final AccountInfo currentUser = UserSession.getInstance().getAccountInfo();
                if (currentUser != null) {
                    // AccountInfo is updated before the server answers; onFailure reverts it to
                    // currentSignature.
                    currentUser.setSignature(text);
                }
                // 提交到服务器
                TaskExecutor.execute(ModifyUserInfoTask.setSignature(getActivity(), text, callback));
                break;
            default:
                handle = super.handleClick(v);
        }
        return handle;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_info_modify_signature);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 获取参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            signatureType = bundle.getInt("ki");
            currentSignature = bundle.getString("ks");
        }

        super.onCreate(savedInstanceState);
        // callback defaults to this fragment and is what handleClick passes to the task, so
        // onSuccess and onFailure here receive the result.
        if (callback == null) {
            callback = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_modify_signature, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 移除监听器
        if (signatureInput != null) {
            // Detaches this fragment from the input whose view is being torn down; onViewCreated
            // adds it again to the new input.
            signatureInput.removeTextChangedListener(this);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // The width is recomputed from the full current text, untrimmed, so with surrounding
            // spaces the counter can show more than the trimmed value checked on submit.
            if (countView != null) {
                // 计算输入数目
                int length = getTextWidth(signatureInput.getText().toString());
                // 判断长度是否合法
                if (length <= maxLength) {
                    // The counter is gray up to and including 52 and red above it; for example,
                    // width 53 turns it red and shows 53/52.
                    countView.setTextColor(Color.rgb(149, 149, 149));
                } else {
                    countView.setTextColor(Color.RED);
                }
                countView.setText(String.format("%d/%d", length, maxLength));
            }
        } catch (Exception ex) {
            // 可能出现异常，不报异常
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.title_info_signature);
        // 为输入框添加监听事件
        signatureInput = (EditText) view.findViewById(R.id.edt_info_signature);
        // With an empty or missing current signature, the hint and the counter keep their layout
        // defaults until the first edit.
        countView = (TextView) view.findViewById(R.id.tv_info_charcount);
        // 设置提示
        if (!TextUtils.isEmpty(currentSignature)) {
            // 将现有签名作为提示
            signatureInput.setHint(currentSignature);
            // 计算现有签名长度
            int length = getTextWidth(currentSignature);
            // 更新签名输入长度
            countView.setText(String.format("%d/%d", length, maxLength));
        }

        // The watcher is added last, after the initial counter text is set.
        signatureInput.addTextChangedListener(this);
    }
}
