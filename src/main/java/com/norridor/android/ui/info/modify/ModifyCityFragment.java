/*
 * Provides a two-level city picker backed by FaceCodeTable, where level 0 lists group names and
 * level 1 lists the item names under one group. Tapping an entry that has sub-items pushes a new
 * level-1 instance for it. Tapping a leaf saves its code to the session account, sends it to the
 * server and pops the picker levels off the back stack.
 */
package com.norridor.android.ui.info.modify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.util.FaceCodeTable;
import com.norridor.android.adapter.CityAdapter;
import com.norridor.android.listener.ItemClickListener;

import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.youmi.android.libs.common.task.TaskExecutor;

public class ModifyCityFragment extends TrackedFragment implements ItemClickListener<String>, BackPressHandler {

    /**
     * The names shown by the adapter, chosen in onCreate by type: 0 gives the groups, 1 gives the
     * items of parentName.
     */
    private String[] names;
    private int type;
    private String parentName;

    private CityAdapter adapter;
    private ListView listView;

    public static ModifyCityFragment newInstance(int type, String parentName) {
        ModifyCityFragment fragment = new ModifyCityFragment();
        Bundle args = new Bundle();
        args.putInt("kt", type);
        args.putString("kp", parentName);
        fragment.setArguments(args);
        return fragment;
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Works only for a logged-in session. It writes the city into the session account when there
     * is one and sends it with no callback, so no success or failure reaches this screen.
     */
    private void saveCity(int cityId) {
        if (UserSession.getInstance().isLoggedIn()) {
            AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
            if (accountInfo != null) {
                accountInfo.setCity(cityId);
            }
            TaskExecutor.execute(ModifyUserInfoTask.setCity(getActivity(), cityId, null));
        }
    }

    @Override
    public void onItemClick2(String item, View view, int position) {
        try {
            String[] itemNames = FaceCodeTable.getInstance(getActivity()).getItemNames(item);
            if (itemNames != null && itemNames.length > 0) {
                // Any entry with sub-items opens a level-1 list for it, from either level.
                showFragment(newInstance(1, item));
            } else {
                if (type == 0) {
                    saveCity(FaceCodeTable.getInstance(getActivity()).lookupGroupCode(item));
                    navigateBack();
                } else if (type == 1) {
                    saveCity(FaceCodeTable.getInstance(getActivity()).getItemCode(item));
                    navigateBack();
                    navigateBack();
                    if (DeviceInfoHelper.getInstance(getActivity()).getCurrent() != null) {
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_info_modify_addr);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            handled = true;
            getFragmentManager().popBackStack();
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate and the name list is built after it. A type
        // other than 0 or 1, or an empty list, pops the fragment.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("kt");
            parentName = args.getString("kp");
        }
        super.onCreate(savedInstanceState);
        if (type == 0) {
            names = FaceCodeTable.getInstance(getActivity()).getGroupNames();
        } else if (type == 1) {
            names = FaceCodeTable.getInstance(getActivity()).getItemNames(parentName);
        } else {
            goBack();
        }
        if (names == null || names.length <= 0) {
            goBack();
        }
        adapter = new CityAdapter(getActivity(), names, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listfragment_info_addr, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the list when the view goes away.
        if (listView != null)
            listView.setAdapter(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Level 1 is titled with its parent group name, and level 0 uses the fixed province title.
        if (type == 1) {
            setTitle(parentName);
        } else if (type == 0) {
            setTitle(R.string.title_info_addr_province);
        }
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
    }
}
