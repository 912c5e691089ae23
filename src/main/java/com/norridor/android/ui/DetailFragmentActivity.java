/*
 * Shows ItemDetailFragment for the item id passed in the "kdd" extra. Because launch sets
 * reorder-to-front, an existing instance is reused, and onNewIntent swaps in a fragment for the
 * new id instead of a second screen being created.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.fragment.ItemDetailFragment;

public class DetailFragmentActivity extends BaseActivity {

	private int itemId;

	public static void launch(Context context, int id) {
		Intent intent = new Intent(context, DetailFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("kdd", id);
		intent.putExtra("KEY_STYLE", 1);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dummy);
		// A missing extra gives id 0, which is passed on to the fragment unchanged.
		itemId = getIntent().getIntExtra("kdd", 0);
		getSupportFragmentManager().beginTransaction().add(R.id.dummyContent, ItemDetailFragment.newInstance(itemId)).commit();
		// Hides the layout's android.R.id.empty placeholder view.
		findViewById(android.R.id.empty).setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The flag above brings an open detail screen to the front: it shows the new item.
		setIntent(intent);
		itemId = intent.getIntExtra("kdd", 0);
		getSupportFragmentManager().beginTransaction().replace(R.id.dummyContent, ItemDetailFragment.newInstance(itemId)).commit();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}
}
