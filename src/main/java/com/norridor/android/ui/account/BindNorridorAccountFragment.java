/*
 * Lets a signed-in user bind an existing account by username and password. A tap on the bind
 * button passes both fields to attemptBind, which validates them, signs the parameters with
 * RequestSigner and enqueues the request through HttpManager, with this fragment as the Retrofit
 * callback. A new attempt cancels the call still held from the previous one. On result code 0 the
 * current session is logged out and the login screen opens prefilled with the entered username.
 * Any other code shows bindoplay_error with that code, and a transport failure shows it with -100.
 */
package com.norridor.android.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.account.UserSession;
import com.norridor.android.util.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;
import net.youmi.android.libs.common.util.StringUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindNorridorAccountFragment extends TrackedFragment implements
		Callback<ResponseBody> {

	private EditText usernameInput, passwordInput;
	private TextView bindButton;

	/**
	 * Holds the last enqueued call so that a repeated tap can cancel it before a new one is sent.
	 */
	private Call pendingCall = null;

	public static BindNorridorAccountFragment newInstance() {
		BindNorridorAccountFragment f = new BindNorridorAccountFragment();
		return f;
	}

	private RequestConfig<JsonBaseImpl> buildBindRequest(int userId,
			String sessionId, String norridorUsername, String norridorPassword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));
		params.put("sessionId", sessionId);
		params.put("username", norridorUsername);
		params.put("password", norridorPassword);

		// The signature is computed over the four entries already in the map and added last, so
		// key is not part of what it signs.
		params.put("key", RequestSigner.computeSign(params));

		String url = "https://api.mobile.example/user/nativeBindAccount/";
		return new RequestConfig<JsonBaseImpl>(url, JsonBaseImpl.class, params);
	}

	/**
	 * Checks run in a fixed order: characters first, then emptiness, then length. isPrintableAscii
	 * accepts empty input, so an empty username passes the first check and is caught by the
	 * empty-account message. For example, the password "abc12" passes the character check but is
	 * rejected as shorter than six characters, while "abc 123" fails the character check because
	 * of the space.
	 */
	private void attemptBind(String norridorUsername, String norridorPassword) {
		if (!isPrintableAscii(norridorUsername)) {
			showToast(getStringSafe(R.string.account_error));
			return;
		}
		if (!isPrintableAscii(norridorPassword)) {
			showToast(getStringSafe(R.string.psw_error));
			return;
		}
		if (StringUtils.isEmpty(norridorUsername)) {
			showToast(getStringSafe(R.string.account_failed_register_empty_account));
			return;
		} else if (StringUtils.isEmpty(norridorPassword)) {
			showToast(getStringSafe(R.string.account_failed_register_empty_password));
			return;
		} else if (norridorPassword.length() < 6) {
			showToast(getStringSafe(R.string.account_failed_register_shorten_length));
			return;
		}
		UserSession session = UserSession.getInstance();
		RequestConfig<JsonBaseImpl> requestConfig = buildBindRequest(
				session.getUserId(), session.getSessionId(), norridorUsername, norridorPassword);
		if (pendingCall != null) {
			pendingCall.cancel();
		}
		pendingCall = HttpManager.getInstance().enqueue(true, pendingCall, requestConfig, this);
	}

	/**
	 * Accepts only characters from 33 to 126, so space, control characters and anything outside
	 * ASCII fail. Null and empty strings return true.
	 */
	private boolean isPrintableAscii(String str) {
		if (str != null) {
			for (char c : str.toCharArray()) {
				if (c <= 32 || c > 126) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected boolean handleClick(View view) {
		boolean handled = false;

		int id = view.getId();
		// Both fields are read on every click, before the id is checked.
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		switch (id) {
		case R.id.btn_bindoplay:
			attemptBind(username, password);
			handled = true;
			break;

		default:
			handled = super.handleClick(view);
			break;
		}

		return handled;
	}

	@Override
	protected String getPageName() {
		return getStringSafe(R.string.tag_bind_norridor_account);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bindoplayaccount, null);
	}

	@Override
	public void onFailure(
			retrofit2.Call<ResponseBody> call,
			Throwable t) {
		// A transport failure has no server code, so -100 is passed to the same error message
		// instead.
		showFormattedToast(R.string.bindoplay_error, -100);
	}

	@Override
	public void onResponse(
			retrofit2.Call<ResponseBody> call,
			retrofit2.Response<ResponseBody> response) {
		try {
			// A null parse result returns without any message. On success the username is re-read
			// from the input and trimmed, and the session is logged out before the login screen
			// opens with that name. Exceptions thrown while handling the reply are swallowed.
			JsonBaseImpl json = ApiUrls.parseResponse(response, JsonBaseImpl.class);
			if(null == json)
				return;
			if (json != null
					&& json.getCode() == 0) {
				showFormattedToast(R.string.bindoplay_success);
				selectTab(2);
				String userName = usernameInput.getText().toString();
				UserSession.getInstance().logout(getActivity());
				showFragment(LoginFragment.newInstance(userName.trim()));
			} else {
				if (json != null) {
					showFormattedToast(R.string.bindoplay_error,
							json.getCode());
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		usernameInput = (EditText) view
				.findViewById(R.id.edt_bindoplay_username);
		passwordInput = (EditText) view
				.findViewById(R.id.edt_bindoplay_password);
		bindButton = (TextView) view.findViewById(R.id.btn_bindoplay);
		bindButton.setOnClickListener(this);

		setTitle(R.string.bind_norridor);
	}
}
