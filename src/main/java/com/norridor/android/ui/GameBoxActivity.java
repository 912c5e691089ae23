/*
 * Shows a grid of items loaded by ListLoader, which reports back through the LoadCallback methods.
 * onResume starts a load only when none is running and none has succeeded, so the list is fetched
 * once per activity unless a load ends with no data. The adapter shares the items list and is
 * notified after each replacement.
 */
package com.norridor.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.norridor.android.R;
import com.norridor.android.adapter.grid.GameBoxAdapter;
import com.norridor.android.task.ListLoader;
import com.norridor.android.task.callback.LoadCallback;

import java.util.ArrayList;
import java.util.List;

public class GameBoxActivity extends Activity implements LoadCallback {

	private GridView gridView;
	private GameBoxAdapter adapter;
	private List items;
	private boolean loading;
	private boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamebox);
		findViewById(R.id.boxTitle).setOnClickListener(new GameBoxClickListener(this));
		gridView = (GridView) findViewById(R.id.gridView);
		items = new ArrayList();
		adapter = new GameBoxAdapter(this, items);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If onFinish gets null and no data arrived, loaded stays false and the next resume loads
		// again.
		if (!loading && !loaded) {
			loading = true;
			new ListLoader(this, false, this).execute();
		}
	}

	public void updateItems(List items) {
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
			adapter.notifyDataSetChanged();
			loaded = true;
		}
		loading = false;
	}

	@Override
	public void onLoadStart() {
		loading = true;
	}

	@Override
	public void onFinish(Boolean success) {
		loading = false;
		if (success != null) {
			loaded = true;
		}
	}

	@Override
	public void onResult(Object data) {
		updateItems((List) data);
	}

	@Override
	public void onCancel() {
	}
}
