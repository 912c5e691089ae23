/*
 * Shows an app mission's title, hint and reward list in a dialog fragment. newInstance keeps the
 * mission both in a field and as a serialized argument. onCreate reads it back from the arguments
 * when the field is empty, then builds the reward adapter and hint text. onViewCreated binds these
 * to views from the inflated layout.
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
import com.norridor.android.adapter.MissionRewardTableAdapter;
import com.norridor.android.entity.AppMission;
import com.norridor.android.entity.DataAppMissionTableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含应用信息的Dialog,需要初始化，即可用{@link AppMissionDialog#newInstance(AppMission)}来初始化
 */
public class AppMissionDialog extends ResourceDialogFragment{

    private List<DataAppMissionTableItem> rewards;

    private AppMission mission;

    private MissionRewardTableAdapter adapter;

    private String hint;

    public static AppMissionDialog newInstance(AppMission mission){
        AppMissionDialog dialog = new AppMissionDialog();
        dialog.setMission(mission);
        Bundle args = new Bundle();
        // The argument copy under "mission" is what onCreate falls back to if the fragment is
        // recreated and the field set by setMission is null.
        args.putSerializable("mission", mission);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 设置要显示的任务数据
     */
    public void setMission(AppMission mission){
        this.mission = mission;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mission already in the field wins; the arguments are read only when it is null.
        if(mission == null && getArguments() != null) {
            mission = (AppMission) getArguments().getSerializable("mission");
        }
        if(mission != null) {
            rewards = mission.getRewardList();
        }else{
            // With no mission, an empty list still gives the adapter rows to work with, so the
            // list just shows nothing.
            rewards = new ArrayList<DataAppMissionTableItem>();
        }
        // Built before any view exists; onViewCreated attaches it to the list.
        adapter = new MissionRewardTableAdapter(getActivity(), rewards);
        hint = mission != null ? mission.getHint() : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        View view =  inflater.inflate(R.layout.layout_popup_app_mission, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView hintView = (TextView) view.findViewById(R.id.tv_dialog_app_hint);
        //内容列表
        ListView missionList = (ListView) view.findViewById(R.id.lv_dialog_app_list);
        //标题栏
        TextView titleView = (TextView) view.findViewById(R.id.tv_dialog_app_mission_title);
        missionList.setAdapter(adapter);
        hintView.setText(hint);
        // With no mission, the title is set to null, like the hint.
        titleView.setText(mission != null ? mission.getTitle() : null);
    }

}
