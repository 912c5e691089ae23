/*
 * Shows essay tags as a three-column grid inside the shared titled frame and passes tag clicks to
 * the given listener. newInstance stores the tag list and the listener on the instance.
 * onContentCreated builds the adapter from them once the body is attached.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.adapter2.SearchTagAdapter;
import com.norridor.android.entity.data.EssayTagData;
import com.norridor.android.ui.widget.layout.WrapGridLayoutManager;

import java.util.List;

public class EssayTagDialog extends BaseContentDialogFragment {

    private List<EssayTagData> tags;

    private ItemClickListener tagListener;

    private SearchTagAdapter adapter;

    public static EssayTagDialog newInstance(List<EssayTagData> tags, ItemClickListener listener) {
        EssayTagDialog fragment = new EssayTagDialog();
        fragment.setTags(tags);
        fragment.setTagListener(listener);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_app_essay_tag, null);
    }

    @Override
    protected String getTitleText() {
        // The title comes from a string resource, not from the tags.
        return getString(R.string.app_essay_type);
    }

    @Override
    protected void onContentCreated(View root, @Nullable Bundle bundle) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_essay_tag);
        // Nothing is bound when the list is null or empty, or when the RecyclerView is missing.
        // The adapter is created at most once per dialog instance.
        if (recyclerView != null && tags != null && tags.size() != 0 && adapter == null) {
            adapter = new SearchTagAdapter(tags, tagListener);
            recyclerView.setAdapter(adapter);
            // The grid has three columns per row, and WrapGridLayoutManager is given the context
            // of the inflated body.
            WrapGridLayoutManager manager = new WrapGridLayoutManager(root.getContext(), 3);
            recyclerView.setLayoutManager(manager);
        }
    }

    public void setTagListener(ItemClickListener tagListener) {
        this.tagListener = tagListener;
    }

    public void setTags(List<EssayTagData> tags) {
        this.tags = tags;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
