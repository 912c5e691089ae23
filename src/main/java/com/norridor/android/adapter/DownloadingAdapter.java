/*
 * Shows download records in a list with sticky headers, split into three sections: running
 * downloads, unfinished ones that are not running, and finished ones. refreshSections reads counts
 * from DownloadManager and turns them into position boundaries. getHeaderId, getHeaderView and
 * onClick all compare positions against those boundaries, so the items are expected to follow that
 * order. getView binds each row and files its holder under the download url. updateProgress and
 * updateItemStatus later look the holder up again through findHolder to repaint one row without a
 * full rebind.
 */
package com.norridor.android.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.fragment2.DownloadingFragment;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.ui.widget.StickyListHeadersListViewExpandable;
import com.norridor.android.ui.widget.stickylistheaders.StickyHeaderAdapter;
import com.norridor.android.util.ActivityUtil;
import com.norridor.android.util.PackageUtils;

import net.melvono.common.adapter.ListAdapter2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingAdapter extends ListAdapter2<SimpleAppInfo> implements View.OnClickListener,
		StickyHeaderAdapter {
	/**
	 * Supplies the Glide request owner, the fragment manager for dialogs, formatted strings and
	 * the page that opens app details.
	 */
	private BaseFragment fragment;

	private DownloadManager downloadManager;
	/**
	 * Maps each download url to the holder last bound to it; an entry goes stale once its row is
	 * recycled for another url, which findHolder detects.
	 */
	private HashMap<String, ViewHolder> viewHolders = null;

	/**
	 * Shown as progress text for both failed and paused rows.
	 */
	private String pausedHint = "下载任务暂停中，请继续";
	/**
	 * Filled by updateProgressText: the first slot takes kilobytes, the second a percent string.
	 */
	private String speedFormat = "速度:%dKb/s 已完成:%s";
	/**
	 * Positions below this value belong to the downloading section.
	 */
	private int downloadingCount;
	/**
	 * Exclusive end of the paused section; it holds the unfinished count, which includes running
	 * downloads, so the paused rows span [downloadingCount, pausedBoundary).
	 */
	private int pausedBoundary;
	private int completedCount;
	private String downloadingHeaderText;
	private String pausedHeaderText;
	private String downloadedHeaderText;
	/**
	 * Optional; when set, onClick collapses it before acting on a click.
	 */
	private StickyListHeadersListViewExpandable listView;

	public DownloadingAdapter(List<SimpleAppInfo> list, BaseFragment fragment) {
		// Uses getActivity, so the fragment must already be attached when the adapter is built.
		super(fragment.getActivity(), list);
		this.fragment = fragment;
		viewHolders = new HashMap<String, ViewHolder>();
		downloadManager = DownloadManager.getInstance(fragment.getActivity());
	}

	private ViewHolder createHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.iv_downloading_icon);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.pbar_downloading);

		holder.progressText = (TextView) view.findViewById(R.id.tv_downloading_progress);
		holder.nameText = (TextView) view.findViewById(R.id.tv_downloading_name);
		holder.actionText = (TextView) view.findViewById(R.id.tv_downloading_action);

		holder.infoView = view.findViewById(R.id.tv_downloading_info);
		holder.deleteView = view.findViewById(R.id.tv_downloading_delete);

		// Stored as the view's untagged tag so getView can recover the holder from a recycled
		// view.
		view.setTag(holder);
		return holder;
	}

	/** Returns the holder still bound to the given download url, or null if it was recycled. */
	private ViewHolder findHolder(String url) {
		ViewHolder holder = viewHolders.get(url);
		if (holder == null) { return null; }

		// getView rewrites this icon tag on every bind, so a missing or different url means the
		// holder now shows another download and must not be painted.
		if (holder.icon.getTag(R.string.tag_download_raw_url) == null
				|| !holder.icon.getTag(R.string.tag_download_raw_url).equals(url)) { return null; }

		return holder;
	}

	private void showClearPackageDialog(Fragment parent, final SimpleAppInfo info) {
		ConfirmDialog dialog = ConfirmDialog.newInstance(parent.getString(R.string.dialog_confirm_title),
				parent.getString(R.string.packageclear_dialog_confirm_message),
				parent.getString(R.string.dialog_confirm_cancel),
				parent.getString(R.string.dialog_confirm_confirm));
		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onPositiveClick() {
				// Removes the download record and then deletes the file on disk, unlike the
				// downloading delete dialog, which removes only the record.
				downloadManager.deleteDownload(info.getOwkUrl());
				PackageUtils.deleteFile(info.getDestFilePath());
				refreshSections();
			}

			@Override
			public void onNegativeClick() {}
		});
		dialog.show(parent.getChildFragmentManager(), "showf");
	}

	private void updateProgressText(TextView progressView, int percent, long completed) {
		// Shifting right by 10 divides by 1024 and drops the remainder, so 5,000,000 bytes shows
		// 4882; a percent of 37 becomes "37%".
		progressView.setText(String.format(speedFormat, completed >> 10, percent + "%"));
	}

	private void showRetryState(ViewHolder holder) {
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.actionText.setText(R.string.text_retry);
		holder.progressText.setText(pausedHint);
		holder.actionText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_continue, 0,
				0);
	}

	private void showPauseState(ViewHolder holder, final SimpleAppInfo info) {
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.actionText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_pause, 0, 0);
		holder.actionText.setText(R.string.text_pause);

		holder.progressBar.setProgress(info.getCompleteProgress());

		// Passes 0 as the size, so the first slot reads 0 until updateProgress supplies a real
		// size.
		updateProgressText(holder.progressText, info.getCompleteProgress(), 0);
	}

	@Override
	public long getHeaderId(int position) {
		// With downloadingCount 2 and pausedBoundary 5, positions 0–1 get header 0, positions 2–4
		// get header 1, and position 5 onward gets header 2.
		if (position < downloadingCount) {
			return 0;
		} else if (position < pausedBoundary) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		SectionHolder holder;
		// Reuses the SectionHolder stored in the tag of a recycled header view.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_section_download, parent, false);

			holder = new SectionHolder();
			holder.headerText = (TextView) convertView.findViewById(R.id.tv_download_section_header);
			convertView.setTag(holder);
		} else {
			holder = (SectionHolder) convertView.getTag();
		}
		if (position < downloadingCount) {
			holder.headerText.setText(downloadingHeaderText);
		} else if (position < pausedBoundary) {
			holder.headerText.setText(pausedHeaderText);
		} else {
			holder.headerText.setText(downloadedHeaderText);
		}

		return convertView;
	}

	private void resumeDownload(final SimpleAppInfo info) {
		try {
			// After toggling, the sections are recounted; any Throwable is swallowed, and then no
			// refresh happens.
			downloadManager.toggleDownload(info);
			refreshSections();
		} catch (Throwable e) {}
	}

	@Override
	public void release() {
		if (viewHolders != null) {
			viewHolders.clear();
		}
	}

	public void setListView(StickyListHeadersListViewExpandable listView) {
		this.listView = listView;
	}

	public void updateProgress(String url, int completeProgress, long completedSize) {
		try {
			SimpleAppInfo info = downloadManager.getAppInfo(url);
			// Unknown urls and zero progress are ignored, so a row never drops back to 0% through
			// this path.
			if (info == null || completeProgress == 0) { return; }
			// The stored record is updated even when its row is off screen, so the next getView
			// shows the new value.
			info.setCompleteProgress(completeProgress);
			ViewHolder holder = findHolder(url);
			if (holder != null) {
				updateProgressText(holder.progressText, completeProgress, completedSize);
				holder.progressBar.setProgress(completeProgress);
			}
		} catch (Throwable e) {}
	}

	public void refreshSections() {
		int downloadingCount = downloadManager.getDownloadingCount();
		int pausedCount = downloadManager.getUnfinishedCount();
		int allCount = downloadManager.getTotalCount();

		// Invalidation happens before the fields below change.
		notifyDataSetInvalidated();

		// Counts are applied only when the running downloads fit in the current items; otherwise
		// the old boundaries and header texts stay.
		if (downloadingCount <= items.size()) {
			// A negative count is clamped to 0 for the boundary, but the header text below still
			// uses the raw value.
			this.downloadingCount = downloadingCount >= 0 ? downloadingCount : 0;
			this.pausedBoundary = pausedCount;
			this.completedCount = allCount;

			downloadingHeaderText = String.format("下载中：(%d)", downloadingCount);
			// Section sizes come from differences: downloading 2, unfinished 5 and total 9 give
			// headers (2), (3) and (4).
			pausedHeaderText = String.format("已暂停：(%d)", pausedCount - downloadingCount);
			downloadedHeaderText = String.format("已下载：(%d)", allCount - pausedCount);
		}
	}

	public void refresh() {
		refreshSections();
	}

	private void updateItemStatus(String url, DownloadStatus status) {
		SimpleAppInfo info = downloadManager.getAppInfo(url);
		if (info == null) { return; }
		ViewHolder holder = findHolder(url);
		if (holder == null) { return; }
		// Running and pending rows offer pause, failed ones retry and paused ones continue; every
		// other status is drawn as a finished package.
		if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.PENDING) {
			showPauseState(holder, info);
		} else if (status == DownloadStatus.FAILED) {
			showRetryState(holder);
		} else if (status == DownloadStatus.PAUSED) {
			showPausedState(holder, info);
		} else {
			showInstalledState(holder, info);
		}

		// -61167 is the view tag key holding the icon url last shown
		Object oldUrl = holder.icon.getTag(-61167);
		String appIconUrl = info.getAppIcon();
		// A different previous icon url means the view still shows another app's image, so it
		// falls back to the loading image before the new load.
		if (oldUrl != null && !oldUrl.equals(appIconUrl)) {
			holder.icon.setImageResource(R.drawable.ic_loading);
		} else if (info.getAppId() == 2493) {
			holder.icon.setImageResource(R.drawable.ic_launcher);
		}
		// Records the url now shown, so the next call can tell whether the image belongs to this
		// app.
		holder.icon.setTag(-61167, appIconUrl);
		// Binding the request to the fragment ties the image load to that fragment's lifecycle.
		Glide.with(fragment).load(appIconUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);
		holder.nameText.setText(info.getAppName());
	}

	private void showDeleteDownloadDialog(Fragment fragment, final SimpleAppInfo info) {
		ConfirmDialog dialog = ConfirmDialog.newInstance(fragment.getString(R.string.dialog_confirm_title),
				fragment.getString(R.string.downloading_delete_dialog_confirm_msg),
				fragment.getString(R.string.dialog_confirm_cancel),
				fragment.getString(R.string.dialog_confirm_confirm));
		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onPositiveClick() {
				downloadManager.deleteDownload(info.getOwkUrl());
				refreshSections();
			}

			@Override
			public void onNegativeClick() {}
		});
		dialog.show(fragment.getChildFragmentManager(), "showf");
	}

	private void showPausedState(ViewHolder holder, SimpleAppInfo info) {
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.progressBar.setProgress(info.getCompleteProgress());
		holder.progressText.setText(pausedHint);
		holder.actionText.setText(R.string.text_continue);
		holder.actionText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_continue, 0,
				0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflation runs only for fresh rows; recycled rows keep their holder from the tag.
			convertView = inflater.inflate(R.layout.listitem_app_downloading, null);
			holder = createHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SimpleAppInfo info = items.get(position);
		String owkUrl = info.getOwkUrl();
		// Registers the holder under this url, so progress callbacks for this url repaint this
		// row.
		viewHolders.put(info.getOwkUrl(), holder);

		// Must be set before updateItemStatus below, because findHolder rejects holders whose tag
		// does not match the url.
		holder.icon.setTag(R.string.tag_download_raw_url, owkUrl);
		setLoadingImage(holder.icon, info.getAppIcon(), R.drawable.ic_loading);
		Glide.with(fragment).load(info.getAppIcon()).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);

		if (info.getAppStatus() == AppStatus.OPENABLE) {
			// The action button is disabled for apps that are already openable.
			holder.actionText.setEnabled(false);
		} else {
			holder.actionText.setEnabled(true);
		}

		updateItemStatus(owkUrl, info.getDownloadStatus());

		// -978637 is the view tag key holding the list position
		holder.actionText.setTag(-978637, position);
		// One adapter serves as listener for every row, and the position tag set beside each
		// listener tells the clicks apart.
		holder.actionText.setOnClickListener(this);
		holder.infoView.setTag(-978637, position);
		holder.infoView.setOnClickListener(this);
		holder.deleteView.setTag(-978637, position);
		holder.deleteView.setOnClickListener(this);
		convertView.setTag(-978637, position);
		convertView.setOnClickListener(this);

		return convertView;
	}

	private void showInstalledState(ViewHolder holder, SimpleAppInfo info) {
		holder.progressBar.setVisibility(View.GONE);
		// File.length returns 0 when the file is missing, so the shown size then comes from 0
		// bytes.
		File f = new File(info.getDestFilePath());

		info.setApkFileSizeLong(f.length());
		holder.progressText.setText(fragment.getFormattedString(R.string.text_downloading_percent_downloaded, info
				.getVersionName(), info.getApkSizeStr()));
		AppStatus actionType = info.getAppStatus();
		// Installable and updatable packages offer install; every other status shows the installed
		// label.
		if (actionType == AppStatus.INSTALLABLE || actionType == AppStatus.UPDATABLE) {
			holder.actionText.setText(R.string.text_install);
			holder.actionText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_install,
					0, 0);
		} else {
			holder.actionText.setText(R.string.text_installed);
			holder.actionText
					.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_installed, 0, 0);
		}
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, so an AdapterView never swaps the list for its empty view,
		// even when there are no items.
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	static class SectionHolder {
		TextView headerText;
	}

	private void handleActionClick(SimpleAppInfo appInfo) {
		try {
			// The record handles its own click through the child fragment manager, then the
			// sections are recounted; failures are swallowed.
			appInfo.handleOnClick(fragment.getChildFragmentManager());
			refreshSections();
		} catch (Throwable e) {}
	}

	@Override
	public void onClick(View v) {
		try {
			if (listView != null) {
				// Any open expanded row closes before the click is handled.
				listView.collapse();
			}
			Object positionFlag = v.getTag(-978637);
			// Views without an Integer position tag are ignored.
			if (!(positionFlag instanceof Integer)) { return; }
			int position = (Integer) positionFlag;
			// Guards against a position tag left on a view after the items list has shrunk.
			if (position >= items.size()) { return; }
			SimpleAppInfo item = items.get(position);

			switch (v.getId()) {
				case R.id.tv_downloading_action:
					// The action depends on the section: toggle a running download, let the record
					// handle a paused one, and install or open a finished one.
					if (position < downloadingCount) {
						resumeDownload(item);
					} else if (position < pausedBoundary) {
						handleActionClick(item);
					} else {
						ActivityUtil.installOrOpen(context, item);
					}
					trackActionClick(item);
					break;
				case R.id.tv_downloading_info:
					if (fragment instanceof DownloadingFragment) {
						fragment.showFragment(AppDetailFragment.newInstance(item
								.getAppId(), item.getAppName()));
					}
					trackDetailClick();
					break;
				case R.id.tv_downloading_delete:
					// Unfinished rows delete only the download record; finished rows also delete
					// the package file.
					if (position < pausedBoundary) {
						showDeleteDownloadDialog(fragment, item);
					} else {
						showClearPackageDialog(fragment, item);
					}
					// Runs as soon as the dialog is shown, before the user answers; a confirm
					// refreshes again.
					refreshSections();
					trackDeleteClick();
					break;
				default:
					break;
			}
		} catch (Throwable e1) {}
	}

	private void trackActionClick(SimpleAppInfo item) {
		if (item != null) {

			AppStatus appStatus = item.getAppStatus();

			Map<String, String> props = new HashMap<String, String>();

			// The app status is sent as a string property of the event; the record must not be
			// null, which the check above ensures.
			props.put(context.getString(R.string.params_download_event), appStatus.toString());

			EventTracker.onEvent(context, "010103", context
					.getString(R.string.tag_app_manager), context
					.getString(R.string.label_app_manager_action_btn_click), props);
		}
	}

	private void trackDeleteClick() {
		EventTracker.onEvent(context, "010104", context.getString(R.string.tag_app_manager), context
				.getString(R.string.label_app_manager_delete_click), null);
	}

	private void trackDetailClick() {
		EventTracker.onEvent(context, "010105", context.getString(R.string.tag_app_manager), context
				.getString(R.string.label_app_manager_detail_click), null);
	}

	/**
	 * Caches one download row's child views; getView stores it in the row's tag, and viewHolders
	 * also holds it under a url.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView actionText;
		TextView progressText;
		ProgressBar progressBar;

		View deleteView;
		View infoView;
	}
}
