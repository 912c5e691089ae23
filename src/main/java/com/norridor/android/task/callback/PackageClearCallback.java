/*
 * Callback for a cleared package model, plus a separate onClear notice without arguments.
 */
package com.norridor.android.task.callback;

import com.norridor.android.entity.PackageClearModel;

public interface PackageClearCallback {

    void onPackageCleared(PackageClearModel model);

    void onClear();
}
