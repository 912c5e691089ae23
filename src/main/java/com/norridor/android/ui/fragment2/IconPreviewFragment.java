/*
 * Lets a logged-in user change their avatar, either by choosing from a paged list of avatars from
 * the server or by supplying their own image from the camera or a photo picker. The base fragment
 * loads the list through createRequest, parseProtocol or parseJson, and parseList. Tapping a
 * listed avatar sends its URL with ModifyUserInfoTask.setCustomUserImg, and this fragment handles
 * the result. A custom image goes through uploadAvatarFile instead, which shows a progress dialog
 * and uses its own callback to dismiss it. Both paths use handleModifyResult on failure, and
 * avatarUrl decides which list entry is highlighted.
 */
package com.norridor.android.ui.fragment2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter2.TextListAdapter;
import com.norridor.android.adapter.UserIconAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.listener.PhotoSelectListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.entity.json.UserAvatarListJson;
import com.norridor.android.entity.primitive.ListItem_UserAvatar;
import com.norridor.android.picker.ImagePicker;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.dialog.ProgressDialog2;
import com.norridor.android.ui.dialog.RecyclerDialogFragment;
import com.norridor.android.j.date.DateFormatUtils;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;
import net.youmi.android.libs.common.coder.Md5Utils;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 头像选择界面
 */
