/*
 * Shows the current month as a sign-in calendar and lets the user sign in for today. newInstance
 * packs the sign-in detail, a millisecond timestamp and a disabled-account flag into arguments.
 * onCreate reads them, builds calendarItems through buildCalendar and wraps them in a
 * CalendarAdapter that onViewCreated attaches to the grid. A click on the sign button calls sign,
 * which posts the request. The reply updates today's cell, the hint count and the signed flag, and
 * through updateSignButton it restyles the button. signed and invalid together decide the button's
 * text, colour and whether it is enabled.
 */
package com.norridor.android.ui.a.mission;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.grid.CalendarAdapter;
import com.norridor.android.entity.CalendarItem;
import com.norridor.android.entity.data.DataSignReward;
import com.norridor.android.entity.data.DetailSignIn;
import com.norridor.android.entity.json.JsonSignReward;
import com.norridor.android.listener.OnConfirmListener;
import com.norridor.android.request.ContextApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.report.Logger;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.bindmobile.verify.VerifyMobileGetMessageFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.widget.ClickSafeButton;
import com.norridor.android.util.DeviceInfo;
import net.youmi.android.libs.common.device.DeviceIdUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 签到界面
 */
public class SignInRequests extends TrackedFragment {

    /**
     * 签到按钮
     */
    private ClickSafeButton signButton;

    /**
     * 签到页的返回按钮
     */
    private ImageView backButton;

    /**
     * 当前时间
     */
    private long timeStamp;

    /**
     * 传递的签到信息
     */
    private DetailSignIn signInfo;

    /**
     * 当前月的日期
     */
    private int today;

    /**
     * 当前月 (JANUARY 为 1)
     */
    private int month;

    /**
     * 当前年
     */
    private int year;

    /**
     * 日历日期列表
     */
    private List<CalendarItem> calendarItems = new ArrayList<>();

    /**
     * 本月已签到日期列表
     */
    private List<Integer> signedDays = new ArrayList<>();

    /**
     * 日历 Adapter
     *
     * @see CalendarAdapter
     */
    private CalendarAdapter adapter;

    /**
     * 日期 GridView
     */
    private GridView calendarGrid;

    /**
     * 当前年月
     */
    private TextView dateText;

    /**
     * 签到提示文字
     */
    private TextView hintText;

    /**
     * 是否已经签到
     */
    private boolean signed = false;

    /**
     * 账号被禁用，为true时签到按钮置灰，点击只提示
     */
    private boolean invalid = false;

    /**
     * 签到提示次数
     */
    private int hintCount;

    /**
     * 签到监听器
     *
     * @see ResultCallback
     */
    private ResultCallback listener;

    /**
     * 界面未附加时，待 onStart 再刷新签到按钮
     */
    private boolean refreshPending;

    /**
     * The listener is set on the instance rather than in the arguments, so a fragment recreated
     * from saved state has no listener.
     */
    public static SignInRequests newInstance(DetailSignIn sign, long timeStamp, ResultCallback listener, boolean invalid) {
        SignInRequests fragment = new SignInRequests();
        Bundle arguments = new Bundle();
        arguments.putSerializable("sign", sign);
        arguments.putLong("time_stamp", timeStamp);
        arguments.putBoolean("invalid", invalid);
        fragment.setArguments(arguments);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * 获取所有已签到日期
     */
    private void loadSignedDays() {
        // Each signed time is treated as seconds, and only its day of month is kept. signedDays
        // therefore holds numbers such as 3 or 17, which buildCalendar compares against day
        // indices.
        signedDays.clear();
        if (signInfo != null) {
            Calendar cal = new GregorianCalendar(Locale.CHINA);
            for (long time : signInfo.getSignedList()) {
                cal.setTime(new Date(time * 1000));
                signedDays.add(cal.get(Calendar.DAY_OF_MONTH));
            }
            // hintCount starts from the server's count and is raised locally after each successful
            // sign-in.
            hintCount = signInfo.getHint();
        }
    }

    /**
     * 获取当前月日历
     */
    private void buildCalendar(long timeStamp) {
        loadSignedDays();

        Calendar cal = new GregorianCalendar(Locale.CHINA);
        // Unlike the signed list, timeStamp is already in milliseconds.
        cal.setTime(new Date(timeStamp));
        year = cal.get(Calendar.YEAR);
        //获取当前月 (JANUARY 为 0)
        month = cal.get(Calendar.MONTH) + 1;
        //获取今天的日期
        today = cal.get(Calendar.DAY_OF_MONTH);

        // Weeks times seven, so a month spanning five weeks gives 35 slots.
        int totalSlots = cal.getActualMaximum(Calendar.WEEK_OF_MONTH) * 7;
        int totalDaysOfMonth = cal.getActualMaximum(Calendar.DATE);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) gets 3 leading blanks.
        int firstSlot = cal.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < firstSlot; i++) {
            calendarItems.add(new CalendarItem(-1, CalendarItem.SignStatus.BLANK));
        }

