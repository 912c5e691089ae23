/*
 * Shows a sign-in mission's reward table with its title and hint. newInstance sets the mission
 * directly and saves it in the arguments. onCreate falls back to the arguments when the field is
 * null, derives the reward list and hint, and builds the adapter. onViewCreated binds the list,
 * hint and title.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.adapter.RewardTableAdapter;
import com.norridor.android.entity.DataRewardTableItem;
import com.norridor.android.entity.SignInMission;

import java.util.ArrayList;
import java.util.List;

public class SignInRewardDialog extends ResourceDialogFragment {

	private RewardTableAdapter adapter;
	/**
	 * The mission's own reward list, or an empty list when there is no mission.
	 */
	private List<DataRewardTableItem> rewards;
	private SignInMission mission;
	/**
	 * Cached in onCreate; null when there is no mission.
	 */
	private String hint;

	public SignInRewardDialog() {
        super();
    }
	
	/**
	 * The mission is held in a field, so it must be set before the dialog is added. A recreated
	 * dialog reads it back from the arguments.
	 */
	public static SignInRewardDialog newInstance(SignInMission mission) {
		SignInRewardDialog d = new SignInRewardDialog();
		d.setMission(mission);
		Bundle args = new Bundle();
		args.putSerializable("mission", mission);
		d.setArguments(args);
		return d;
	}
	
	public void setMission(SignInMission mission) {
		this.mission = mission;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used only when the field is empty, as in a fragment recreated by the system.
		if (mission == null && getArguments() != null) {
			mission = (SignInMission) getArguments().getSerializable("mission");
		}
		if (mission != null) {
			rewards = mission.getSignRewardList();
		} else {
			rewards = new ArrayList<DataRewardTableItem>();
		}
		// The adapter is built from rewards, so without a mission the table is empty instead of
		// failing.
		adapter = new RewardTableAdapter(getActivity(), rewards);
		hint = mission != null ? mission.getHint() : null;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent; onViewCreated looks up the hint, list and title here.
		return inflater.inflate(R.layout.layout_popup_sign, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView tvHint = (TextView) view.findViewById(R.id.tv_dialog_sign_hint);
		ListView listView = (ListView) view.findViewById(R.id.lv_dialog_sign_list);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_sign_mission_title);
		listView.setAdapter(adapter);
		tvHint.setText(hint);
		// With no mission the title is set to null.
		tvTitle.setText(mission != null ? mission.getTitle() : null);
	}
}
