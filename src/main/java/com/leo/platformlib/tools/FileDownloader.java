/*
 * Downloads a URL into memory through the platform HTTP client and saves it to disk, reporting the
 * outcome through a callback. The bytes are written to a temporary name first and then renamed, so
 * a partly written file never sits under the final name.
 */
package com.leo.platformlib.tools;

import java.io.File;

import com.leo.platformlib.http.HttpClient2;

public class FileDownloader {

    public static String tag = FileDownloader.class.getSimpleName();

    public interface DownloadCallback {

        void onSuccess(String fileUri);

        void onFailure(String reason);
    }

    /**
     * The callback may be null; results are then discarded. The callback runs on whatever thread
     * the HTTP client delivers its response on.
     */
    public static void downloadFile(String url, final String dir, final String fileName, final DownloadCallback callback) {
        HttpClient2.request("get", url, -1, null, null, new HttpClient2.ResponseCallback() {
            @Override
            public void onResponse(final byte[] response) {
                String tmpFileName = fileName + ".tmp";
                Debug.d(tag, "" + response.length + ", dir:" + dir + ", fileName:" + tmpFileName);
                if (FileUtils2.saveFile(dir, tmpFileName, response)) {
                    Debug.d(tag, "文件保存成功");
                    File tempFile = new File(dir, tmpFileName);
                    // If the rename fails, success is still reported, but with the path of the
                    // temporary file, so callers must accept either name.
                    if (tempFile.renameTo(new File(dir, fileName))) {
                        tmpFileName = fileName;
                    }
                    if (callback != null) {
                        File file = new File(dir, tmpFileName);
                        String fileUri = file.getAbsolutePath();
                        callback.onSuccess(fileUri);
                    }
                } else {
                    Debug.d(tag, "文件保存失败");
                    if (callback != null) {
                        callback.onFailure("error happened at save bitmap");
                    }
                }
            }

            @Override
            public void onRequestError(String error) {
                if (callback != null) {
                    callback.onFailure("saveNetworkFile onRequestError = " + error);
                }
            }
        });
    }
}
