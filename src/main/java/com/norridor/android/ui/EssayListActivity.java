/*
 * Lists a community's essays for one app. onCreate takes the app id from the serialized
 * DetailItem_App extra, or else from the "23sOrSc" int extra, and starts a JsonTask against
 * COMMUNITY_ESSAYS with CommunityLoadCallback. The footer buttons open the post editor for
 * communityItem's app with request code 123, and an OK result for that code reloads listFragment.
 * The static instance, set in onCreate and cleared in onDestroy, lets other screens check whether
 * a list is already open.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.common.ApiConfig;
import com.norridor.android.fragment.community.CommunityEssayFragment;
import com.norridor.android.model.nonproguard.DetailItem_App;
import com.norridor.android.model.nonproguard.DetailItem_Community;
import com.norridor.android.task.JsonTask;

import java.util.HashMap;
import java.util.Map;

public class EssayListActivity extends BaseActivity {

	private static EssayListActivity instance = null;

	DetailItem_Community communityItem;
	CommunityEssayFragment listFragment;
	private View emptyView, footer, photoButton, emotionButton;
	private TextView editorButton;
	private JsonTask loadTask;

	/**
	 * Returns null when no list screen is alive; EssayDetailActivity.redirectToList uses this to
	 * decide whether to launch one.
	 */
	public static synchronized EssayListActivity getInstance() {
		return instance;
	}

	public static void launch(Context context, DetailItem_App app, int sortby, int order) {
		Intent intent = new Intent(context, EssayListActivity.class);
		// NEW_TASK lets this start from any Context, including one that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("damnApp", app);
		intent.putExtra("KEY_STYLE", 1);
		intent.putExtra("bbsOrSc", sortby);
		intent.putExtra("23sOrSc", order);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_essay_list);
		emptyView = findViewById(R.id.emptyView);
		footer = findViewById(R.id.footer);
		photoButton = findViewById(R.id.btnPhoto);
		emotionButton = findViewById(R.id.btnEmotion);
		editorButton = (TextView) findViewById(R.id.btnEditor);
		editorButton.setText(R.string.footer_essay_wanna_post);
		editorButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		DetailItem_App app = (DetailItem_App) getIntent().getSerializableExtra("damnApp");
		int appId = app != null ? app.getAppId() : getIntent().getIntExtra("23sOrSc", 0);
		// A zero id shows the empty state, but the request is still sent with appId 0.
		if (appId == 0) {
			showEmptyState();
		}
		loadCommunity(appId);
		if (actionbarLogo != null) {
			actionbarLogo.setImageResource(R.drawable.actionbar_logo_community);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.equals(editorButton)) {
				// While communityItem is null, getAppId throws; the exception is swallowed and the
				// click falls through to super.onClick.
				openReplyEditor(communityItem.getAppId(), 0);
				return;
			} else if (v.equals(emotionButton)) {
				openReplyEditor(communityItem.getAppId(), 2);
				return;
			} else if (v.equals(photoButton)) {
				openReplyEditor(communityItem.getAppId(), 1);
				return;
			}
		} catch (Exception e) {
		}
		super.onClick(v);
	}

	@Override
	public void onBackPressed() {
		// Back pops a fragment back-stack entry first and closes the screen only when the stack is
		// empty.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			closeActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void setEmptyVisible(boolean visible) {
		try {
			if (visible) {
				emptyView.setVisibility(View.VISIBLE);
				footer.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				footer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 123) {
				if (listFragment != null) {
					listFragment.reload();
				}
			}
		}
	}

	private void loadCommunity(int appId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", appId);
		loadTask = new JsonTask(this, ApiConfig.COMMUNITY_ESSAYS, params, DetailItem_Community.class, new CommunityLoadCallback(this), false);
		loadTask.execute();
	}

	private void openReplyEditor(int id, int imageType) {
		if (!isFinishing()) {
			// 123 is the request code matched in onActivityResult to reload the list.
			PostEssayActivity.startPostForApp(this, id, imageType, 123);
		}
	}
}
