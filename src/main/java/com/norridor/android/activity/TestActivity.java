/*
 * Shows a single image view; tapping it opens a picker for image content with request code 1. On
 * RESULT_OK the returned URI is resolved to a file path through the MediaStore DATA column and
 * decoded with a 400 by 400 sampling request. The bitmap is shown and then handed to
 * ImageUploadTask through an ImageUploadCallback. Failures in the result path are swallowed, and
 * the ImageLoadListener methods do nothing.
 */
package com.norridor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norridor.android.task.ImageUploadTask;
import com.norridor.android.ui.BaseActivity;
import com.norridor.android.util.BitmapUtils;

import net.sdk.core.media.image.ImageLoadListener;

public class TestActivity extends BaseActivity implements View.OnClickListener, ImageLoadListener  {

	private ImageView previewView;
	
	/**
	 * The request code 1 is not checked in onActivityResult, which acts on any result code that is
	 * OK.
	 */
	private void openGallery() 
	{
		Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
		i.setType("image/*");
		startActivityForResult(i, 1);
	}
	
	/**
	 * Queries only the DATA column, moves to the first row and returns its string.
	 * loadInBackground runs synchronously on the calling thread, which is the UI thread when
	 * called from onActivityResult. If no row matches, getString throws, and the caller's catch
	 * absorbs it.
	 */
	public String getRealPathFromUri(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null,
				null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try 
		{
			// A cancelled or otherwise non-OK result leaves the preview unchanged.
			if (resultCode == RESULT_OK)  
			{
				data.getExtras();
				Uri other = null;
				if (data != null && resultCode == RESULT_OK) 
				{
					other = data.getData();
				}
				// The resolved path, the URI's path and segments, and the full URI are logged
				// under the class's simple name.
				String FILEPATH = getRealPathFromUri(this, other);
				Log.i(this.getClass().getSimpleName(), "RESULT.getPath:" + other.getPath() + " " + other.getPathSegments());
				Log.i(this.getClass().getSimpleName(), "P:" + other.toString());
				Log.i(this.getClass().getSimpleName(), "FILEPATH:" + FILEPATH);
				// Bitmap decoding is delegated to BitmapUtils with 400 by 400 as the sampling
				// request.
				Bitmap bitmap = BitmapUtils.decodeSampledBitmap(FILEPATH, 400, 400);
				previewView.setImageBitmap(bitmap);
				// The upload starts only after the preview has been updated.
				uploadImage(bitmap);
				
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onBackPressed() 
	{
		goBack();
	}

	@Override
	public void onClick(View v) 
	{
		// Every click that reaches this listener opens the picker, and previewView is the only
		// view registered here.
		super.onClick(v);
		openGallery();
	}
	
	/**
	 * The image view is built in code and used as the whole content view, so no layout resource is
	 * involved.
	 */
	void initView() {
		previewView = new ImageView(this);
		previewView.setOnClickListener(this);
		previewView.setImageResource(android.R.drawable.ic_menu_upload);
		setContentView(previewView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	void uploadImage(Bitmap bitmap) {
		// do upload
		ImageUploadTask task = new ImageUploadTask(new ImageUploadCallback(this, bitmap));
		task.execute();
	}
	
	@Override
	public void onLoadComplete(String path, Bitmap bitmap) {
		
	}

	@Override
	public void onLoadFailed(String reason) {
		
	}

}
