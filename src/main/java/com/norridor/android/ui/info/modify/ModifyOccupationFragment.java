/*
 * Lists the occupations from the occupationArr array and sends the tapped one as an occupation id.
 * The id waits in pendingOccupationId until the server replies. onSuccess then writes it into the
 * session account, shows a toast and navigates back, while onFailure only shows an error.
 */
package com.norridor.android.ui.info.modify;

import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.adapter.OccupationAdapter;
import com.norridor.android.listener.ItemClickListener;

import java.util.Map;

public class ModifyOccupationFragment extends TrackedFragment implements ItemClickListener<String>,
        ModifyUserInfoTask.ModifyUserInfoCallback {

    private String[] occupations = null;

    private OccupationAdapter adapter;
    private ListView listView;
    /**
     * The id of the most recently sent request. A later tap before the reply replaces it.
     */
    private int pendingOccupationId;

    /**
     * Maps a list position to an id, which AboutFragment.occupationIndex reverses. The last entry
     * is id 1 and every other entry is position + 2, so with 5 entries position 4 gives 1,
     * position 0 gives 2 and position 3 gives 5.
     */
    private int toOccupationId(int position) {
        if (position >= 0 && position <= occupations.length)
            return (position == occupations.length - 1) ? 1 : position + 2;
        return 0;
    }

    public static ModifyOccupationFragment newInstance() {
        return new ModifyOccupationFragment();
    }

    @Override
    public void onFailure(int ret, Map<String, Object> errMeta) {
        // Shows the text from ErrorMessages for the code with no fallback message. Nothing was
        // changed locally, so nothing needs to be rolled back.
        showToast(ErrorMessages.errorMessage(ret, null));
    }

    @Override
    public void onItemClick2(String item, View view, int position) {
        // The local id is set once the server confirms. The request is sent even when there is no account.
        pendingOccupationId = toOccupationId(position);
        AsyncTaskCompat.executeParallel(ModifyUserInfoTask.setOccupation(getActivity(), pendingOccupationId, this));
    }

    @Override
    public void onSuccess(Map<String, Object> data) {
        AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
        if (accountInfo != null) {
            accountInfo.setOccupation(pendingOccupationId);
        }
        showFormattedToast(R.string.modify_success);
        navigateBack();
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_occupation_select);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array and adapter are built in onCreate so they exist before onViewCreated attaches
        // the adapter to the list.
        occupations = getStringArraySafe(R.array.occupationArr);
        adapter = new OccupationAdapter(getActivity(), occupations, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_modify_occupation, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.lv_fragment_info_occupation_main);
        listView.setAdapter(adapter);
        setTitle(R.string.tag_occupation_select);
    }

}
