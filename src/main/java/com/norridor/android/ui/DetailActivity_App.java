/*
 * Hosts AppDetailFragment for one app id and closes on a right swipe or the back key. launch and
 * createIntent build the same intent: the reorder-to-front flag, the app id as "requestId",
 * KEY_STYLE 1 and an integer origin. onCreate turns these into the fragment's arguments, mapping
 * the origin through DownloadSource.fromValue. Every touch is fed to a GestureDetector before
 * normal dispatch, so onFling sees swipes even over child views.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.norridor.android.R;
import com.norridor.android.common.DownloadSource;
import com.norridor.android.fragment.AppDetailFragment;

public class DetailActivity_App extends BaseActivity implements GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector;
	private DownloadSource origin;
	private int requestId;

	public static void launch(Context context, int appId, int from) {
		Intent intent = new Intent(context, DetailActivity_App.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("requestId", appId);
		intent.putExtra("KEY_STYLE", 1);
		intent.putExtra("originFrom", from);
		context.startActivity(intent);
	}

	public static Intent createIntent(Context context, int appId, int from) {
		Intent intent = new Intent(context, DetailActivity_App.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("requestId", appId);
		intent.putExtra("KEY_STYLE", 1);
		intent.putExtra("originFrom", from);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		gestureDetector = new GestureDetector(this, this);
		requestId = getIntent().getIntExtra("requestId", 0);
		origin = DownloadSource.fromValue(getIntent().getIntExtra("originFrom", 0));
		// A zero id shows the empty state, but the fragment is still created with id 0.
		if (requestId == 0) {
			showEmptyState();
		}
		try {
			getSupportFragmentManager().beginTransaction().replace(R.id.dummyContent, AppDetailFragment.newInstance(requestId, origin)).commit();
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		finishWithTransition(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// The detector's result is ignored and every event still goes through normal dispatch, so
		// taps keep reaching the views.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// a swipe to the right closes the screen
		if (e2.getRawX() - e1.getRawX() > 120.0F) {
			// Only horizontal raw distance is checked. A drag from x 100 to 230 moves 130, which
			// is over 120 and closes the screen whatever its speed or vertical movement; a
			// leftward swipe gives a negative value and never closes it.
			finishWithTransition(this);
			return true;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
