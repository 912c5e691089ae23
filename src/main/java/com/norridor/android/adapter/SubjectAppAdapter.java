/*
 * Lists the apps of a subject, each with a screenshot, name, version and size, description and a
 * download action view. getView records each bound item in appInfoMap under its package name.
 * updateAppInfoStatus and updateDownloadStatus look items up there, change their status and call
 * notifyDataSetChanged, so each action view is redrawn from getAppStatus. Taps on a row or its
 * action view reach onClick through the -978637 position tag and go to the listener with the item.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_Subject_App;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.ui.widget.download.DownloadTextView;

import java.util.HashMap;
import java.util.List;

public class SubjectAppAdapter extends net.melvono.common.adapter.ListAdapter2<ListItem_Subject_App> implements
		View.OnClickListener {

	private Fragment fragment;
	private ItemClickListener<ListItem_Subject_App> listener;

	/**
	 * The map is filled only as rows are bound, so updates for a package whose row has never been
	 * shown are ignored. When two items share a package name, only the one bound last is kept.
	 */
	private HashMap<String, SimpleAppInfo> appInfoMap;

	public SubjectAppAdapter(Fragment fragment, Context c, List<ListItem_Subject_App> list,
			ItemClickListener<ListItem_Subject_App> listener) {

		super(c, list);
		this.fragment = fragment;
		this.listener = listener;

		appInfoMap = new HashMap<String, SimpleAppInfo>();
	}

	@Override
	public void release() {
		// Keeps the list object and only empties it, together with the package map.
		if (appInfoMap != null) {
			appInfoMap.clear();
		}

		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Does nothing for packages missing from the map; otherwise it recomputes the item's status
	 * and redraws the list.
	 */
	public void updateAppInfoStatus(String pkg) {
		SimpleAppInfo info = appInfoMap.get(pkg);
		if (info != null) {
			info.initAppInfoStatus(context);
			notifyDataSetChanged();
		}
	}

	/**
	 * The new download status is stored on the item before initAppInfoStatus recomputes it against
	 * the context.
	 */
	public void updateDownloadStatus(String pkg, DownloadStatus downloadStatus) {
		SimpleAppInfo info = appInfoMap.get(pkg);
		if (info != null) {
			info.setDownloadStatus(downloadStatus);
			info.initAppInfoStatus(context);
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectAppHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_subject_app, null);

			holder = new SubjectAppHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_subject_app_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_subject_app_name);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_subject_app_description);
			holder.versionSizeView = (TextView) convertView.findViewById(R.id.tv_subject_app_version_size);
			holder.actionView = (DownloadTextView) convertView.findViewById(R.id.dtv_subject_app_action);
			convertView.setTag(holder);
		} else {
			holder = (SubjectAppHolder) convertView.getTag();
		}

		ListItem_Subject_App item = items.get(position);

		holder.nameView.setText(item.getAppName());
		holder.versionSizeView.setText(String.format("%s\t %s", item.getVersionName(), item.getApkSizeStr()));
		holder.descriptionView.setText(item.getDescription() + "");

		final String imgUrl = item.getScreenshot();
		// Key -61167 holds the URL last requested for this ImageView. A recycled view with a
		// different URL is reset to the loading banner before Glide starts; a fresh view with no
		// tag is left as it is.
		Object object = holder.imageView.getTag(-61167);
		if (object != null && !object.equals(imgUrl)) {
			holder.imageView.setImageResource(R.drawable.pic_loading_banner_light);
		}

		holder.imageView.setTag(-61167, imgUrl);
		Glide.with(fragment).load(imgUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);

		holder.actionView.setTag(-978637, position);
		holder.actionView.setOnClickListener(this);
		holder.actionView.setStatus(item.getAppStatus());

		// The item itself is the map value, so later status changes act on the same object that
		// this list draws from.
		appInfoMap.put(item.getPackageName(), item);

		convertView.setTag(-978637, position);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		try {
			Object obj = v.getTag(-978637);
			if (obj instanceof Integer) {
				int index = (Integer) obj;
				if (index < getCount()) {
					ListItem_Subject_App item = items.get(index);
					if (listener != null) {
						listener.onItemClick2(item, v, index);
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	static class SubjectAppHolder {

		ImageView imageView;
		TextView nameView;
		TextView versionSizeView;
		TextView descriptionView;
		DownloadTextView actionView;
	}

}
