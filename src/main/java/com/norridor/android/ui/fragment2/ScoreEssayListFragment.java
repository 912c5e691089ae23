/*
 * Lists score essays for one app, showing either everyone's or the current user's, as chosen by
 * the type argument. The type picks the request endpoint, the header text format, the rating
 * drawable and the page title. Each response also carries the overall and personal scores, which
 * parseList stores in fields and updateScoreHeader shows after onLoadResult. Posting a score opens
 * PostEssayFragment with this fragment as its ResultCallback, and onResult then reloads the list.
 * Likes run AddEssayLikeTask, which answers through onEssayLiked.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayScoreAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.AppScoreEssayListData;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Score_Essay;
import com.norridor.android.entity.json.ScoreEssayListJson;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment.PostEssayFragment;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.util.RatingBarUtils;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ViewUtils;
import net.melvono.common.widget.abslistview.OnBottomScrollListener;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;
import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 应用详情，评测列表
public class ScoreEssayListFragment extends ScrollListFragment<ListItem_Score_Essay, Void, ScoreEssayListJson>
		implements UserSession.AccountListener, ItemClickListener<ListItem_Score_Essay>, EssayLikeCallback, ResultCallback, CanScrollVerticallyDelegate {

	private static final String ARG_TYPE = "type";

	private static final String ARG_APP_NAME = "appName";

	private static final String ARG_APP_ID = "appId";
	//总体评分
	public static final int SCORE_ALL = 1;
	//我的评分
	public static final int SCORE_MINE = 2;


	private View emptyView;

	private EssayScoreAdapter adapter;

	private TextView scrollToTopView;

	private TextView scoreHeaderView;

	private RatingBar ratingBar;

	private ImageButton scoreButton;

	private String scoreTitleFormat;

	private int scoreDrawableRes;

	/**
	 * Formats a score with exactly one decimal, so 7 shows as 7.0 and 8.46 as 8.5.
	 */
	private DecimalFormat scoreFormat = new DecimalFormat("0.0");

	/**
	 * Both scores stay 0 until a response is parsed, so the header first shows zero scores.
	 */
	private float score = 0f;

	private float myScore = 0f;

	private int appId;

	private String appName;

	private int type;

	public static ScoreEssayListFragment newInstance(int appId, String appName, int type) {
		ScoreEssayListFragment fragment = new ScoreEssayListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_APP_ID, appId);
		args.putString(ARG_APP_NAME, appName);
		args.putInt(ARG_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Asks for page 1 on reload and otherwise for the next page from the base class. The type
	 * query value is always 0; the fragment's own type picks the endpoint instead. userId and
	 * sessionId are sent only when a session id exists.
	 */
	private String buildRequestUrl(int userId, String sessionId, boolean isReload) {
		Map<String, String> map = new HashMap<String, String>();
		int p = 1;
		if(!isReload) {
			p = getNextPage();
		}
		map.put(ARG_APP_ID, Integer.toString(appId));
		map.put("type", Integer.toString(0));
		map.put("p", Integer.toString(p));
		if(!TextUtils.isEmpty(sessionId)) {
			map.put("userId", String.valueOf(userId));
			map.put("sessionId", sessionId);
		}

		String url = "";
		switch(type) {
		case SCORE_ALL:
			url = "http://api.games.example/essay/nativeGamescoreList/";
			break;
		case SCORE_MINE:
			url = "http://api.games.example/essay/nativeMyGamescoreList/";
			break;
		}
		return RequestSigner.buildUrl(url, map);
	}

	@Override
	public RequestConfig<ScoreEssayListJson> createRequest(boolean isReload) {
		int userId = UserSession.getInstance().getUserId();
		String sessionId = UserSession.getInstance().getSessionId();
		return new RequestConfig<ScoreEssayListJson>(buildRequestUrl(userId, sessionId, isReload), ScoreEssayListJson.class);
	}

	@Override
	public int getLayoutId() {
		return R.layout.listfragment_score_essaylist;
	}

	/**
	 * Leaves the items as they are and only asks the loader to reload. onResult and
	 * onUserInfoChanged go through this same loader.
	 */
	public void reloadData() {
		loader.reload();
	}

	@Override
	public void onResult(boolean isRefresh) {
		try {
			reloadData();
		} catch(Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Does nothing until onViewCreated has found both header views. The chosen score is formatted
	 * to one decimal, placed into the HTML title format and parsed, so 8.46 becomes the text 8.5.
	 * The raw value goes to the rating bar together with 10f.
	 */
	public void updateScoreHeader() {
		if(scoreHeaderView != null && ratingBar != null) {
			RatingBarUtils.setRatingDrawable(ratingBar, scoreDrawableRes);
			switch(type) {
			case SCORE_ALL:
				scoreHeaderView.setText(Html.fromHtml(String.format(scoreTitleFormat, scoreFormat.format(score))));
				RatingBarUtils.setRatingProgress(ratingBar, score, 10f);
				break;
			case SCORE_MINE:
				scoreHeaderView.setText(Html.fromHtml(String.format(scoreTitleFormat, scoreFormat.format(myScore))));
				RatingBarUtils.setRatingProgress(ratingBar, myScore, 10f);
				break;
			}
		}
	}

	@Override
	public List<ListItem_Score_Essay> parseList(ScoreEssayListJson json) {
		// Stores both scores from the response before returning its items. If either score string
		// fails to parse, for example a null or non-numeric value, the whole page comes back as
		// null and its items are dropped. score keeps its new value when only myScore fails.
		if(json != null) {
			List<ListItem_Score_Essay> temp = null;
			AppScoreEssayListData data = json.getData();
			if(data != null) {
				try {
					score = Float.parseFloat(data.getScore());
					myScore = Float.parseFloat(data.getMyScore());
					temp = data.getList();
				} catch(Exception e) {
					return null;
				}
			}

			return temp;
		}
		return null;
	}

	@Override
	protected boolean shouldAutoLoad() {
		return true;
	}

	@Override
	protected ListAdapter2<ListItem_Score_Essay> getAdapter2() {
		return adapter;
	}

	/**
	 * Returns true for the two buttons handled here and leaves other views to the base class. The
	 * score button opens PostEssayFragment for a logged-in user and LoginFragment otherwise, and
	 * reports the click either way. An exception is swallowed and falls through to the base class.
	 */
	@Override
	protected boolean handleClick(View view) {
		try {
			switch(view.getId()) {
			case R.id.ib_score_essay:
				if(UserSession.getInstance().isLoggedIn()) {
					if(MainActivity.getInstance() != null) {
						MainActivity.getInstance().addFragment(PostEssayFragment.newInstance(appId, 0, 1, null, this));
					}
				} else {
					addFragment(LoginFragment.newInstance(this, null));
				}
				showMessageWithCode("020018", R.string.label_post_essay_score_btn_click);
				return true;
			case R.id.tv_scroll_to_top:
				scrollToTop();
				showMessageWithCode("020019", R.string.tag_scroll_to_top);
				return true;
			}
		} catch(Exception e) {
		}

		return super.handleClick(view);
	}

	@Override
	protected String getPageName() {
		String title = getStringSafe(R.string.tag_score_essay_list);
		switch(type) {
		case SCORE_MINE:
			title = getStringSafe(R.string.tag_score_essay_list_mine);
			break;
		}
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read after super.onCreate; missing values default to 0 or an empty
		// name. The adapter is built with the type, and the account listener added here is removed
		// in onDestroy.
		Bundle args = getArguments();
		if(args != null) {
			appId = args.getInt(ARG_APP_ID, 0);
			appName = args.getString(ARG_APP_NAME, "");
			type = args.getInt(ARG_TYPE, 0);
		}
		adapter = new EssayScoreAdapter(this, getActivity(), items, true, type, this);
		UserSession.getInstance().addAccountListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserSession.getInstance().removeAccountListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyView = view.findViewById(R.id.iv_essaylist_empty);
		emptyView.setOnClickListener(this);
		scrollToTopView = (TextView) view.findViewById(R.id.tv_scroll_to_top);
		scrollToTopView.setOnClickListener(this);
		scoreHeaderView = (TextView) view.findViewById(R.id.tv_header_score);
		ratingBar = (RatingBar) view.findViewById(R.id.rb_header_essay_score);
		scoreButton = (ImageButton) view.findViewById(R.id.ib_score_essay);
		if(scoreButton != null) scoreButton.setOnClickListener(this);
		// Header setup runs only when the layout has a header text view. Only SCORE_ALL and
		// SCORE_MINE set the format, drawable and title.
		if(scoreHeaderView != null) {
			switch(type) {
			case SCORE_ALL:
				scoreTitleFormat = getStringSafe(R.string.text_header_app_detail_score_average);
				scoreDrawableRes = R.drawable.score_yellow_16dp;
				setTitle(getFormattedString(R.string.text_title_score_all, appName));
				break;
			case SCORE_MINE:
				scoreTitleFormat = getStringSafe(R.string.text_header_app_detail_score_mine);
				scoreDrawableRes = R.drawable.score_blue_16dp;
				setTitle(getFormattedString(R.string.text_title_score_mine, appName));
				break;
			}
			updateScoreHeader();
		}
		if(adapterView instanceof ListView) {
			((ListView) adapterView).setFastScrollEnabled(true);
		}
		setScrollListener(new OnBottomScrollListener() {
			private int lastFirstVisibleItem = 0;

			@Override
			public void onReachBottom() {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// 向上滚动时显示“回到顶部”，向下滚动或回到顶部时隐藏
				if(lastFirstVisibleItem >= firstVisibleItem && firstVisibleItem != 0) {
					if(lastFirstVisibleItem > firstVisibleItem) {
						setScrollToTopVisibility(View.VISIBLE);
					}
				} else {
					setScrollToTopVisibility(View.GONE);
				}
				lastFirstVisibleItem = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
			}
		});
	}
	/**
	 * Has no effect until onViewCreated has found the button.
	 */
	public void setScrollToTopVisibility(int visibility) {
		if (scrollToTopView != null) {
			scrollToTopView.setVisibility(visibility);
		}
	}

	@Override
	public void onItemClick2(ListItem_Score_Essay item, View childView, int position) {
		try {
			switch(childView.getId()) {
			case R.id.layout_listitem_essay_reply:
				addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), true, this));
				showFormattedToast(R.string.label_common_item_reply);
				break;
			case R.id.layout_listitem_essay_like:
				// Liking uses the same login check and tag reading as the other essay list: true
				// in KEY_IS_LIKE sends status 1, false sends status 0, and a guest goes to the
				// main fragment. The reply and detail paths pass only this fragment to
				// EssayDetailFragment. Each path shows a toast rather than a coded message.
				if(UserSession.getInstance().isLoggedIn()) {
					Object likeFlag = childView.getTag(Constants.KEY_IS_LIKE);
					if(likeFlag != null && likeFlag instanceof Boolean) {
						int likeStatus = ((Boolean) likeFlag) ? 1 : 0;
						int userId = UserSession.getInstance().getUserId();
						String sessionId = UserSession.getInstance().getSessionId();
						TaskExecutor.execute(new AddEssayLikeTask(getActivity(), item.getEssayId(), likeStatus, userId, sessionId, this));
						showLikeMessage(likeStatus);
					}
				} else {
					MainActivity.showMainFragment(getActivity());
				}
				break;
			default:
				addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), this));
				showFormattedToast(R.string.label_common_essay_detail);
				break;
			}
		} catch(Exception e) {
		}
	}

	@Override
	public void onEssayLiked(int essayId, int status, DataEssayLike dataEssayLike) {
		// A matching item is marked liked with one more support for status 0. Otherwise it is
		// marked unliked with one less support, never going below zero. The points toast appears
		// for every like that returns data, even when zero points were added.
		for(ListItem_Score_Essay item : items) {
			if(item.getEssayId() == essayId) {
				item.setIsLike(status == 0);
				if(dataEssayLike != null && status == 0) {
					this.showToast(getFormattedString(R.string.text_community_like_success_addpoint, dataEssayLike.getAddPoint()));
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
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCountUpdated(int code, int type) {
		// Only shows the message for the error code; nothing is forwarded.
		showToast(ErrorMessages.errorMessage(code, null));
	}

	private void showLikeMessage(int status) {
		switch(status) {
		case 0:
			showFormattedToast(R.string.label_common_item_like);
			break;
		case 1:
			showFormattedToast(R.string.label_common_item_dislike);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUserInfoChanged(UserInfoData userInfoData) {
		loader.reload();
	}

	@Override
	public void onLoadResult(boolean fromNetwork, boolean success, boolean isRefresh, int errorCode, ScoreEssayListJson object) {
		super.onLoadResult(fromNetwork, success, isRefresh, errorCode, object);
		// The empty view follows the item count after any successful load, not just a refresh. The
		// header is redrawn even after a failure, so it keeps the previous scores.
		if(success && items != null) ViewUtils.setVisibility(emptyView, items.size() == 0 ? View.VISIBLE : View.GONE);
		updateScoreHeader();
	}

	/**
	 * Lets the enclosing scrollable container ask whether the list can still scroll in that
	 * direction.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		return ViewCompat.canScrollVertically(adapterView, direction);
	}

	/**
	 * A cancel event is sent first, so any touch in progress on the list ends before the smooth
	 * scroll to row 0 starts. When the view is not a ListView, nothing happens and the method
	 * returns false.
	 */
	public boolean scrollToTop() {
		if(adapterView instanceof ListView) {
			((ListView) adapterView).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			((ListView) adapterView).smoothScrollToPosition(0);
			return true;
		}
		return false;
	}
}
