/*
 * Abstract base whose onProgress hook does nothing until a subclass overrides it.
 */
package com.dorrobex.timsdk;

public abstract class DownloadCallback {

	public void onProgress(boolean finish, boolean success, long currentSize, long totalSize, String filePath,
			int errorCode, boolean continueDownloadOnProgress, String url, int startLocation, String err_msg) {

	}
}
