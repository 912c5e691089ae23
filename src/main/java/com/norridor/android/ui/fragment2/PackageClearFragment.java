/*
 * Screen that scans for package files, lists what it finds and deletes the chosen ones after a
 * confirmation. onCreate starts a scan task. Its callbacks either append each found model to the
 * list shared with the adapter (onPackageCleared) or refresh the size summary and empty state from
 * that list (onClear). The adapter reports checked size and select-all state back through
 * onSizeChanged and onSelectAllChanged. The confirm button or a per-item delete opens a dialog,
 * and the dialog starts a delete task over the shared list. pendingModel decides whether that task
 * targets one model. A Back press during a scan asks before stopping, and onDestroy cancels both
 * tasks.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norridor.android.R;
import com.norridor.android.adapter.PackageClearAdapter;
import com.norridor.android.adapter.PackageClearAdapter.PackageClearListener;
import com.norridor.android.entity.PackageClearModel;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.task.ApkScanTask;
import com.norridor.android.task.DeleteFilesTask;
import com.norridor.android.task.callback.PackageClearCallback;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.ui.dialog.ConfirmDialog.ConfirmListener;
import com.norridor.android.ui.widget.slideexpandlelistview.SlideExpandableListView;
import com.norridor.android.util.PackageUtils;

import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class PackageClearFragment extends TrackedFragment implements PackageClearListener, PackageClearCallback, BackPressHandler {

    private ProgressBar progressBar;
    private TextView noticeText;
    private SlideExpandableListView listView;
    private TextView confirmButton;
    private ToggleButton selectAllToggle;
    private TextView goAndSeeButton;
    private View noticeView;
    private View footerView;
    private View emptyView;
    private TextView stopScanText;
    private List<PackageClearModel> packageModels;
    private PackageClearAdapter packageAdapter;
    private ApkScanTask scanTask;
    private DeleteFilesTask deleteTask;
    /**
     * Set by onDelete for a single-item delete and reset by the confirm button and after each task
     * start. It picks which DeleteFilesTask constructor startClearTask uses.
     */
    private PackageClearModel pendingModel;

    /**
     * Runs only from the delete dialog's positive button. If that dialog is cancelled,
     * pendingModel stays set until the confirm button or the next task start resets it.
     */
    private void startClearTask(String apkSize) {
        if (pendingModel == null) {
            deleteTask = new DeleteFilesTask(apkSize, this);
        } else {
            deleteTask = new DeleteFilesTask(this, pendingModel);
        }
        // The shared model list is passed as the task's single parameter.
        TaskExecutor.execute(deleteTask, new List[]{packageModels});
        // Reset so the next delete request starts with no single target.
        pendingModel = null;
    }

    public static PackageClearFragment newInstance() {
        PackageClearFragment fragment = new PackageClearFragment();
        return fragment;
    }

    private void showBackDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(getStringSafe(R.string.dialog_confirm_title), getStringSafe(R.string.packageclear_back_dialog_confirm_message), getStringSafe(R.string.dialog_confirm_cancel), getStringSafe(R.string.dialog_confirm_confirm));
        dialog.setListener(new ConfirmListener() {

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                // The scan is stopped only on confirmation. Cancelling leaves it running and keeps
                // the user on this screen.
                scanTask.stop();
                navigateBack();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "PackageClear");
    }

    private void showDeleteDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(getStringSafe(R.string.dialog_confirm_title), getStringSafe(R.string.packageclear_dialog_confirm_message), getStringSafe(R.string.dialog_confirm_cancel), getStringSafe(R.string.dialog_confirm_confirm));
        dialog.setListener(new ConfirmListener() {

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                try {
                    // The formatted adapter total is computed even for a single-item delete, where
                    // startClearTask does not use it. Any failure is logged rather than thrown out
                    // of the click callback.
                    startClearTask(PackageUtils.formatFileSize(packageAdapter.getTotalSize()));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
        dialog.show(getFragmentManager(), "showf");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_package_clear);
        noticeView = view.findViewById(R.id.layout_packageclear_notice);
        footerView = view.findViewById(R.id.layout_packageclear_footer);
        emptyView = view.findViewById(R.id.layout_packageclear_empty);
        // Hidden until onClear decides whether anything was found.
        emptyView.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.pbar_packageclear);
        noticeText = (TextView) view.findViewById(R.id.tv_packageclear_notice);
        listView = (SlideExpandableListView) view.findViewById(R.id.lv_packageclear_mainbody);
        confirmButton = (TextView) view.findViewById(R.id.tv_packageclear_confirm);
        // The fragment is the click listener for these views, and their ids are matched in
        // handleClick.
        confirmButton.setOnClickListener(this);

        selectAllToggle = (ToggleButton) view.findViewById(R.id.toggle_packageclear_selectall);
        selectAllToggle.setOnClickListener(this);
        listView.setAdapter(packageAdapter);

        goAndSeeButton = (TextView) view.findViewById(R.id.tv_packageclear_goandsee);
        goAndSeeButton.setOnClickListener(this);
        // The adapter is built in onCreate, before any view exists, so it can only receive the
        // list view here.
        packageAdapter.setListView(listView);
    }

    @Override
    public void onClear() {
        // Worked example: two models of 3 MB and 5 MB give count 2 and the formatted 8 MB. The
        // size is wrapped in a font tag and rendered through Html.fromHtml.
        int length = packageModels.size();
        // Uses stopScanText from onToolbarReady, so the toolbar must be ready before this callback
        // arrives. The menu text is hidden whether or not anything was found.
        stopScanText.setVisibility(View.GONE);
        if (length != 0) {
            long fileSize = 0;
            for (PackageClearModel packageModel : packageModels) {
                fileSize += packageModel.getInfo().getApkFileSizeLong();
            }
            progressBar.setVisibility(View.GONE);
            String resource = getStringSafe(R.string.pattern_packageclear_found_summary);
            String appSize = PackageUtils.formatFileSize(fileSize);
            Spanned half1 = Html.fromHtml(String.format(resource, length, "<font color='#fe2256'>" + appSize + "</font>"));
            noticeText.setText(half1);
            // Lets the adapter recompute its checked items against the full list.
            packageAdapter.recountChecked();
        }
        // With nothing found, select-all is disabled and the empty view replaces the notice, list
        // and footer.
        selectAllToggle.setEnabled((length != 0));
        showEmptyState((length == 0));
        packageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSizeChanged(long fileSize) {
        // A zero or negative size shows the delete-all label and disables the button. A positive
        // size shows the formatted size and enables it.
        if (fileSize <= 0) {
            confirmButton.setText(R.string.packageclear_deleteall);
        } else {
            confirmButton.setText(getFormattedString(R.string.pattern_packageclear_onekeyclear, PackageUtils.formatFileSize(fileSize)));
        }
        confirmButton.setEnabled(fileSize > 0);
    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_button);
        Menu menu = toolbar.getMenu();
        MenuItem confirmButtonItem = menu.findItem(R.id.menu_item_button);
        View confirmButtonView = MenuItemCompat.getActionView(confirmButtonItem);
        confirmButtonView.setOnClickListener(this);
        // stopScanText is assigned only here, yet onClear and handleClick both use it.
        stopScanText = (TextView) confirmButtonView.findViewById(R.id.tv_menu_text);
        stopScanText.setText(R.string.menu_stop_scanning);
    }

    @Override
    public void onDelete(PackageClearModel model) {
        // Remembered so that, after confirmation, startClearTask builds the task for this one
        // model.
        pendingModel = model;
        showDeleteDialog();
    }

    @Override
    public void onSelectAllChanged(boolean checked) {
        // Mirrors the adapter's state onto the toggle. setChecked fires no click, so
        // toggleSelectAll is not triggered again.
        selectAllToggle.setChecked(checked);
    }

    @Override
    protected boolean handleClick(View view) {
        boolean handled = true;
        switch (view.getId()) {
            case R.id.tv_packageclear_confirm:
                // Drops any single-item target left by a cancelled per-item dialog, so this delete
                // uses the size-based constructor.
                pendingModel = null;
                showDeleteDialog();
                reportPageEvent(R.string.label_package_clear_confirm_click);
                break;
            case R.id.toggle_packageclear_selectall:
                packageAdapter.toggleSelectAll();
                reportPageEvent(R.string.label_package_clear_select_all_click);
                break;
            case R.id.tv_packageclear_goandsee:
                selectTab(0);
                reportPageEvent(R.string.label_package_clear_go_and_see_click);
                break;
            case R.id.layout_menu_button:
                stopScanText.setVisibility(View.GONE);
                // Stops scanning but stays on this screen.
                scanTask.stop();
                reportPageEvent(R.string.label_package_clear_pause_click);
                break;
            default:
                handled = super.handleClick(view);
                break;
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_package_clear);
    }

    @Override
    public void onPackageCleared(PackageClearModel clearModel) {
        // Each reported model is appended to the list the adapter was built over, so the list
        // grows while the scan runs.
        packageModels.add(clearModel);
        packageAdapter.notifyDataSetChanged();
    }

    public void showEmptyState(boolean emptyState) {
        if (emptyState) {
            noticeView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only a running scan intercepts Back. Returning true stops the default back handling
        // while the dialog is open.
        if (scanTask.isRunning()) {
            showBackDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list, adapter and scan are created before any view. The scan's callbacks update
        // views that onViewCreated and onToolbarReady look up.
        packageModels = new ArrayList<>();
        packageAdapter = new PackageClearAdapter(packageModels, getActivity(), this);
        scanTask = new ApkScanTask(getActivity(), this);
        TaskExecutor.execute(scanTask);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listfragment_package_clear, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanTask != null) {
            // Both tasks are cancelled with interruption allowed. deleteTask stays null if no
            // delete was ever confirmed.
            scanTask.cancel(true);
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }
    }
}
