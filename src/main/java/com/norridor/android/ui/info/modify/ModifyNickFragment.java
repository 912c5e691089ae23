/*
 * Edits the user's nickname. The field shows the current nick as a hint, and the toolbar confirm
 * button validates the input, writes it into the session account and sends it with
 * ModifyUserInfoTask. On success it shows a toast and navigates back. On failure it restores the
 * previous nick locally, hides the keyboard and shows an error chosen by the return code.
 */
package com.norridor.android.ui.info.modify;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.TrackedFragment;

import java.util.Map;

import net.melvono.common.util.KeyboardUtils;
import net.youmi.android.libs.common.task.TaskExecutor;

public class ModifyNickFragment extends TrackedFragment implements ModifyUserInfoTask.ModifyUserInfoCallback {

    private int index;
    /**
     * The nick passed in by the opener. It serves as the hint, as the value for the unchanged
     * check, and as the value to restore on failure.
     */
    private String currentNick = "";
    private EditText nickEdit;

    public static ModifyNickFragment newInstance(int index, String currentNick) {
        ModifyNickFragment fragment = new ModifyNickFragment();
        Bundle args = new Bundle();
        args.putInt("ki", index);
        args.putString("kn", currentNick);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rolls the session account back to the nick this screen opened with. Code 600 is shown as a
     * failed session and returns to the main fragment, and 615 shows that the nick already exists.
     * Other codes show the text from ErrorMessages, with a fallback that includes the code.
     */
    @Override
    public void onFailure(int ret, Map<String, Object> errMeta) {
        try {
            AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
            if (accountInfo != null) {
                accountInfo.setNick(currentNick);
            }
            KeyboardUtils.hideKeyboard(getActivity());
            if (ret == 600) {
                showToast(getStringSafe(R.string.err_session_failed));
                MainActivity.showMainFragment(getActivity());
            } else if (ret == 615) {
                showToast(getStringSafe(R.string.modify_nick_already_exist));
            } else {
                showToast(ErrorMessages.errorMessage(ret, getFormattedString(R.string.modify_failed, ret)));
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Installs the confirm menu item on the toolbar with the "yes" label and routes clicks on its
     * action view to this fragment's click handling.
     */
    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_button);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_item_button);
        menuItem.setTitle(R.string.menu_yes);
        View actionView = MenuItemCompat.getActionView(menuItem);
        actionView.setOnClickListener(this);
        TextView tvMenu = (TextView) actionView.findViewById(R.id.tv_menu_text);
        tvMenu.setText(R.string.menu_yes);
    }

    @Override
    public void onSuccess(Map<String, Object> params) {
        try {
            showToast(getStringSafe(R.string.modify_success));
            navigateBack();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * The checks run on the trimmed text in this order: empty, unchanged, longer than 20
     * characters. The first one that fails shows its toast and nothing is sent. For example, "
     * Ann  " becomes "Ann" (length 3) and passes if it differs from the current nick, while text
     * of only spaces counts as empty.
     */
    @Override
    protected boolean handleClick(View view) {
        boolean handled = true;
        switch (view.getId()) {
            case R.id.layout_menu_button:
                String tempNick = nickEdit.getText().toString().trim();
                int nickLength = tempNick.length();
                if (TextUtils.isEmpty(tempNick)) {
                    showToast(getStringSafe(R.string.modify_nick_empty));
                    break;
                }
                if (currentNick.equals(tempNick)) {
                    showToast(getStringSafe(R.string.toast_modify_nick_notchanged));
                    break;
                }
                if (nickLength > 20) {
                    showToast(getStringSafe(R.string.modify_nick_wrong_length));
                    break;
                }
                // Written locally before the request so the new nick takes effect at once;
                // onFailure undoes it.
                AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
                if (accountInfo != null) {
                    accountInfo.setNick(tempNick);
                }
                TaskExecutor.execute(ModifyUserInfoTask.setNick(getActivity(), tempNick, this));
                break;
            default:
                handled = super.handleClick(view);
                break;
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_info_modify_nick);
    }

    /**
     * The arguments are read before super.onCreate, and currentNick keeps its initial empty value
     * when there are none.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("ki");
            currentNick = args.getString("kn");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu so that only the confirm item remains, set up the
        // same way as in onToolbarReady.
        menu.clear();
        inflater.inflate(R.menu.menu_button, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_button);
        menuItem.setTitle(R.string.menu_yes);
        View actionView = MenuItemCompat.getActionView(menuItem);
        actionView.setOnClickListener(this);
        TextView tvMenu = (TextView) actionView.findViewById(R.id.tv_menu_text);
        tvMenu.setText(R.string.menu_yes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_modify_nick, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nickEdit = (EditText) view.findViewById(R.id.edt_info_nick);
        // The field starts empty, with the current nick as its hint.
        nickEdit.setHint(currentNick);
        setTitle(R.string.title_info_nick);
    }

}
