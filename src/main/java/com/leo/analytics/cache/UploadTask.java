/*
 * Scans one send folder on the DataCenter executor thread and passes each archive to
 * Tracker.sendZipFile. Files whose names start with today's epoch day are included only when
 * needMarkUploaded is set. Files more than 30 days old are deleted and skipped, and names without
 * a numeric day prefix are deleted. A -1 status stops the loop. A pass over the cached folder
 * (type 0) that ends with status 0 stores today in the configuration, which uploadAll checks to
 * skip further cached scans without WiFi that day.
 */
package com.leo.analytics.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import com.leo.analytics.Tracker;
import com.leo.analytics.update2.NoteUpdateItem;
import com.leo.analytics.util.FileUtil;

/**
 * 线程发送数据
 *
 */
final class UploadTask implements Runnable
{

	private DataCenter center;

	private final String folder;
	private final boolean needMarkUploaded;
	private final int type;

	UploadTask(DataCenter center,String folder, boolean needMarkUploaded, int type)
	{
		this.center=center;
		this.folder = folder;
		this.needMarkUploaded = needMarkUploaded;
		this.type = type;
	}

	@Override
	public final void run()
	{
		// 直接上报当前文件夹中的内容
		Tracker.logDebug("DataCenter", "[uploadInternal] Thread name = "
                + Thread.currentThread().getName());
        ArrayList<String> listFiles = null;
        File f = new File(folder);
        if (f.exists() && f.isDirectory()) {
            listFiles = new ArrayList<String>();
            String[] list = f.list();
            // The match compares the day number as text against the start of the file name, e.g.
            // today "12" matches "12_5000.encoded".
            String today = Integer.toString(FileUtil.getEpochDay());
            for (String fileName : list) {
                if (fileName.startsWith(today)) {
                    // 当天的文件
                    if (needMarkUploaded) {
                        listFiles.add(fileName);
                    } else {
                        // do not upload
                    }
                } else {
                    listFiles.add(fileName);
                }
            }
        }
        if (listFiles == null || listFiles.size() == 0) {
            Tracker.logDebug("DataCenter", "in [" + folder
                    + "] no files need to send");
            return;
        } else {
            // The day is taken before sending, so the stored mark is the day the scan began.
            int dayMarkUploaded = FileUtil.getEpochDay();
            // Status stays 0 when no send is attempted, such as when the network is down for every
            // file, and the mark is then still written below.
            int status = 0;
            Iterator<String> iterator = listFiles.iterator();
            while (iterator.hasNext()) {
                String fileName = iterator.next();
                String fullPath = folder + fileName;
                Tracker.logVerbose("DataCenter", fullPath);
                // 判断文件是否超过30天，过期的文件全部删除
                String arr[] = fileName.split("_");
                boolean validFile = true;
                try {
                    int logDay = Integer.parseInt(arr[0]);
                    if (FileUtil.getEpochDay() - logDay > 30) {
                        validFile = false;
                        Tracker.logDebug("DataCenter",
                                "remove old file: " + fileName);
                        FileUtil.deleteFile(fullPath);
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    Tracker.logError("DataCenter", "incorrect file: "
                            + fileName);
                    FileUtil.deleteFile(fullPath);
                }
                if (!validFile) {
                    continue;
                }
                // 判断是否网络畅通
                if (!Tracker.isNetworkAvailable(center.app.getContext())) {
                    // ignore
                    continue;
                } else {
                    // 网络正常的情况
                    status = Tracker.sendZipFile(
                            new NoteUpdateItem(center.app.getEventGenerator().getLogUploadUrl(),
                                    fullPath),
                            new UploadResultCallback(this, fullPath));
                    // -1 ends the scan and leaves the remaining files for a later run. Only the
                    // status of the last send attempted decides the mark below.
                    if (status == -1) {
                        Tracker.logDebug("DataCenter",
                                "patch upload meet network_error, skip the rest file");
                        break;
                    }
                }
            }
            // next time no need to check any files
            if (status == 0 && type == 0) {
                center.app.getConfiguration().setLastPatchUpload(dayMarkUploaded);
            }
        }
	}

}
