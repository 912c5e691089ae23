/*
 * Shows a message-board page in the base class's web view, with a native compose bar beneath it
 * for text, emoticons, @mentions and up to nine photos. A send tap runs handleClick, then
 * submitPost, which rejects blank text, then sendMessage2, which checks login, gathers photo paths
 * and runs PostMessageBoardTask; its callbacks restore the bar and reload the page on success. The
 * page's script can call addComment to set the reply target and prefill the input. The flags
 * emoticonVisible, keyboardVisible and photoGridVisible track which input panel is open, and each
 * show or hide helper keeps its flag in step with the view. Unsent text is kept in draftContent
 * across instance-state saves and put back in onResume.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.grid.PhotoGridAdapter2;
import com.norridor.android.adapter2.TextListAdapter;
import com.norridor.android.ui.a.callback.ActionCallback;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.listener.PhotoSelectListener;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.entity.js.NorridorJavaScriptInterface;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.picker.ImagePicker;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.PostMessageBoardTask;
import com.norridor.android.task.callback.LoadCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.WebBrowserFragment;
import com.norridor.android.ui.dialog.ProgressDialog2;
import com.norridor.android.ui.dialog.RecyclerDialogFragment;
import com.norridor.android.ui.messageboard.EmoticonPanelFragment;
import com.norridor.android.ui.fragment2.FollowUserListFragment;
import com.norridor.android.ui.fragment2.PhotoPickerFragment;
import com.norridor.android.ui.widget.KeyboardListenerRelativeLayout;
import com.norridor.android.util.DeviceInfo;
import com.norridor.android.util.EmoticonUtils;
import com.norridor.android.util.MentionUtils;
import com.norridor.android.j.date.DateFormatUtils;
import net.melvono.common.util.KeyboardUtils;
import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.common.coder.Md5Utils;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;
import net.youmi.android.libs.common.util.ScreenInfo;
import net.youmi.android.libs.common.util.ThreadPool;
import swipe.back.lib.core.api.check.SwipeBackChecker;
import swipe.back.lib.core.api.config.SwipeConfigBuilder;
import swipe.back.lib.core.api.listener.SwipeBackListener;
import swipe.back.lib.core.impl.attach.SwipeBackAttacher;
import swipe.back.lib.core.impl.attach.SwipeBackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment itself is handed out as the listener for views, the swipe-back attacher, the follow
 * list, the photo adapter, the emoticon panel and the keyboard-aware root layout, so all these
 * events come back to its methods.
 */
