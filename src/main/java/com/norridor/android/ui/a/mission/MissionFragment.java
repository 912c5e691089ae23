/*
 * Shows a mission page that loads one signed request and binds its result to a mission list, a
 * sign-in card, a coupon card and a date or holiday header. The request carries the session,
 * device IMEI, version code, installed package names and timezone offset. Clicks open dialogs or
 * child fragments, or post a reward request. Reward, share and dialog results call refreshData,
 * which reloads through the base class loader, and onResume reloads as well. signInStatus is set
 * when the sign-in card is bound; it decides what the sign-in button opens and the signed-in flag
 * written to UserSession after a reward and on destroy.
 */
package com.norridor.android.ui.a.mission;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.MissionListAdapter;
import com.norridor.android.entity.SignInMission;
import com.norridor.android.entity.data.CouponMission;
import com.norridor.android.entity.data.DataGetReward;
import com.norridor.android.entity.data.DetailSignIn;
import com.norridor.android.entity.data.Index_Mission;
import com.norridor.android.entity.data.ListItemMission;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.entity.json.JsonGetReward;
import com.norridor.android.entity.json.JsonMission;
import com.norridor.android.listener.OnConfirmListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.request.ContextApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.sharesdk.ShareHelper;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.base.RefreshDataFragment;
import com.norridor.android.ui.browser.BrowserCommonFragment;
import com.norridor.android.ui.bindmobile.verify.VerifyMobileGetMessageFragment;
import com.norridor.android.ui.dialog.CouponMissionDialog;
import com.norridor.android.ui.dialog.GameMissionDialog;
import com.norridor.android.ui.dialog.RecommendedMissionDialog;
import com.norridor.android.ui.dialog.SignInRewardDialog;
import com.norridor.android.ui.dialog.SingleButtonDialog;
import com.norridor.android.ui.fragment2.RewardHistoryFragment;
import com.norridor.android.ui.widget.button.MissionButton;
import com.norridor.android.util.DeviceInfo;
import net.youmi.android.libs.common.device.DeviceIdUtils;
import com.norridor.android.util.PackageUtils;
import com.norridor.android.util.RequestSigner;
import com.norridor.android.util.ToastUtils;

