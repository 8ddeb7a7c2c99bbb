/*
 * Shared constants: a news tag and storage permissions.
 */
package app.resources;

import android.Manifest;

public abstract class AppConstants
{
	public static String newsTag = "news";

	/**
	 * Read and write external storage permissions, in that order.
	 */
	public static final String[] storagePermissions =
	{
        Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
}
