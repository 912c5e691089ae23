/*
 * Hosts a user's zone page as a child fragment and adds a message-board composer footer below it.
 * The composer covers text with emoticon and @mention spans, up to nine photos from the camera or
 * a picker, and posting through PostMessageBoardTask. A comment request from the zone child
 * (onComment) sets the reply target and reveals the footer. A send click then runs submitMessage,
 * checkContentEmpty, postMessage and sendMessageRequest, whose callbacks restore the UI and reload
 * the zone. Three shared flags record whether the keyboard, the emoticon panel and the photo grid
 * are showing, and each handler hides the others before showing one. onCreate reads the arguments
 * and adds both child fragments; initViews, run from onViewCreated, wires the widgets.
 */
package com.norridor.android.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.picker.ImagePicker;
import com.norridor.android.task.PostMessageBoardTask;
import com.norridor.android.task.callback.LoadCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.fragment2.FollowUserListFragment;
import com.norridor.android.ui.dialog.ProgressDialog2;
import com.norridor.android.ui.dialog.RecyclerDialogFragment;
import com.norridor.android.ui.messageboard.EmoticonPanelFragment;
import com.norridor.android.ui.messageboard.MessageBoardFragment;
import com.norridor.android.ui.widget.KeyboardListenerRelativeLayout;
import com.norridor.android.util.DeviceInfo;
import net.youmi.android.libs.common.device.DeviceIdUtils;
import com.norridor.android.util.EmoticonUtils;
import com.norridor.android.util.MentionUtils;
import com.norridor.android.util.ToastUtils;
import com.norridor.android.j.date.DateFormatUtils;
import com.norridor.android.grid.PhotoGridAdapter2;
import com.norridor.android.ui.a.callback.ActionCallback;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.listener.PhotoSelectListener;
import com.norridor.android.adapter2.TextListAdapter;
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
import java.util.List;