public class IconPreviewFragment extends ScrollListFragment implements ItemClickListener<ListItem_UserAvatar>,
        PhotoSelectListener, ModifyUserInfoTask.ModifyUserInfoCallback {

    /**
     * Argument key that onCreate reads to seed avatarUrl.
     */
    public static final String ARG_AVATAR = "url";

    /**
     * Request codes that tell the two activity results apart in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 33;

    private static final int REQUEST_CAPTURE_IMAGE = 34;

    /**
     * Resolved once when the class loads, from the external storage root plus DCIM/Camera;
     * launchCamera creates it if it is missing.
     */
    private static final File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    private UserIconAdapter adapter;

    /**
     * URL treated as the current avatar: the newInstance argument, then the last tapped item.
     * While it is null, nothing is highlighted.
     */
    private String avatarUrl;

    /**
     * Path of the most recent custom image handed to upload.
     */
    private String imagePath;

    /**
     * File the camera is told to write to. It is set in launchCamera before the camera starts, and
     * onActivityResult reads the image back from it.
     */
    private File captureFile;

    public static IconPreviewFragment newInstance(String avatarUrl) {
        IconPreviewFragment fragment = new IconPreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AVATAR, avatarUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info_modify_useravatar;
    }

    /**
     * The clazz argument is not used; the body is always parsed as UserAvatarListJson.
     */
    public UserAvatarListJson parseUserAvatarListJson(String text, Class<UserAvatarListJson> clazz) {
        return ApiUrls.getGson().fromJson(text, UserAvatarListJson.class);
    }

    /**
     * Returns null when the response or its data block is missing.
     */
    public List<ListItem_UserAvatar> getAvatarItems(UserAvatarListJson json) {
        if (json != null && json.getData() != null) {
            return json.getData().getList();
        }
        return null;
    }

    @Override
    public List parseList(ResponseData json) {
        return getAvatarItems((UserAvatarListJson) json);
    }

    /**
     * Result of the URL-based change only; the file upload has its own callback that also closes
     * the progress dialog.
     */
    @Override
    public void onSuccess(Map<String, Object> params) {
        try {
            showToast(getStringSafe(R.string.modify_success));
            navigateBack();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int errorCode, Map<String, Object> params) {
        try {
            handleModifyResult(errorCode);
        } catch (Exception e) {
        }
    }

    /**
     * The custom-avatar button opens the camera-or-gallery chooser and consumes the click; other
     * views go to the base handling.
     */
    @Override
    protected boolean handleClick(View v) {
        if (v.getId() == R.id.tv_useravatar_custom) {
            showAvatarChooser();
            reportPageEvent(R.string.label_info_avatar_modify_custom);
            return true;
        }
        return super.handleClick(v);
    }

    /**
     * avatarUrl is updated before the upload so a later highlight follows the tap. The click event
     * is reported even when the item has no URL.
     */
    @Override
    public void onItemClick2(ListItem_UserAvatar item, View view, int position) {
        try {
            if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                avatarUrl = item.getUrl();
                setAvatarFromUrl(item.getUrl());
            }
            reportPageEvent(R.string.label_common_item_click);
        } catch (Exception e) {
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean isParentVisible) {
        super.onVisibilityChanged(visible, isParentVisible);
        highlightSelectedAvatar();
    }

    /**
     * Only the first selected photo is used. A null or empty list does nothing, and an empty path
     * shows a fixed message instead of uploading.
     */
    @Override
    public void onPhotosSelected(ArrayList<PhotoInfo> photos) {
        if (photos != null && photos.size() > 0) {
            final String path = photos.get(0).getOriginalFilePath();
            if (!TextUtils.isEmpty(path)) {
                uploadSelectedImage(path);
                imagePath = path;
            } else {
                showToast("无法获取到选择的图像，请使用照相功能。");
            }
        }
    }

    public void uploadSelectedImage(String path) {
        uploadAvatarFile(path);
    }

    public void setAvatarFromUrl(String url) {
        uploadAvatarUrl(url);
    }

    /**
     * Without a login, the user is sent to the main screen. Otherwise the cached account takes the
     * URL before the task runs, and this fragment receives the result.
     */
    private void uploadAvatarUrl(String avatarUrl) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainActivity.showMainFragment(getActivity());
        } else {
            AccountInfo account = UserSession.getInstance().getAccountInfo();
            if (account != null) {
                account.setAvatarUrl(avatarUrl);
            }

            TaskExecutor.execute(ModifyUserInfoTask.setCustomUserImg(getActivity(), avatarUrl, this));
        }
    }

    /**
     * The progress dialog is shown only while the activity is not finishing. The cached account
     * takes the local file path as its avatar URL before the upload starts.
     */
    private void uploadAvatarFile(String file) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainActivity.showMainFragment(getActivity());
        } else {
            final DialogFragment pd = ProgressDialog2.newInstance("提交中", "请耐心等待...");
            if (!getActivity().isFinishing() && pd != null) {
                pd.show(getFragmentManager(), "modifyUserImg");
            }

            AccountInfo account = UserSession.getInstance().getAccountInfo();
            if (account != null) {
                account.setAvatarUrl(file);
            }

            // An anonymous callback is used so the dialog is closed first.
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the state
            // has been saved. After that, the usual success or failure handling runs.
            TaskExecutor.execute(ModifyUserInfoTask.setUploadUserImg(getActivity(), file, new ModifyUserInfoTask.ModifyUserInfoCallback() {
                @Override
                public void onSuccess(Map<String, Object> params) {
                    try {
                        if (pd != null) {
                            pd.dismissAllowingStateLoss();
                        }
                        showToast(getStringSafe(R.string.modify_success));
                        navigateBack();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int errorCode, Map<String, Object> params) {
                    try {
                        if (pd != null) {
                            pd.dismissAllowingStateLoss();
                        }
                        handleModifyResult(errorCode);
                    } catch (Throwable e) {
                    }
                }
            }));
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_info_avatar_modify);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2<ListItem_UserAvatar> getAdapter2() {
        return adapter;
    }

    @Override
    public RequestConfig<UserAvatarListJson> createRequest(boolean isRefresh) {
        // A refresh restarts at page 1; otherwise the base class supplies the next page.
        int page = isRefresh ? 1 : getNextPage();
        return new RequestConfig<UserAvatarListJson>(ApiUrls.userImageListUrl(page), UserAvatarListJson.class);
    }

    @Override
    public ResponseData parseProtocol(String body, Class clazz) {
        return parseUserAvatarListJson(body, clazz);
    }

    @Override
    public Object parseJson(String body, Class clazz) {
        return parseUserAvatarListJson(body, clazz);
    }

    /**
     * Picks the first item whose URL is a prefix of avatarUrl or starts with it. For example,
     * avatarUrl "a/5.png?s=1" matches an item "a/5.png". That position is selected and the list is
     * redrawn. The method returns early when there are no items or avatarUrl is null.
     */
    private void highlightSelectedAvatar() {
        try {
            if (items == null || items.size() <= 0 || avatarUrl == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                final ListItem_UserAvatar item = (ListItem_UserAvatar) items.get(i);
                final String current = item.getUrl();
                if (avatarUrl.startsWith(current) || current.startsWith(avatarUrl)) {
                    // set the current highlighted position
                    adapter.setSelectedPosition(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // avatarUrl is taken from the arguments. The adapter is built after super.onCreate and
        // wraps the base class's items list.
        Bundle args = getArguments();
        if (args != null) {
            avatarUrl = args.getString(ARG_AVATAR);
        }
        super.onCreate(savedInstanceState);
        adapter = new UserIconAdapter(this, getActivity(), items, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_useravatar_custom).setOnClickListener(this);
        setTitle(R.string.title_info_avatar);
    }

    public void showAvatarChooser() {
        showChooserDialog();
    }

    /**
     * Makes sure the directory exists, names a new file and starts the camera with that file as
     * output. If no app can handle the intent, the ActivityNotFoundException is caught and a fixed
     * message is shown.
     */
    public void launchCamera() {
        try {
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            captureFile = new File(cameraDir, generateImageFileName());
            Intent intent = createImageCaptureIntent(captureFile);
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到照相软件，请安装照相机软件");
        }
    }

    /**
     * Formats the current time, hashes it with Md5Utils and wraps the hash as "IMG_" + hash +
     * ".jpg". Two captures get the same name only if their formatted times are equal.
     */
    private String generateImageFileName() {
        String name = DateFormatUtils.formatDateTime(new Date(System.currentTimeMillis()));
        name = Md5Utils.md5(name);
        name = "IMG_" + name + ".jpg";
        return name;
    }

    /**
     * EXTRA_OUTPUT with a file Uri asks the camera app to write the full image to that file rather
     * than return it in the result.
     */
    public static Intent createImageCaptureIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * Queries the DATA column for the content Uri and reads it from the first row, closing the
     * cursor before returning the path.
     */
    public String getImagePathFromUri(Context ctx, Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = ctx.getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    /**
     * Builds a two-entry dialog: position 0 opens the camera and position 1 the photo picker. The
     * local items and adapter here hide the fields of the same names.
     */
    public void showChooserDialog() {
        // Build the dialog item list
        final String title = getStringSafe(R.string.text_select_title);
        final String captureItem = getStringSafe(R.string.text_select_camera);
        final String pickItem = getStringSafe(R.string.text_select_pick);
        final String[] items = {captureItem, pickItem};
        final RecyclerDialogFragment dialog = RecyclerDialogFragment.newInstance(title);
        final TextListAdapter adapter = new TextListAdapter(items, new ItemClickListener<String>() {
            @Override
            public void onItemClick2(String t, View v, int position) {
                try {
                    // The dialog is closed before either action runs.
                    dialog.dismissAllowingStateLoss();
                    switch (position) {
                        case 0:
                            // The camera is offered only when external storage reports "mounted",
                            // the value of Environment.MEDIA_MOUNTED, since the capture file lives
                            // there.
                            if (Environment.getExternalStorageState().equals("mounted")) {
                                launchCamera();
                            } else {
                                showToast(getStringSafe(R.string.myalbum_no_sdcard_tips));
                            }
                            break;
                        case 1:
                            // Asks for at most one photo, with this fragment as listener, so the
                            // choice arrives in onPhotosSelected. A false return shows a failure
                            // message and resets the picker.
                            boolean requested = ImagePicker.getInstance().pickPhotos(IconPreviewFragment.this, 1, IconPreviewFragment.this);
                            if (!requested) {
                                showToast(getStringSafe(R.string.myalbum_open_fail_tips));
                                ImagePicker.getInstance().reset();
                            }
                            break;
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
        });

        dialog.setAdapter(adapter);
        dialog.show(getChildFragmentManager(), "select");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // A picked image is resolved from its content Uri to a file path, and an empty
                    // path shows a fixed message.
                    if (data != null && data.getData() != null) {
                        final Uri uri = data.getData();
                        final String imagePath = getImagePathFromUri(getActivity(), uri);
                        if (!TextUtils.isEmpty(imagePath)) {
                            uploadSelectedImage(imagePath);
                            this.imagePath = imagePath;
                        } else {
                            showToast("无法获取到选择的图像，请使用照相功能。");
                        }
                    }
                    break;
                case REQUEST_CAPTURE_IMAGE:
                    // The camera result is read from captureFile, because the image was written
                    // there through EXTRA_OUTPUT; it is uploaded only if the file exists.
                    if (captureFile != null && captureFile.exists()) {
                        final String path = captureFile.getAbsolutePath();
                        uploadSelectedImage(path);
                        this.imagePath = path;
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Code 600 gets its message from ErrorMessages and sends the user to the main screen. Any
     * other code, e.g. 404, is shown inside the modify_failed text, and the highlight is
     * re-applied from avatarUrl.
     */
    private void handleModifyResult(int errorCode) {
        if (errorCode == 600) {
            showToast(ErrorMessages.errorMessage(errorCode, null));
            MainActivity.showMainFragment(getActivity());
        } else {
            showToast(getFormattedString(R.string.modify_failed, errorCode));
            highlightSelectedAvatar();
        }
    }
}
