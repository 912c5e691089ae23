/*
 * Lets the user pick a calling code from a list built from a string-array resource, and reports
 * the choice through a callback. onCreate parses the resource into entries and wraps them in an
 * adapter. onViewCreated attaches the adapter and the click handler. A click closes the dialog and
 * passes the chosen entry and its position to the listener.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.adapter.CallingCodeAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.DataCallCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 区号选择对话框
 */
public class CallingCodeDialog extends ResourceDialogFragment implements AdapterView.OnItemClickListener {

    private List<DataCallCode> codes = new ArrayList<DataCallCode>();
    ListView listView;
    ItemClickListener<DataCallCode> listener;
    private CallingCodeAdapter adapter;
    private TextView titleView;

    public static CallingCodeDialog newInstance(ItemClickListener<DataCallCode> listener) {
        CallingCodeDialog fragment = new CallingCodeDialog();
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(ItemClickListener<DataCallCode> listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is cleared first so that running onCreate again on the same instance does not
        // add every entry twice.
        codes.clear();
        String[] allCodes = getStringArray(R.array.calling_code);
        String[] temp;
        for (String res : allCodes) {
            // Each entry is split on commas and its first two parts become one code. For example,
            // "A,B" gives DataCallCode("A", "B"). Any further parts are ignored, and an entry
            // without a comma makes temp[1] throw.
            temp = res.split(",");
            codes.add(new DataCallCode(temp[0], temp[1]));
        }
        adapter = new CallingCodeAdapter(getActivity(), codes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialogfragment_callingcode, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes straight into codes, which is the same list the adapter shows, so
        // it matches the clicked row.
        DataCallCode item = codes.get(position);
        dismiss();
        if (listener != null) {
            // The dialog is already dismissed when the listener runs, and the listener receives no
            // view, only the item and its position.
            listener.onItemClick2(item, null, position);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.lv_dialog_calling_code_main);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_dialog_mission_title);
        titleView.setText(R.string.dialog_title_call_code);
    }
}