public class MessagePostFragment extends TrackedFragment
        implements TextWatcher, View.OnFocusChangeListener, ItemClickListener<ListItem_Follow_User>,
        ActionCallback, PhotoSelectListener, EmoticonPanelFragment.EmoticonPanelListener,
        MessageBoardFragment.CommentListener, KeyboardListenerRelativeLayout.KeyboardListener {

    /**
     * Holds the selected photos. initViews creates it only when it is null, so the selection
     * survives a second pass through initViews.
     */
    private PhotoGridAdapter2 photoAdapter;
    /**
     * Child fragment added in setupZoneFragment. It is asked isFollowing() before a reply is
     * allowed and is reloaded after a successful post.
     */
    private UserZoneFragment zoneFragment;
    private EmoticonPanelFragment emoticonFragment;

    private GridView photoGrid;
    private EditText contentEdit;
    private TextView photoCountText;
    private ImageView emoticonButton;
    private ImageView cameraButton;
    private ImageView atButton;
    private View emoticonLayout;
    private View footerView;
    private View sendButton;

    /**
     * Set only from onKeyboardHeightChanged, so it reflects the keyboard the layout actually
     * measured rather than the requests made to show or hide it.
     */
    private boolean keyboardShown;
    private boolean photoGridShown;
    private boolean emoticonShown;

    private View rootView;
    /**
     * Text of the last post attempt. It is saved with instance state and written back into the
     * edit in onResume. Success clears it, so only failed or interrupted posts are restored.
     */
    private String tempContent;

    /**
     * Output file for the current camera capture; onActivityResult checks that it exists before
     * adding it as a photo.
     */
    private File cameraFile;
    /**
     * Drawable padding computed lazily in onFocusChange as 5 dp in pixels, e.g. a density of 2.0
     * gives 10.
     */
    private int keyboardPadding = 0;
    /**
     * Id of the message being replied to, where 0 means a top-level post. onComment sets it and a
     * successful send resets it to 0.
     */
    private int replyToId = 0;

    private int userId;
    private int hostId;
    private String sessionId;

    /**
     * EXTRA_OUTPUT tells the camera app to write the full image into the given file, which
     * onActivityResult then reads back.
     */
    public static Intent createCameraIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// action is capture
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * The argument keys here must match those read back in onCreate.
     */
    public static MessagePostFragment newInstance(int userId, int hostId, String sessionId) {
        MessagePostFragment f = new MessagePostFragment();

        Bundle args = new Bundle();

        args.putInt("userId", userId);
        args.putInt("hostId", hostId);
        args.putString("sessionId", sessionId);

        f.setArguments(args);

        return f;
    }

    /**
     * Inserts the emoticon span at the cursor (selection start). The span is built around the
     * emoticon's phrase, so the edit's plain text carries the phrase.
     */
    private void insertEmoticon(EditText editText, Emoticon emoticon) {
        int targetPosition = editText.getSelectionStart();

        Editable editable = editText.getText();

        editable.insert(targetPosition, EmoticonUtils.createEmoticonSpan(getActivity(), emoticon, emoticon.getPhrase()));
    }

    /**
     * Whitespace-only input counts as empty. On empty it focuses the edit, shows the hint toast
     * and returns true, and the caller then skips posting.
     */
    private boolean checkContentEmpty(EditText editText, String emptyHint) {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.requestFocus();
            showToast(emptyHint);
            isEmpty = true;
        }
        return isEmpty;
    }

    private void sendMessageRequest(final int replyId, final String content, String deviceId) {
        // Stored before the login check, so the text can be restored in onResume even when the
        // post never starts.
        this.tempContent = content;
        if (!UserSession.getInstance().isLoggedIn()) {
            showToast(getStringSafe(R.string.please_login_first));
            MainActivity.showMainFragment(getActivity());
        } else {
            // Only photos with a non-empty original file path are uploaded; the list is empty when
            // nothing is selected.
            List<String> paths = new ArrayList<String>();
            if (photoAdapter.getSelectedPhotos() != null) {
                for (PhotoInfo photoInfo : photoAdapter.getSelectedPhotos()) {
                    String filePath = photoInfo.getOriginalFilePath();
                    if (!TextUtils.isEmpty(filePath)) {
                        paths.add(filePath);
                    }
                }
            }

            final int hostId = this.hostId;
            // The poster id comes from the current session, not from the userId argument, which
            // only identifies the zone being shown.
            final int userId = UserSession.getInstance().getUserId();
            final DialogFragment progressDialog = ProgressDialog2.newInstance("提交中", "请耐心等待...");
            // The dialog is not shown onto a finishing activity.
            if (!getActivity().isFinishing() && progressDialog != null) {
                progressDialog.show(getFragmentManager(), "postMessage");
            }
            // Disabling send stops duplicate posts while the task runs; both callbacks enable it
            // again.
            if (sendButton != null) {
                sendButton.setEnabled(false);
            }

            PostMessageBoardTask task = new PostMessageBoardTask(getActivity(), hostId, userId, replyId, content, paths, new LoadCallback<JsonBaseImpl>() {

                @Override
                public void onSuccess(JsonBaseImpl data) {
                    try {
                        if (sendButton != null) {
                            sendButton.setEnabled(true);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }
                        if (contentEdit != null) {
                            contentEdit.setText("");
                            contentEdit.setText("");
                        }
                        // Clearing it keeps onResume from putting already-sent text back into the
                        // edit.
                        MessagePostFragment.this.tempContent = "";
                        if (data != null) {

                            showToast(getStringSafe(R.string.toast_send_success));

                            // Resets the reply target so the next send is a top-level message.
                            MessagePostFragment.this.replyToId = 0;

                            // Clears the selection and hides the photo count badge through
                            // ThreadPool.post, like the other UI updates in this class.
                            ThreadPool.getInstance().post(new Runnable() {

                                @Override
                                public void run() {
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
                            // Reloads the board so the new message appears in the zone.
                            if (zoneFragment != null) {
                                zoneFragment.reloadMessageBoard();
                            }
                        } else {
                            showToast(getStringSafe(R.string.toast_send_error));
                        }

                        updateEmoticonIcon();
                        hideKeyboard();
                        hideEmoticonPanel();
                        hidePhotoGrid();
                    } catch (Throwable e1) {
                        ErrorLogger.log(e1);
                    }
                }

                @Override
                public void onError(String error, int code) {
                    try {
                        if (sendButton != null) {
                            sendButton.setEnabled(true);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }
                        if (code == 600) {
                            showToast(ErrorMessages.errorMessage(code, error));
                            MainActivity.showMainFragment(getActivity());
                        } else if (code == 603) {
                            showToast(ErrorMessages.errorMessage(code, error));
                        } else if (code == 20001) {
                            showToast(ErrorMessages.errorMessage(code, error));
                        } else {
                            if (!TextUtils.isEmpty(error)) {
                                showToast(error);
                            } else {
                                showToast(getStringSafe(R.string.toast_send_error));
                            }
                        }
                        updateEmoticonIcon();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });
            // The task runs asynchronously and reports back through the callback above.
            TaskExecutor.execute(task);
        }
    }

    private void initViews(View root) {
        if (root != null) {
            // The cast requires the inflated root to be a KeyboardListenerRelativeLayout. Its
            // keyboard-height callbacks drive keyboardShown.
            KeyboardListenerRelativeLayout containerView = (KeyboardListenerRelativeLayout) root;
            containerView.setListener(this);

            footerView = root.findViewById(R.id.layout_message_footer);

            // Touching this area collapses every input panel and hides the footer. Returning false
            // lets the touch continue to the views underneath.
            root.findViewById(R.id.fl_hide_footer).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (emoticonShown) {
                        hideEmoticonPanel();
                    }
                    if (photoGridShown) {
                        hidePhotoGrid();
                    }
                    if (keyboardShown) {
                        hideKeyboard();
                    }
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            sendButton = root.findViewById(R.id.btnSend);
            emoticonButton = (ImageView) root.findViewById(R.id.iv_message_emoticon);
            cameraButton = (ImageView) root.findViewById(R.id.iv_message_camera);
            atButton = (ImageView) root.findViewById(R.id.iv_message_board_at);
            emoticonLayout = root.findViewById(R.id.layout_message_emoticon);
            photoCountText = (TextView) root.findViewById(R.id.tv_photos_count);
            contentEdit = (EditText) root.findViewById(R.id.edt_message_content);

            // These clicks are dispatched to handleClick by the base fragment.
            sendButton.setOnClickListener(this);
            emoticonButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
            atButton.setOnClickListener(this);
            contentEdit.setOnClickListener(this);
            contentEdit.setOnFocusChangeListener(this);
            contentEdit.addTextChangedListener(this);

            photoGrid = (GridView) root.findViewById(R.id.gv_message_board_post_photos);

            if (photoAdapter == null) {
                photoAdapter = new PhotoGridAdapter2(this, getActivity(), this, true);
            }
            // The adapter's image size serves as both the grid spacing and the grid padding.
            int spacing = photoAdapter.getImageSize();
            photoGrid.setVerticalSpacing(spacing);
            photoGrid.setHorizontalSpacing(spacing);
            photoGrid.setPadding(spacing, spacing, spacing, spacing);
            photoGrid.setAdapter(photoAdapter);
            // Everything starts collapsed, and the footer stays hidden until onComment shows it.
            hidePhotoGrid();
            hideEmoticonPanel();
            hideKeyboard();

            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate, before the view exists. The commit is scheduled rather than run at
     * once, so the container is present by the time the replace executes. commitAllowingStateLoss
     * avoids an exception when state is already saved.
     */
    private void setupZoneFragment() {
        zoneFragment = UserZoneFragment.newInstance(userId, sessionId, hostId);
        zoneFragment.setCommentListener(this);

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_fragment_user_zone_content, zoneFragment);
        fragmentTransaction.commitAllowingStateLoss();

        setHasOptionsMenu(true);
    }

    /**
     * Also resets the three visibility flags, because the panels start hidden.
     */
    private void setupEmoticonFragment() {
        emoticonFragment = new EmoticonPanelFragment();
        emoticonFragment.setEmoticonPanelListener(this);

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_message_emoticon, emoticonFragment);
        fragmentTransaction.commitAllowingStateLoss();

        setHasOptionsMenu(true);

        keyboardShown = false;
        emoticonShown = false;
        photoGridShown = false;

    }

    /**
     * The icon shows what a tap will switch to: the keyboard icon while the emoticon panel is
     * open, otherwise the emoticon icon.
     */
    private void updateEmoticonIcon() {
        if (emoticonButton != null) {
            if (emoticonShown) {
                emoticonButton.setImageResource(R.drawable.selector_post_keyboard);
            } else {
                emoticonButton.setImageResource(R.drawable.selector_post_emoticon);
            }
        }
    }

    /**
     * Does nothing when the flag is already false, so it is safe to call on every collapse path.
     */
    private void hideEmoticonPanel() {
        if (emoticonShown) {
            if (emoticonLayout != null) {
                emoticonLayout.setVisibility(View.GONE);
            }
            emoticonShown = false;
            updateEmoticonIcon();
        }
    }

    /**
     * Focusing the edit first makes emoticon taps land at its cursor. emoticonLayout is not
     * null-checked, so this must run after initViews.
     */
    private void showEmoticonPanel() {
        if (contentEdit != null) {
            contentEdit.requestFocus();
        }
        emoticonLayout.setVisibility(View.VISIBLE);
        emoticonShown = true;
        updateEmoticonIcon();
    }

    /**
     * Posting the show lets the focus request take effect before the keyboard is asked to attach
     * to the edit.
     */
    private void showKeyboard() {
        if (contentEdit != null) {
            contentEdit.requestFocus();
            contentEdit.post(showKeyboardTask);
        }
    }

    private void hideKeyboard() {
        if (contentEdit != null) {
            // Removing a pending show first stops a queued showKeyboardTask from reopening the
            // keyboard right after it is hidden.
            contentEdit.removeCallbacks(showKeyboardTask);
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Shared instance, so removeCallbacks in hideKeyboard can cancel the exact runnable posted by
     * showKeyboard.
     */
    private Runnable showKeyboardTask = new Runnable() {

        @Override
        public void run() {
            KeyboardUtils.showKeyboard(getActivity(), contentEdit);
        }
    };

    /**
     * Switches to typing: the other panels close before the keyboard opens.
     */
    private void prepareInput() {
        hideEmoticonPanel();
        hidePhotoGrid();
        showKeyboard();
    }

    /**
     * Unlike hideKeyboard, this does not cancel a pending showKeyboardTask.
     */
    private void hideKeyboardAndEmoticon() {
        KeyboardUtils.hideKeyboard(getActivity());
        hideEmoticonPanel();
    }

    /**
     * The flag changes only when the grid view exists, so before initViews it stays false.
     */
    private void showPhotoGrid() {
        if (photoGrid != null) {
            photoGrid.setVisibility(View.VISIBLE);
            photoGridShown = true;
        }
    }

    private void hidePhotoGrid() {
        if (photoGrid != null) {
            photoGrid.setVisibility(View.GONE);
            photoGridShown = false;
        }
    }

    /**
     * Name is IMG_ plus the MD5 of the formatted current time, plus .jpg. Two calls that format to
     * the same time string produce the same name.
     */
    private String newPhotoFileName() {
        String timeMd5 = Md5Utils.md5(DateFormatUtils.formatDateTime(new Date(System.currentTimeMillis())));
        timeMd5 = String.format("IMG_%s.jpg", timeMd5);
        return timeMd5;
    }

    /**
     * At most nine photos in total, so the picker gets the remainder. For example, 4 selected
     * opens it for 5, while 9 selected shows the limit toast.
     */
    @Override
    public void onCancel() {
        int maxCount = 9 - photoAdapter.getPhotoCount();
        if (maxCount > 0) {
            showPhotoPicker(maxCount);
        } else {
            showToast("已经超过图片数量限制！");
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        // A height of 0 means the keyboard is hidden, and any other height means it is shown.
        keyboardShown = height != 0;
        updateEmoticonIcon();
    }

    public void postMessage(int replyId, String content, String deviceId) {
        sendMessageRequest(replyId, content, deviceId);
    }

    @Override
    public void onEmoticonSelected(Emoticon emoticon) {
        insertEmoticon(contentEdit, emoticon);
    }

    /**
     * Pops the follow list first, then inserts the mention at the cursor. The template for user 42
     * with nick Ann is "[at_42_Ann]", and MentionUtils builds a span from it that displays the
     * nick.
     */
    @Override
    public void onItemClick2(ListItem_Follow_User data, View view, int position) {

        // hide the list
        navigateBack();

        // insert the user name
        if (contentEdit != null && data != null) {
            String templ = String.format("[at_%d_%s]", data.getUserId(), data.getNick());

            int targetPosition = contentEdit.getSelectionStart();
            SpannableString spannableString = MentionUtils.createMentionSpan(contentEdit,
                    getContext(),
                    templ,
                    data.getNick());
            contentEdit.getText().insert(targetPosition, spannableString);
        }
    }

    @Override
    public void onComment(final String nick, final int replyId) {
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (zoneFragment != null && zoneFragment.isFollowing()) {
                    MessagePostFragment.this.replyToId = replyId;
                    if (contentEdit != null) {
                        if (!TextUtils.isEmpty(nick)) {
                            contentEdit.setText("");
                            contentEdit.append(nick + ": ");
                        }
                        prepareInput();
                    }

                    footerView.setVisibility(View.VISIBLE);
                } else {
                    showToast("请先关注该用户再进行留言！");
                }
            }
        });
    }

    @Override
    public void onPhotosSelected(final ArrayList<PhotoInfo> photos) {
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (emoticonShown) {
                    hideEmoticonPanel();
                }
                if (keyboardShown) {
                    hideKeyboard();
                }

                if (photoAdapter != null) {
                    for (PhotoInfo photoInfo : photos) {
                        photoAdapter.addPhoto(photoInfo);
                    }
                    photoAdapter.refresh();
                }

                if (!photoGridShown) {
                    showPhotoGrid();
                }

                if (photoAdapter.getCount() > 0) {
                    photoCountText.setText(String.valueOf(photoAdapter.getPhotoCount()));
                    photoCountText.setVisibility(View.VISIBLE);
                } else {
                    photoCountText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected boolean handleClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btnSend:
                submitMessage(replyToId);
                reportPageEvent(R.string.label_browser_essay_detail_send);
                break;
            case R.id.iv_message_emoticon:
                // if shown, hide it
                if (emoticonShown) {
                    hidePhotoGrid();
                    hideEmoticonPanel();
                    showKeyboard();
                }
                // otherwise switch to the emoticon panel
                else {
                    hidePhotoGrid();
                    hideKeyboard();
                    showEmoticonPanel();
                }
                break;
            case R.id.iv_message_camera:

                // With no photos yet, the remainder is always 9 and the picker opens. With photos
                // already selected, the tap only toggles the grid after closing the other panels.
                int maxCount = 9 - photoAdapter.getPhotoCount();
                if (photoAdapter.getPhotoCount() == 0) {
                    if (maxCount > 0) {
                        showPhotoPicker(maxCount);
                        reportPageEvent(R.string.label_browser_essay_detail_picture);
                    } else {
                        showToast(getStringSafe(R.string.myalbum_select_over_limit_tips));
                    }
                } else {
                    if (emoticonShown) {
                        hideEmoticonPanel();
                    }
                    if (keyboardShown) {
                        hideKeyboard();
                    }

                    if (!photoGridShown) {
                        showPhotoGrid();
                    } else {
                        hidePhotoGrid();
                    }
                }
                reportPageEvent(R.string.label_browser_essay_detail_picture);

                break;
            case R.id.iv_message_board_at:
                // Opens the following list with this fragment as its item listener, so the chosen
                // user arrives in onItemClick2.
                hidePhotoGrid();
                hideEmoticonPanel();

                String urlAtMe = "http://api.appservice.example/user/nativeFollowingList/";
                Fragment f = FollowUserListFragment.newInstance(
                        R.string.title_following,
                        R.string.tag_following,
                        urlAtMe,
                        this);
                addFragment(f);
                break;
            case R.id.edt_message_content:
                // Tapping the edit always returns to keyboard input.
                hidePhotoGrid();
                hideEmoticonPanel();
                showKeyboard();
                break;

            default:
                return super.handleClick(view);
        }

        return true;
    }

    @Override
    protected void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_personal_zone);
    }

    /**
     * Posts the trimmed text after the emptiness check, closing the keyboard and emoticon panel
     * first.
     */
    public void submitMessage(int replyId) {
        boolean empty = checkContentEmpty(contentEdit, getStringSafe(R.string.toast_empty_content));

        if (!empty) {
            String content = contentEdit.getText().toString().trim();
            hideKeyboardAndEmoticon();
            String deviceId = String.valueOf(DeviceIdUtils.getAndroidId(getActivity()));
            postMessage(replyId, content, deviceId);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Creates the capture directory if needed and a fresh file in it, then starts the camera with
     * request code 34, which onActivityResult matches. If no camera app is installed, a toast is
     * shown instead.
     */
    public void openCamera() {
        try {
            if (!PostEssayFragment.CAMERA_DIR.exists()) {
                PostEssayFragment.CAMERA_DIR.mkdirs();
            }
            String name = newPhotoFileName();
            cameraFile = new File(PostEssayFragment.CAMERA_DIR, name);
            startActivityForResult(createCameraIntent(cameraFile), 34);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到照相软件，请安装照相机软件");
        }
    }

    /**
     * Offers two choices. Position 0 opens the camera, but only with external storage mounted.
     * Position 1 opens ImagePicker limited to maxCount photos, and if the picker cannot start it
     * shows a toast and resets the picker.
     */
    public void showPhotoPicker(final int maxCount) {
        final String title = getStringSafe(R.string.text_select_title);
        String[] items = new String[]{getStringSafe(R.string.text_select_camera), getStringSafe(R.string.text_select_pick)};
        final RecyclerDialogFragment listDialog = RecyclerDialogFragment.newInstance(title);
        final TextListAdapter adapter = new TextListAdapter(items, new ItemClickListener<String>() {
            @Override
            public void onItemClick2(String data, View view, int position) {
                try {
                    listDialog.dismissAllowingStateLoss();
                    switch (position) {
                        case 0:
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                openCamera();
                            } else {
                                showToast(getStringSafe(R.string.myalbum_no_sdcard_tips));
                            }
                            break;
                        case 1:

                            if (!ImagePicker.getInstance().pickPhotos(MessagePostFragment.this, maxCount, MessagePostFragment.this)) {
                                showToast(getStringSafe(R.string.myalbum_open_fail_tips));
                                ImagePicker.getInstance().reset();
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
        listDialog.setAdapter(adapter);
        listDialog.show(getChildFragmentManager(), "select");
    }

    /**
     * Refreshes only the photo count badge, using the same rule as onPhotosSelected.
     */
    @Override
    public void onConfirm() {
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (photoAdapter.getCount() > 0) {
                    photoCountText.setText(String.valueOf(photoAdapter.getPhotoCount()));
                    photoCountText.setVisibility(View.VISIBLE);
                } else {
                    photoCountText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for the camera request code 34 are handled; anything else is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 34:
                    try {
                        // The camera writes to cameraFile, so the file must exist before it is
                        // added. The path is also registered with ImagePicker through
                        // addCapturedPhoto.
                        if (cameraFile != null && cameraFile.exists()) {
                            final String path = cameraFile.getAbsolutePath();
                            final PhotoInfo photo = new PhotoInfo();
                            photo.setOriginalFilePath(path);
                            ThreadPool.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!photoGridShown) {
                                            showPhotoGrid();
                                        }
                                        photoAdapter.addPhoto(photo);
                                        photoAdapter.refresh();

                                        if (photoAdapter.getCount() > 0) {
                                            photoCountText.setText(String.valueOf(photoAdapter.getPhotoCount()));
                                            photoCountText.setVisibility(View.VISIBLE);
                                        } else {
                                            photoCountText.setVisibility(View.GONE);
                                        }
                                        ImagePicker.getInstance().addCapturedPhoto(path);
                                    } catch (Throwable e) {
                                        Logger.e(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }

                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onDetach sets the same soft input mode value again.
        setSoftInputMode(19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate and come from the keys written in
        // newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hostId = bundle.getInt("hostId");
            userId = bundle.getInt("userId");
            sessionId = bundle.getString("sessionId");
        }

        super.onCreate(savedInstanceState);

        // Restores unsent text; onResume copies it into the edit once the view exists.
        if (savedInstanceState != null) {
            tempContent = savedInstanceState.getString("tempContent");
        }
        // Both child fragments are added on each onCreate. replace swaps out whatever the
        // container already holds.
        setupZoneFragment();
        setupEmoticonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate layout when the view haven't been created
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_zone, null);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        setSoftInputMode(19);

        super.onDetach();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (contentEdit != null) {
            if (contentEdit.hasFocus()) {
                contentEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                contentEdit.setCompoundDrawablePadding(0);
                hidePhotoGrid();
            } else {
                if (contentEdit.getText().toString().trim().length() > 0) {
                    contentEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    contentEdit.setCompoundDrawablePadding(0);
                } else {
                    contentEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input, 0, 0, 0);
                    if (keyboardPadding == 0) {
                        keyboardPadding = (int) (5 * ScreenInfo.getInstance(getActivity()).getDensity());
                    }
                    contentEdit.setCompoundDrawablePadding(keyboardPadding);
                }

                if (contentEdit != null) {
                    hideEmoticonPanel();
                }
                hidePhotoGrid();
                hideKeyboard();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replacing the text and then appending puts the cursor at the end of the restored text.
        if (!TextUtils.isEmpty(tempContent) && this.contentEdit != null) {
            contentEdit.setText("");
            contentEdit.append(tempContent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore unsent text after the fragment is recreated.
        outState.putString("tempContent", tempContent);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Send is enabled only for non-whitespace text; for example, "  " disables it and " a"
            // enables it.
            int length = contentEdit.getText().toString().trim().length();
            sendButton.setEnabled(length > 0);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.title_user_zone);

        // Views are wired only after the layout exists, here rather than in onCreateView.
        initViews(view);
    }
}
