/*
 * Chooses and creates app directories, preferring external storage when it is mounted. For
 * getStorageRoot, external storage must also have at least as much free space as the internal
 * files directory. ensureDirectory creates missing directories and opens their permissions to
 * everyone. The download and crop directories are built as "WiFiMaster/download" and
 * "WiFiMaster/croper" under the chosen root. Another method deletes a named file in a directory,
 * but only while external storage is mounted.
 */
package com.leo.wifi.utils;

import android.os.Environment;
import android.os.StatFs;

import com.leo.wifi.WMApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    static List<String> cachedPaths = new ArrayList<String>();

    /**
     * 获取ExternalStorage路径, 未挂载时返回空字符串
     *
     * @return
     */
    public static String getExternalStoragePath() {
        // The first check excludes the removed state and the second requires the mounted state, so
        // any state other than mounted gives "".
        boolean sdCardExist = !Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_REMOVED);

        if (sdCardExist) {
            sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED);
        }

        if (sdCardExist) {
            String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            return sdDir;
        }

        return "";
    }

    /**
     * Ensure the path exists, if not , create it
     *
     * @param filePath
     * @return path
     */
    public static String ensureDirectory(String filePath) {
        File file = new File(filePath);
        // Permissions are set only on a directory created here, and existing ones are left
        // unchanged. The mkdirs result is ignored, so the returned path may not exist.
        if (!file.exists()) {
            file.mkdirs();
            file.setReadable(true, false);//设置文件目录对所有人可读写执行
            file.setWritable(true, false);
            file.setExecutable(true, false);
        }
        return file.toString();
    }

    public static String getDownloadDir() {
        final String ROOTDIR = "WiFiMaster";
        // Goes through getStorageRoot, so the download directory can be internal even while
        // external storage is ready, unlike getCropDir.
        final String path = ensureDirectory(getStorageRoot() + File.separator + ROOTDIR);

        String crop = ensureDirectory(path + File.separator + "download");

        return crop;
    }

    /**
     * 判断外置存储卡是否就绪
     *
     * @return
     */
    public static boolean isExternalStorageReady() {
        boolean external = false;
        try {
            external = (Environment.getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED));
            if (external) {
                // An empty external path means external storage is not ready.
                if (getExternalStoragePath().equals("")
                        || getExternalStoragePath() == "")
                    external = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            external = false;
        }
        return external;
    }

    /**
     * 得到存储 路径的root
     *
     * @return
     */
    public static String getStorageRoot() {
        String rootPath = WMApplication.getInstance().getFilesDir().toString();
        if (isExternalStorageReady()) {
            String strSDPath = Environment.getExternalStorageDirectory().toString();
            StatFs statfs = new StatFs(strSDPath);
            // Free bytes are available blocks times block size. For example, 1000 blocks times
            // 4096 bytes gives 4,096,000 bytes.
            long blockSize = statfs.getBlockSize();
            long nAvailaBlock = statfs.getAvailableBlocks();
            long sdCardSize = nAvailaBlock * blockSize;
            statfs = new StatFs(rootPath);
            // The cast to long comes before the multiplication, so the product is computed in long
            // arithmetic.
            long intSize = (long) statfs.getAvailableBlocks()
                    * statfs.getBlockSize();
            // A tie in free space goes to external storage.
            if (sdCardSize >= intSize) {
                rootPath = Environment.getExternalStorageDirectory().toString();
            }
        }
        return rootPath;
    }

    public static String getCropDir() {

        // When external storage is not ready, rootDir stays the app's internal files directory.
        String rootDir = WMApplication.getInstance().getFilesDir().toString();
        // Unlike getStorageRoot, there is no free-space comparison here.
        if (isExternalStorageReady()) {
            rootDir = Environment.getExternalStorageDirectory()
                    .toString();
        }
        final String ROOTDIR = "WiFiMaster";
        final String path = ensureDirectory(rootDir + File.separator + ROOTDIR);

        final String name = "croper";
        String crop = ensureDirectory(path + File.separator + name);

        return crop;
    }

    /**
     * Delete the File of the specified directory
     *
     * @param path     Directory absolute path
     * @param fileName The file name you want to delete
     * @return
     */
    public static boolean deleteFileInDir(String path, String fileName) {
        try {
            // Acts only while external storage is mounted, even for an internal path. Otherwise,
            // or on an exception, it returns false.
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                File dir = new File(path);
                if (!dir.exists()) {
                    // A missing directory or file counts as success. The delete result is ignored,
                    // so true is returned even if the deletion fails.
                    return true;
                }

                File file = new File(dir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

}
