/*
 * Handles each file's upload result: success deletes the uploaded archive so later scans skip it,
 * and failure only logs, leaving the file for the next scan.
 */
package com.leo.analytics.cache;

import com.leo.analytics.Tracker;
import com.leo.analytics.callback.UploadCallback;
import com.leo.analytics.util.FileUtil;

final class UploadResultCallback extends UploadCallback
{

	private final String fileName;

	UploadResultCallback(UploadTask task,String fileName)
	{
		this.fileName = fileName;
	}

	@Override
	public final void onSuccess(String res)
	{
		Tracker.logVerbose("DataCenter",
                "upload-success: " + res);
        // ignore if delete failed
        FileUtil.deleteFile(fileName);
    }

	@Override
	public final void onFailure(int code, String res)
	{
		Tracker.logDebug("DataCenter", "code=" + code + "; response=" + res);
	}

}