        for (int i = 1; i <= totalDaysOfMonth; i++) {
            CalendarItem daySign;
            // Days after today cannot be signed yet. Today and earlier days become SIGN or UNSIGN
            // depending on signedDays.
            if (i > today) {
                daySign = new CalendarItem(i, CalendarItem.SignStatus.UNREACH);
            } else {
                if (signedDays.contains(i)) {
                    daySign = new CalendarItem(i, CalendarItem.SignStatus.SIGN);
                } else {
                    daySign = new CalendarItem(i, CalendarItem.SignStatus.UNSIGN);
                }
            }
            // Finding today already signed sets signed before any view exists, so the button first
            // appears in the signed-in state.
            if (i == today) {
                daySign.setToday(true);
                if (CalendarItem.SignStatus.SIGN.equals(daySign.getStatus())) {
                    signed = true;
                }
            }
            calendarItems.add(daySign);
        }

        /**
         * 补足剩余格子占位
         */
        for (int i = calendarItems.size(); i < totalSlots; i++) {
            // Trailing blanks fill the last row. For a 31-day month starting on Wednesday, 3
            // blanks plus 31 days give 34 items, padded to 35 when the month spans five weeks.
            calendarItems.add(new CalendarItem(-1, CalendarItem.SignStatus.BLANK));
        }
    }

    /**
     * 请求服务器签到
     */
    private void requestSign(Map<String, String> signMap) {
        // The reply is handled by the listener below. A null bean leaves the calendar, the
        // counters and the button as they were.
        new ContextApiRequest<JsonSignReward>(getActivity(), "request_sign",
                JsonSignReward.class
                , "https://api.mobi.example/mission/nativeMissionSignin/", signMap, new ResponseListener<JsonSignReward>() {

            @Override
            public void onSuccess(String key, JsonSignReward bean) {
                if (null != bean) {
                    // Only the cell whose day number equals today changes; blank cells carry -1
                    // and never match.
                    for (CalendarItem calendarItem : calendarItems) {
                        if (calendarItem.getDayNum() == today) {
                            calendarItem.setStatus(CalendarItem.SignStatus.SIGN);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // The hint text is rewritten from the incremented count instead of being
                    // reloaded from the server.
                    hintCount++;
                    hintText.setText(getFormattedString(R.string.sign_hint, hintCount));

                    signed = true;
                    DataSignReward reward = bean.getData();
                    if (reward != null) {
                        // The reward toast appears only when the reply carries reward data, while
                        // signed is set either way.
                        showFormattedToast(R.string.sign_success, reward.getSignRewardMili());
                    }
                    updateSignButton();
                }
            }

            @Override
            public void onError(String key, int code, String msg) {
                switch (code) {
                    // Code 640 opens the mobile verification page. When it confirms, the sign-in
                    // is retried with freshly read user and device values, and the confirm
                    // arguments are not used.
                    case 640:
                        showToast(ErrorMessages.errorMessage(code, msg));
                        VerifyMobileGetMessageFragment v = VerifyMobileGetMessageFragment.newInstance();
                        v.setListener(new OnConfirmListener() {
                            @Override
                            public void onConfirm(String no, String code) {
                                int userId = UserSession.getInstance().getUserId();
                                String sessionId = UserSession.getInstance().getSessionId();
                                String imei = DeviceIdUtils.getImei(getActivity());
                                String deviceCode = String.valueOf(DeviceIdUtils.getAndroidId(getActivity()));
                                sign(String.valueOf(userId), sessionId, imei, deviceCode);
                            }
                        });
                        showFragment(v);
                        break;
                    // Code 1003 marks the account as disabled for the rest of this fragment's
                    // life, so later clicks only show the warning.
                    case 1003:
                        showFormattedToast(R.string.avoid_evil);
                        invalid = true;
                        break;
                    default:
                        showToast(ErrorMessages.errorMessage(code, msg));
                        break;
                }
                // Runs for every error, so the button locked in handleClick is unlocked and
                // restyled.
                updateSignButton();
            }
        }).execute();
    }

    /**
     * 更新签到按钮状态
     */
    private void updateSignButton() {
        // The button is unlocked before the attachment check, so even a deferred refresh leaves it
        // clickable.
        Logger.log(this);
        signButton.unlock();
        if (!invalid) {
            // When the fragment is not attached, refreshPending stays true and the return skips
            // styling, and onStart then calls this method again. The flag is cleared only once
            // styling actually runs.
            refreshPending = true;
            if (!isAdded()) {
                return;
            }
            refreshPending = false;
            signButton.setBackgroundResource(signed ? R.drawable.ic_sign_button_pressed : R.drawable.selector_sign_button_yet);
            signButton.setTextColor(getColorValue(R.color.sign_text_color));
        } else {
            // The disabled-account style is applied without the attachment check.
            signButton.setBackgroundResource(R.drawable.selector_btn_grey_reverse);
            signButton.setTextColor(getColorStateListSafe(R.color.selector_text_btn_grey_reverse));
        }
        signButton.setText(signed ? R.string.sign_already : R.string.sign);
        // For a disabled account the button stays enabled even after signing, so clicks still
        // reach handleClick and show the warning. Otherwise it is enabled only until today is
        // signed.
        signButton.setEnabled(!signed || invalid);
    }

    /**
     * 设置签到监听器
     *
     * @param listener 签到监听器
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * 调用签到网络请求
     *
     * @param userId     用户id
     * @param sessionId  会话id
     * @param imei       设备号
     * @param deviceCode 设备编码
     * @see #requestSign(Map)
     */
    public void sign(String userId, String sessionId, String imei, String deviceCode) {
        // Four entries are sent: user id, session id, IMEI and the device code under its own key.
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("sessionId", sessionId);
        map.put("imei", imei);
        map.put("", deviceCode);
        requestSign(map);
    }

    @Override
    protected boolean handleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sign_back:
                navigateBack();
                break;
            case R.id.tv_sign_btn:
                // For a disabled account no request is made, and only the warning toast is shown.
                if (!invalid) {
                    int userId = UserSession.getInstance().getUserId();
                    String sessionId = UserSession.getInstance().getSessionId();
                    String imei = DeviceIdUtils.getImei(getActivity());
                    String deviceCode = String.valueOf(DeviceIdUtils.getAndroidId(getActivity()));
                    sign(String.valueOf(userId), sessionId, imei, deviceCode);
                    // Locked right after sending and unlocked again by updateSignButton on either
                    // the success or the error path.
                    signButton.lock();
                } else {
                    showFormattedToast(R.string.avoid_evil);
                }
                break;
        }

        // The base handler runs for every click, including the two handled above.
        return super.handleClick(v);
    }

    @Override
    protected String getPageName() {
        return getString(R.string.tag_sign);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle arguments = getArguments();
        if (arguments != null) {
            timeStamp = arguments.getLong("time_stamp");
            signInfo = (DetailSignIn) arguments.getSerializable("sign");
            invalid = arguments.getBoolean("invalid");
        } else {
            navigateBack();
        }

        // A missing detail or a zero timestamp leads back, but the calendar below is still built
        // from whatever was read.
        if (signInfo == null || timeStamp == 0) {
            navigateBack();
        }

        // calendarItems is filled here, before any view exists, so the adapter already holds the
        // full month when onViewCreated attaches it.
        buildCalendar(timeStamp);
        adapter = new CalendarAdapter(getActivity(), calendarItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener receives true every time the view is destroyed, whether or not a sign-in
        // happened.
        if (listener != null) {
            listener.onResult(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies a button update that updateSignButton deferred while the fragment was not
        // attached.
        if (refreshPending) {
            updateSignButton();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendarGrid = (GridView) view.findViewById(R.id.gv_sign_calendar);
        calendarGrid.setAdapter(adapter);
        dateText = (TextView) view.findViewById(R.id.tv_sign_date);
        dateText.setText(String.format("", year, month));
        signButton = (ClickSafeButton) view.findViewById(R.id.tv_sign_btn);
        signButton.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.iv_sign_back);
        backButton.setOnClickListener(this);
        hintText = (TextView) view.findViewById(R.id.tv_sign_hint);
        // hintCount comes from loadSignedDays, which ran during onCreate.
        hintText.setText(getFormattedString(R.string.sign_hint, hintCount));

        // The root view also sends its clicks to handleClick, where its id matches neither case
        // and only the base handler runs.
        view.setOnClickListener(this);
        // Applies the initial button state computed from signed and invalid.
        updateSignButton();
    }
}
