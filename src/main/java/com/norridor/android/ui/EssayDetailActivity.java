/*
 * Shows one essay. onCreate takes the essay id from the serialized DetailItem_Essay extra, or else
 * from the "23sO2rSc" int extra, and starts a JsonTask against ESSAY_DETAIL with
 * EssayLoadCallback. showEssay puts the essay's images in an ImagePagerFragment and marks the
 * essay shown; onLoadError clears that mark, dismisses the loading dialog and sets the footer. The
 * footer buttons open the reply editor with request code 321, and an OK result for that code
 * reloads listFragment.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.common.ApiConfig;
import com.norridor.android.fragment.ImagePagerFragment;
import com.norridor.android.fragment.community.EssayDetailFragment;
import com.norridor.android.model.nonproguard.DetailItem_Essay;
import com.norridor.android.task.JsonTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EssayDetailActivity extends BaseActivity {

	/**
	 * Holds the live activity between onCreate and onDestroy; null otherwise.
	 */
	private static EssayDetailActivity instance = null;

	DetailItem_Essay essay;
	EssayDetailFragment listFragment;
	private View emptyView, footer, photoButton, emotionButton;
	private TextView editorButton;
	private JsonTask loadTask;

	private boolean essayShown;

	public static void launch(Context context, DetailItem_Essay item, int sortby, int order) {
		Intent intent = new Intent(context, EssayDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("damness", item);
		intent.putExtra("KEY_STYLE", 1);
		intent.putExtra("bbsOdrSc", sortby);
		intent.putExtra("23sO2rSc", order);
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
		editorButton.setText(R.string.footer_essay_wanna_reply);
		editorButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		DetailItem_Essay item = (DetailItem_Essay) getIntent().getSerializableExtra("damness");
		int essayId = item != null ? item.getEssayId() : getIntent().getIntExtra("23sO2rSc", 0);
		// A zero id shows the empty state, but the request is still sent with essayId 0.
		if (essayId == 0) {
			showEmptyState();
		}
		loadEssay(essayId);
		if (actionbarLogo != null) {
			actionbarLogo.setImageResource(R.drawable.actionbar_logo_community);
		}
	}

	@Override
	public void onClick(View v) {
		// While essay is null, getEssayId throws; the exception is swallowed and the click falls
		// through to super.onClick.
		try {
			if (v.equals(editorButton)) {
				// The second argument is the image type handed to the editor: 0 for the text
				// button, 2 for emotion, 1 for photo.
				openReplyEditor(essay.getEssayId(), 0);
				return;
			} else if (v.equals(emotionButton)) {
				openReplyEditor(essay.getEssayId(), 2);
				return;
			} else if (v.equals(photoButton)) {
				openReplyEditor(essay.getEssayId(), 1);
				return;
			}
		} catch (Exception e) {
		}
		super.onClick(v);
	}

	@Override
	public void onBackPressed() {
		// Leaving with an essay on screen first resets it through onLoadError. Then a fragment
		// back-stack entry is popped if there is one; otherwise the screen closes.
		if (essayShown) {
			onLoadError();
		}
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

	final void setEmptyVisible(boolean visible) {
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

	public void showEssay(DetailItem_Essay item) {
		if (item != null) {
			List<String> urls = item.getImages();
			// Only an essay with a non-null image list is shown; otherwise nothing changes and
			// essayShown keeps its value.
			if (urls != null) {
				ImagePagerFragment fragment = ImagePagerFragment.newInstance(urls, R.layout.viewpager_with_indicator, 0);
				setFooterVisible(true);
				replaceFragment(this, fragment);
				essayShown = true;
			}
		}
	}

	public void onLoadError() {
		essayShown = false;
		// The dialog is dismissed only if it exists and is showing.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		setFooterVisible(false);
	}

	public void setFooterVisible(boolean visible) {
		if (footer != null) {
			if (visible) {
				footer.setVisibility(View.GONE);
			} else {
				footer.setVisibility(View.VISIBLE);
			}
		}
	}

	public void redirectToList() {
		try {
			// A new list screen is launched only when none is alive and the essay has an app; this
			// screen closes in both cases.
			if (EssayListActivity.getInstance() == null) {
				if (essay != null && essay.getApp() != null) {
					EssayListActivity.launch(EssayDetailActivity.this, null, 0, essay.getApp().getId());
				}
			}
			closeActivity();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 321) {
				if (listFragment != null) {
					listFragment.reload();
				}
			}
		}
	}

	private void loadEssay(int essayId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("essayId", essayId);
		loadTask = new JsonTask(this, ApiConfig.ESSAY_DETAIL, params, DetailItem_Essay.class, new EssayLoadCallback(this), true);
		loadTask.execute();
	}

	private void openReplyEditor(int id, int imageType) {
		if (!isFinishing()) {
			// The other reply arguments are an empty string and 0; 321 is the request code matched
			// in onActivityResult.
			PostEssayActivity.startReplyForEssay(this, "", id, 0, imageType, 321);
		}
	}
}
