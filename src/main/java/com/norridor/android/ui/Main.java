/*
 * Home screen with three tabs (game, community, info) in a FragmentTabHost. A footer RadioGroup
 * switches the tabs, and its child order must match the tab order. Every touch also passes through
 * a GestureDetector, so vertical scrolling slides the footer out or back in. Static fields expose
 * the live instance and whether it is resumed. On create it first starts any intent passed in the
 * key_ri extra, then builds the tabs and animations, and runs InitTask if AppInstance is not
 * initialized.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.fragment.GameFragment;
import com.norridor.android.fragment.InfoFragment;
import com.norridor.android.fragment.community.CommunityFragment;
import com.norridor.android.task.InitTask;
import android.support.v4.app.FragmentTabHost;

public class Main extends BaseActivity implements GestureDetector.OnGestureListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Static, so it can be read without an instance; set in onResume and cleared in onPause.
	 */
	private static boolean resumed = false;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no Main is alive.
	 */
	private static Main instance = null;
	private FragmentTabHost tabHost;
	RadioGroup footerGroup;
	private GestureDetector gestureDetector;
	private final int animDuration = 125;
	private boolean footerVisible = true;
	private boolean scrollLocked = false;
	/**
	 * Minimum scroll step in pixels per callback that toggles the footer; smaller moves are
	 * ignored.
	 */
	private final int scrollThreshold = 10;
	/**
	 * Indexed by tab position, so this order must match initTabs and the footer buttons.
	 */
	private int[] tabIcons = new int[] { R.drawable.actionbar_logo,
			R.drawable.actionbar_logo_community,
			R.drawable.actionbar_logo_mine };
	/**
	 * Last tab shown other than index 2; restoreFooterSelection checks its button again.
	 */
	private int lastTabIndex = 0;
	/**
	 * Moves from one own height below into place; slideOut runs the reverse path.
	 */
	private Animation slideIn = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private Animation slideOut = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

	/**
	 * The button's position among the group's children doubles as the tab index.
	 */
	private int indexOfButton(RadioGroup group, int buttonId) {
		return group.indexOfChild(group.findViewById(buttonId));
	}

	/**
	 * 创建一条通往主页的Intent
	 */
	public static Intent createHomeIntent(Context context) {
		Intent intent = new Intent(context, Main.class);
		// Unlike the other factories, CLEAR_TOP also removes activities stacked above an existing
		// Main.
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent createDetailIntent(Context context, int type, int id) {
		Intent intent = new Intent(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id and type travel as extras under rrrrrId and rrrrrType.
		intent.putExtra("rrrrrId", id);
		intent.putExtra("rrrrrType", type);
		return intent;
	}

	public static boolean isResumed() {
		return resumed;
	}

	public static Intent createRootIntent(Context context) {
		Intent intent = new Intent(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 返回一个{@link Main}实例
	 */
	public static Main getInstance() {
		return instance;
	}

	/**
	 * 启动主页
	 */
	public static void launch(Context context) {
		try {
			Intent intent = new Intent(context, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		} catch (Throwable e) {
		}
	}

	private void initTabs() {
		tabHost.addTab(tabHost.newTabSpec("game").setIndicator("game"),
				GameFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("commu").setIndicator("commu"),
				CommunityFragment.class,
				null);
		tabHost.addTab(tabHost.newTabSpec("info").setIndicator("info"),
				InfoFragment.class,
				null);
	}

	/**
	 * 启动通过key_ri传入的Intent
	 */
	public void launchPendingIntent() {
		try {
			if (getIntent() != null) {
				// An Intent nested under key_ri is started on top of Main after AppInstance is
				// marked as launched by redirect; all errors are swallowed.
				Intent intent = getIntent().getParcelableExtra("key_ri");
				if (intent != null) {
					AppInstance.getInstance().setLaunchedByRedirect(true);
					startActivity(intent);
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 恢复底部按钮选中
	 */
	public void restoreFooterSelection() {
		try {
			// Relies on footer child order equalling tab order; a bad index is swallowed by the
			// catch.
			footerGroup.check(footerGroup.getChildAt(lastTabIndex).getId());
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event first, but its result is ignored, so normal dispatch is
		// unchanged.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		try {
			// distanceY is the previous minus the current position, so a downward finger gives
			// negative values. For example, -12 shows the footer, 12 hides it and 5 does nothing.
			if (!scrollLocked) {
				if (distanceY <= -scrollThreshold) {
					if (!footerVisible) {
						footerVisible = true;
						footerGroup.setVisibility(View.VISIBLE);
						footerGroup.startAnimation(slideIn);
					}
				} else if (distanceY >= scrollThreshold) {
					if (footerVisible) {
						footerVisible = false;
						// Visibility is not changed here; only the slide-out animation starts.
						footerGroup.startAnimation(slideOut);
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = indexOfButton(group, checkedId);
		// Index 2 requires login. Checking the current tab's button fires this callback again with
		// that index, which takes the else branch.
		if (index == 2 && !AppInstance.getInstance().isLoggedIn()) {
			LoginActivity.launch(this);
			group.check(group.getChildAt(tabHost.getCurrentTab()).getId());
		} else {
			tabHost.setCurrentTab(index);
			if (actionBarLogo != null)
				actionBarLogo.setImageResource(tabIcons[index]);
			// Index 2 is never stored, so a restore returns to game or community.
			if (index != 2)
				lastTabIndex = index;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_activity_main);
		instance = this;
		// The pending intent starts before the tabs and gesture detector are built.
		launchPendingIntent();
		gestureDetector = new GestureDetector(this, this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.realTabContainer);
		footerGroup = (RadioGroup) findViewById(R.id.main_footer_group);
		footerGroup.setOnCheckedChangeListener(this);
		initTabs();
		// Both animations last 125 ms; only slideOut gets a listener.
		slideOut.setDuration(animDuration);
		slideOut.setAnimationListener(new l(this));
		slideIn.setDuration(animDuration);
		if (!AppInstance.getInstance().isInitialized())
			new InitTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Listeners and references are dropped so the static instance no longer points at this
			// activity; errors here are ignored.
			slideOut.setAnimationListener(null);
			slideOut.cancel();
			slideOut = null;
			slideIn.setAnimationListener(null);
			slideIn.cancel();
			slideIn = null;
			tabHost = null;
			footerGroup.setOnCheckedChangeListener(null);
			footerGroup = null;
			gestureDetector = null;
			instance = null;
		} catch (Throwable e) {
		}
	}
}
