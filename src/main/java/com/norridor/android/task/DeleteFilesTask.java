/*
 * Deletes the files behind PackageClearModel entries off the main thread, removes those entries
 * from the list passed to execute, then notifies a PackageClearCallback and shows a toast naming
 * the space freed. One constructor targets a single model and takes its size text from that model.
 * The other handles every checked model in the list and takes a size text computed by the caller.
 * The list passed to execute is changed in place on the background thread.
 */
package com.norridor.android.task;

import android.os.AsyncTask;

import com.norridor.android.entity.PackageClearModel;
import com.norridor.android.task.callback.PackageClearCallback;
import com.norridor.android.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteFilesTask extends AsyncTask<List<PackageClearModel>, Void, Void> {

    private List<PackageClearModel> checkedModels;
    private PackageClearCallback listener;
    private String sizeText;
    private PackageClearModel singleModel;

    public DeleteFilesTask(PackageClearCallback listener, PackageClearModel singleModel) {
        // The size text is read from the model's info here, so singleModel must be non-null when
        // this constructor is used.
        this.sizeText = singleModel.getInfo().getApkSizeStr();
        this.listener = listener;
        this.singleModel = singleModel;
    }

    public DeleteFilesTask(String sizeText, PackageClearCallback listener) {
        this.sizeText = sizeText;
        this.checkedModels = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(List<PackageClearModel>... params) {
        try {
            List<PackageClearModel> models = params[0];
            // A null singleModel means the second constructor was used, which selects batch mode
            // over the whole list.
            if (singleModel == null) {
                for (PackageClearModel model : models) {
                    if (model.isChecked()) {
                        File file = model.getInfo().getDestFile();
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                        // The model is collected even when its file is already missing, so it is
                        // still removed from the list.
                        checkedModels.add(model);
                    }
                }
                // Removal happens after the loop, because removing entries from the list while
                // iterating over it with for-each would throw.
                models.removeAll(checkedModels);
            } else {
                File file = singleModel.getInfo().getDestFile();
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                // In single mode only that model is removed from the list passed in params[0].
                models.remove(singleModel);
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    protected void deliverResult(Void result) {
        // This runs whatever the background step managed to do, because doInBackground swallows
        // its exceptions. sizeText fills the %1$s slot in the toast text.
        super.onPostExecute(result);
        if (listener != null)
            listener.onClear();
        ToastUtils.show(String.format("删除成功, 已为您节省%1$s空间", sizeText));
    }
}
