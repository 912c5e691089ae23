/*
 * Lists recommended apps for a mission in the shared mission-play layout. newInstance puts the
 * mission and a copy of the apps in the arguments and also sets them directly. onCreate restores
 * them only after recreation and builds the adapter with the fragment manager. onViewCreated sets
 * the title, HTML hint and list, and shows the empty notice for an empty list. The "go to game"
 * view switches MainActivity to tab 0, and onDestroy releases the adapter.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.adapter.RecommendedMissionAdapter;
import com.norridor.android.entity.data.DataListItemMissionRecommended;
import com.norridor.android.entity.data.ListItemMission;
import com.norridor.android.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendedMissionDialog extends ResourceDialogFragment implements View.OnClickListener
{
    /**
     * Filled by addRecommendedApps, which appends every entry without filtering.
     */
    private List<DataListItemMissionRecommended> recommendedApps = new ArrayList<>();
    private ListItemMission mission;
    private RecommendedMissionAdapter adapter;
    private View emptyNotice;
    private ImageView emptyImage;
    public RecommendedMissionDialog()
    {
        super();
    }

    public static RecommendedMissionDialog newInstance(ListItemMission mission, List<DataListItemMissionRecommended> recommendedApps)
    {
        RecommendedMissionDialog d = new RecommendedMissionDialog();
        d.setMission(mission);
        d.addRecommendedApps(recommendedApps);
        Bundle args = new Bundle();
        args.putSerializable("mission", mission);
        // Copied into an ArrayList because a plain List is not declared Serializable.
        args.putSerializable("apps", new ArrayList<>(recommendedApps));
        d.setArguments(args);
        return d;
    }

    public void setMission(ListItemMission mission)
    {
        this.mission = mission;
    }


    /**
     * Appends in order, so repeated calls keep adding; a null list throws.
     */
    public void addRecommendedApps(List<DataListItemMissionRecommended> recommendedApps)
    {
        for (DataListItemMissionRecommended app : recommendedApps) {
            this.recommendedApps.add(app);
        }
    }

    @Override
    public void onClick(View v)
    {
        MainActivity.getInstance().switchTab(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment reads the arguments; on first creation the fields come from
        // newInstance, and reading them again would duplicate every app.
        if (savedInstanceState != null && getArguments() != null) {
            setMission((ListItemMission) getArguments().getSerializable("mission"));
            addRecommendedApps((List<DataListItemMissionRecommended>) getArguments().getSerializable("apps"));
        }
        // The fragment manager is passed in as well as the activity.
        adapter = new RecommendedMissionAdapter(this, getActivity(),getFragmentManager(), recommendedApps);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_dialog_mission_play, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // With no mission nothing is set and the list stays without an adapter.
        if (mission != null) {
            TextView tvHint = (TextView) view.findViewById(R.id.tv_dialog_mission_hint);
            tvHint.setText(Html.fromHtml(mission.getHint()));
            ((TextView) view.findViewById(R.id.tv_dialog_mission_title)).setText(mission.getTitle());
            ListView listView = (ListView) view.findViewById(R.id.lv_dialog_mission_list);
            listView.setAdapter(adapter);

            emptyNotice = view.findViewById(R.id.layout_empty_notice);
            //noinspection ConstantConditions
            view.findViewById(R.id.tv_go_to_game).setOnClickListener(this);

            //列表为空时显示空提示
            emptyNotice.setVisibility(recommendedApps.isEmpty() ? View.VISIBLE : View.GONE);

            emptyImage = (ImageView) view.findViewById(R.id.iv_dialog_mission_empty_view);
            emptyImage.setImageResource(R.drawable.pic_empty_game_jallarel);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // onCreate creates the adapter, so it is set by the time onDestroy runs.
        adapter.release();
    }

}