public class MessageBoardDetailFragment extends WebBrowserFragment implements TextWatcher, View.OnFocusChangeListener,
        View.OnTouchListener, SwipeBackChecker, SwipeBackListener, ItemClickListener<ListItem_Follow_User>,
        ActionCallback, PhotoSelectListener, EmoticonPanelFragment.EmoticonPanelListener, KeyboardListenerRelativeLayout.KeyboardListener {
	/**
	 * Passed to startActivityForResult in openCamera and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 34;

	/**
	 * Read from the session once in onCreate and later sent as the recipient id, while the sender
	 * id is read again at send time.
	 */
	private int userId;
	private View sendButton;
	private ViewGroup rootLayout;
	/**
	 * Holds the text of the last send attempt; saved under "tempContent", put back into the input
	 * in onResume, and emptied after a successful send.
	 */
	private String draftContent;

	private View emoticonLayout;
	/**
	 * 表情面板
	 */
	private EmoticonPanelFragment emoticonPanel;
	/**
	 * 留言板发送的内容
	 */
	private EditText contentEdit;
	private ImageView emoticonButton;
	private ImageView cameraButton;
	private ImageView atButton;

	/**
	 * URL from the "url" argument, returned by getDefaultUrl.
	 */
	private String url5;
	/**
	 * 回复的ID
	 */
	private int replyId;

	/**
	 * Changed only by showPhotoGrid and hidePhotoGrid, and only when the grid view exists; it
	 * outlives the view, so onViewCreated uses it to restore the grid.
	 */
	private boolean photoGridVisible;
	private GridView photoGrid;

	private PhotoGridAdapter2 photoAdapter;
	private TextView photoCountText;
	/**
	 * Set from onKeyboardHeightChanged; decides whether hideKeyboard must run before the photo
	 * grid opens.
	 */
	private boolean keyboardVisible;
	private boolean emoticonVisible;
	/**
	 * Where the camera app was told to write its image; onActivityResult reads the photo from this
	 * file.
	 */
	private File cameraPhotoFile;

	/**
	 * Created in onViewCreated when the swipe container exists, and reset after each page load.
	 */
	protected SwipeBackHelper backHelper;

	/**
	 * Returns the bar to typing mode: both panels close, then the input takes focus and the
	 * keyboard is queued to open.
	 */
	private void resetInputPanels() {
		hidePhotoGrid();
		hideEmoticonPanel();
		requestInputFocus();
	}

	/**
	 * Posted to the input so the keyboard opens after focus has been taken; hideKeyboard removes
	 * it so a queued show cannot reopen a keyboard that was just closed.
	 */
	private Runnable showKeyboardTask = new Runnable() {
		@Override
		public void run() {
			KeyboardUtils.showKeyboard(getActivity(), contentEdit);
		}
	};

	/**
	 * While the emoticon panel is open the button shows the keyboard icon, because tapping it then
	 * goes back to the keyboard.
	 */
	private void updateEmoticonIcon() {
		if (emoticonButton != null) {
			if (emoticonVisible) {
				emoticonButton.setImageResource(R.drawable.selector_post_keyboard);
			} else {
				emoticonButton.setImageResource(R.drawable.selector_post_emoticon);
			}
		}
	}

	/**
	 * 关闭键盘和表情
	 */
	private void closeKeyboardAndEmoticon() {
		KeyboardUtils.hideKeyboard(getActivity());
		hideEmoticonPanel();
	}

	/**
	 * The name is "IMG_" plus the MD5 of the formatted current time plus ".jpg", so captures at
	 * different formatted times get different files.
	 */
	private String generateImageFileName() {
		return String.format("IMG_%s.jpg",
				Md5Utils.md5(DateFormatUtils.formatDateTime(new Date(System.currentTimeMillis()))));
	}

	/**
	 * With EXTRA_OUTPUT set, the camera app writes the full image to the given file, which is why
	 * the result is read from cameraPhotoFile and not from the returned intent.
	 */
	public static Intent createCameraIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 创建MessageBoardDetailFragment 的实例
	 */
	public static MessageBoardDetailFragment newInstance(String url,
			int replyId) {
		// The keys "url" and "replyId" are read back in onCreate.
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putInt("replyId", replyId);
		MessageBoardDetailFragment fragment = new MessageBoardDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 添加表情
	 */
	private void insertEmoticon(EditText contentEdit, Emoticon emoticon) {
		// The emoticon goes in at the selection start; any selected text stays where it is.
		int selectionStart = contentEdit.getSelectionStart();
		contentEdit.getText().insert(
				selectionStart,
				EmoticonUtils.createEmoticonSpan(getActivity(), emoticon,
						emoticon.getPhrase()));
	}

	/**
	 * Returns true when the field is empty, the opposite of what the name suggests. Text of only
	 * whitespace counts as empty, and in that case the field takes focus and the message is shown.
	 */
	private boolean validateNotEmpty(EditText editView, String message) {
		String value = editView.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			editView.requestFocus();
			showToast(message);
			return true;
		}
		return false;
	}

	/**
	 * Public entry that hands its arguments straight to sendMessage2.
	 */
	public void sendMessage(int replyId, String msg, String from) {
		sendMessage2(replyId, msg, from);
	}

	private void sendMessage2(int replyId, String msg, String deviceInfo) {
		// Stored before the login check, so a user sent away to log in can have the text put back
		// in onResume.
		draftContent = msg;
		if (!UserSession.getInstance().isLoggedIn()) {
			showToast(getStringSafe(R.string.please_login_first));
			MainActivity.showMainFragment(getActivity());
			return;
		}


		// Only photos with a non-empty original path are uploaded; a null selection list means no
		// photos are sent.
		List<String> selectedPhotos = new ArrayList<>();
		if(photoAdapter.getSelectedPhotos()!=null)
		for (PhotoInfo info : photoAdapter.getSelectedPhotos()) {
			String path = info.getOriginalFilePath();
			if (!TextUtils.isEmpty(path)) {
				selectedPhotos.add(path);
			}
		}

		int toUserId = this.userId;
		int fromUserId = UserSession.getInstance().getUserId();
		// The progress dialog is shown only while the activity is not finishing. The send button
		// stays disabled until one of the two callbacks turns it back on, so a second tap cannot
		// start a second post.
		final DialogFragment dialog = ProgressDialog2.newInstance("提交中", "请耐心等待...");
		if (!getActivity().isFinishing() && dialog != null) {
			dialog.show(getFragmentManager(), "postMessage");
		}
		if (sendButton != null) {
			sendButton.setEnabled(false);
		}
		TaskExecutor.execute(new PostMessageBoardTask(getActivity(), toUserId,
				fromUserId, replyId, msg, selectedPhotos,
				new LoadCallback<JsonBaseImpl>() {

					@Override
					public void onSuccess(JsonBaseImpl result) {
						// Dismissing with state loss allowed lets the callback close the dialog
						// even if it arrives after the fragment state was saved. The input and the
						// draft are cleared even when the result is null.
						try {
							if (sendButton != null) {
								sendButton.setEnabled(true);
							}
							if (dialog != null) {
								dialog.dismissAllowingStateLoss();
							}
							if(contentEdit!=null){
								contentEdit.setText("");
								contentEdit.setText("");
							}
							draftContent = "";
							if (result != null) {
								showToast(getStringSafe(R.string.toast_send_success));
								// A non-null result counts as success: replies go back to top
								// level, the chosen photos and their count badge are cleared, and
								// the page reloads to show the new message.
								MessageBoardDetailFragment.this.replyId = 0;

								ThreadPool.getInstance().post(new Runnable() {
									@Override
									public void run() {
										if(photoAdapter!=null)
										photoAdapter.getSelectedPhotos().clear();
										if(photoAdapter!=null)
										photoAdapter.refresh();
										if(photoCountText!=null)
											photoCountText.setVisibility(View.GONE);
									}
								});
								reload();
							} else {
								showToast(getStringSafe(R.string.toast_send_error));
							}

							// Whatever the result, every input panel and the keyboard are closed
							// after a send returns.
							updateEmoticonIcon();
							hideKeyboard();
							hideEmoticonPanel();
							hidePhotoGrid();

						}catch (Throwable t){
							ErrorLogger.log(t);
						}
					}

					@Override
					public void onError(String error, int errorCode) {
						try {
							if (sendButton != null) {
								sendButton.setEnabled(true);
							}
							if (dialog != null) {
								dialog.dismissAllowingStateLoss();
							}
							// Code 600 also returns the user to the main fragment. Codes 600, 603
							// and 20001 get their text from ErrorMessages; other codes show the
							// server text, or the generic send error when that text is empty. The
							// input text and draft are kept, so the user can send again.
							if (errorCode == 600) {
								showToast(ErrorMessages.errorMessage(errorCode, error));
								MainActivity.showMainFragment(getActivity());
							} else if (errorCode == 603) {
								showToast(ErrorMessages.errorMessage(errorCode, error));
							} else if (errorCode == 20001) {
								showToast(ErrorMessages.errorMessage(errorCode,error));
							} else if (!TextUtils.isEmpty(error)) {
								showToast(error);
							} else {
								showToast(getStringSafe(R.string.toast_send_error));
							}

							updateEmoticonIcon();
						}catch (Exception e){
							ErrorLogger.log(e);
						}
					}
				}));
	}

	/**
	 * 隐藏表情面板
	 */
	private void hideEmoticonPanel() {
		// Acts only when the panel is marked open, so the icon is refreshed only on a real change.
		if (emoticonVisible) {
			if (emoticonLayout != null) {
				emoticonLayout.setVisibility(View.GONE);
			}
			emoticonVisible = false;
			updateEmoticonIcon();
		}
	}

	/**
	 * 显示表情面板
	 */
	private void showEmoticonPanel() {
		// Focus goes to the input so chosen emoticons land there. emoticonLayout is used without a
		// null check, so this runs only after onViewCreated has bound it.
		if (contentEdit != null) {
			contentEdit.requestFocus();
		}

		emoticonLayout.setVisibility(View.VISIBLE);
		emoticonVisible = true;
		updateEmoticonIcon();
	}

	/**
	 * 显示键盘
	 */
	private void requestInputFocus() {
		// This clears emoticonVisible without hiding the layout, so callers close the panel first,
		// as resetInputPanels does.
		if (contentEdit != null) {
			contentEdit.requestFocus();
			contentEdit.post(showKeyboardTask);
		}

		emoticonVisible = false;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		if (contentEdit != null) {
			contentEdit.removeCallbacks(showKeyboardTask);
			KeyboardUtils.hideKeyboard(getActivity());

		}
	}

	/**
	 * 显示图片
	 */
	private void showPhotoGrid() {
		if (photoGrid != null) {
			photoGrid.setVisibility(View.VISIBLE);
			photoGridVisible = true;
		}
	}

	/**
	 * 隐藏图片
	 */
	private void hidePhotoGrid() {
		if (photoGrid != null) {
			photoGrid.setVisibility(View.GONE);
			photoGridVisible = false;
		}
	}

	@Override
	public void onCancel() {
		// At most nine photos in total: with 4 already chosen the source dialog allows 5 more, and
		// with 9 chosen only the limit message appears.
		int count = 9 - photoAdapter.getPhotoCount();
		if (count > 0) {
			showPhotoSourceDialog(count);
		} else {
			showToast("已经超过图片数量限制！");
		}
	}

	@Override
	public void onConfirm() {
		// 完成所选择的图片

		ThreadPool.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// Refreshes the count badge after the selection is confirmed; it is hidden when
				// the adapter is empty.
				if (photoAdapter.getCount() > 0) {
					photoCountText.setText(String.valueOf(photoAdapter
							.getPhotoCount()));
					photoCountText.setVisibility(View.VISIBLE);
				} else {
					photoCountText.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onKeyboardHeightChanged(int state) {
		// Any non-zero state counts as the keyboard being shown.
		this.keyboardVisible = (state != 0);
		updateEmoticonIcon();
	}

	@Override
	public void onEmoticonSelected(Emoticon emoticon) {
		insertEmoticon(contentEdit, emoticon);
	}

	/**
	 * 选中关注的用户后在输入框中插入@
	 */
	@Override
	public void onItemClick2(ListItem_Follow_User follow, View view, int position) {
		// Going back first closes the follow list that the @ button pushed. The token has the form
		// "[at_<id>_<nick>]", so user 42 with nick "ann" gives "[at_42_ann]". It is inserted at
		// the cursor as a span labelled with the nick.
		navigateBack();
		if (contentEdit != null && follow != null) {
			String uuid=String.format("[at_%d_%s]",follow.getUserId(), follow.getNick());
			int selectionStart = contentEdit.getSelectionStart();
			SpannableString spannableString = MentionUtils.createMentionSpan(
					contentEdit, getContext(),uuid ,
					follow.getNick());
			contentEdit.getText().insert(selectionStart, spannableString);
		}
	}

	@Override
	public boolean canSwipeBack(View view, float downX, float downY) {
		// Swipe-back is allowed only while the web view is scrolled to the top, so a swipe inside
		// scrolled content scrolls the content instead.
		if (webView != null && webView.getScrollY() <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected String getPageName() {
		return getStringSafe(R.string.tag_browser_message_board_detail);
	}

	@Override
	public void onReloadClicked(View v) {
		reload();
		super.onPageLoaded();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onPhotosSelected(final ArrayList<PhotoInfo> photos) {
		// Photos from the picker are added to the existing selection. The keyboard and emoticon
		// panel close, the grid opens, and the badge shows the new count.
		ThreadPool.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (emoticonVisible) {
					hideEmoticonPanel();
				}
				if (keyboardVisible) {
					hideKeyboard();
				}
				if (photoAdapter != null) {
					for (PhotoInfo photo : photos) {
						photoAdapter.addPhoto(photo);
					}
					photoAdapter.refresh();
				}

				if (!photoGridVisible) {
					showPhotoGrid();
				}
				if (photoAdapter.getCount() > 0) {
					photoCountText.setText(String.valueOf(photoAdapter
							.getPhotoCount()));
					photoCountText.setVisibility(View.VISIBLE);
				} else {
					photoCountText.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected boolean handleClick(View v) {
		// Java picks a matching case even though default is written first; default runs only for
		// ids not listed here. Every handled id returns true, except the back fallback, which
		// returns the base result.
		switch (v.getId()) {
		default:
			return super.handleClick(v);
		case R.id.btnSend:
			submitPost(replyId);
			reportPageEvent(R.string.label_browser_message_board_detail_send);
			break;
		case R.id.iv_message_board_detail_emoticon:
			// The button toggles the emoticon panel; closing it goes back to the keyboard, not to
			// a bare input.
			if (!emoticonVisible) {
				hidePhotoGrid();
				hideKeyboard();
				showEmoticonPanel();
			} else {
				hidePhotoGrid();
				hideEmoticonPanel();
				resetInputPanels();
			}
			break;
		case R.id.iv_detail_message_board_camera:
			// With no photos chosen, this opens the source dialog for up to nine. Once photos
			// exist, the same button shows or hides the grid of chosen photos instead.
			int count = 9 - photoAdapter.getPhotoCount();
			if (photoAdapter.getPhotoCount() == 0) {
				if (count > 0) {
					showPhotoSourceDialog(count);
					reportPageEvent(R.string.label_browser_message_board_detail_picture);
				} else {
					showToast(getStringSafe(R.string.myalbum_select_over_limit_tips));
				}
			} else {
				if (emoticonVisible) {
					hideEmoticonPanel();
				}
				if (keyboardVisible) {
					hideKeyboard();
				}
				if (!photoGridVisible) {
					showPhotoGrid();
				} else {
					hidePhotoGrid();
				}
			}
			reportPageEvent(R.string.label_browser_message_board_detail_picture);
			break;
		case R.id.iv_detail_message_board_at:
			// The follow list gets this fragment as its item listener, so a tapped user arrives in
			// onItemClick2.
			hidePhotoGrid();
			hideEmoticonPanel();
			Fragment fragment = FollowUserListFragment.newInstance(
					R.string.title_following, R.string.tag_following,
					"http://api.messageboard.example/user/nativeFollowingList/", this);
			addFragment(fragment);

			break;
		case R.id.edt_detail_message_board_content:
			hidePhotoGrid();
			hideEmoticonPanel();
			requestInputFocus();
			break;

        case R.id.iv_bar_back:
            // Web history is used first; only when the page cannot go back does the fragment
            // itself navigate back.
            if (canGoBack()) {
                goBack();
            }else{
                navigateBack();
                return super.handleClick(v);
            }
            break;
		}

		return true;
	}

	/**
	 * The text is trimmed and the keyboard and emoticon panel are closed before sending; the app
	 * version code is passed as the third argument.
	 */
	public void submitPost(int replyId) {
		if (validateNotEmpty(contentEdit,
				getStringSafe(R.string.toast_empty_content))) {
			return;
		}
		String msg = contentEdit.getText().toString().trim();
		closeKeyboardAndEmoticon();
		sendMessage(replyId, msg,
				String.valueOf(DeviceInfo.getVersionCode(getActivity())));
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	@Override
	protected String getDefaultUrl() {
		return url5;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_browser_detail_message_board;
	}

	/**
	 * 选择图片弹出框
	 * @param count 图片数量
	 */
	public void showPhotoSourceDialog(final int count) {

		String title = getStringSafe(R.string.text_select_title);

		// The dialog below switches on position, so the camera item must stay at index 0 and the
		// gallery item at index 1.
		String[] items = new String[]{
				getStringSafe(R.string.text_select_camera),
				getStringSafe(R.string.text_select_pick),
		};

		final RecyclerDialogFragment dialog = RecyclerDialogFragment.newInstance(title);

		dialog.setAdapter(new TextListAdapter(items, new ItemClickListener<String>() {
			@Override
			public void onItemClick2(String item, View view, int position) {
				try {

					dialog.dismissAllowingStateLoss();
					switch (position) {
						case 0:
							// Capture starts only when external storage is MEDIA_MOUNTED;
							// otherwise a message explains that there is no SD card.
							String state = Environment.getExternalStorageState();
							if (state.equals(Environment.MEDIA_MOUNTED)) {
								openCamera();
							} else {
								showToast(getStringSafe(R.string.myalbum_no_sdcard_tips));
							}
							break;
						case 1:
							// The limit passed in caps how many photos the picker returns. If the
							// picker cannot open, its shared state is reset so the next attempt
							// starts fresh.
							if (!ImagePicker.getInstance().pickPhotos(
									MessageBoardDetailFragment.this, count, MessageBoardDetailFragment.this)) {
								showToast(getStringSafe(R.string.myalbum_open_fail_tips));
								ImagePicker.getInstance().reset();
							}

							break;
					}

				}catch (Exception e){
					ErrorLogger.log(e);
				}
			}
		}));
		dialog.show(getChildFragmentManager(), "select");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; a cancelled capture leaves cameraPhotoFile unused.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE_IMAGE:
				try {
					// The file must exist, because the camera writes the image there and not into
					// the returned intent.
					if (cameraPhotoFile != null && cameraPhotoFile.exists()) {
						final String path = cameraPhotoFile.getAbsolutePath();
						final PhotoInfo photo = new PhotoInfo();
						photo.setOriginalFilePath(path);
						// 放入线程池执行
						ThreadPool.getInstance().post(new Runnable() {
							@Override
							public void run() {
								try {

									if (!photoGridVisible) {
										showPhotoGrid();

									}
									photoAdapter.addPhoto(photo);
									photoAdapter.refresh();
									if (photoAdapter.getCount() > 0) {
										photoCountText.setText(String
												.valueOf(photoAdapter
														.getPhotoCount()));
										photoCountText
												.setVisibility(View.VISIBLE);
									} else {
										photoCountText.setVisibility(View.GONE);
									}
									// The captured path is also recorded with the shared
									// ImagePicker.
									ImagePicker.getInstance().addCapturedPhoto(path);
								} catch (Throwable t) {
									Logger.e(t);
								}
							}
						});

					}
				} catch (Exception e) {
				}

				break;
			default:
				break;
			}

		}
	}

	/**
	 * 打开相机
	 */
	public void openCamera() {
		try {
			// The capture directory is created if it is missing, and a new file name is made for
			// each capture.
			if (!PhotoPickerFragment.cameraDir.exists()) {
				PhotoPickerFragment.cameraDir.mkdirs();
			}
			cameraPhotoFile = new File(PhotoPickerFragment.cameraDir,
					generateImageFileName());
			Intent intent = createCameraIntent(cameraPhotoFile);
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
		} catch (ActivityNotFoundException e) {
			showToast("没有找到照相软件，请安装照相机软件");
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setSoftInputMode(19);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before the base onCreate, and replyId is 0 when the argument is
		// missing. A saved draft is restored, and the emoticon panel is placed as a child fragment
		// into its container with state loss allowed.
		final boolean isLogin=UserSession.getInstance().isLoggedIn();
		handleBackVisibility(isLogin);
		userId = UserSession.getInstance().getUserId();
		replyId = 0;
		Bundle b = getArguments();
		if (b != null) {
			url5 = b.getString("url");
			replyId = b.getInt("replyId");
		}
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			draftContent = savedInstanceState.getString("tempContent");
		}

		emoticonPanel = new EmoticonPanelFragment();
		emoticonPanel.setEmoticonPanelListener(this);
		FragmentTransaction ft = getChildFragmentManager()
				.beginTransaction();
		ft.replace(R.id.layout_message_board_detail_emoticon,
				emoticonPanel);
		ft.commitAllowingStateLoss();
		setHasOptionsMenu(true);

		keyboardVisible = false;
		photoGridVisible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The fragment outlives its view, so the input's listeners are detached here;
		// onViewCreated adds them again.
		super.onDestroyView();
		if (contentEdit != null) {
			contentEdit.setOnFocusChangeListener(null);
			contentEdit.setOnEditorActionListener(null);
			contentEdit.removeTextChangedListener(this);

		}

	}

	@Override
	public void onDetach() {
		setSoftInputMode(19);
		super.onDetach();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the input's focus state is checked, whatever view fired. An empty, unfocused input
		// shows the ic_input hint icon with 5dp padding, worked out once (density 3.0 gives 15px);
		// focused or non-empty input shows no icon.
		if (contentEdit != null) {
			if (contentEdit.hasFocus()) {// 存在焦点
				contentEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
				contentEdit.setCompoundDrawablePadding(0);
				hidePhotoGrid();
			} else {
				String value = contentEdit.getText().toString().trim();
				if (value.length() > 0) {
					contentEdit.setCompoundDrawablesWithIntrinsicBounds(0,
							0, 0, 0);
					contentEdit.setCompoundDrawablePadding(0);
				} else {
					contentEdit
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_input, 0, 0, 0);
					if (drawablePadding == 0) {
						ScreenInfo si = ScreenInfo
								.getInstance(getActivity());
						drawablePadding = (int) (5 * si.getDensity());
					}
					contentEdit.setCompoundDrawablePadding(drawablePadding);
				}
				if (contentEdit != null) {
					hideEmoticonPanel();
				}
				hidePhotoGrid();
			}

		}
	}

	/**
	 * Zero means the padding has not been worked out yet.
	 */
	private int drawablePadding = 0;

	@Override
	public void onResume() {
		super.onResume();
		// Clearing and then appending leaves the cursor after the restored draft.
		if (!TextUtils.isEmpty(draftContent)) {
			if (contentEdit != null) {
				contentEdit.setText("");
				contentEdit.append(draftContent);
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempContent", draftContent);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			String value = contentEdit.getText().toString().trim();
			int len = value.length();

			// Send is enabled when the trimmed text is non-empty or at least one photo is chosen;
			// an exception here, for example before the views are bound, is logged and ignored.
			sendButton.setEnabled(len > 0 || photoAdapter.getPhotoCount() > 0);
		}catch (Exception e){
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the clear area closes the emoticon panel and the keyboard; returning false
		// lets the touch go on to other handlers.
		hideEmoticonPanel();
		hideKeyboard();
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootLayout = (ViewGroup) view.findViewById(R.id.fl_browser);
		if (rootLayout != null) {

			backHelper = new SwipeBackHelper(getActivity());

			// Swipe-back is attached to fl_browser only when that container exists. The web view
			// is the scroll view, and this fragment's canSwipeBack checks it, with edge ratio 1/3.
			SwipeBackAttacher.with(getActivity())
					.container(rootLayout)
					.scrollViews(new View[]{webView})
					.listener(this)
					.config(new SwipeConfigBuilder().edgeRatio(1f / 3).build())
					.checker(webView.getClass(), this)
					.attach(backHelper);


		}


		// Any "norridor" interface the base class added is removed first, so only the subclass below,
		// which adds addComment, is bound under that name.
		webView.removeJavascriptInterface("norridor");
		// addComment is called from page script, so its UI work is posted to ThreadPool and it
		// returns true at once. For content "Ann" and replyId 12 the input becomes "Ann: " and the
		// next send replies to 12; empty content leaves the text alone but still sets the reply
		// target.
		jsInterface=new NorridorJavaScriptInterface(getActivity(),this,webView){
			@JavascriptInterface
			public boolean addComment(final String content, final int replyId) {
				ThreadPool.getInstance().post(new Runnable() {
					@Override
					public void run() {
						MessageBoardDetailFragment.this.replyId = replyId;
						if (MessageBoardDetailFragment.this.contentEdit != null) {
							if (!TextUtils.isEmpty(content)) {
								MessageBoardDetailFragment.this.contentEdit.setText("");
								MessageBoardDetailFragment.this.contentEdit.append(content+ ": ");
							}
							MessageBoardDetailFragment.this.resetInputPanels();
						}
					}
				});
				return true;
			}
		};

		addJsInterface(jsInterface, "norridor");

		// The root must be a KeyboardListenerRelativeLayout, whose keyboard changes reach
		// onKeyboardHeightChanged.
		View topLayout = view.findViewById(R.id.layout_detail_message_board_root);
		((KeyboardListenerRelativeLayout) topLayout).setListener(this);

		// 评论
		contentEdit = (EditText) view.findViewById(R.id.edt_detail_message_board_content);
		// 表情
		emoticonButton = (ImageView) view
				.findViewById(R.id.iv_message_board_detail_emoticon);
		// 拍照
		cameraButton = (ImageView) view
				.findViewById(R.id.iv_detail_message_board_camera);
		// @
		atButton = (ImageView) view.findViewById(R.id.iv_detail_message_board_at);
		sendButton=view.findViewById(R.id.btnSend);

		// The fragment is the click listener for these five views; their ids are the cases in
		// handleClick.
		contentEdit.setOnClickListener(this);
		emoticonButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		emoticonLayout =(view.findViewById(R.id.layout_message_board_detail_emoticon));

		contentEdit.setOnFocusChangeListener(this);
		contentEdit.addTextChangedListener(this);

		photoGrid = (GridView) view.findViewById(R.id.gv_message_board_post_photos);

		// The adapter is created only once, so chosen photos survive when the view is rebuilt.
		if (photoAdapter == null) {

			photoAdapter = new PhotoGridAdapter2(this, getActivity(), this, true);

		}
		// The adapter's image size is used for both the grid spacing and the padding.
		int spacing = photoAdapter.getImageSize();
		photoGrid.setVerticalSpacing(spacing);
		photoGrid.setHorizontalSpacing(spacing);
		photoGrid.setPadding(spacing, spacing, spacing, spacing);

		photoGrid.setAdapter(photoAdapter);
		// The grid is shown again only if it was open before and photos remain.
		if (photoGridVisible && (photoAdapter != null && photoAdapter.getPhotoCount() > 0)) {
			showPhotoGrid();
		} else {
			hidePhotoGrid();
		}

		photoCountText = (TextView) view.findViewById(R.id.tv_photos_count);
		if (photoAdapter.getCount() > 0) {
			photoCountText.setText(String.valueOf(photoAdapter
					.getPhotoCount()));
			photoCountText.setVisibility(View.VISIBLE);
		} else {
			photoCountText.setVisibility(View.GONE);
		}

		try {
			// 发送按钮
			String value = contentEdit.getText().toString().trim();
			int len = value.length();
			// Sets the first send-button state by the same rule as onTextChanged.
			sendButton.setEnabled(len > 0 || photoAdapter.getPhotoCount() > 0);

		} catch (Exception e) {
		}

		setTitle(R.string.text_user_zone_message);

		View clearLayout = view.findViewById(R.id.layout_message_board_detail_clearkeyboard);

		// Touches on this area close the input panels through onTouch.
		clearLayout.setOnTouchListener(this);
		updateEmoticonIcon();
	}

	@Override
	protected void onPageLoaded() {
		super.onPageLoaded();
		if(backHelper!=null) {
			// The swipe helper is reset after each page finishes loading.
			backHelper.reset();
		}
	}
}
