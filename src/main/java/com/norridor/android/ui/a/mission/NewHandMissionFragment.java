/*
 * Shows the rookie mission page: whether the user has bound a mobile number and whether the rookie
 * stage is passed, loaded from one signed URL. onLoadComplete updates the bind indicators and
 * enables the finish button only after a pass. It also copies the pass flag into the cached user
 * info, which MissionTabProvider reads to choose MissionFragment next time. The finish button
 * leaves this page and shows MissionFragment. The fragment registers itself with
 * CurrentFragmentHolder in onCreate and clears it in onDestroy.
 */
package com.norridor.android.ui.a.mission;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.DataNewHandMission;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.json.JsonNewHandMission;
import com.norridor.android.util.EventTracker;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.ui.base.RefreshDataFragment;
import com.norridor.android.ui.rebindmobile.BindMobileGetCodeFragment;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class NewHandMissionFragment extends RefreshDataFragment {
	/**
	 * Mirrors the pass flag from the last load. The finish click checks it again, on top of the
	 * button's enabled state.
	 */
	private boolean hasPassedRookie;
	private TextView bindTipText; // 即刻绑定
	private ImageView bindCheckIcon; // 绑定完成图标
	private TextView finishedButton; // 任务完成按钮

	/**
	 * RequestSigner.buildUrl puts the parameters into the URL, so the request config carries no
	 * separate parameter map.
	 */
	private RequestConfig<JsonNewHandMission> buildRookieRequest(int userId, String sessionId) {

		Map<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(userId));
		params.put("sessionId", sessionId);
		String url = RequestSigner.buildUrl("http://service.games.example/mission/nativeRookieMission/", params);

		return new RequestConfig<>(url, JsonNewHandMission.class);
	}

	public static NewHandMissionFragment create() {
		return new NewHandMissionFragment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_new_hand_mission;
	}

	protected DataNewHandMission getNewHandData(JsonNewHandMission response) {
		return response != null ? response.getData() : null;
	}

	/**
	 * Always parses into JsonNewHandMission; clazz is not used.
	 */
	public JsonNewHandMission parseResponse(String body, Class<JsonNewHandMission> clazz) {
		return ApiUrls.getGson().fromJson(body, JsonNewHandMission.class);
	}

	@Override
	protected Object convert(ResponseData response) {
		return getNewHandData((JsonNewHandMission) response);
	}

	/**
	 * Only records the event through EventTracker, with empty labels.
	 */
	protected void openUrl(Context ctx, String event) {
		EventTracker.onEvent(ctx, event, "", "", null);
	}

	@Override
	protected void onLoadingStateChanged(boolean loading) {
		super.onLoadingStateChanged(loading);
		ViewUtils.setVisibility(scrollView, loading ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoadComplete(boolean fromCache, boolean refresh) {
		super.onLoadComplete(fromCache, refresh);
		// Skips all updates when nothing was loaded or the fragment is no longer attached.
		if (data == null || !isAdded()) {
			return;
		}

		boolean hasBindMobile = ((DataNewHandMission) data).isHasBindMobile();
		// Any nonzero value counts as passed.
		hasPassedRookie = ((DataNewHandMission) data).getHasPassRookie() != 0;

		// Exactly one of the bind prompt and the check icon is visible, and INVISIBLE keeps each
		// one's space in the layout.
		bindTipText.setVisibility(hasBindMobile ? View.INVISIBLE : View.VISIBLE);
		bindCheckIcon.setVisibility(hasBindMobile ? View.VISIBLE : View.INVISIBLE);

		finishedButton.setEnabled(hasPassedRookie);
		finishedButton.setBackgroundResource(hasPassedRookie ? R.drawable.selector_sign_button_had : R.drawable.ic_sign_button_disable);
		finishedButton.setTextColor(hasPassedRookie ? getColorValue(R.color.sign_text_color) : Color.WHITE);

		// 缓存数据
		UserInfoData info = UserSession.getInstance().getUserInfo();
		// Keeps the session's cached user info in step, so MissionTabProvider picks
		// MissionFragment once the server reports a pass.
		if (info != null) {
			info.setHasPassRookie(((DataNewHandMission) data).getHasPassRookie());
		}
	}

	@Override
	protected boolean handleClick(View view) {
		// Both branches still fall through to super.handleClick, and its result is returned.
		switch (view.getId()) {
			case R.id.tv_jump_bind:
				showFragment(BindMobileGetCodeFragment.newInstance());
				openUrl(getContext(), "030111");
				break;
			case R.id.tv_new_hand_mission_finished:
				// Closes this page first and then shows MissionFragment without arguments, so no
				// coupon dialog opens.
				if (hasPassedRookie) {
					navigateBack();
					showFragment(MissionFragment.create());
					openUrl(getContext(), "030112");
				}
				break;
		}
		return super.handleClick(view);
	}

	@Override
	protected String getPageName() {
		return getString(R.string.tag_new_hand_mission);
	}

	@Override
	public ResponseData parseProtocol(String body, Class protocol) {
		return parseResponse(body, protocol);
	}

	@Override
	public RequestConfig<JsonNewHandMission> createRequest(boolean init) {
		int userId = UserSession.getInstance().getUserId();
		String sessionId = UserSession.getInstance().getSessionId();

		return buildRookieRequest(userId, sessionId);
	}

	@Override
	public Object parseJson(String body, Class clz) {
		return parseResponse(body, clz);
	}

	public void refreshData() {
		if (loader != null) {
			loader.reload();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentFragmentHolder.getInstance().setCallback(this);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Empties the menu, so this page shows no option items.
		menu.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CurrentFragmentHolder.getInstance().clearCallback();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// scrollView is set before super.onViewCreated, and onLoadingStateChanged toggles it
		// during loads.
		scrollView = (ScrollView) view.findViewById(R.id.sv_new_hand_mission);
		super.onViewCreated(view, savedInstanceState);
		bindTipText = (TextView) view.findViewById(R.id.tv_jump_bind);
		bindCheckIcon = (ImageView) view.findViewById(R.id.iv_finished_bind);
		finishedButton = (TextView) view.findViewById(R.id.tv_new_hand_mission_finished);

		bindTipText.setOnClickListener(this);
		finishedButton.setOnClickListener(this);
		setTitle(R.string.get_bean_for_free);
	}

}
