/*
 * Shows an essay's web page with a comment composer beneath it that takes text, emoticons,
 * @mentions and up to nine photos from the camera or gallery, plus a single button that likes the
 * essay while the composer is idle. Three flags (emoticonPanelShown, keyboardVisible,
 * photoGridVisible) record which input panel is open; updateActionIcon and handleClick read them
 * to choose that button's icon and action. onCreate reads the newInstance arguments and starts a
 * like-status request whose reply arrives in onResponse, and onViewCreated binds the views. A
 * comment goes from sendComment through postComment into a PostCommentTask, whose callbacks
 * re-enable sending, clear the draft and reload the page; the draft also survives recreation
 * through onSaveInstanceState and onResume.
 */
package com.norridor.android.ui.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.a.callback.ActionCallback;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.listener.PhotoSelectListener;
import com.norridor.android.grid.PhotoGridAdapter2;
import com.norridor.android.adapter2.TextListAdapter;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.DataIsLike;
import com.norridor.android.entity.data.PostCommentResultData;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.entity.js.NorridorJavaScriptInterface;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.entity.json.JsonIsLike;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.picker.ImagePicker;
import com.norridor.android.sharesdk.ShareHelper;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.PostCommentTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.task.callback.LoadCallback;
import com.norridor.android.task.callback.ViewBoundsListener;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.WebBrowserFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.fragment2.FollowUserListFragment;
import com.norridor.android.ui.fragment2.PhotoPickerFragment;
import com.norridor.android.ui.dialog.ProgressDialog2;
import com.norridor.android.ui.dialog.RecyclerDialogFragment;
import com.norridor.android.ui.messageboard.EmoticonPanelFragment;
import com.norridor.android.ui.widget.FixScrollWebView;
import com.norridor.android.ui.widget.KeyboardListenerRelativeLayout;
import com.norridor.android.util.DeviceInfo;
import net.youmi.android.libs.common.device.DeviceIdUtils;
import com.norridor.android.util.EmoticonUtils;
import com.norridor.android.util.MentionUtils;
import com.norridor.android.util.RequestSigner;
import com.norridor.android.j.date.DateFormatUtils;

import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.KeyboardUtils;
import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.common.coder.Md5Utils;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;
import net.youmi.android.libs.common.util.ScreenInfo;
import net.youmi.android.libs.common.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment registers itself as the listener for clicks, focus, text edits, touches, keyboard
 * height, emoticon picks, photo selection, like results, JavaScript-interface updates and the
 * like-status HTTP reply, so most behaviour enters through the overridden interface methods below.
 */
