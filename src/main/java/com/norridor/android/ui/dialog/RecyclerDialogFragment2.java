/*
 * Shows a titled dialog whose content is a three-column vertical grid backed by an adapter the
 * caller supplies. The title travels in the argument bundle and is restored in onCreate. The
 * adapter is a plain field, so setAdapter must be called before the content view is created:
 * onContentCreated attaches whatever adapter is present at that moment, and that may be null.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;
import com.norridor.android.adapter2.BaseListAdapter;
import com.norridor.android.ui.widget.layout.WrapGridLayoutManager;

/**
 * RecyclerView Dialogfragment
 */
public class RecyclerDialogFragment2 extends BaseContentDialogFragment {

  private BaseListAdapter listAdapter;

  private String title;

  public static RecyclerDialogFragment2 newInstance(String title) {
    RecyclerDialogFragment2 instance = new RecyclerDialogFragment2();

    Bundle arguments = new Bundle();
    arguments.putString("title", title);
    instance.setArguments(arguments);
    return instance;
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return LayoutInflater.from(getActivity()).inflate(R.layout.dialogfragment_recycler_view, null);
  }

  @Override
  protected String getTitleText() {
    return title;
  }

  @Override
  protected void onContentCreated(View contentView, @Nullable Bundle savedInstanceState) {
    RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_dialog_list);

    // Three columns, vertical orientation, not reversed.
    WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);

    // A fixed size lets the RecyclerView skip re-measuring itself when only item contents change.
    recyclerView.setHasFixedSize(true);
    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    recyclerView.setAdapter(listAdapter);

  }

  public void setAdapter(BaseListAdapter adapter) {
    this.listAdapter = adapter;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The title is read before super.onCreate, so it is already set before any base-class setup
    // runs; a missing bundle leaves it null.
    Bundle bundle = getArguments();
    if (bundle != null) {
      title = bundle.getString("title");
    }
    super.onCreate(savedInstanceState);
  }
}
