/*
 * Pages through one app's essays, building one signed list URL per page, and lets the user open,
 * reply to or like each entry. The inherited list machinery calls createRequest, then parseList
 * and parseHeader on the JSON, then onLoadResult. A like runs AddEssayLikeTask in the background,
 * which answers through onEssayLiked or onCountUpdated on this fragment. Those results are
 * forwarded to the EssayLikeCallback given to newInstance, and account changes trigger a reload.
 * After a successful refresh, the newest creation time among the loaded essays may be reported to
 * ReadTimeReporter.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.AppEssayListData;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.json.EssayListJson;
import com.norridor.android.entity.primitive.Header_Essay;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.manager.AppListManager;
import com.norridor.android.manager.ReadTimeReporter;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.loader.ListCallback;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ViewUtils;
import net.youmi.android.libs.common.task.TaskExecutor;
import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 应用详情，发帖，提问
public class EssayPostListener extends ScrollListFragment<ListItem_Essay, Header_Essay, EssayListJson>
		implements UserSession.AccountListener, ItemClickListener<ListItem_Essay>, EssayLikeCallback, ListCallback<Header_Essay, EssayListJson>, CanScrollVerticallyDelegate {

	private static final String ARG_APP = "app";

	private static final String ARG_TYPE = "type";

	private DetailItem_App app;

	private EssayListAdapter mAdapter;

	private int type;

	private View emptyView;

	private EssayLikeCallback callback;

	private ResultCallback listener;

	/**
	 * The app and type go into the argument bundle, while the result and like callbacks are kept
	 * only in fields of this instance. The type is stored as a boxed Integer, which onCreate reads
	 * back with getInt.
	 */
	public static EssayPostListener newInstance(DetailItem_App app, int type, ResultCallback listener,
												EssayLikeCallback callback) {
		EssayPostListener essayListFragment = new EssayPostListener();
		Bundle args = new Bundle();
		args.putSerializable(ARG_APP, app);
		args.putSerializable(ARG_TYPE, type);
		essayListFragment.setArguments(args);
		essayListFragment.setResultCallback(listener);
		essayListFragment.setCallback(callback);
		return essayListFragment;
	}

	public void setCallback(EssayLikeCallback callback) {
		this.callback = callback;
	}

	/**
	 * The first type entry of 0 is replaced by the later put, so the request carries the given
	 * type. userId and sessionId are added only when a session id is present, and RequestSigner
	 * turns the map into the final URL.
	 */
	private String buildListUrl(int page, int appId, int userId, String sessionId, int type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appId", Integer.toString(appId));
		map.put("type", Integer.toString(0));
		map.put("p", Integer.toString(page));
		if(!TextUtils.isEmpty(sessionId)) {
			map.put("userId", String.valueOf(userId));
			map.put("sessionId", sessionId);
		}
		map.put("type", String.valueOf(type));
		return RequestSigner.buildUrl("http://api.games.example/essay/nativeEssayList/", map);
	}

	@Override
	public int getLayoutId() {
		return R.layout.listfragment_essaylist;
	}

	@Override
	public View getEmptyView(LayoutInflater inflater, View parentView) {
		return parentView.findViewById(R.id.norridor_emptyView);
	}

	@Override
	public View createHeaderView(LayoutInflater inflater, ListView adapterView) {
		return null;
	}

	/**
	 * Empties the current items and re-enables paging before the loader fetches page 1 again.
	 * Nothing is requested if the loader does not exist yet.
	 */
	public void reloadData() {
		items.clear();
		hasMore = shouldAutoLoad();
		if(loader != null) loader.reload();
	}

	public EssayListJson parseProtocol(String jsonString, Class<EssayListJson> jsonObjectClass) {
		return ApiUrls.getGson().fromJson(jsonString, EssayListJson.class);
	}

	@Override
	public List<ListItem_Essay> parseList(EssayListJson json) {
		if(json != null) {
			AppEssayListData data = json.getData();
			return (data != null) ? data.getList() : null;
		}
		return null;
	}

	@Override
	public Header_Essay parseHeader(EssayListJson json) {
		if(json != null) {
			AppEssayListData data = json.getData();
			if(data != null) {
				Header_Essay header = data.getHeader();
				return header;
			}
		}
		return null;
	}

	@Override
	public boolean hasData() {
		return items.size() != 0;
	}

	public void scrollToSelection() {
		if (adapterView instanceof ListView) {
			((ListView) adapterView).setSelectionAfterHeaderView();
		}
	}

	@Override
	protected String getPageName() {
		return getStringSafe(R.string.tag_essay_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read before super.onCreate, so app and type are set before any
		// base-class setup. Without an app the fragment navigates back, but the adapter is still
		// built. The adapter gets type != 0 as a flag fixed at this point, even if setData changes
		// type later; the account listener added here is removed in onDestroy.
		Bundle args = getArguments();
		if(args != null) {
			app = (DetailItem_App) args.getSerializable(ARG_APP);
			type = args.getInt(ARG_TYPE);
		}
		super.onCreate(savedInstanceState);
		if(app == null) {
			navigateBack();
		}
		mAdapter = new EssayListAdapter(this, getActivity(), items, type != 0, this);
		UserSession.getInstance().addAccountListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserSession.getInstance().removeAccountListener(this);
	}

	@Override
	public RequestConfig<EssayListJson> createRequest(boolean isReload) {
		// A reload always asks for page 1; otherwise the base class supplies the next page number.
		// app must be non-null here, because its id is read.
		int p = 1;
		if(!isReload) {
			p = getNextPage();
		}
		int userId = UserSession.getInstance().getUserId();
		String sessionId = UserSession.getInstance().getSessionId();
		String url = buildListUrl(p, app.getAppId(), userId, sessionId, type);
		return new RequestConfig<EssayListJson>(url, EssayListJson.class);
	}

	@Override
	public void updateHeader() {
	}

	public void setResultCallback(ResultCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = view.findViewById(R.id.iv_essaylist_empty);
		emptyView.setOnClickListener(this);
		if(adapterView instanceof ListView) {
			((ListView) adapterView).setFastScrollEnabled(false);
			adapterView.setVerticalScrollBarEnabled(false);
		}
	}

	@Override
	public void onItemClick2(final ListItem_Essay item, View view, final int position) {
		try {
			switch(view.getId()) {
			case R.id.layout_listitem_essay_reply:
				addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), true, this, listener));
				showMessageWithCode("020011", R.string.label_common_item_reply);
				break;
			case R.id.layout_listitem_essay_like:
				// Liking needs a logged-in user; a guest is sent to the main fragment instead. The
				// KEY_IS_LIKE tag says whether the entry is already liked: true sends status 1
				// (unlike) and false sends status 0 (like). A missing or non-Boolean tag does
				// nothing, and any exception in this method is caught and ignored.
				if(UserSession.getInstance().isLoggedIn()) {
					Object likeFlag = view.getTag(Constants.KEY_IS_LIKE);
					if(likeFlag != null && likeFlag instanceof Boolean) {
						int likeStatus = ((Boolean) likeFlag) ? 1 : 0;
						int userId = UserSession.getInstance().getUserId();
						String sessionId = UserSession.getInstance().getSessionId();
						TaskExecutor.execute(new AddEssayLikeTask(getActivity(), item.getEssayId(), likeStatus, userId, sessionId, this));
						showLikeResult(likeStatus);
					}
				} else {
					MainActivity.showMainFragment(getActivity());
				}
				break;
			default:
				addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), this, listener));
				showMessageWithCode("020008", R.string.label_common_essay_detail);
				break;
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Shows the message for the action just sent, before the server replies: 0 is a like and 1 an
	 * unlike. Any other value shows nothing.
	 */
	private void showLikeResult(int likeStatus) {
		switch(likeStatus) {
		case 0:
			showMessageWithCode("020009", R.string.label_common_item_like);
			break;
		case 1:
			showMessageWithCode("020010", R.string.label_common_item_dislike);
			break;
		}
	}

	@Override
	protected boolean shouldAutoLoad() {
		return true;
	}

	@Override
	public void onEssayLiked(int essayId, int status, DataEssayLike dataEssayLike) {
		// Every item with a matching id is updated. Status 0 marks it liked and adds one support;
		// any other status marks it unliked and removes one support without going below zero. For
		// example, support 5 becomes 6 on status 0, and support 0 stays 0 on status 1. The success
		// toast mentions added points only when they are above zero.
		for(ListItem_Essay item : items) {
			if(item.getEssayId() == essayId) {
				item.setIsLike(status == 0);
				if(dataEssayLike != null && status == 0) {
					this.showToast(dataEssayLike.getAddPoint() > 0 ? getFormattedString(R.string.text_community_like_success_addpoint, dataEssayLike.getAddPoint()) : getString(R.string.text_community_like_success));
				}
				int support = item.getSupport();
				if(status == 0) {
					support++;
					item.setSupport(support);
				} else if(support > 0) {
					item.setSupport(item.getSupport() - 1);
				}
			}
		}
		// The external callback receives the same result, then the adapter redraws from the
		// changed items.
		if(callback != null) {
			callback.onEssayLiked(essayId, status, dataEssayLike);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCountUpdated(int code, int type) {
		showToast(ErrorMessages.errorMessage(code, null));
		if(callback != null) {
			callback.onCountUpdated(code, type);
		}
	}

	@Override
	public void onUserInfoChanged(UserInfoData userInfoData) {
		loader.reload();
	}

	@Override
	protected ListAdapter2<ListItem_Essay> getAdapter2() {
		return mAdapter;
	}

	/**
	 * createRequest reads both fields, so the reload started here already uses the new app and
	 * type.
	 */
	public void setData(DetailItem_App app, int type) {
		this.app = app;
		this.type = type;
		reloadData();
	}

	@Override
	public void onLoadResult(boolean fromNetwork, boolean success, boolean isRefresh, int errorCode, EssayListJson object) {
		super.onLoadResult(fromNetwork, success, isRefresh, errorCode, object);
		try {
			// Only a successful refresh updates the empty view and the report; loading further
			// pages changes neither.
			if(isRefresh && success) {
				int temp = items.size() == 0 ? View.VISIBLE : View.GONE;
				ViewUtils.setVisibility(emptyView, temp);
				// 上报该游戏最新帖子的创建时间
				if(AppListManager.getInstance(getActivity()).hasApp(app.getAppId())) {
					// Takes the largest createTime among all loaded items, which stays 0 when the
					// list is empty. It is reported only for installed apps and only for types 3
					// and 8, each mapped to its own report kind; any exception here is caught and
					// ignored.
					long maxCreateTime = 0;
					for(ListItem_Essay item : items) {
						if(maxCreateTime < item.getCreateTime()) {
							maxCreateTime = item.getCreateTime();
						}
					}
					switch(type) {
					case 3:
						ReadTimeReporter.getInstance().report(getActivity(), app.getAppId(), 2, maxCreateTime);
						break;
					case 8:
						ReadTimeReporter.getInstance().report(getActivity(), app.getAppId(), 3, maxCreateTime);
						break;
					default:
						break;
					}
				}

			}
		} catch(Exception e) {
		}
	}

	/**
	 * Lets the enclosing scrollable container ask whether the list itself can still scroll in the
	 * given direction.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		return ViewCompat.canScrollVertically(adapterView, direction);
	}
}