public class EssayDetailFragment extends WebBrowserFragment

		implements Toolbar.OnMenuItemClickListener, TextWatcher, View.OnFocusChangeListener, View.OnTouchListener,
		ItemClickListener<ListItem_Follow_User>, ActionCallback, PhotoSelectListener, ViewBoundsListener, EssayLikeCallback,
		ResultCallback, EmoticonPanelFragment.EmoticonPanelListener, KeyboardListenerRelativeLayout.KeyboardListener, Observer, Callback<ResponseBody> {

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_ESSAY_ID = "essayId";

	private static final String ARG_URL = "url";

	private static final String ARG_COMMENT = "comment";

	private TextView photoCountText;

	private PhotoGridAdapter2 photoAdapter;

	/**
	 * When true, onViewCreated opens the keyboard at once so the user lands in the composer.
	 */
	private boolean commentMode;

	private EditText contentInput;

	private View sendButton;

	private GridView photoGrid;

	private TextView scrollToTopButton;

	private ImageView emoticonButton;

	private ImageView ivAtButton;

	private ImageView ivPhotoCamera;

	private EmoticonPanelFragment emoticonFragment;

	private View emoticonPanel;

	/**
	 * Starting page taken from the arguments; getDefaultUrl returns it, and the back button stops
	 * walking web history once the current URL contains it.
	 */
	private String url3;

	/**
	 * Filled either by setShareInfo or by update from the JavaScript interface; sharing and
	 * onResult both require it to be set.
	 */
	private String appName;

	/**
	 * Set only in update from the JavaScript interface and used when the toolbar title is tapped.
	 */
	private int appId;

	private String shareSummary;

	private String defaultShareImage;

	private String shareImage;

	private int essayId;

	private EssayLikeCallback likeListener;

	private ResultCallback actionListener;

	private boolean emoticonPanelShown;

	private boolean keyboardVisible;

	private boolean photoGridVisible;

	/**
	 * Cached pixel size of the input hint icon's padding, computed on first use in onFocusChange;
	 * 0 means not yet computed.
	 */
	private int iconPadding = 0;

	/**
	 * Current like state; it selects the like icon and decides whether the next tap sends action 0
	 * (like) or 1 (unlike).
	 */
	private boolean liked;

	/**
	 * Chosen by setReplyTarget; 0 selects one analytics code on send and any other value selects
	 * the other.
	 */
	private int replyType;

	/**
	 * Target file of the last camera capture, checked in onActivityResult after the camera
	 * returns.
	 */
	private File cameraFile;

	private RequestConfig<JsonIsLike> likeRequest;

	/**
	 * Pending like-status call, cancelled before a new one is queued so only the latest reply
	 * updates the state.
	 */
	private Call checkCall;

	/**
	 * Last text handed to postComment. It is cleared on success, saved in onSaveInstanceState and
	 * written back into the input in onResume, so a failed or interrupted post keeps the text.
	 */
	private String draftContent;

	/**
	 * Posted with View.post instead of run directly, so the keyboard opens on a later UI pass
	 * after requestFocus has taken effect; it is kept in a field so hideKeyboard can remove a
	 * queued run before it reopens the keyboard.
	 */
	private Runnable showKeyboardTask = new Runnable() {
		@Override
		public void run() {
			if (contentInput != null) {
				KeyboardUtils.showKeyboard(contentInput.getContext(), contentInput);
			}
		}
	};

	/**
	 * EXTRA_OUTPUT makes the camera app write the full image into saveFile rather than returning a
	 * thumbnail, which is why onActivityResult reads the file and not the intent data.
	 */
	public static Intent createCaptureIntent(File saveFile) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
		return intent;
	}

	/**
	 * Does nothing when the panel is already hidden, so the icon is only refreshed on a real
	 * change.
	 */
	private void hideEmoticonPanel() {
		if (emoticonPanelShown) {
			if (emoticonPanel != null) {
				emoticonPanel.setVisibility(View.GONE);
			}

			emoticonPanelShown = false;

			updateActionIcon();
		}
	}

	/**
	 * emoticonPanel is not null-checked here, so this may only be called after onViewCreated has
	 * bound the views. The input is focused first so an emoticon picked next is inserted at its
	 * cursor.
	 */
	private void showEmoticonPanel() {
		if (contentInput != null) {
			contentInput.requestFocus();
		}
		emoticonPanel.setVisibility(View.VISIBLE);

		emoticonPanelShown = true;

		updateActionIcon();
	}

	/**
	 * Clears the emoticon flag without hiding the panel view or refreshing the icon, so callers
	 * hide the panel themselves before calling this.
	 */
	private void showKeyboard() {
		if (contentInput != null) {
			contentInput.requestFocus();
			contentInput.post(showKeyboardTask);
		}

		emoticonPanelShown = false;
	}

	/**
	 * Removing the queued showKeyboardTask first prevents a show posted moments earlier from
	 * reopening the keyboard after this hide.
	 */
	private void hideKeyboard() {
		if (contentInput != null) {
			contentInput.removeCallbacks(showKeyboardTask);
			KeyboardUtils.hideKeyboard(getActivity());
		}
	}

	private void showPhotoGrid() {
		if (photoGrid != null) {
			photoGrid.setVisibility(View.VISIBLE);
			photoGridVisible = true;
		}
	}

	private void hidePhotoGrid() {
		if (photoGrid != null) {
			photoGrid.setVisibility(View.GONE);
			photoGridVisible = false;
		}
	}

	/**
	 * Hides the photo grid and the emoticon panel before raising the keyboard, leaving the
	 * keyboard as the only open input panel.
	 */
	private void resetInputPanels() {
		hidePhotoGrid();
		hideEmoticonPanel();
		showKeyboard();
	}

	/**
	 * The one button has four looks: keyboard icon while only the panel is open, emoticon icon
	 * while only the keyboard is open, like icon (orange when liked) when nothing is open and the
	 * input is empty, and emoticon icon when nothing is open but text exists. If the keyboard and
	 * the panel are both flagged open, no branch matches and the icon stays as it was.
	 */
	private void updateActionIcon() {
		if (emoticonButton != null) {
			if (emoticonPanelShown && !keyboardVisible) {// 显示如表情面板，改成显示键盘
				emoticonButton.setImageResource(R.drawable.selector_post_keyboard);
			} else if (!emoticonPanelShown && keyboardVisible) {// 显示如键盘，改成显示如表情
				emoticonButton.setImageResource(R.drawable.selector_post_emoticon);
			} else if (isInputEmpty() && !keyboardVisible && !emoticonPanelShown) {// 啥也没有显示，且输入为空，显示点赞
				if (liked) {
					emoticonButton.setImageResource(R.drawable.ic_like_large_orange);
				} else {
					emoticonButton.setImageResource(R.drawable.selector_like_btn);
				}
			} else if (!isInputEmpty() && !keyboardVisible && !emoticonPanelShown) {// 啥也没有显示，有输入内容时，显示表情面板
				emoticonButton.setImageResource(R.drawable.selector_post_emoticon);
			}
		}
	}

	/**
	 * All overloads end in the five-argument version. The two listeners are stored as instance
	 * fields rather than Bundle arguments, so a fragment rebuilt by the system from its arguments
	 * alone has neither listener.
	 */
	public static EssayDetailFragment newInstance(int essayId, String url, EssayLikeCallback cb) {
		return newInstance(essayId, url, false, cb);
	}

	public static EssayDetailFragment newInstance(int essayId, String url, EssayLikeCallback cb, ResultCallback actionListener2) {
		EssayDetailFragment fragment = newInstance(essayId, url, cb);
		fragment.setActionListener(actionListener2);
		return fragment;
	}

	public static EssayDetailFragment newInstance(int essayId, String url, boolean comment, EssayLikeCallback cb) {
		return newInstance(essayId, url, comment, cb, null);
	}

	public static EssayDetailFragment newInstance(int essayId, String url, boolean comment, EssayLikeCallback cb, ResultCallback actionListener) {
		EssayDetailFragment fragment = new EssayDetailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_ESSAY_ID, essayId);
		args.putString(ARG_URL, url);
		args.putBoolean(ARG_COMMENT, comment);
		fragment.setArguments(args);
		fragment.setLikeListener(cb);
		fragment.setActionListener(actionListener);
		return fragment;
	}

	/**
	 * Puts userId, sessionId and essayId into a map that RequestSigner.buildUrl turns into the
	 * request URL; the reply is parsed as JsonIsLike.
	 */
	private RequestConfig<JsonIsLike> buildLikeCheckRequest(int userId, String sessionId, int essayId) {
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("userId", Integer.toString(userId));
		params.put("sessionId", sessionId);
		params.put("essayId", String.valueOf(essayId));
		String url = RequestSigner.buildUrl("http://api.mobi.example/essay/nativeCheckLike/", params);
		return new RequestConfig<JsonIsLike>(url, JsonIsLike.class);
	}

	/**
	 * The emoticon span is inserted at the selection start, so with a range selected it goes in
	 * front of the range instead of replacing it.
	 */
	private void insertEmoticon(EditText edtComment, Emoticon emoticon) {
		int start = edtComment.getSelectionStart();
		edtComment.getText().insert(start, EmoticonUtils.createEmoticonSpan(getActivity(), emoticon, emoticon.getPhrase()));
	}

	/**
	 * Returns true when the input is empty, which is the reverse of what the name suggests.
	 * Whitespace counts as empty: "  " trims to "", so the input is focused, emptyTip is shown as
	 * a toast and true is returned.
	 */
	private boolean validateNotEmpty(EditText edt, String emptyTip) {
		boolean isEmpty = TextUtils.isEmpty(edt.getText().toString().trim());
		if (isEmpty) {
			edt.requestFocus();
			showToast(emptyTip);
		}
		return isEmpty;
	}

	/**
	 * The text is stored as the draft before the login check, so a user sent to log in finds it
	 * again in onResume. Selected photos with an empty original path are skipped. The send button
	 * stays disabled until one of the task callbacks re-enables it, which blocks double posts.
	 */
	private void postComment(final int essayId, int replyId, final String input, final String deviceId) {
		draftContent = input;

		if (!UserSession.getInstance().isLoggedIn()) {
			showToast(getStringSafe(R.string.please_login_first));
			MainActivity.startLogin(getActivity());
			return;
		}

		final int userId = UserSession.getInstance().getUserId();

		List<String> photos = new ArrayList<String>();
		if (photoAdapter.getSelectedPhotos() != null) {
			for (PhotoInfo entity : photoAdapter.getSelectedPhotos()) {
				String file = entity.getOriginalFilePath();
				if (!TextUtils.isEmpty(file)) {
					photos.add(file);
				}
			}
		}
		// The progress dialog is shown only when the activity is not finishing; both callbacks
		// dismiss it with dismissAllowingStateLoss so a dismissal after state saving does not
		// throw.
		final DialogFragment progress = ProgressDialog2.newInstance("提交中", "请耐心等待...");
		if (!getActivity().isFinishing() && progress != null)
			progress.show(getFragmentManager(), "postEssayComment");
		if (sendButton != null) {
			sendButton.setEnabled(false);
		}
		// The task posts the comment and reports back through the LoadCallback below; each
		// callback body is wrapped in a try block so a failure while updating the UI is logged
		// rather than thrown.
		TaskExecutor.execute(new PostCommentTask(getActivity(), essayId, userId, replyId, input, deviceId, photos, new LoadCallback<JsonBaseImpl<PostCommentResultData>>() {
			@Override
			public void onSuccess(JsonBaseImpl<PostCommentResultData> result) {
				try {
					if (sendButton != null) {
						sendButton.setEnabled(true);
					}
					if (progress != null) {
						progress.dismissAllowingStateLoss();
					}
					if (contentInput != null) {
						contentInput.setText("");
						contentInput.setText("");
					}
					draftContent = "";

					// A null result is treated as a send failure even though onSuccess was called.
					if (result != null) {
						String msg = getStringSafe(R.string.toast_comment_success);
                        // The message upgrades to the points version only when getAddPoint is
                        // positive, for example 5 points gives the formatted add-point text. Any
                        // exception while reading the data is swallowed so the plain success text
                        // is still shown.
                        try {
                            PostCommentResultData data = result.getData();
                            if (null != data) {
                                int point = data.getAddPoint();
                                if (point > 0)
                                    msg = getFormattedString(R.string.toast_comment_success_add_point,point);
                            }
                        } catch (Exception e) {
                        }
                        showToast(msg);

						// Clearing the selected photos and hiding the count badge are posted
						// through ThreadPool instead of being done inline in the callback.
						ThreadPool.getInstance().post(new Runnable() {
							@Override public void run() {
								if (photoAdapter != null) {
									photoAdapter.getSelectedPhotos().clear();
								}
								if (photoAdapter != null) {
									photoAdapter.refresh();
								}
								if (photoCountText != null) {
									photoCountText.setVisibility(View.GONE);
								}
							}
						});

						// Loads the detail URL returned by the server when there is one, otherwise
						// reloads the current page so the new comment appears.
						String url = result.getData().getDetailUrl();
						if (url != null) loadUrl(url);
						else reload();
					} else {
						showToast(getStringSafe(R.string.toast_send_error));
					}

					updateActionIcon();
				} catch (Throwable t) {
					ErrorLogger.log(t);
				}
			}

			@Override
			public void onError(String errorMsg, int errorCode) {
				try {
					if (sendButton != null) {
						sendButton.setEnabled(true);
					}
					if (progress != null) {
						progress.dismissAllowingStateLoss();
					}
					// Code 600 shows its mapped message and then opens login; 603 and 20001 only
					// show the message mapped by ErrorMessages. Any other code shows the server's
					// text, or the generic send error when that text is empty.
					if (errorCode == 600) {
						showToast(ErrorMessages.errorMessage(errorCode, errorMsg));
						MainActivity.startLogin(getActivity());
					} else if (errorCode == 603) {
						showToast(ErrorMessages.errorMessage(errorCode, errorMsg));
					} else if (errorCode == 20001) {
						showToast(ErrorMessages.errorMessage(errorCode, errorMsg));
					} else if (!TextUtils.isEmpty(errorMsg)) {
						showToast(errorMsg);
					} else {
						showToast(getStringSafe(R.string.toast_send_error));
					}
					updateActionIcon();
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}));
	}

	@Override
	protected String getPageName() {
		return getStringSafe(R.string.tag_browser_essay_detail);
	}

	/**
	 * Builds "IMG_<md5>.jpg" from the MD5 of the formatted current time.
	 */
	private String createImageFileName() {
		return String.format("IMG_%s.jpg", Md5Utils.md5(DateFormatUtils.formatDateTime(new Date(System.currentTimeMillis()))));
	}

	/**
	 * Runs only for a logged-in user. Any earlier check is cancelled before the new one is queued,
	 * and the reply is delivered to onResponse or onFailure because this fragment is passed as the
	 * callback.
	 */
	private void checkLikeStatus(int essayId) {
		if (UserSession.getInstance().isLoggedIn()) {
			likeRequest = buildLikeCheckRequest(UserSession.getInstance().getUserId(), UserSession.getInstance().getSessionId(), essayId);
			likeRequest.setCancelled(true);
			likeRequest.setCacheable(false);
			if (checkCall != null) checkCall.cancel();
			checkCall = HttpManager.getInstance().enqueue(true, checkCall, likeRequest, this);
		}
	}

	/**
	 * A missing input counts as empty. The text is not trimmed here, unlike in validateNotEmpty,
	 * so input of only spaces shows the emoticon icon rather than the like icon.
	 */
	private boolean isInputEmpty() {
		return contentInput != null ? TextUtils.isEmpty(contentInput.getText()) : true;
	}

	/**
	 * Action 0 reports a like event and 1 an unlike event; any other value reports nothing.
	 */
	private void reportLikeAction(int action) {
		switch (action) {
			case 0:
				showMessageWithCode("02000803", R.string.label_common_item_like);
				break;
			case 1:
				showMessageWithCode("02000804", R.string.label_common_item_dislike);
				break;
		}
	}

	/**
	 * Offers the source chooser for the remaining slots under the nine-photo limit: with 3 photos
	 * held, remain is 6 and up to 6 more may be picked, while with 9 a limit toast is shown.
	 */
	@Override
	public void onCancel() {
		int remain = (9 - photoAdapter.getPhotoCount());
		if (remain > 0)
			showImageSourceDialog(remain);
		else
			showToast("已经超过图片数量限制！");
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Any non-zero value counts as the keyboard being shown, and the action icon is refreshed to
	 * match.
	 */
	@Override public void onKeyboardHeightChanged(int visibility) {
		keyboardVisible = visibility != 0;
		updateActionIcon();
	}

	@Override public void onCountUpdated(int essayId, int likeCount) {
		if (null != likeListener) likeListener.onCountUpdated(essayId,likeCount);
	}

	/**
	 * Action 0 means the essay is now liked and anything else means it is not. The success toast
	 * is shown only for a like with a non-null result, and the event is then passed on to the
	 * outer likeListener in every case.
	 */
	@Override public void onEssayLiked(int essayId, int action, DataEssayLike result) {
		liked = action == 0;
		updateActionIcon();

		if (result != null) {
			if (action == 0) {
				showToast(getFormattedString(R.string.text_community_like_success, result));
			}
		}

		if (null != likeListener) likeListener.onEssayLiked(essayId,action,result);
	}

	/**
	 * count limits how many photos the gallery picker may return. Choice 0 opens the camera only
	 * when external storage is mounted; choice 1 opens the picker, and if that fails ImagePicker
	 * is reset so stale picker state is cleared.
	 */
	public void showImageSourceDialog(final int count) {
		String title = getStringSafe(R.string.text_select_title);
		final String[] items =
				new String[] { getStringSafe(R.string.text_select_camera), getStringSafe(R.string.text_select_pick) };
		final RecyclerDialogFragment dialog = RecyclerDialogFragment.newInstance(title);
		dialog.setAdapter(new TextListAdapter(items, new ItemClickListener<String>() {
			@Override public void onItemClick2(String item, View view, int position) {
				try {
					dialog.dismissAllowingStateLoss();
					switch (position) {
						case 0: {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								openCamera();
							} else {
								showToast(getStringSafe(R.string.myalbum_no_sdcard_tips));
							}
							break;
						}
						case 1: {
							if (!ImagePicker.getInstance().pickPhotos(EssayDetailFragment.this, count, EssayDetailFragment.this)) {
								showToast(getStringSafe(R.string.myalbum_open_fail_tips));
								ImagePicker.getInstance().reset();
							}
							break;
						}
						default:
							break;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}));
		dialog.show(getChildFragmentManager(), "select");
	}

	/**
	 * Public entry point that hands the arguments straight to postComment.
	 */
	public void submitComment(final int essayId, final int replyId, final String input, final String deviceId) {
		postComment(essayId, replyId, input, deviceId);
	}

	@Override
	protected void onToolbarReady(Toolbar norridorToolbar) {
		norridorToolbar.inflateMenu(R.menu.menu_share);
		norridorToolbar.setOnMenuItemClickListener(this);
	}

	/**
	 * Applies a 10-pixel margin so small scroll jitter does not flicker the button. With oldt 500,
	 * t 480 shows it because 490 < 500, and t 495 changes nothing. Scrolling down by 10 or more,
	 * or reaching the top (t 0), hides it.
	 */
	@Override public void onBoundsChanged(View v, int l, int t, int oldl, int oldt) {
		if (webView != null) {
			if ((t + 10 < oldt) && (t != 0)) {
				scrollToTopButton.setVisibility(View.VISIBLE);
			} else if (t >= (oldt + 10) || (t == 0)) {
				scrollToTopButton.setVisibility(View.GONE);
			}
		}
	}

	public void setLikeListener(EssayLikeCallback likeListener) {
		this.likeListener = likeListener;
	}

	@Override public void onEmoticonSelected(Emoticon emoticon) {
		insertEmoticon(contentInput, emoticon);
	}

	/**
	 * navigateBack closes the following list first. The mention is stored as
	 * "[at_<userId>_<nick>]" wrapped in a span that shows the nick, for example user 42 with nick
	 * "reader" becomes "[at_42_reader]", and it is inserted at the cursor.
	 */
	@Override public void onItemClick2(ListItem_Follow_User item, View view, int position) {
		navigateBack();
		if (contentInput != null && item != null) {
			String atName = String.format("[at_%d_%s]", item.getUserId(), item.getNick());
			int cursorPosition = contentInput.getSelectionStart();
			SpannableString span = MentionUtils.createMentionSpan(contentInput, getContext(), atName, item.getNick());
			contentInput.getText().insert(cursorPosition, span);
		}
	}

	public void setActionListener(ResultCallback actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * A non-empty target replaces the whole input with a "target: " prefix, for example "Floor 3"
	 * gives "Floor 3: ", and appending leaves the cursor after it. The essay id and reply type are
	 * stored even when the input view does not exist yet.
	 */
	public void setReplyTarget(String target, int essayId, int floor, int replyType, boolean showEmoticonPanel) {
		this.essayId = essayId;
		this.replyType = replyType;
		if (contentInput != null) {
			if (!TextUtils.isEmpty(target)) {
				contentInput.setText("");
				contentInput.append(target + ": ");
			}
			if (showEmoticonPanel) {
				resetInputPanels();
			}
		}
	}

	/**
	 * Stores the fields that onMenuItemClick uses for sharing and shows title as the toolbar title
	 * through loadUrlAsync.
	 */
	public void setShareInfo(String summary, String title, String shareIcon, String shareGif) {
		this.shareSummary = summary;
		this.appName = title;
		this.defaultShareImage = shareIcon;
		this.shareImage = shareGif;
		loadUrlAsync(this.appName);
	}

	/**
	 * Runs through ThreadPool. It closes the emoticon panel and the keyboard, adds each photo, and
	 * opens the grid so the new photos are visible. The badge's visibility depends on getCount,
	 * while its text shows getPhotoCount.
	 */
	@Override public void onPhotosSelected(final ArrayList<PhotoInfo> photos) {
		ThreadPool.getInstance().post(new Runnable() {
			@Override public void run() {
				if (emoticonPanelShown) hideEmoticonPanel();
				if (keyboardVisible) hideKeyboard();
				if (photoAdapter != null) {
					for (PhotoInfo photo : photos) {
						photoAdapter.addPhoto(photo);
					}
					photoAdapter.refresh();
				}
				if (!photoGridVisible) showPhotoGrid();
				if (photoAdapter.getCount() > 0) {
					photoCountText.setText(String.valueOf(photoAdapter.getPhotoCount()));
					photoCountText.setVisibility(View.VISIBLE);
				} else {
					photoCountText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Returns true for clicks handled here; any other id goes to the base class.
	 */
	@Override protected boolean handleClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.tv_scroll_to_top: {
				if (webView != null) webView.scrollTo(webView.getScrollX(), 0);
				showMessageWithCode("020019", R.string.tag_scroll_to_top);

				break;
			}
			case R.id.iv_essay_detail_emoticon: {
				// With nothing open and an empty input, this button toggles the like: a liked
				// essay sends action 1 and an unliked one sends action 0, and the result comes
				// back through onEssayLiked.
				if (isInputEmpty() && !keyboardVisible && !emoticonPanelShown) {//啥也没有显示，且输入为空，显示点赞
					if (!UserSession.getInstance().isLoggedIn()) {
						MainActivity.startLogin(getActivity());
						return true;
					}
					int userId = UserSession.getInstance().getUserId();
					String sessionId = UserSession.getInstance().getSessionId();
					int action = liked ? 1 : 0;
					TaskExecutor.execute(new AddEssayLikeTask(getActivity(), essayId, action, userId, sessionId, this));
					reportLikeAction(action);
				} else if (!isInputEmpty() && !keyboardVisible && !emoticonPanelShown) {//啥也没有显示，有输入内容时，显示表情面板
					hidePhotoGrid();
					resetInputPanels();
				} else if (!keyboardVisible && emoticonPanelShown) {//显示如表情面板，改成显示键盘
					hidePhotoGrid();
					hideEmoticonPanel();
					showKeyboard();
				} else if (keyboardVisible && !emoticonPanelShown) {//显示如键盘，改成显示如表情
					hideKeyboard();
					showEmoticonPanel();
				}
				break;
			}
			case R.id.iv_detail_essay_camera: {
				// With no photos held this opens the source chooser for up to 9. Once photos exist
				// it closes the other panels and toggles the grid, so a second tap hides the grid
				// again.
				final int expectCount = (9 - photoAdapter.getPhotoCount());
				if (photoAdapter.getPhotoCount() == 0) {
					if (expectCount > 0) {
						showImageSourceDialog(expectCount);
						reportPageEvent(R.string.label_browser_essay_detail_picture);
					} else {
						showToast(getStringSafe(R.string.myalbum_select_over_limit_tips));
					}
				} else {
					if (emoticonPanelShown)
						hideEmoticonPanel();
					if (keyboardVisible)
						hideKeyboard();
					if (!photoGridVisible) {
						showPhotoGrid();
					} else {
						hidePhotoGrid();
					}
				}

				showMessageWithCode("02000809", R.string.label_browser_essay_detail_picture);

				break;
			}
			// The following-user list receives this fragment as its item listener; a chosen user
			// comes back through onItemClick2 as a mention.
			case R.id.iv_detail_essay_cessay_at: {
				hidePhotoGrid();
				hideEmoticonPanel();
				addFragment(FollowUserListFragment.newInstance(R.string.title_following, R.string.tag_following,
						"http://api.mobi.example/user/nativeFollowingList/", this));
				break;
			}
			case R.id.edt_detail_essay_content: {
				hidePhotoGrid();
				hideEmoticonPanel();
				showKeyboard();
				break;
			}

			case R.id.btnSend: {
				sendComment(essayId, replyType);
				if (replyType == 0)
					showMessageWithCode("02000808", R.string.label_browser_essay_detail_send);
				else
					showMessageWithCode("02000810", R.string.label_browser_essay_detail_send);
				break;
			}

			// Walks back through web history until the current URL contains the starting url3,
			// then falls back to the base class's back handling.
			case R.id.iv_bar_back: {
				if (canGoBack() && !getUrl().contains(url3)) {
					goBack();
				} else {
					return super.handleClick(v);
				}
				break;
			}

			// Uses the appId and appName pushed by the JavaScript interface in update.
			case R.id.tv_bar_title: {
				showFragment(AppDetailFragment.newInstance(appId, appName));
				break;
			}

			default:
				return super.handleClick(v);
		}
		return true;
	}

	/**
	 * The post goes ahead when the camera icon has a drawable or the trimmed text is non-empty;
	 * because of short-circuiting, validateNotEmpty and its toast run only when the icon has no
	 * drawable. The second parameter is passed on as the replyId argument of submitComment.
	 */
	public void sendComment(int essayId, int replyType) {
		if (ivPhotoCamera.getDrawable() != null ||
				!validateNotEmpty(contentInput, getStringSafe(R.string.toast_empty_content))) {
			String content = contentInput.getText().toString().trim();
			hideKeyboardAndPanel();
			// The Android ID, turned into a string, is sent as the device id.
			submitComment(essayId, replyType, content, String.valueOf(DeviceIdUtils.getAndroidId(getActivity())));
		}
	}

	private void hideKeyboardAndPanel() {
		KeyboardUtils.hideKeyboard(getActivity());
		hideEmoticonPanel();
	}

	@Override public void afterTextChanged(Editable s) {
	}

	/**
	 * Reactivates the fragment only once appName is known.
	 */
	@Override public void onResult(boolean success) {
		if (appName != null) setActive(true);
	}

	@Override public void loadUrl(String url) {
		super.loadUrl(url);
	}

	@Override protected String getDefaultUrl() {
		return url3;
	}

	/**
	 * Posts only a setTitle call through ThreadPool; title is not used as a URL.
	 */
	public void loadUrlAsync(final String title) {
		ThreadPool.getInstance().post(new Runnable() {
			@Override public void run() {
				setTitle(title);
			}
		});
	}

	/**
	 * Recomputes the photo count badge after the photo grid confirms a change.
	 */
	@Override public void onConfirm() {
		ThreadPool.getInstance().post(new Runnable() {
			@Override public void run() {
				if (photoAdapter.getCount() > 0) {
					photoCountText.setText(String.valueOf(photoAdapter.getPhotoCount()));
					photoCountText.setVisibility(View.VISIBLE);
				} else {
					photoCountText.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override protected int getLayoutId() {
		return R.layout.fragment_browser_detail_essay;
	}

	/**
	 * After the base class sets the text, the toolbar title is made clickable and routed to
	 * handleClick, which opens the app detail.
	 */
	@Override protected void setTitle(String text) {
		super.setTitle(text);
		if (toolbar != null) {
			TextView tvBarTitle = (TextView) toolbar.findViewById(R.id.tv_bar_title);
			tvBarTitle.setClickable(true);
			tvBarTitle.setOnClickListener(this);
		}
	}

	/**
	 * Only RESULT_OK is handled. Request code 34 is the one openCamera uses; the captured file
	 * must exist before it is added to the grid, shown in the badge and registered with
	 * ImagePicker.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 34: {
				try {
					if (cameraFile != null && cameraFile.exists()) {
						final String imageFile = cameraFile.getAbsolutePath();
						final PhotoInfo photoInfo = new PhotoInfo();
						photoInfo.setOriginalFilePath(imageFile);
						ThreadPool.getInstance().post(new Runnable() {
							@Override public void run() {
								try {
									if (!photoGridVisible) showPhotoGrid();
									photoAdapter.addPhoto(photoInfo);
									photoAdapter.refresh();
									if (photoAdapter.getCount() > 0) {
										photoCountText.setText(String.valueOf(photoAdapter.getPhotoCount()));
										photoCountText.setVisibility(View.VISIBLE);
									} else {
										photoCountText.setVisibility(View.GONE);
									}
									ImagePicker.getInstance().addCapturedPhoto(imageFile);
								} catch (Throwable e) {
									Logger.e(e);
								}
							}
						});
					}
				} catch (Exception e) {
					break;
				}
			}
			default:
				break;
		}
	}

	/**
	 * Sets a soft input mode while attached; onDetach sets a different mode when the fragment
	 * leaves.
	 */
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		setSoftInputMode(19);
	}

	/**
	 * Arguments are read before super.onCreate, so essayId and url3 (returned by getDefaultUrl)
	 * are already set when the base class's onCreate runs. A saved draft is restored here and
	 * written into the input in onResume.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			essayId = args.getInt(ARG_ESSAY_ID);
			url3 = args.getString(ARG_URL);
			commentMode = args.getBoolean(ARG_COMMENT, false);
		}
		handleBackVisibility(essayId > 0);

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			draftContent = savedInstanceState.getString("tempContent");
		}

		// The emoticon panel fragment is placed into the panel container with
		// commitAllowingStateLoss, so committing after state has been saved does not throw.
		emoticonFragment = new EmoticonPanelFragment();
		emoticonFragment.setEmoticonPanelListener(this);

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.layout_essay_detail_emoticon, emoticonFragment);
		ft.commitAllowingStateLoss();

		setHasOptionsMenu(true);

		keyboardVisible = false;
		photoGridVisible = false;

		// Starts the like-status request; the like icon updates when onResponse arrives.
		checkLikeStatus(essayId);
	}

	public EssayLikeCallback getLikeListener() {
		return likeListener;
	}

	public ResultCallback getActionListener() {
		return actionListener;
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Removes the listeners this fragment added to the input, reports false to actionListener, and
	 * stops observing the JavaScript interface, which balances the addObserver call in
	 * onViewCreated.
	 */
	@Override public void onDestroyView() {
		super.onDestroyView();
		if (contentInput != null) {
			contentInput.setOnFocusChangeListener(null);
			contentInput.setOnEditorActionListener(null);
			contentInput.removeTextChangedListener(this);
		}

		if (actionListener != null) {
			actionListener.onResult(false);
		}

		if (jsInterface != null) {
			jsInterface.deleteObserver(this);
		}
	}

	@Override public void onDetach() {
		super.onDetach();
		this.setSoftInputMode(48);
	}

	@Override public void onFailure(Call<ResponseBody> call, Throwable t) {
	}

	/**
	 * A focused input hides its hint icon and the photo grid. An unfocused, empty input shows the
	 * hint icon with 5dp padding, for example density 3.0 gives 15 pixels. Losing focus also
	 * closes the emoticon panel and the grid.
	 */
	@Override public void onFocusChange(View v, boolean hasFocus) {
		if (contentInput != null) {
			if (contentInput.hasFocus()) {
				contentInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				contentInput.setCompoundDrawablePadding(0);
				hidePhotoGrid();
			} else {
				if (contentInput.getText().toString().trim().length() > 0) {
					contentInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					contentInput.setCompoundDrawablePadding(0);
				} else {
					contentInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input, 0, 0, 0);
					if (iconPadding == 0) {
						iconPadding = (int) (5.0f * ScreenInfo.getInstance(getActivity()).getDensity());
					}
					contentInput.setCompoundDrawablePadding(iconPadding);
				}
				if (contentInput != null) {
					hideEmoticonPanel();
				}
				hidePhotoGrid();
			}
		}
	}

	/**
	 * Sharing runs only while the fragment is visible and active, and needs both appName and
	 * shareSummary. The share image falls back to defaultShareImage when shareImage is empty, and
	 * the analytics event is logged even when nothing is shared.
	 */
	@Override public boolean onMenuItemClick(MenuItem item) {
		try {
			int id = item.getItemId();
			switch (id) {
				case R.id.actionbar_share: {
					if (!isVisible() || !isActive()) return false;
					if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(shareSummary)) {
						String shareTitle = getFormattedString(R.string.pattern_share_title,
								getStringSafe(R.string.share_title_essay));
						String shareText = getFormattedString(R.string.pattern_share_essay, shareSummary, this.appName);
						String shareTargeturl =
								getFormattedString(R.string.pattern_url_essay, "http://m.example", essayId);
						String shareImgUrl = TextUtils.isEmpty(shareImage) ? defaultShareImage : shareImage;
						ShareHelper.getInstance(getActivity()).showShareDialog(getChildFragmentManager(), shareTitle, shareText,
								shareTargeturl, shareImgUrl, null);
					}

					showMessageWithCode("02000813", R.string.label_browser_essay_detail_share);
					return true;
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes the like state from the server reply and refreshes the icon; a missing body or missing
	 * data leaves liked unchanged.
	 */
	@Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		if (response != null) {
			JsonIsLike entity = ApiUrls.parseResponse(response, JsonIsLike.class);
			if (entity != null) {
				DataIsLike data = entity.getData();
				if (data != null) {
					liked = data.isLike();
					updateActionIcon();
				}
			}
		}
	}

	/**
	 * Clears the input and appends the draft, so the text is restored with the cursor at its end.
	 */
	@Override public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(draftContent) && contentInput != null) {
			contentInput.setText("");
			contentInput.append(draftContent);
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempContent", draftContent);
	}

	/**
	 * Send is enabled when the trimmed text is non-empty or at least one photo is held, so a
	 * photos-only comment can be sent.
	 */
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			int textLength = contentInput.getText().toString().trim().length();
			sendButton.setEnabled(textLength > 0 || photoAdapter.getPhotoCount() > 0);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Returns false so the touch still reaches the views below after the keyboard and panel are
	 * closed.
	 */
	@Override public boolean onTouch(View v, MotionEvent event) {
		hideEmoticonPanel();
		hideKeyboard();
		return false;
	}

	/**
	 * Binds the composer views and wires this fragment as their listener. photoAdapter is created
	 * only once and reused when the view is recreated, which keeps selected photos, the grid state
	 * and the badge across view rebuilds.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		/** 表情，@的布局*/
		((KeyboardListenerRelativeLayout) view.findViewById(R.id.layout_detail_essay_root)).setListener(this);

		contentInput = (EditText) view.findViewById(R.id.edt_detail_essay_content);
		emoticonButton = (ImageView) view.findViewById(R.id.iv_essay_detail_emoticon);
		ivAtButton = (ImageView) view.findViewById(R.id.iv_detail_essay_cessay_at);
		ivPhotoCamera = (ImageView) view.findViewById(R.id.iv_detail_essay_camera);
		sendButton = view.findViewById(R.id.btnSend);

		contentInput.setOnClickListener(this);
		emoticonButton.setOnClickListener(this);
		ivPhotoCamera.setOnClickListener(this);
		ivAtButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		emoticonPanel = view.findViewById(R.id.layout_essay_detail_emoticon);

		contentInput.setOnFocusChangeListener(this);
		contentInput.addTextChangedListener(this);

		photoGrid = (GridView) view.findViewById(R.id.gv_essay_post_photos);
		if (photoAdapter == null) {
			photoAdapter = new PhotoGridAdapter2(this, getActivity(), this, true);
		}
		// The adapter's image size is used as both the grid spacing and the grid padding.
		int SPACE = photoAdapter.getImageSize();
		photoGrid.setVerticalSpacing(SPACE);
		photoGrid.setHorizontalSpacing(SPACE);
		photoGrid.setPadding(SPACE, SPACE, SPACE, SPACE);
		photoGrid.setAdapter(photoAdapter);

		// The grid is shown again only when it was open before and still has photos; otherwise it
		// starts hidden.
		if (photoGridVisible && photoAdapter != null && photoAdapter.getPhotoCount() > 0) {
			showPhotoGrid();
		} else {
			hidePhotoGrid();
		}

		photoCountText = (TextView) view.findViewById(R.id.tv_photos_count);
		if (photoAdapter.getCount() > 0) {
			photoCountText.setText(String.valueOf(photoAdapter.getPhotoCount()));
			photoCountText.setVisibility(View.VISIBLE);
		} else {
			photoCountText.setVisibility(View.GONE);
		}

		// Sets the initial send state with the same rule as onTextChanged; any exception here is
		// ignored.
		try {
			int textLength = contentInput.getText().toString().trim().length();
			sendButton.setEnabled(textLength > 0 || photoAdapter.getPhotoCount() > 0);
		} catch (Exception e) {
		}

		/** 触摸该布局时隐藏键盘与表情布局*/
		view.findViewById(R.id.layout_essay_detail_clearkeyboard).setOnTouchListener(this);

		// Comment mode opens the keyboard straight away, with the grid and the panel closed.
		if (commentMode) {
			resetInputPanels();
		}

		if (jsInterface != null) {
			jsInterface.addObserver(this);
		}

		// Only a FixScrollWebView reports scroll changes, which drive the scroll-to-top button
		// through onBoundsChanged.
		if (webView != null && webView instanceof FixScrollWebView) {
			((FixScrollWebView) webView).setOnScrollChange(this);
		}

		scrollToTopButton = (TextView) view.findViewById(R.id.tv_scroll_to_top);
		if (scrollToTopButton != null) {
			scrollToTopButton.setOnClickListener(this);
			scrollToTopButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reacts only to a DetailItem_App pushed by a NorridorJavaScriptInterface; the app name and id
	 * are stored for sharing and for the title tap.
	 */
	@Override public void update(Observable observable, Object o) {
		if (observable instanceof NorridorJavaScriptInterface && o instanceof DetailItem_App) {
			appName = ((DetailItem_App) o).getAppName();
			appId = ((DetailItem_App) o).getAppId();
		}
	}

	public String getAppName2() {
		return appName;
	}

	public String getShareSummary() {
		return shareSummary;
	}

	public String getDefaultShareImage() {
		return defaultShareImage;
	}

	public String getShareImage() {
		return shareImage;
	}

	/**
	 * The camera directory is created if missing and cameraFile is remembered before launching, so
	 * onActivityResult can find the capture. When no camera app can handle the intent, a toast is
	 * shown instead.
	 */
	public void openCamera() {
		try {
			if (!PhotoPickerFragment.cameraDir.exists()) {
				PhotoPickerFragment.cameraDir.mkdirs();
			}
			cameraFile = new File(PhotoPickerFragment.cameraDir, createImageFileName());
			Intent intent = createCaptureIntent(cameraFile);
			startActivityForResult(intent, 34);
		} catch (ActivityNotFoundException e) {
			showToast("没有找到照相软件，请安装照相机软件");
		}
	}
}
