/*
 * Picks a directory for app files: a named folder on external storage when storage is mounted and
 * the app holds write permission, and otherwise the app's internal cache directory. The folder is
 * created when absent, and a failed creation also falls back to the cache directory.
 */
package com.norridor.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 文件操作帮助类
 */
public final class StorageUtils
{


    /**
     * Description: 返回SD卡上的目录，不可用时返回缓存目录
     *
     * @param directoryName 目录名
     * @return 目录
     */
    public static File getStorageDirectory(Context context, String directoryName)
    {
        /* 首先考虑SD卡的情况 */
        File sdDir = null;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());   //判断sd卡是否存在

        if(sdCardExist)
        {
            sdCardExist = hasWritePermission(context);
            if(sdCardExist)
            {

                sdDir = new File(Environment.getExternalStorageDirectory(), directoryName);
            }
        }

        // Falls back when no external path was chosen, or when the folder neither exists nor can
        // be made; the cache directory is returned as is, with no directoryName subfolder.
        if(sdDir == null || !(sdDir.exists() || sdDir.mkdirs()))
        {
            return context.getCacheDir();
        }
        else
        {
            return sdDir;
        }
    }


    private static boolean hasWritePermission(Context context)
    {
        // checkCallingOrSelfPermission also accepts a permission held by a process calling in over
        // IPC.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
