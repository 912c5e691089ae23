/*
 * Shows the games of a mission and hands off to the chosen one: a tap dismisses the dialog and
 * sends an account-change broadcast to that game's package through PackageUtils, with the value
 * 800L. newInstance fills the game list through addJallarelGames and also saves the unfiltered
 * list and the mission in the arguments for recreation. onViewCreated sets the title, the HTML
 * hint and the list, and shows the empty notice when no games remain. The "go to game" view
 * switches MainActivity to tab 0.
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
import com.norridor.android.adapter.MissionPopupAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.DataListItemMissionApp;
import com.norridor.android.entity.data.ListItemMission;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mission's games, keeping only entries whose isJallarelGame() is true. The empty notice
 * appears when none are left.
 */
public class GameMissionDialog extends ResourceDialogFragment
    implements View.OnClickListener, ItemClickListener<DataListItemMissionApp>
{
    /**
     * Holds only the entries that passed the filter; the adapter is given this list in onCreate.
     */
    private List<DataListItemMissionApp> apps = new ArrayList<>();
    private ListItemMission mission;
    private MissionPopupAdapter adapter;
    private View emptyNotice;
    private ImageView emptyImage;
    public GameMissionDialog()
    {
        super();
    }

    /**
     * The list is copied into an ArrayList because a plain List is not declared Serializable; the
     * copy is unfiltered and is filtered again on restore.
     */
    public static GameMissionDialog newInstance(ListItemMission mission, List<DataListItemMissionApp> apps)
    {
        GameMissionDialog d = new GameMissionDialog();
        d.setMission(mission);
        d.addJallarelGames(apps);
        Bundle args = new Bundle();
        args.putSerializable("mission", mission);
        args.putSerializable("apps", new ArrayList<>(apps));
        d.setArguments(args);
        return d;
    }

    @Override
    public void onItemClick2(DataListItemMissionApp app, View view, int position)
    {
        // Dismissed first; the package name is then read from the tapped entry.
        dismiss();
        String pkgName = app.getPackageName();
        PackageUtils.sendAccountChangeBroadcast(getActivity(), pkgName, 800L);
    }
    public void setMission(ListItemMission mission)
    {
        this.mission = mission;
    }

    /**
     * Appends in order, so repeated calls accumulate entries. Entries that fail isJallarelGame() are
     * dropped, and a null list throws.
     */
    public void addJallarelGames(List<DataListItemMissionApp> apps)
    {
        for (DataListItemMissionApp app : apps) {
            if (app.isJallarelGame()) {
                this.apps.add(app);
            }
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
        // Restoring only when savedInstanceState is non-null avoids doubling the list on first
        // creation: addJallarelGames appends, so three games set by newInstance would become six.
        if (savedInstanceState != null && getArguments() != null) {
            setMission((ListItemMission) getArguments().getSerializable("mission"));
            addJallarelGames((List<DataListItemMissionApp>) getArguments().getSerializable("apps"));
        }
        // The dialog is passed as the fragment and as the item listener, so taps reach
        // onItemClick2.
        adapter = new MissionPopupAdapter(this, getActivity(), apps, this);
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
        // With no mission the list gets no adapter and the empty notice is not changed.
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
            emptyNotice.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);

            emptyImage = (ImageView) view.findViewById(R.id.iv_dialog_mission_empty_view);
            emptyImage.setImageResource(R.drawable.pic_empty_game_jallarel);
        }
    }
}
