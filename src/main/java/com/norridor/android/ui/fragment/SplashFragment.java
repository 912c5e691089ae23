/*
 * Runs a timed splash screen. onCreate reads a cached splash image URL from preferences, starts an
 * asynchronous startup request tagged with the channel id, and resets the update and essentials
 * flags. onCreateView shows either that image or a bundled drawable, and onViewCreated copies the
 * saved user settings into AppInstance. onResume schedules the hand-off to MainActivity. onValue
 * stores any new image URL from the response, and a URL that arrives after onCreateView only
 * affects later launches.
 */
package com.norridor.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.report.StatsReporter;
import com.norridor.android.task.LoadImageFileTask;
import com.norridor.android.task.RequestTask;
import com.norridor.android.task.callback.BooleanOrValueCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.util.PrefsUtils;
import com.norridor.android.util.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.common.task.TaskExecutor;

import org.json.JSONObject;

public class SplashFragment extends TrackedFragment implements BooleanOrValueCallback<JSONObject> {

	private final String imgUrlKey = "keyImgUrl";

	private String imageUrl; // 图片地址
	/**
	 * Delay in milliseconds between onResume and the jump to the main content.
	 */
	private int delayMillis = 2345; // 延时耗时

	public static Fragment newInstance() {
		return new SplashFragment();
	}

	@Override
	protected String getPageName() {
		return getStringSafe(R.string.tag_splash_page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		// 读取本地图片地址
		String imageUrlTmp = loadImgUrl();
		// An empty cached value leaves imageUrl null, so onCreateView falls back to the bundled
		// drawable.
		if (!TextUtils.isEmpty(imageUrlTmp)) {
		    imageUrl = imageUrlTmp;
		}
		Map<String, String> params = new HashMap<String, String>(1);
		String chnId = Integer.toString(AppInstance.getInstance().getChannelId());
		params.put("chn", chnId);
		String url = RequestSigner.buildUrl("http://api.startup.example/api/nativeStartup/", params);
		// This fragment is passed as the callback, so the response comes back through onValue.
		TaskExecutor.execute(new RequestTask(activity, url, null, this, true, false));
		try {
			// Tracker setup failures are swallowed so the splash flow carries on.
			StatsReporter.getInstance().initTracker();
		} catch (Exception ex) {
		}
		// 默认没有升级和装机必备
		AppInstance.getInstance().setHasUpdate(false);
		AppInstance.getInstance().setHasEssentials(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView iv = new ImageView(getActivity());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// imageUrl is read only here, so a URL that arrives afterwards does not change the image
		// already shown.
		if (!TextUtils.isEmpty(imageUrl)) {
			new LoadImageFileTask(getActivity(), iv).execute(imageUrl);
		} else {
			iv.setImageResource(R.drawable.pic_splash);
		}
		return iv;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 读取配置文件，是否省流量，是否自动删除安装包
		AppInstance.getInstance().setStartupFlag(false);
		// Each setting is read from the "comm_ddd" preferences, and the last argument is its
		// default when unset.
		AppInstance.getInstance().setSaveFlow(
				PrefsUtils.getBoolean2(getActivity(), "comm_ddd", "saveFlow", false));
		AppInstance.getInstance().setAutoDelete(
				PrefsUtils.getBoolean2(getActivity(), "comm_ddd", "autoDelete", false));

		AppInstance.getInstance().setAutoInstall(
				PrefsUtils.getBoolean2(getActivity(), "comm_ddd", "comm_auto_install", true));
		AppInstance.getInstance().setMsgToast(
				PrefsUtils.getBoolean2(getActivity(), "comm_ddd", "msgToast", true));
		AppInstance.getInstance().setPlayDownloadComplete(
				PrefsUtils.getBoolean2(getActivity(), "comm_ddd", "playDownloadComplete", true));
	}

	@Override
	public void onResume() {
		super.onResume();
		// getView is non-null here because onCreateView always returns a view; each resume posts
		// another delayed jump.
		getView().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					jumpToMain();
				} catch (Exception ex) {
				}
			}
		}, delayMillis);
	}

	/**
	 * 跳转到主界面
	 */
	private void jumpToMain() {
		// The switch happens only when the host is a MainActivity; otherwise nothing happens.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).showContent(this);
		}
	}

	@Override
	public void onBoolean(Boolean value) {
		// 暂不处理
	}

	@Override
	public void onValue(JSONObject object) {
		try {
			// A missing "c" defaults to -1, so only a response whose "c" is 0 is used; for
			// example, a "c" of 1 is ignored.
			if (object != null && JsonUtils.getValue(object, "c", -1) == 0) {
				JSONObject json = JsonUtils.getValue(object, "d", (JSONObject) null);
				if (json != null) {
					String imgUrl = JsonUtils.getValue(json, "imgUrl", (String) null);
					// An empty or missing imgUrl keeps the current URL and the stored value.
					if (!TextUtils.isEmpty(imgUrl)) {
						imageUrl = imgUrl;
						saveImgUrl(imgUrl);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 保存图片地址
	 */
	private void saveImgUrl(String url) {
		// This uses the same preferences file and key that loadImgUrl reads.
		PrefsUtils.putString2(mainActivity, "d3f9f032a", "a", url);
	}

	/**
	 * 加载图片地址
	 */
	private String loadImgUrl() {
		return PrefsUtils.getString2(mainActivity, "d3f9f032a", "a", "");
	}

}
