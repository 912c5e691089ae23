/*
 * Provides a screen for composing and posting an essay with a title, body text, inline emoticons,
 * photos and @-mentions, and for a score post, a 0–10 rating instead of a typed title. The integer
 * arguments are read in onCreate, and the views are wired and shaped for the business type in
 * onViewCreated. Clicks arrive in handleClick, which moves focus between the title and content
 * fields or switches between the soft keyboard and the emoticon panel, label grid and photo source
 * dialog. Photos, emoticons and mentions become spans placed at the content cursor. submit
 * validates the input, and prepareSend and sendEssay then run a PostEssayTask whose callbacks show
 * toasts and leave the screen. onDestroyView reports through the ResultCallback whether a post
 * succeeded.
 */
package com.norridor.android.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayLabelAdapter;
import com.norridor.android.ui.a.callback.ActionCallback;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.listener.PhotoSelectListener;
import com.norridor.android.adapter2.TextListAdapter;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.entity.data.PostCommentResultData;
import com.norridor.android.entity.deserializer.primitive.ListItem_EssayLabel_Options;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.entity.primitive.IndexAppItem;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.listener.OnSelectionChangedListener;
import com.norridor.android.manager.AppListManager;
import com.norridor.android.picker.ImagePicker;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.PostEssayTask;
import com.norridor.android.task.callback.LoadCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.fragment2.EssayPostListener;
import com.norridor.android.ui.fragment2.FollowUserListFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.ui.dialog.ProgressDialog2;
import com.norridor.android.ui.dialog.RecyclerDialogFragment;
import com.norridor.android.ui.messageboard.EmoticonPanelFragment;
import com.norridor.android.ui.widget.SelectEditText;
import com.norridor.android.util.EmoticonUtils;
import com.norridor.android.util.MentionUtils;
import com.norridor.android.util.PhotoUtils;
import com.norridor.android.util.RatingBarUtils;
import com.norridor.android.j.date.DateFormatUtils;
import net.melvono.common.util.KeyboardUtils;
import net.youmi.android.libs.common.coder.Md5Utils;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;
import net.youmi.android.libs.common.util.ThreadPool;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostEssayFragment extends TrackedFragment implements View.OnClickListener, View.OnFocusChangeListener, RatingBar.OnRatingBarChangeListener, ItemClickListener<ListItem_Follow_User>, ActionCallback, PhotoSelectListener, OnSelectionChangedListener, BackPressHandler, EmoticonPanelFragment.EmoticonPanelListener {


    /**
     * Camera captures are saved here on external storage. launchCamera creates the folder when it
     * is missing.
     */
    public static final File CAMERA_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Read from the "appId" argument in onCreate. prepareSend compares this field, not its own
     * parameter, with the user's app list.
     */
    private int appId;
    /**
     * Read from the "biz_type" argument and 0 when it is absent. 0 means a normal essay that needs
     * a title, and 1 means a score post that needs a rating. onViewCreated and submit do nothing
     * special for any other value.
     */
    private int bizType;
    private LinearLayout labelSelector;
    private RelativeLayout scorePanel;
    private RatingBar scoreBar;
    private TextView scoreText;
    private GridView labelGrid;
    /**
     * Only created in onViewCreated when label options were supplied. Until then it stays null,
     * and sendEssay then sends no label ids.
     */
    private EssayLabelAdapter labelAdapter;
    /**
     * Holds a private copy filled by setLabelOptions. A null here hides the label button and
     * leaves labelGrid unset.
     */
    private ArrayList<ListItem_EssayLabel_Options> labelOptions;
    private ResultCallback essayCallback;
    /**
     * Tells which field last took focus. It starts as true, so the title is the default target for
     * the keyboard and for restoreInput.
     */
    private boolean titleFocused = true;
    private EditText titleEdit;
    private SelectEditText contentEdit;
    /**
     * Holds the rating on a 0–10 scale, as computed in onRatingChanged. A score post can only be
     * submitted while this is above zero.
     */
    private int score = 0;
    DecimalFormat scoreFormat = new DecimalFormat("0.0");
    private ImageView photoButton;
    private ImageView emoticonButton;
    private View atButton;
    private View labelButton;
    private View emoticonPanel;
    /**
     * True while the emoticon panel is showing in place of the keyboard. The emoticon button reads
     * it to decide which of the two to bring up.
     */
    private boolean emoticonVisible;
    /**
     * Holds the file handed to the camera app. onActivityResult reads it back to find the captured
     * image.
     */
    private File cameraImageFile;
    /**
     * Input mode to bring back on the first resume: 2 reopens the emoticon panel and 0 focuses the
     * last field. onCreate sets it to 0.
     */
    private int pendingAction;
    /**
     * Set once restoreInput has run, so onResume restores the input only once for each fragment
     * instance.
     */
    private boolean actionHandled;
    /**
     * Becomes true only in the success callback of sendEssay. onDestroyView passes it to
     * essayCallback.
     */
    private boolean postSucceeded = false;
    private List<Emoticon> emoticons;
    /**
     * Checks titleFocused when it runs, not when it is posted, so the keyboard opens for whichever
     * field is current by then. toggleEmoticonPanel removes it from the queue, so a pending run
     * cannot reopen the keyboard over the emoticon panel.
     */
    private Runnable showKeyboardRunnable = new Runnable() {

        @Override
        public void run() {
            if (titleFocused) {
                KeyboardUtils.showKeyboard(getActivity(), titleEdit);
            } else {
                KeyboardUtils.showKeyboard(getActivity(), contentEdit);
            }
        }
    };

    /**
     * Builds a camera intent that writes the full image to the given file through EXTRA_OUTPUT,
     * using a file Uri. The result therefore has to be read from that file and not from the
     * returned Intent.
     */
    public static Intent createCaptureIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * The three ints go into the argument bundle. The label list and the callback are set directly
     * on the new instance's fields.
     */
    public static PostEssayFragment newInstance(int appId, int essayType, int bizType, List labels, ResultCallback callback) {
        PostEssayFragment fragment = new PostEssayFragment();
        Bundle args = new Bundle();
        args.putInt("appId", appId);
        args.putInt("essay_type", essayType);
        args.putInt("biz_type", bizType);
        fragment.setArguments(args);
        fragment.setLabelOptions(labels);
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Works like the other factory but always sets biz_type to 0, which gives an ordinary titled
     * essay.
     */
    public static PostEssayFragment newInstance(int appId, int essayType, List labels, ResultCallback callback) {
        PostEssayFragment fragment = new PostEssayFragment();
        Bundle args = new Bundle();
        args.putInt("appId", appId);
        args.putInt("essay_type", essayType);
        args.putInt("biz_type", 0);
        fragment.setArguments(args);
        fragment.setLabelOptions(labels);
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * If the user is not logged in, it hides the keyboard, shows a hint and opens the main
     * fragment without posting. Otherwise it shows a progress dialog and runs PostEssayTask. The
     * task sends isMyApp as 1 or 0, along with the bizType, score and selected labels held in
     * fields.
     */
    private void sendEssay(int appId, String title, String content, boolean isMyApp) {
        if (!UserSession.getInstance().isLoggedIn()) {
            KeyboardUtils.hideKeyboard(getActivity());
            showToast(getStringSafe(R.string.please_login_first));
            MainActivity.showMainFragment(getActivity());
        } else {
            int uid = UserSession.getInstance().getUserId();
            StringBuffer sb = new StringBuffer();
            // normalizePhotoIds returns the photo ids and fills sb. The task then receives sb's
            // text, not the raw content string.
            List<String> picids = PhotoUtils.normalizePhotoIds(content, sb);
            final DialogFragment progressDialog = ProgressDialog2.newInstance("提交中", "请耐心等待...");
            // The dialog is only shown while the activity is not finishing, because showing a
            // dialog on a finishing activity could fail.
            if (!getActivity().isFinishing() && progressDialog != null) {
                progressDialog.show(getFragmentManager(), "postEssay");
            }
            // Stays null when there is no label grid, as happens for score posts or when no
            // options were given.
            List labelIds = null;
            if (labelAdapter != null) {
                labelIds = labelAdapter.getSelectedIds();
            }
            TaskExecutor.execute(new PostEssayTask(getActivity(), appId, uid, title, sb.toString(), picids, isMyApp ? 1 : 0, 0, bizType, score, labelIds, new LoadCallback<JsonBaseImpl<PostCommentResultData>>() {

                @Override
                public void onSuccess(JsonBaseImpl<PostCommentResultData> result) {
                    // A null result counts as a failure and only shows the error toast, and the
                    // screen stays open. The outer catch swallows errors from a fragment that is
                    // already detached.
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }
                        String userToast = getStringSafe(R.string.toast_send_success);
                        if (result != null) {
                            try {
                                PostCommentResultData postCommentResultData = result.getData();
                                if (postCommentResultData != null) {
                                    // Example: an addPoint of 5 swaps in the bonus message
                                    // formatted with 5. Zero or a negative value keeps the plain
                                    // success text, and so does any error while reading the data.
                                    int addPoint = postCommentResultData.getAddPoint();
                                    if (addPoint > 0) {
                                        userToast = getFormattedString(R.string.toast_send_success_add_point, new Object[]{addPoint});
                                    }
                                }
                            } catch (Exception e) {
                            }
                            showToast(userToast);
                            // Asks the fragment that opened this screen to reload, but only when
                            // it implements EssayPostListener.
                            if (getTargetFragment() instanceof EssayPostListener) {
                                ((EssayPostListener) getTargetFragment()).reloadData();
                            }
                            // This is set before navigateBack so the onDestroyView that follows
                            // reports success.
                            postSucceeded = true;
                            navigateBack();
                        } else {
                            showToast(getStringSafe(R.string.toast_send_error));
                        }
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }
                        // Code 600 shows the mapped message and also opens the main fragment.
                        // Codes 603 and 20001 only show the mapped message. Any other code shows
                        // the server text, or the generic error when that text is empty.
                        if (errorCode == 600) {
                            showToast(ErrorMessages.errorMessage(errorCode, errorMsg));
                            MainActivity.showMainFragment(getActivity());
                        } else if (errorCode == 603) {
                            showToast(ErrorMessages.errorMessage(errorCode, errorMsg));
                        } else if (errorCode == 20001) {
                            showToast(ErrorMessages.errorMessage(errorCode, errorMsg));
                        } else if (!TextUtils.isEmpty(errorMsg)) {
                            showToast(errorMsg);
                        } else {
                            showToast(getStringSafe(R.string.toast_send_error));
                        }
                    } catch (Exception e) {
                    }
                }
            }));
        }
    }

    /**
     * Waits 200 ms before focusing, so the view is settled when the field gets focus. It then
     * moves the caret to length − 1. For "hello" that is index 4, in front of the last character.
     * An empty field gets focus but no selection.
     */
    private void selectEnd(final EditText et) {
        if (et != null) {
            et.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        focusEditor(et);
                        if (et.getText().length() > 0) {
                            int length = et.getText().length() - 1;
                            et.setSelection(length);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 200);
        }
    }

    /**
     * Inserts at the selection start. With no selection, getSelectionStart returns -1, and
     * Editable.insert then throws.
     */
    private void insertEmoticon(EditText et, Emoticon emoticon) {
        int where = et.getSelectionStart();
        Editable text = et.getText();
        SpannableString spannableString = EmoticonUtils.createEmoticonSpan(getActivity(), emoticon, emoticon.getPhrase());
        text.insert(where, spannableString);
    }

    /**
     * All three inserts use the same index, so each one pushes the earlier ones to the right. The
     * final text is " " + the photo span + " ", wrapped around the "[photo_<path>]" token that
     * onSelectionChanged and PhotoUtils.countPhotos look for.
     */
    private void insertPhoto(EditText et, PhotoInfo photoInfo) {
        int where = et.getSelectionStart();
        SpannableString spannableString = PhotoUtils.buildImageSpans(getActivity(), String.format("[photo_%s]", photoInfo.getOriginalFilePath()), et);
        Editable text = et.getText();
        text.insert(where, " ");
        text.insert(where, spannableString);
        text.insert(where, " ");
    }

    /**
     * When hit is true, the keyboard comes back: the emoticon panel and label grid are hidden and
     * showKeyboardRunnable is posted. When hit is false, only the button icon and the flag change
     * and the keyboard is hidden. Showing the panel itself is left to the caller.
     */
    private void toggleEmoticonPanel(EditText editText, boolean hit) {
        if (hit) {
            if (emoticonPanel != null) {
                emoticonPanel.setVisibility(View.GONE);
            }
            if (labelGrid != null) {
                labelGrid.setVisibility(View.GONE);
            }
            emoticonVisible = false;
            if (emoticonButton != null) {
                emoticonButton.setImageResource(R.drawable.selector_post_emoticon);
            }
            editText.post(showKeyboardRunnable);
        } else {
            if (emoticonButton != null) {
                emoticonButton.setImageResource(R.drawable.selector_post_keyboard);
            }
            emoticonVisible = true;
            // A keyboard request that is still queued would otherwise open the keyboard again on
            // top of the panel that was just shown.
            editText.removeCallbacks(showKeyboardRunnable);
            KeyboardUtils.hideKeyboard(getActivity(), editText);
        }
    }

    /**
     * emoticonButton is not null-checked, so this must not run before onViewCreated.
     */
    private void setEmoticonButtonVisible(boolean visible) {
        if (visible) {
            emoticonButton.setVisibility(View.VISIBLE);
        } else {
            emoticonButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the trimmed text is empty, for example "   ". In that case it also focuses
     * the field and shows the message.
     */
    private boolean checkNotEmpty(EditText editText, String showMessage) {
        boolean isEmpty = TextUtils.isEmpty(editText.getText().toString().trim());
        if (isEmpty) {
            editText.requestFocus();
            showToast(showMessage);
        }
        return isEmpty;
    }

    /**
     * Runs from onResume until actionHandled is set. Case 2 shows the emoticon panel and case 0
     * puts the caret back in the last focused field. It then resets pendingAction to 0 and marks
     * the action handled.
     */
    private void restoreInput(int pendingAction) {
        switch(pendingAction) {
            case 2:
                showEmoticonPanel();
                break;
            case 0:
                if (titleFocused) {
                    selectEnd(titleEdit);
                } else {
                    selectEnd(contentEdit);
                }
                break;
            default:
                break;
        }
        this.pendingAction = 0;
        this.actionHandled = true;
    }

    /**
     * Hides both pop-up panels and calls toggleEmoticonPanel with true to queue the keyboard for
     * this field. emoticonPanel has no null check, so this needs onViewCreated to have run.
     */
    private void focusEditor(EditText et) {
        if (et != null) {
            et.requestFocus();
        }
        if (labelGrid != null) {
            labelGrid.setVisibility(View.GONE);
        }
        emoticonPanel.setVisibility(View.GONE);
        if (emoticonButton != null) {
            emoticonButton.setImageResource(R.drawable.selector_post_emoticon);
        }
        toggleEmoticonPanel(et, true);
        emoticonVisible = false;
    }

    /**
     * Loads the emoticons on first use, shows the panel, then calls toggleEmoticonPanel with false
     * for the focused field to hide its keyboard.
     */
    private void showEmoticonPanel() {
        if (emoticons == null) {
            loadEmoticons();
        }
        if (labelGrid != null) {
            labelGrid.setVisibility(View.GONE);
        }
        emoticonPanel.setVisibility(View.VISIBLE);
        if (titleFocused) {
            toggleEmoticonPanel(titleEdit, false);
        } else {
            toggleEmoticonPanel(contentEdit, false);
        }
        if (emoticonButton != null) {
            emoticonButton.setImageResource(R.drawable.selector_post_keyboard);
        }
        emoticonVisible = true;
    }

    // Builds the emoticon list from the "emoji_" fields of the resource class
    private void loadEmoticons() {
        // Creates a new list on every call, so calling it again replaces the old entries.
        // showEmoticonPanel only calls it while emoticons is null.
        emoticons = new ArrayList<Emoticon>();
        Field[] fields = R.drawable.class.getFields();
        List<String> list = new ArrayList<String>();
        for (Field f : fields) {
            try {
                String name = f.getName();
                if (name.startsWith("emoji_")) {
                    // Example: "emoji_smile" becomes the phrase "[smile]". Only the part after the
                    // first underscore is used, so "emoji_a_b" becomes "[a]". If a field throws,
                    // that field is skipped and the loop goes on.
                    String[] arr = name.split("_");
                    list.add(name);
                    Emoticon emoticon = new Emoticon();
                    emoticon.setImageName(name);
                    emoticon.setPhrase("[" + arr[1] + "]");
                    emoticon.setResId(EmoticonUtils.getResourceId(name));
                    emoticons.add(emoticon);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hashes the formatted current time, which gives "IMG_" + the md5 hex + ".jpg". Two captures
     * that format to the same time text get the same name.
     */
    private String createImageFileName() {
        String filename;
        Date currentDate = new Date(System.currentTimeMillis());
        String timeStamp = DateFormatUtils.formatDateTime(currentDate);
        timeStamp = "IMG_" + Md5Utils.md5(timeStamp);
        filename = timeStamp + ".jpg";
        return filename;
    }

    /**
     * Only the positive button leaves the screen, and the negative button keeps the draft.
     */
    private void showExitConfirm() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(getStringSafe(R.string.dialog_confirm_title), getStringSafe(R.string.dialog_postessay_hint), getStringSafe(R.string.dialog_confirm_cancel), getStringSafe(R.string.dialog_confirm_confirm));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onPositiveClick() {
                navigateBack();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show(getFragmentManager(), "post_essay_exit");
    }

    @Override
    public void onCancel() {
    }

    /**
     * Allows at most 9 photos for each post. Example: 4 placeholders already in the content leave
     * 5, which caps the picker. At 9 or more, a limit toast appears instead. A null content string
     * is passed straight to countPhotos.
     */
    @Override
    public void onConfirm() {
        String content = null;
        if (contentEdit != null && contentEdit.getText() != null) {
            content = contentEdit.getText().toString();
        }
        int count = PhotoUtils.countPhotos(content);
        int remain = 9 - count;
        if (remain > 0) {
            showPhotoSourceDialog(remain);
        } else {
            showToast(getStringSafe(R.string.myalbum_select_over_limit_tips));
        }
    }

    /**
     * selectLimit is captured for the gallery choice only, and the camera always adds a single
     * photo. The dialog is dismissed before either choice runs.
     */
    public void showPhotoSourceDialog(final int selectLimit) {
        String title = getStringSafe(R.string.text_select_title);
        String[] items = new String[2];
        items[0] = getStringSafe(R.string.text_select_camera);
        items[1] = getStringSafe(R.string.text_select_pick);
        final RecyclerDialogFragment dialog = RecyclerDialogFragment.newInstance(title);
        TextListAdapter adapter = new TextListAdapter(items, new ItemClickListener<String>() {

            @Override
            public void onItemClick2(String s, View v, int position) {
                try {
                    dialog.dismissAllowingStateLoss();
                    switch(position) {
                        case 0:
                            // The camera path needs mounted external storage, because the photo is
                            // written under CAMERA_DIR.
                            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                            if (sdCardExist) {
                                launchCamera();
                            } else {
                                showToast(getStringSafe(R.string.myalbum_no_sdcard_tips));
                            }
                            break;
                        case 1:
                            // The picker delivers to onPhotosSelected through this fragment's
                            // PhotoSelectListener. When it reports failure, the picker is reset so
                            // the next attempt starts fresh.
                            boolean result = ImagePicker.getInstance().pickPhotos(PostEssayFragment.this, selectLimit, PostEssayFragment.this);
                            if (!result) {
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
        dialog.setAdapter(adapter);
        dialog.show(getChildFragmentManager(), "select");
    }

    // Keeps the cursor from landing inside a photo placeholder
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // Example: in "ab [photo_x] " with the caret at 3, the text from index 2 starts with "
        // [photo_", so the caret moves to 2, in front of the space. A caret at 0 or less is
        // ignored.
        if (selEnd <= 0)
            return;
        String s = contentEdit.getText().toString();
        if (s != null) {
            try {
                boolean b = (selEnd - 1 < s.length() && ((s.substring((selEnd - 1))).startsWith(" [photo_")));
                if (b) {
                    contentEdit.setSelection(selEnd - 1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * isMyApp becomes true if any item in the app list has this.appId. An empty list leaves it
     * false.
     */
    public void prepareSend(int appId, String title, String content) {
        boolean isMyApp = false;
        List<IndexAppItem> myAppItems = AppListManager.getInstance(getActivity()).getAppItems();
        for (IndexAppItem indexAppItem : myAppItems) {
            isMyApp = indexAppItem.getAppId() == this.appId ? true : isMyApp;
        }
        sendEssay(appId, title, content, isMyApp);
    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        // The send item uses a custom action view, so the click listener is set on that view and
        // the title is set on its inner text view, not only on the menu item.
        toolbar.inflateMenu(R.menu.menu_button);
        MenuItem button = toolbar.getMenu().findItem(R.id.menu_item_button);
        button.setTitle(R.string.menu_send);
        View actionLayout = MenuItemCompat.getActionView(button);
        actionLayout.setOnClickListener(this);
        TextView tv = (TextView) actionLayout.findViewById(R.id.tv_menu_text);
        tv.setText(R.string.menu_send);
    }

    @Override
    public void onEmoticonSelected(Emoticon emoticon) {
        if (contentEdit != null && emoticon != null){
            insertEmoticon(contentEdit, emoticon);
        }
    }

    /**
     * Calls navigateBack before it builds the mention. Example: user id 42 with nick "sam" gives
     * "[at_42_sam]", shown as a span over the nick at the content cursor.
     */
    @Override
    public void onItemClick2(ListItem_Follow_User item, View v, int position) {
        navigateBack();
        if (contentEdit != null && item != null) {
            String phrase = String.format("[at_%d_%s]", item.getUserId(), item.getNick());
            int where = contentEdit.getSelectionStart();
            Editable text = contentEdit.getText();
            SpannableString span = MentionUtils.createMentionSpan(contentEdit, getContext(), phrase, item.getNick());
            text.insert(where, span);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.essayCallback = callback;
    }

    @Override
    public void onPhotosSelected(final ArrayList<PhotoInfo> photos) {
        ThreadPool.getInstance().post(new Runnable() {

            @Override
            public void run() {
                try {
                    for (PhotoInfo photo : photos) {
                        insertPhoto(contentEdit, photo);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Copies the entries into a list owned by this fragment. A null argument is ignored and keeps
     * any earlier options.
     */
    public void setLabelOptions(List<ListItem_EssayLabel_Options> list) {
        if (list != null) {
            if (labelOptions == null) {
                labelOptions = new ArrayList<ListItem_EssayLabel_Options>();
            }
            labelOptions.clear();
            labelOptions.addAll(list);
        }
    }

    @Override
    protected boolean handleClick(View v) {
        // A click on a known id returns true right away. An unknown id, or an exception from one
        // of the branches, falls through to super.handleClick.
        boolean handled = true;
        try {
            if (v.getId() == R.id.essay_edt_title) {
                titleFocused = true;
                focusEditor(titleEdit);
                return handled;
            } else if (v.getId() == R.id.essay_edt_content) {
                titleFocused = false;
                focusEditor(contentEdit);
                return handled;
            } else if (v.getId() == R.id.essay_emoticon) {
                // The emoticon button toggles: while the panel shows, it returns to the keyboard
                // for the focused field, and otherwise it opens the panel.
                if (emoticonVisible) {
                    if (titleFocused) {
                        focusEditor(titleEdit);
                    } else {
                        focusEditor(contentEdit);
                    }
                } else {
                    showEmoticonPanel();
                }
                return handled;
            } else if (v.getId() == R.id.essay_photo) {
                // Same 9-photo cap as onConfirm, but the content here is trimmed first. When
                // contentEdit or its text is missing, the full 9 are allowed.
                int count = 0;
                int remain = 9;
                if (contentEdit != null && contentEdit.getText() != null) {
                    String content = contentEdit.getText().toString().trim();
                    count = PhotoUtils.countPhotos(content);
                    remain = 9 - count;
                }
                if (remain > 0) {
                    showPhotoSourceDialog(remain);
                } else {
                    showToast(getStringSafe(R.string.myalbum_select_over_limit_tips));
                }
                return handled;
            } else if (v.getId() == R.id.essay_at) {
                if (labelGrid != null) {
                    labelGrid.setVisibility(View.GONE);
                }
                emoticonPanel.setVisibility(View.GONE);
                // Passes this fragment as the item listener, so choosing a user ends in
                // onItemClick2.
                FollowUserListFragment fragment = FollowUserListFragment.newInstance(R.string.title_following, R.string.tag_following, "http://api.example/user/nativeFollowingList/", this);
                addFragment(fragment);
                return handled;
            } else if (v.getId() == R.id.essay_label) {
                if (labelGrid != null) {
                    // Toggles the label grid, and always hides the emoticon panel, because the two
                    // share the space above the toolbar.
                    labelGrid.setVisibility(labelGrid.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                }
                emoticonPanel.setVisibility(View.GONE);
                return handled;
            } else if (v.getId() == R.id.layout_menu_button) {
                submit();
                return handled;
            }
        } catch (Exception e) {
        }
        handled = super.handleClick(v);
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_post_essay);
    }

    /**
     * Always consumes the back press. Only the content field is checked, so a draft with just a
     * title leaves without asking for confirmation.
     */
    @Override
    public boolean onBackPressed() {
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            navigateBack();
        } else {
            showExitConfirm();
        }
        return true;
    }

    /**
     * For bizType 0, the title must not be empty. For bizType 1, the score must be above 0, and
     * the title is a fixed string. In both cases the title and content are trimmed before
     * prepareSend. Any other bizType does nothing.
     */
    public void submit() {
        switch(bizType) {
            case 0:
                boolean isEmpty = checkNotEmpty(titleEdit, getStringSafe(R.string.toast_empty_title));
                if (!isEmpty) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    String title = titleEdit.getText().toString().trim();
                    String content = contentEdit.getText().toString().trim();
                    prepareSend(appId, title, content);
                }
                break;
            case 1:
                if (score > 0) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    String title = getStringSafe(R.string.text_essay_post_score_hint);
                    String content = contentEdit.getText().toString().trim();
                    prepareSend(appId, title, content);
                } else {
                    showToast(getStringSafe(R.string.text_post_essay_waring_score_empty));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code 34 must match the case in onActivityResult. A missing camera app only shows a
     * toast.
     */
    public void launchCamera() {
        try {
            if (!CAMERA_DIR.exists()) {
                CAMERA_DIR.mkdirs();
            }
            cameraImageFile = new File(CAMERA_DIR, createImageFileName());
            Intent intent = createCaptureIntent(cameraImageFile);
            startActivityForResult(intent, 34);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到照相软件，请安装照相机软件");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 34 with an existing capture file adds a photo. A cancelled
        // capture is ignored.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch(requestCode) {
                case 34:
                    try {
                        if (cameraImageFile != null && cameraImageFile.exists()) {
                            String path = cameraImageFile.getAbsolutePath();
                            PhotoInfo info = new PhotoInfo();
                            info.setOriginalFilePath(path);
                            insertPhoto(contentEdit, info);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the setSoftInputMode call in onDetach.
        setSoftInputMode(19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ints are read before super.onCreate. A missing bundle leaves appId, bizType and
        // pendingAction at their defaults of 0.
        Bundle args = getArguments();
        if (args != null) {
            appId = args.getInt("appId");
            bizType = args.getInt("biz_type");
            pendingAction = 0;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_post_essay, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard and detaches the focus listeners before the views go away. After
        // that, it reports postSucceeded so the caller learns whether the post went through, even
        // when the screen closes for another reason.
        super.onDestroyView();
        KeyboardUtils.hideKeyboard(getActivity());
        if (titleEdit != null) {
            titleEdit.setOnFocusChangeListener(null);
        }
        if (contentEdit != null) {
            contentEdit.setOnFocusChangeListener(null);
        }

        if (essayCallback != null) {
            essayCallback.onResult(postSucceeded);
        }

    }

    @Override
    public void onDetach() {
        // Set before super.onDetach, while the fragment still has its activity.
        setSoftInputMode(48);
        super.onDetach();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The title field hides the emoticon and @ buttons, so emoticons and mentions are only
        // offered for the content. Losing focus changes nothing.
        if ((v.equals(titleEdit))) {
            if (hasFocus) {
                titleFocused = true;
                toggleEmoticonPanel(titleEdit, true);
                setEmoticonButtonVisible(false);
                if (atButton != null) {
                    atButton.setVisibility(View.GONE);
                }
            }
        } else if ((v.equals(contentEdit))) {
            if (hasFocus) {
                titleFocused = false;
                toggleEmoticonPanel(contentEdit, true);
                setEmoticonButtonVisible(true);
                if (atButton != null) {
                    atButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (scoreText != null) {
            try {
                // Converts stars to a 0–10 score and truncates toward zero. Example: 3 of 5 stars
                // gives 30 / 5 = 6, shown as "6.0". The step size is 1, so only whole stars occur.
                float scorea = rating * 10;
                score = (int) ((scorea) / (float) scoreBar.getNumStars());
                scoreText.setText(Html.fromHtml(getFormattedString(R.string.text_essay_post_score, new Object[]{scoreFormat.format(score)})));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // restoreInput runs on the first resume only, because it sets actionHandled.
        if (!actionHandled) {
            restoreInput(pendingAction);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        atButton = view.findViewById(R.id.essay_at);
        labelButton = view.findViewById(R.id.essay_label);
        photoButton = (ImageView) view.findViewById(R.id.essay_photo);

        emoticonButton = (ImageView) view.findViewById(R.id.essay_emoticon);
        emoticonButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        atButton.setOnClickListener(this);
        labelButton.setOnClickListener(this);
        titleEdit = (EditText) view.findViewById(R.id.essay_edt_title);
        contentEdit = (SelectEditText) view.findViewById(R.id.essay_edt_content);
        titleEdit.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        contentEdit.setOnSelectionChangedListener(this);
        labelSelector = (LinearLayout) view.findViewById(R.id.ll_essay_type_selector);
        scorePanel = (RelativeLayout) view.findViewById(R.id.rl_essay_post_score);
        scoreBar = (RatingBar) view.findViewById(R.id.rb_essay_post_score);
        scoreBar.setOnRatingBarChangeListener(this);
        // Whole-star steps keep onRatingChanged producing whole multiples of 10 / numStars.
        scoreBar.setStepSize(1f);
        scoreText = (TextView) view.findViewById(R.id.tv_essay_post_score);

        // Puts the bar at the current score, which is 0 on a new instance, out of 10.
        RatingBarUtils.setRatingProgress(scoreBar, score, 10.0F);
        switch(bizType) {
            case 0:
                setTitle(R.string.title_post);
                labelSelector.setVisibility(View.VISIBLE);
                scorePanel.setVisibility(View.GONE);
                contentEdit.setHint(R.string.hint_essay_content);
                break;
            case 1:
                setTitle(R.string.title_post_score);
                labelSelector.setVisibility(View.GONE);
                scorePanel.setVisibility(View.VISIBLE);
                if (scoreText != null) {
                    // hint_essay_content_score is only set when scoreText exists, while the score
                    // panel is shown either way.
                    scoreText.setText(Html.fromHtml(getFormattedString(R.string.text_essay_post_score, new Object[]{scoreFormat.format(score)})));
                    contentEdit.setHint(R.string.hint_essay_content_score);
                }
                break;
        }
        emoticonPanel = view.findViewById(R.id.layout_essay_post_emoticon);
        // Attaches the emoticon grid as a child fragment. The commit allows state loss so it does
        // not throw after state is saved. Its selections come back through onEmoticonSelected.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        EmoticonPanelFragment emoticonPanelFragment = new EmoticonPanelFragment();
        ft.add(R.id.layout_essay_post_emoticon, emoticonPanelFragment);
        ft.commitAllowingStateLoss();
        emoticonPanelFragment.setEmoticonPanelListener((EmoticonPanelFragment.EmoticonPanelListener) this);
        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);
        contentEdit.setVerticalScrollBarEnabled(true);
        // The root view also sends clicks to this fragment. Its id matches no branch in
        // handleClick, so those clicks go to super.handleClick.
        view.setOnClickListener(this);

        // The label grid is built only once and only when options exist. Otherwise labelGrid stays
        // null, and every use of it is null-checked.
        if (labelAdapter == null && labelOptions != null) {
            labelAdapter = new EssayLabelAdapter(getActivity(), labelOptions, null);
            labelGrid = (GridView) view.findViewById(R.id.mrgv_dialog_essay_post_essay);
            int spacing = (int) getDimensionSafe(R.dimen.spacing_block) / 2;
            labelGrid.setVerticalSpacing(spacing);
            labelGrid.setHorizontalSpacing(spacing);
            labelGrid.setPadding(spacing, spacing, spacing, spacing);
            labelGrid.setAdapter(labelAdapter);
            labelGrid.setVisibility(View.GONE);
        }
        if (labelOptions != null) {
            labelButton.setVisibility(View.VISIBLE);
        } else {
            labelButton.setVisibility(View.GONE);
        }
    }
}
