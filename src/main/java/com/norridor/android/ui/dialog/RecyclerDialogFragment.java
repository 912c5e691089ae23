/*
 * Shows a caller-supplied RecyclerView adapter under a caller-supplied title, inside
 * BaseContentDialogFragment. Both come in through setters, not arguments, so a fragment recreated
 * by the system has no title and no adapter.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;
import com.norridor.android.ui.widget.layout.DividerItemDecoration;
import com.norridor.android.ui.widget.layout.WrapLinearLayoutManager;

public class RecyclerDialogFragment extends BaseContentDialogFragment {
    private String title;
    /**
     * Must be set before onContentCreated runs; a later setAdapter call does not reach the
     * RecyclerView.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    public static RecyclerDialogFragment newInstance(String title) {
        RecyclerDialogFragment fragment = new RecyclerDialogFragment();
        fragment.setTitle(title);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_recycler_view, null);
        return view;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onContentCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_dialog_list);
        // Fixed size, a wrap-content linear layout manager, divider lines between items and no
        // overscroll effect.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
