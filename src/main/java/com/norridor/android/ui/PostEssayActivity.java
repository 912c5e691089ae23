/*
 * Compose screen for a new essay (mode 0) or a reply (mode 1), chosen by the fffw extra that
 * startPostForApp or startReplyForEssay sets. onCreate reads the extras before super.onCreate and
 * then installs an EssayEditorFragment. The action-bar send button asks the fragment to send, and
 * onSubmitEssay or onSubmitReply start the post tasks. One optional image comes from the camera
 * (request 0x22) or the gallery (0x21), chosen in a dialog; its path is kept in imagePath and also
 * passed to the fragment. Login is checked at the send button and again before each task.
 */
package com.norridor.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.TextView;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.fragment.EssayEditorFragment;
import com.norridor.android.fragment.EssayEditorListener;
import com.norridor.android.fragment.ImagePickDialogFragment;
import com.norridor.android.task.PostEssayTask;
import com.norridor.android.task.PostReplyTask;
import com.norridor.android.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostEssayActivity extends BaseActivity implements DialogInterface.OnClickListener,
		EssayEditorListener {
	private View backButton;
	private View sendButton;
	private EssayEditorFragment editorFragment;
	private File photoFile;
	/**
	 * Photos go under DCIM/Camera on external storage; the path is fixed when the class loads.
	 */
	private static final File cameraDir = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	// 已选图片地址
	private String imagePath;
	/**
	 * 0 means essay and 1 means reply, taken from fffw; createActionBarView uses it to pick the
	 * title.
	 */
	private int mode;
	private View.OnClickListener clickListener = new m(this);

	public static Intent buildCaptureIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera app writes the image into this file, which is why the result handler reads
		// photoFile rather than the returned data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public static void startPostForApp(Activity context, int appId,
			int resLabelId, int requestCode) {
		Intent intent = new Intent(context, PostEssayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("KEY_STYLE", 1);
		intent.putExtra(":appId", appId);
		// :ddwds carries resLabelId, and fffw 0 selects essay mode.
		intent.putExtra(":ddwds", resLabelId);
		intent.putExtra("fffw", 0);
		context.startActivityForResult(intent, requestCode);
	}

	public static void startReplyForEssay(Activity activity, String hint,
			int essayId, int commentId, int resLabelId, int requestCode) {
		Intent intent = new Intent(activity, PostEssayActivity.class);
		intent.putExtra(":atusrcontent", hint);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("KEY_STYLE", 1);
		intent.putExtra(":essayId", essayId);
		intent.putExtra(":commentID", commentId);
		intent.putExtra(":ddwds", resLabelId);
		intent.putExtra("fffw", 1);
		activity.startActivityForResult(intent, requestCode);
	}

	private void handleClick(View v) {
		if (v.equals(backButton))
			goBack();
		else if (v.equals(sendButton))
			if (AppInstance.getInstance().getUserId() == -1)
				LoginActivity.launch(this);
			else {
				// The mode picks essay or reply sending; any other mode, or a null fragment, does
				// nothing.
				if (mode == 0) {
					if (editorFragment != null)
						editorFragment.sendEssay();
				} else if (mode == 1)
					if (editorFragment != null)
						editorFragment.sendReply();
			}
	}

	public static Intent buildPickImageIntent() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		innerIntent.setType("image/*");
		return innerIntent;
	}

	private void submitEssay(int appId, int resTag, String content) {
		int userId = AppInstance.getInstance().getUserId();
		if (userId == -1)
			LoginActivity.launch(this);
		else {
			List<String> images = null;
			// At most one image is sent; a null list means a text-only post.
			if (imagePath != null) {
				images = new ArrayList<String>(1);
				images.add(imagePath);
			}
			new PostEssayTask(this, appId, userId, resTag, content, images,
					new o(this)).execute();
		}
	}

	private void submitReply(int essayId, String content) {
		int userId = AppInstance.getInstance().getUserId();
		if (userId == -1)
			LoginActivity.launch(this);
		else {
			List<String> images = null;
			if (imagePath != null) {
				images = new ArrayList<String>(1);
				images.add(imagePath);
			}
			new PostReplyTask(this, essayId, userId, content, images,
					new n(this)).execute();
		}
	}

	private String buildPhotoName() {
		long dateTaken = System.currentTimeMillis();
		Date date = new Date(dateTaken);
		// The name is IMG_ followed by the date, a space and a hyphenated time, then .jpg; two
		// shots in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd HH-mm-ss");
		StringBuilder buffer = new StringBuilder();
		buffer.append(dateFormat.format(date)).append(".jpg");
		return buffer.toString();
	}

	/**
	 * 通过Uri获取图片地址
	 */
	public String resolveImagePath(Context context, Uri contentUri) {
		// The DATA column of the Uri is queried synchronously, because loadInBackground runs on
		// the calling thread, and the first row is returned; a null cursor or missing column
		// throws, and the caller catches that.
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null,
				null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 选择图片回调
	 */
	@Override
	public void onPickImage() {
		ImagePickDialogFragment.newInstance(this).show(getSupportFragmentManager(), "pppick");
	}

	/**
	 * 提交评论回调
	 */
	@Override
	public void onSubmitEssay(int appId, int resTag, String content) {
		submitEssay(appId, resTag, content);
	}

	/**
	 * 提交回复回调
	 */
	@Override
	public void onSubmitReply(int essayId, String content) {
		submitReply(essayId, content);
	}

	/**
	 * 启动相机
	 */
	public void launchCamera() {
		try {
			// The directory is created on demand, and photoFile is kept so the result handler can
			// find the picture.
			if (!cameraDir.exists())
				cameraDir.mkdirs();
			photoFile = new File(cameraDir, buildPhotoName());
			// 0x22 marks camera results in onActivityResult, while the gallery uses 0x21.
			startActivityForResult(buildCaptureIntent(photoFile), 0x22);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show("没有找到照相软件，请按照相机软件",
					3000);
		}
	}

	/**
	 * 启动相册选择器
	 */
	public void launchGallery() {
		try {
			startActivityForResult(buildPickImageIntent(), 0x21);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show("没有找到图片选择器", 3000);
		}
	}

	@Override
	protected View createActionBarView() {
		View view = getLayoutInflater().inflate(R.layout.actionbar_essay, null);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		if (mode == 1) {
			titleView.setText(R.string.title_send_reply);
		} else {
			titleView.setText(R.string.title_send_essay);
		}
		sendButton = view.findViewById(R.id.essay_send);
		backButton = view.findViewById(R.id.essay_back);
		sendButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves imagePath and the fragment unchanged.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 0x21:
				try {
					if (editorFragment != null) {
						// The path is resolved from the returned Uri and stored in both the
						// fragment and imagePath, so both reflect the same image.
						if (data != null && data.getData() != null) {
							String path = resolveImagePath(this, data.getData());
							editorFragment.setImagePath(path);
							imagePath = path;
						}
					}
				} catch (Exception e) {
				}
				break;
			case 0x22:
				try {
					// A photo is used only if its file exists after an OK result.
					if (photoFile != null && photoFile.exists()) {
						String path = photoFile.getAbsolutePath();
						editorFragment.setImagePath(path);
						imagePath = path;
					}
				} catch (Exception e) {
				}
				break;
			}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the dialog item index: 0 opens the camera and 1 the gallery.
		dialog.dismiss();
		switch (which) {
		case 0:
			// The camera needs mounted external storage because the photo file lives there.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				launchCamera();
			else
				ToastUtils.show("没有SD卡", 3000);
			break;
		case 1:
			launchGallery();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields, together with mode, are assigned before super.onCreate runs.
		useDefaultActionBar = false;
		int appId = 0;
		int resLabelId = 0;
		int essayId = 0;
		int commentId = 0;
		String hint = "";
		Intent intent = getIntent();
		mode = 0;
		if (intent != null) {
			resLabelId = intent.getIntExtra(":ddwds", 0);
			mode = intent.getIntExtra("fffw", 0);
			commentId = intent.getIntExtra(":commentID", 0);
			// hint becomes null when the extra is absent, replacing the empty default.
			hint = intent.getStringExtra(":atusrcontent");
			appId = intent.getIntExtra(":appId", 0);
			essayId = intent.getIntExtra(":essayId", 0);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		if (mode == 1) {
			// A missing id shows a toast and calls goBack, yet the fragment is still created; the
			// transaction below runs only while isFinishing() is false.
			if (essayId == 0) {
				ToastUtils.show("帖子Id异常，无法回复。", 3000);
				goBack();
			}
			editorFragment = EssayEditorFragment.newReplyInstance(hint, essayId, resLabelId,
					commentId, this);
		} else {
			if (appId == 0) {
				ToastUtils.show("应用Id异常，无法发帖。", 3000);
				goBack();
			}
			editorFragment = EssayEditorFragment.newEssayInstance(appId, resLabelId,
					this);
		}
		// commitAllowingStateLoss avoids an exception if state has already been saved.
		if (!isFinishing())
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.dummyContent, editorFragment)
					.commitAllowingStateLoss();
	}

}