import net.melvono.common.data.ResponseData;
import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ViewUtils;
import net.youmi.android.libs.common.debug.ErrorLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MissionFragment extends RefreshDataFragment implements ItemClickListener<ListItemMission>, ResultCallback, Callback<ResponseBody> {
	/**
	 * Raw button status from the last bound sign-in mission; before any load it is 0, which makes
	 * the sign-in button open SignInRequests with this fragment as callback. A value of 2 is what
	 * gets written to UserSession as signed in.
	 */
	private int signInStatus;
	private DetailSignIn signInPage;
	private String ruleUrl;
	/**
	 * Server time in milliseconds, from the payload's seconds times 1000; passed on to
	 * SignInRequests.
	 */
	private long timeStamp;

	private ListView missionListView;
	private MissionListAdapter missionAdapter;
	/**
	 * The same list instance is handed to the adapter in onCreate, so reloads refill it in place
	 * instead of replacing it.
	 */
	private List<ListItemMission> missionList = new ArrayList<>();
	private TextView signInTitleText; // 签到-标题
	private TextView signInMiliText; // 签到-牛币数量
	private TextView signInDescText; // 签到-描述
	private MissionButton signInButton; // 签到-按钮
	// 优惠券
	private TextView couponTitleText; // 优惠券-标题
	private TextView couponYellowTitleText; // 优惠券-副标题
	private TextView couponDescText; // 优惠券-描述
	private MissionButton couponButton; // 优惠券-按钮

	// header
	private TextView dateText;
	private TextView weekOrHolidayText;
	private View bannerView;
	private TextView miliBalanceText;

	/**
	 * Set from the "init" argument in onCreate and cleared once the coupon dialog has been opened,
	 * so it acts at most once per instance.
	 */
	private boolean showCouponOnInit = false;


	/**
	 * Most recent share call, kept so a new share request can cancel the one still in flight.
	 */
	private Call shareCall;
	private RequestConfig<JsonBaseImpl> shareRequest;

	/**
	 * Builds the reward request body from session, IMEI, app version code and mission type, all as
	 * strings, so mission type -2 is sent as "-2".
	 */
	private Map<String, String> buildCommonParams(int missionType) {
		int userId = UserSession.getInstance().getUserId();
		String sessionId = UserSession.getInstance().getSessionId();
		String imei = DeviceIdUtils.getImei(getActivity());
		String vc = String.valueOf(DeviceInfo.getVersionCode(getActivity()));

		Map<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(userId));
		params.put("sessionId", sessionId);
		params.put("imei", imei);
		params.put("missionType", String.valueOf(missionType));
		params.put("vc", vc);
		return params;
	}

	private RequestConfig<JsonMission> buildMissionRequest(int userId, String sessionId, String imei, String pns, String vc, TimeZone timezone) {
		// getRawOffset is in milliseconds and ignores daylight saving; for UTC+8 it gives
		// 28800000, sent as 28800 seconds.
		int seconds_ofTimezone = timezone.getRawOffset() / 1000;
		Map<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(userId));
		params.put("sessionId", sessionId);
		params.put("imei", imei);
		params.put("pns", pns);
		params.put("vc", vc);
		params.put("timeZone", String.valueOf(seconds_ofTimezone));
		// The signature covers only the entries already in the map, so it has to be computed after
		// every other field is put.
		params.put("key", RequestSigner.computeSign(params));

		return new RequestConfig<>("http://service.games.example/mission/nativeMissionPage/", JsonMission.class, params);
	}

	private void bindSignInMission(SignInMission signInMission) {
		if (signInMission != null) {
			signInTitleText.setText(signInMission.getTitle());
			signInDescText.setText(signInMission.getDescription());
			// For a reward of 10 this shows "+ 10".
			signInMiliText.setText(String.format("+ %d", signInMission.getRewardMili()));

			// The raw status is stored before the 0-to-1 mapping below, so handleClick still sees
			// 0 while the button is drawn in the style of 1.
			signInStatus = signInMission.getButtonStatus();
			int buttonStatus = signInMission.getButtonStatus();
			if (buttonStatus == 0) {
				buttonStatus = 1;
			}
			signInButton.setButtonStyle(buttonStatus, true);
			signInButton.setText(signInMission.getButtonLabel());
		}
	}

	private void bindCouponMission(CouponMission couponMission) {
		if (couponMission != null) {
			couponTitleText.setText(couponMission.getTitle());
			couponDescText.setText(couponMission.getDescription());
			couponButton.setText(couponMission.getButtonLabel());
			couponYellowTitleText.setText(couponMission.getYellowTitle());
			int buttonStatus = couponMission.getButtonStatus();
			// The second argument is true only for status 1, whereas the sign-in button always
			// passes true.
			couponButton.setButtonStyle(buttonStatus, buttonStatus == 1);
		}
	}

	/**
	 * Posts the mission type for the item. On error, code 1003 shows a dialog, and code 640 shows
	 * a toast and then a phone verification fragment whose confirmation retries with the same
	 * item. Any other code shows a toast. Every error path then reloads the page, and exceptions
	 * raised while handling it are logged.
	 */
	private void getReward(final ListItemMission item) {
		ContextApiRequest<JsonGetReward> request = new ContextApiRequest<>(getActivity(), "REQUEST_MISSION_GET_REWARD", JsonGetReward.class,
				"http://service.games.example/mission/nativeGetMissionReward/", buildCommonParams(item.getMissionType()),
				new ResponseListener<JsonGetReward>() {
					@Override
					public void onError(String tag, int responseCode, String emsg) {
						try {
							switch (responseCode) {
								case 1003: // 防沉迷
									SingleButtonDialog.newInstance(getString(R.string.avoid_evil)).show(getChildFragmentManager(), "warning");
									break;
								case 640: // 未绑定手机
									showToast(ErrorMessages.errorMessage(responseCode, emsg));
									VerifyMobileGetMessageFragment fragment = VerifyMobileGetMessageFragment.newInstance();
									fragment.setListener(new OnConfirmListener() {
										@Override
										public void onConfirm(String userName, String telephone) {
											// The retry goes through this same method, so a second
											// 640 opens the verification fragment again.
											getReward(item);
										}
									});
									showFragment(fragment);
									break;
								default:
									showToast(ErrorMessages.errorMessage(responseCode, emsg));
									break;
							}
							// Reloading after a failure lets the buttons show the status the
							// server now holds.
							refreshData();
						} catch (Exception e) {
							ErrorLogger.log(e);
						}

					}

					@Override
					public void onSuccess(String tag, JsonGetReward response) {
						// A null response ends here with no toast and no reload.
						if (response != null) {
							DataGetReward getRewardData = response.getData();
							if (getRewardData != null) {
								int rewardMili = getRewardData.getRewardMili();
								showFormattedToast(R.string.success_get_reward, rewardMili);
								// The share mission (-2) reports an extra event code on top of the
								// toast.
								if (item.getMissionType() == -2) {
									showMessage("030114");
								}
							}
							refreshData();
							// 本地刷新签到状态
							UserSession.getInstance().setSignedIn(signInStatus == 2);
						}
					}
				});

		request.execute();
	}

	/**
	 * Passing true makes the page open the coupon dialog after its load completes; create() sets
	 * no arguments, so that flag stays false.
	 */
	public static MissionFragment newInstance(boolean init) {
		MissionFragment fragment = new MissionFragment();

		Bundle args = new Bundle();
		args.putBoolean("init", init);
		fragment.setArguments(args);

		return fragment;
	}

	public static MissionFragment create() {
		return new MissionFragment();
	}

	/**
	 * Does nothing while the base class loader is null.
	 */
	private void refreshData() {
		if (loader != null) {
			loader.reload();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mission;
	}

	protected Index_Mission getMissionData(JsonMission mission) {
		return mission != null ? mission.getData() : null;
	}

	/**
	 * The class argument is ignored; the body is always parsed as JsonMission through the shared
	 * Gson.
	 */
	public JsonMission parseResponse(String body, Class<JsonMission> clazz) {
		return ApiUrls.getGson().fromJson(body, JsonMission.class);
	}

	/**
	 * A null response gives null here rather than throwing.
	 */
	@Override
	protected Object convert(ResponseData response) {
		return getMissionData((JsonMission) response);
	}

	@Override
	protected void onToolbarReady(@NonNull Toolbar toolbar) {
		toolbar.inflateMenu(R.menu.menu_button);
		// The action view's text gets this fragment as listener; its id matches the tv_menu_text
		// case in handleClick.
		TextView menuButton = (TextView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_item_button)).findViewById(R.id.tv_menu_text);
		menuButton.setText(R.string.record);
		menuButton.setOnClickListener(this);
	}

	/**
	 * A row click opens a dialog for mission types 1, 4 and -2 once data is loaded, and ignores
	 * other types. A button click acts on the item status: 1 tries to claim, 2 says it is already
	 * claimed, and 3 shows the warning dialog.
	 */
	public void onItemClick2(ListItemMission item, View v, int position) {
		switch (v.getId()) {
			case R.id.layout_list_item_mission:
				if (data != null) {
					switch (item.getMissionType()) {
						case 1: // 玩游戏
							GameMissionDialog.newInstance(item, ((Index_Mission) data).getAppList()).show(getChildFragmentManager(), "play_game_app_list");

							showMessage("030105");
							break;
						case 4: // 推荐游戏
							RecommendedMissionDialog.newInstance(item, ((Index_Mission) data).getRecAppList()).show(getChildFragmentManager(), "play_recommended_game_app_list");

							showMessage("030107");
							break;
						case -2: // 分享
							ShareHelper.getInstance(mainActivity).showDefaultShareDialog(getFragmentManager());
							showMessage("030113");
							break;
					}
				}
				break;
			case R.id.tv_list_item_mission_btn:
				switch (item.getStatus()) {
					case 1:
						int missionType = item.getMissionType();

						// Types 1, 4 and -2 may always claim, while any other type needs adapter
						// task status of at least 2; for example, type 3 with task status 1 only
						// gets the toast.
						boolean canGetReward = missionAdapter.getTaskStatus() >= 2 || missionType == 1 || missionType == 4 || missionType == -2;

						if (!canGetReward) {
							showFormattedToast(R.string.please_paly_game_first);
							// Returning here also skips the event reporting below.
							return;
						} else {
							getReward(item);
						}
						break;
					case 2:
						showToast(getString(R.string.you_have_already_get_bean));
						break;
					case 3:
						SingleButtonDialog.newInstance(getString(R.string.avoid_evil)).show(getChildFragmentManager(), "single_btn");
						break;
				}
				// Runs for every status except the blocked claim above, so types 1 and 4 report
				// their event even when already claimed.
				switch (item.getMissionType()) {
					case 1: // 玩游戏
						showMessage("030106");
						break;
					case 4: // 推荐游戏
						showMessage("030108");
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onLoadingStateChanged(boolean loading) {
		super.onLoadingStateChanged(loading);
		// Hides the content while a load is running and shows it again afterwards.
		ViewUtils.setVisibility(scrollView, loading ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoadComplete(boolean fromCache, boolean refresh) {
		super.onLoadComplete(fromCache, refresh);

		try {
			if (data == null) {
				return;
			}
			List<ListItemMission> newList = ((Index_Mission) data).getMissionList();
			// The list is cleared before addAll, so a null mission list throws there and the catch
			// below logs it, leaving the list empty and the rest of the page unbound.
			missionList.clear();
			missionList.addAll(newList);
			missionAdapter.refresh();

			ruleUrl = ((Index_Mission) data).getRuleUrl();

			signInPage = ((Index_Mission) data).getSignInPage();

			// 设置时间
			timeStamp = ((Index_Mission) data).getTimeStamp() * 1000L;

			// The calendar uses the default timezone, so the shown day follows the device; a
			// payload time of 86400 seconds becomes 86400000 ms.
			Calendar calendar = new GregorianCalendar(Locale.CHINA);
			Date date = new Date(timeStamp);
			calendar.setTime(date);

			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for the label.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DATE);

			dateText.setText(String.format("%d月%d日", month, day));

			String holiday = ((Index_Mission) data).getHoliday();
			if (TextUtils.isEmpty(holiday)) {
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday (2) reads
				// DAYS_OF_WEEK[1]; the range check keeps the index inside that table.
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek >= 1 && dayOfWeek <= 7) {
					weekOrHolidayText.setText(getFormattedString(R.string.day_of_week, Constants.DAYS_OF_WEEK[dayOfWeek - 1]));
				}
				bannerView.setBackgroundResource(R.drawable.pic_mission_banner_normal);
			} else {
				weekOrHolidayText.setText(holiday);
				bannerView.setBackgroundResource(R.drawable.pic_mission_banner_holiday);
			}

			// The balance view is null-checked before use; the other header views are used
			// directly.
			if (miliBalanceText != null) {
				miliBalanceText.setText(String.valueOf(((Index_Mission) data).getMiliBalance()));
			}

			SignInMission signInMission = ((Index_Mission) data).getSignInMission();
			if (signInMission != null) {
				bindSignInMission(signInMission);
			}

			CouponMission couponMission = ((Index_Mission) data).getCouponMission();
			if (couponMission != null) {
				bindCouponMission(couponMission);
			}
			// 参数 init 为 true 时，显示优惠券列表
			if (showCouponOnInit) {
				// Request code 1 ties the dialog's result to the case 1 branch of
				// onActivityResult. Clearing the flag afterwards keeps later reloads, such as the
				// one in onResume, from reopening it.
				CouponMissionDialog couponMissionDialog = CouponMissionDialog.newInstance(((Index_Mission) data).getCouponMission());
				couponMissionDialog.setTargetFragment(this, 1);
				couponMissionDialog.show(getFragmentManager(), "coupon_mission_list");
				showCouponOnInit = false;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}


	@Override
	protected boolean handleClick(View view) {
		boolean handled = true;
		switch (view.getId()) {
			case R.id.tv_menu_text: // 记录
				this.showFragment(RewardHistoryFragment.newInstance());
				showMessage("030101");
				break;
			case R.id.layout_mission_sign: // 签到
				if (data != null) {
					SignInRewardDialog.newInstance(((Index_Mission) data).getSignInMission()).show(getChildFragmentManager(), "sign_in_reward_mili");
				}

				showMessage("030103");
				break;
			case R.id.tv_mission_sign_btn: // 签到-按钮
				// Statuses 0 to 2 open SignInRequests with this fragment as ResultCallback and
				// false, while 3 passes no callback and true. Any other value opens nothing but
				// still reports the event.
				switch (signInStatus) {
					case 0:
					case 1:
					case 2:
						addFragment(SignInRequests.newInstance(signInPage, timeStamp, this, false));
						break;
					case 3:
						addFragment(SignInRequests.newInstance(signInPage, timeStamp, null, true));
						break;
				}
				showMessage("030104");
				break;
			case R.id.layout_mission_coupon: // 优惠券
			case R.id.tv_mission_coupon_btn: // 优惠券-按钮
				if (data != null) {
					CouponMissionDialog couponMissionDialog = CouponMissionDialog.newInstance(((Index_Mission) data).getCouponMission());
					couponMissionDialog.setTargetFragment(this, 1);
					couponMissionDialog.show(getFragmentManager(), "coupon_mission_list");
				}
				// Both views open the same dialog; only the reported event code differs.
				if (view.getId() == R.id.tv_mission_coupon_btn) {
					showMessage("030110");
				} else {
					showMessage("030109");
				}
				break;
			case R.id.tv_beans_rules:
				// 跳转网页
				this.showFragment(BrowserCommonFragment.newInstance(getString(R.string.rules_description), ruleUrl));
				showMessage("030102");
				break;
			default:
				// Ids not handled here go to the base class, whose result is returned.
				handled = super.handleClick(view);
				break;
		}
		return handled;
	}

	@Override
	public void onResult(boolean succeed) {
		if (succeed) {
			refreshData();
		}
	}

	@Override
	protected String getPageName() {
		return getString(R.string.tag_mission);
	}

	@Override
	public ResponseData parseProtocol(String body, Class protocol) {
		return parseResponse(body, protocol);
	}

	@Override
	public RequestConfig<JsonMission> createRequest(boolean showCouponOnInit) {
		int userId = UserSession.getInstance().getUserId();
		String sessionId = UserSession.getInstance().getSessionId();
		String imei = DeviceIdUtils.getImei(getActivity());
		String vc = String.valueOf(DeviceInfo.getVersionCode(getActivity()));
		List<String> pns = PackageUtils.getUserInstalledPackages(getActivity());
		JSONArray array = new JSONArray(pns);
		return buildMissionRequest(userId, sessionId, imei, array.toString(), vc, TimeZone.getDefault());
	}

	@Override
	public Object parseJson(String body, Class clz) {
		// parseJson and parseProtocol both end in parseResponse, so either path yields a
		// JsonMission.
		return parseResponse(body, clz);
	}

	/**
	 * Signs only userId and sessionId and cancels any share call still in flight before enqueueing
	 * the new one; the reply comes back to this fragment's onResponse or onFailure.
	 */
	public void requestShare() {
		int userId = UserSession.getInstance().getUserId();
		String sessionId = UserSession.getInstance().getSessionId();
		Map<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(userId));
		params.put("sessionId", sessionId);
		params.put("key", RequestSigner.computeSign(params));
		shareRequest = new RequestConfig<>("http://service.games.example/mission/nativeShareAppMission/", JsonBaseImpl.class, params);
		if (shareCall != null) {
			shareCall.cancel();
		}
		shareCall = HttpManager.getInstance().enqueue(true, shareCall, shareRequest, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the coupon dialog, is handled; result codes 1 and 2 both reload,
		// and any other result leaves the page unchanged.
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					case 1:
						refreshData();
						break;
					case 2:
						refreshData();
						break;
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate, and the adapter is created here so it exists
		// before onViewCreated attaches it to the list view.
		Bundle bundle = getArguments();
		if (bundle != null) {
			showCouponOnInit = bundle.getBoolean("init", false);
		}
		super.onCreate(savedInstanceState);
		missionAdapter = new MissionListAdapter(getActivity(), missionList, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Writes the signed-in flag from the last bound status whenever the fragment is destroyed.
		UserSession.getInstance().setSignedIn(signInStatus == 2);
	}

	@Override
	public void onFailure(Call<ResponseBody> call, Throwable t) {
		// Also called from onResponse with a null throwable when the body cannot be parsed, so
		// both cases show the same fixed network error text.
		ToastUtils.show("网络错误");
	}

	@Override
	public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		JsonBaseImpl shareResponse = ApiUrls.parseResponse(response, JsonBaseImpl.class);
		if (shareResponse == null) {
			onFailure(call, null);
			return;
		}
		String msg = shareResponse.getMsg();
		int code = shareResponse.getCode();
		// Code 0 counts as success and reloads the page; any other code shows the code with the
		// server message.
		if (code == 0) {
			ToastUtils.show("分享成功!");
			refreshData();
		} else {
			ToastUtils.show(String.format("错误码: %d %s", code, msg));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the fragment resumes, which also covers returning from the sign-in,
		// reward history and browser screens.
		refreshData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// scrollView is assigned before super.onViewCreated so it is already set if the base class
		// setup triggers onLoadingStateChanged.
		scrollView = (ScrollView) view.findViewById(R.id.sv_mission_content);
		super.onViewCreated(view, savedInstanceState);

		missionListView = (ListView) view.findViewById(R.id.lv_mission_index_main);
		missionListView.setAdapter(missionAdapter);

		signInTitleText = (TextView) view.findViewById(R.id.tv_mission_sign_title);
		signInMiliText = (TextView) view.findViewById(R.id.tv_mission_sign_mili);
		signInDescText = (TextView) view.findViewById(R.id.tv_mission_sign_description);
		signInButton = (MissionButton) view.findViewById(R.id.tv_mission_sign_btn);
		signInButton.setOnClickListener(this);

		couponTitleText = (TextView) view.findViewById(R.id.tv_mission_coupon_title);
		couponYellowTitleText = (TextView) view.findViewById(R.id.tv_mission_coupon_yellow_title);
		couponDescText = (TextView) view.findViewById(R.id.tv_mission_coupon_description);
		couponButton = (MissionButton) view.findViewById(R.id.tv_mission_coupon_btn);
		couponButton.setOnClickListener(this);

		//header
		dateText = (TextView) view.findViewById(R.id.tv_mission_index_date);

		// These containers and the rules link share this fragment's click listener, which
		// dispatches by view id.
		view.findViewById(R.id.layout_mission_sign).setOnClickListener(this);
		view.findViewById(R.id.layout_mission_coupon).setOnClickListener(this);
		view.findViewById(R.id.tv_beans_rules).setOnClickListener(this);
		setTitle(R.string.get_bean_for_free);
		weekOrHolidayText = (TextView) view.findViewById(R.id.tv_mission_index_weekorholiday);
		bannerView = view.findViewById(R.id.layout_header_home_banner);

		miliBalanceText = (TextView) view.findViewById(R.id.tv_mission_index_mili_balance);
	}

}
