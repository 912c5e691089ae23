/*
 * Lists the coupon missions of a CouponMission, and a tap on one asks the server for that mission
 * type's coupon reward. The dialog is both the adapter's item listener and the request's response
 * listener, so taps and replies come back into the same object. On success it opens a
 * ConfirmDialog showing the coupon amount and threshold, then dismisses itself. Either button of
 * that dialog reports result code 1 to this dialog's target fragment, and the positive button
 * first opens CouponFragment in MainActivity. An error becomes a toast.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.CouponMissionAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.CouponMission;
import com.norridor.android.entity.data.DataGetCouponReward;
import com.norridor.android.entity.data.ListItem_CouponMission;
import com.norridor.android.entity.json.JsonGetCouponReward;
import com.norridor.android.request.ContextApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.messageboard.CouponFragment;
import com.norridor.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.youmi.android.libs.common.debug.ErrorLogger;

public class CouponMissionDialog extends ResourceDialogFragment
    implements ItemClickListener<ListItem_CouponMission>, ResponseListener<JsonGetCouponReward>
{

    /**
     * Built in onCreate and attached to the list in onViewCreated.
     */
    private ListAdapter adapter;

    /**
     * Set directly by newInstance or setMission, or restored from the arguments after recreation.
     */
    private CouponMission mission;

    public CouponMissionDialog()
    {
        super();
    }

    /**
     * The mission is kept in a field, read in onCreate, so it must be set before the dialog is
     * added. A recreated dialog reads it back from the arguments.
     */
    public static CouponMissionDialog newInstance(CouponMission couponMission)
    {
        CouponMissionDialog d = new CouponMissionDialog();
        d.setMission(couponMission);
        Bundle args = new Bundle();
        args.putSerializable("mission", couponMission);
        d.setArguments(args);
        return d;
    }

    /**
     * The mission type comes from the tapped item. The user id and session are taken from
     * UserSession when the request is built.
     */
    private Map<String, String> buildRequestParams(int type)
    {
        Map<String, String> params = new HashMap<String, String>();
        int userId = UserSession.getInstance().getUserId();
        String session = UserSession.getInstance().getSessionId();
        params.put("userId", String.valueOf(userId));
        params.put("sessionId", session);
        params.put("missionType", String.valueOf(type));
        return params;
    }

    @Override
    public void onItemClick2(ListItem_CouponMission obj, View v, int position)
    {
        // Every tap sends its own request, tagged with the simple class name as its action.
        ContextApiRequest couponRequest = new ContextApiRequest<>(getActivity(),
                this.getClass().getSimpleName(),
                JsonGetCouponReward.class, "https://api.game.example/mission/nativeGetCouponReward/",
                buildRequestParams(obj.getMissionType()),
                this);
        couponRequest.execute();
    }

    @Override
    public void onError(String action, int errorCode, String errorMsg)
    {
        // ErrorMessages turns the code and server message into the text shown.
        ToastUtils.show(ErrorMessages.errorMessage(errorCode, errorMsg));
    }

    @Override
    public void onSuccess(String action, JsonGetCouponReward response)
    {
        // A null response is ignored and this dialog stays open.
        if (response != null) {
            DataGetCouponReward data = response.getData();
            // The description format takes the coupon amount and then the threshold, in that
            // order.
            ConfirmDialog confirmDialog = ConfirmDialog
                    .newInstance(getString(R.string.get_coupon_success),
                            getFormattedString(R.string.get_coupon_description,
                            data.getCouponMoney(), data.getThreshold()),
                            getString(R.string.know_already),
                            getString(R.string.checout_now)
                    );
            // Read now into a final local so the listener can use it after this dialog has been
            // dismissed.
            final Fragment targetFragment = getTargetFragment();
            confirmDialog.setListener(new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onNegativeClick()
                {
                    if(targetFragment != null){
                        // Result code 1 with no data intent, the same report the positive button
                        // sends.
                        targetFragment.onActivityResult(getTargetRequestCode(),1,null);
                    }
                }

                @Override
                public void onPositiveClick()
                {
                    // If showFragment throws, the exception is logged and the target fragment is
                    // not notified, since that call comes first.
                    try {
                        MainActivity.getInstance().showFragment(CouponFragment.newInstance());
                        if(targetFragment != null){
                            targetFragment.onActivityResult(getTargetRequestCode(),1,null);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });
            // Shown through this dialog's fragment manager before this dialog dismisses itself.
            confirmDialog.show(getFragmentManager(),"get_coupon");
            dismiss();
        }
    }

    public void setMission(CouponMission mission)
    {
        this.mission = mission;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // newInstance already set the field, so the arguments are read only when the fragment was
        // recreated without it.
        if (mission == null && getArguments() != null) {
            mission = (CouponMission) getArguments().getSerializable("mission");
        }
        // Takes the mission from newInstance or setMission; without one the list is empty. The
        // adapter gets this dialog as its item click listener.
        this.adapter = new CouponMissionAdapter(getActivity(),
                mission != null ? mission.getCouponMissionList() : new ArrayList<ListItem_CouponMission>(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialogfragment_mission_coupon, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.lv_dialog_mission_list);
        listView.setAdapter(adapter);
        TextView hint = (TextView) view.findViewById(R.id.tv_dialog_mission_hint);
        // Without a mission, the hint texts are set to null.
        hint.setText(mission != null ? mission.getHint() : null);
        ((TextView) view.findViewById(R.id.tv_dialog_mission_title)).setText(R.string.sign_in_get_coupon);
        ((TextView) view.findViewById(R.id.tv_dialog_mission_hint_blue)).setText(mission != null ? mission.getBlueHint() : null);
    }

}
