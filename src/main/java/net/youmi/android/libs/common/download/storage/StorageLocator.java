package net.youmi.android.libs.common.download.storage;

import java.io.File;

/**
 * Chooses where a downloaded file of the given name is stored.
 */
public interface StorageLocator
{
	File locate(String name);
}
