/*
 * Buffers log lines in two append-only files in the app's files directory: a "cached" file, packed
 * when it reaches 200 lines, and a "period" file, packed on a timer or at 200 lines. Packing gzips
 * and encodes a file into a send folder and then deletes the source. The constructor recovers
 * files left by an earlier run, opens append writers, queues the trigger set-up and starts an
 * upload. Uploads run as UploadTask jobs on one single-thread executor, so folder scans never
 * overlap. The writers, paths and line counters are shared, and the methods that change them are
 * synchronized on the instance.
 */
package com.leo.analytics.cache;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.leo.analytics.Tracker;
import com.leo.analytics.util.FileUtil;

/**
 * 处理数据缓存
 * <li>
 * 会自动在<code>监听到WiFi连接到上时</code>调用{@link #uploadAll()}</li>
 * <p>
 * <ul>
 * 通过调用{@link #appendCached(String)},程序会判断当前缓存条数进行压缩并上传
 * <p>
 * 通过调用{@link #appendPeriod(String)},程序会将数据放入另一个缓存区，按周期打包上传</ul>
 *
 */
public final class DataCenter implements TriggerListener {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static DataCenter instance;

    /**
     * Package-visible so StartupTask and UploadTask can reach the context, configuration and event
     * generator through the center.
     */
    Tracker app;
    /**
     * 定期上报文件夹
     */
    private String periodSendDir = "";
    /**
     * 不定期上报上文件夹
     */
    private String cachedSendDir = "";
    /**
     * 不定期上传的缓存文件路径
     */
    private String cachedPath = "";
    /**
     * 定期上传的缓存文件路径
     */
    private String periodPath = "";
    /**
     * 缓存主目录
     */
    private String cacheDir = "";
    /**
     * 上传任务的单线程队列
     */
    private ExecutorService executor;
    /**
     * 不定期上传的写流
     */
    private FileWriter cachedWriter;
    /**
     * 定期上传的写流
     */
    private FileWriter periodWriter;
    /**
     * 不定期缓存文件中的条数
     */
    private int cachedIndex;
    /**
     * 定期缓存文件中的条数
     */
    private int periodIndex;

    /**
     * 单例
     *
     * @return 返回唯一实例
     */
    public static DataCenter getInstance(Tracker paramApp) {
        // Only the first call uses its Tracker; later calls return the same instance whatever they
        // pass.
        if (instance == null) {
            instance = new DataCenter(paramApp);
        }
        return instance;
    }

    /**
     * 默认构造器
     *
     * @param tracker Tracker
     */
    private DataCenter(Tracker tracker) {
        // Start time for the construction cost logged at the end of the constructor.
        long startReadFile = System.currentTimeMillis();
        app = tracker;  //初始化基础信息
        // With one thread, queued jobs run in submission order, so the StartupTask queued below
        // runs before the upload jobs that uploadAll queues after it.
        executor = Executors.newSingleThreadExecutor();  //设置单线程
        //初始化文件路径
        int today = FileUtil.getEpochDay();  // 获取当前天数
        String base = app.getContext().getFilesDir().getPath(); //获取基础路径
        cacheDir = base + File.separator + "_leosdk_log_cached_" + File.separator;  //缓存主目录
        // Worked example for day 12 at 345 seconds: the names are "12_cached" and "12_period_345".
        // The later split("_") gives 2 parts for the first and 3 parts for the second, which is
        // how leftovers are validated.
        cachedPath = cacheDir + today + "_cached";   //不定期缓存文件路径
        periodPath = cacheDir + today + "_period_" + FileUtil.currentTimeSeconds(); //周期上传的文件路径

        // 要发送的文件目录
        cachedSendDir = base + File.separator + "_leosdk_cached_need_send_" + File.separator; //不定期上报的具体目录
        periodSendDir = base + File.separator + "_leosdk_period_need_send_" + File.separator;

        //执行创建结构目录
        new File(cachedSendDir).mkdirs();
        // The send folders are created up front because compressAndEncode writes its output
        // straight into them.
        new File(periodSendDir).mkdirs();

        // 1.如果有老cached文件, 则需要压缩编码以待发送
        //找到缓存的文件
        //判断缓存的文件是否存在
        String oldCachedFile = findFile(cacheDir, "cached");
        //如果存在
        if (oldCachedFile != null && oldCachedFile.contains("_")) {
            //进行分割oldCachedFile文件名
            String[] arr = oldCachedFile.split("_");
            // "12_cached" splits into ["12","cached"]; any other shape is deleted as invalid.
            if (arr.length == 2) {
                // A non-numeric day prefix throws NumberFormatException, and the catch deletes the
                // file.
                try {
                    //缓存文件的天数
                    int logDay = Integer.parseInt(arr[0]);
                    //如果缓存文件的天数和今天不一致
                    if (logDay != today) {
                        // Only a file from another day is packed; a leftover file from today is
                        // kept and appended to below.
                        Tracker.logDebug("DataCenter",
                                "oldfile=" + oldCachedFile + "  compress and start a new one");
                        //验证此文件中是否有内容需要上传，如没有，则不需要上传，删除即可
                        File cached = new File(cacheDir + oldCachedFile);

                        // An empty file produces no archive, but it is deleted in either case.
                        if (cached.length() != 0) {
                            //有实际内容，压缩编码以待发送
                            compressAndEncode(cacheDir + oldCachedFile, cachedSendDir,
                                    logDay);
                        }
                        //删除老文件
                        FileUtil.deleteFile(cacheDir + oldCachedFile);
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    FileUtil.deleteFile(cacheDir + oldCachedFile);
                }
            } else {
                // invalid cached file, remove it
                FileUtil.deleteFile(cacheDir + oldCachedFile);
            }
        }

        //找到最新的缓存文件，如果不存在，那么创建
        File cachedFile = new File(cachedPath);
        // When today's file already exists it is reused as-is; creation only happens when it is
        // absent.
        if (!cachedFile.exists()) {
            if (!cachedFile.getParentFile().exists()) {
                cachedFile.getParentFile().mkdirs();
            }
            try {
                cachedFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        //记录缓存索引
        //将最后缓存写流放置到文件末尾
        try {
            // The counter starts at the existing line count, so lines written in an earlier run
            // count toward the 200-line limit.
            cachedIndex = Tracker.countLines(cachedFile);
            Tracker.logDebug("DataCenter", "mCIndex = " + cachedIndex);
            //开始追加写入
            cachedWriter = new FileWriter(cachedFile, true);
            Tracker.logError("DataCenter",
                    "cachedFile: " + cachedFile.getAbsolutePath());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // 2.如果生成了period的文件, 放到需要更新的文件列表里去
        String oldPeriodFile = findFile(cacheDir, "period");
        // A period name such as "12_period_345" splits into day, marker and creation time in
        // seconds.
        if (oldPeriodFile != null && oldPeriodFile.contains("_")) {
            Tracker.logVerbose("DataCenter",
                    "last period file = " + oldPeriodFile);
            String fullPath = cacheDir + oldPeriodFile;
            String[] arr = oldPeriodFile.split("_");
            if (arr.length == 3) {
                try {
                    int logDay = Integer.parseInt(arr[0]);
                    // Example with an upload interval of 600: a file created at 345 and checked at
                    // 1000 gives 655 > 600, so it is packed and deleted. At 900 it gives 555, so
                    // the file is reused.
                    long creationTime = Long.parseLong(arr[2]);
                    // 对创建的文件和当前时间的间隔进行处理
                    if (FileUtil.currentTimeSeconds() - creationTime > app
                            .getEventGenerator().getUploadInterval()) {
                        // 超过上报时间间隔, 需要打包并上传
                        File period = new File(fullPath);
                        // 先做非空判断, 再压缩
                        if (period.length() != 0) {
                            compressAndEncode(fullPath, periodSendDir, logDay);
                        }
                        FileUtil.deleteFile(fullPath);
                    } else {
                        // 没超过上报时间间隔, 重用文件(不做去空处理)
                        Tracker.logDebug("DataCenter",
                                "period reuse: " + periodPath);
                        // Reuse replaces the fresh timestamped path built earlier. The file below
                        // then already exists and is opened for appending.
                        periodPath = fullPath;
                    }
                } catch (NumberFormatException ex) {
                    // invalid period file, remove it
                    FileUtil.deleteFile(cacheDir + oldPeriodFile);
                }
            } else {
                // invalid period file, remove it
                FileUtil.deleteFile(cacheDir + oldPeriodFile);
            }
        }

        // This is reached with the fresh path when the old period file was packed, was invalid or
        // did not exist.
        File periodFile = new File(periodPath);
        if (!periodFile.exists()) {
            if (!periodFile.getParentFile().exists()) {
                periodFile.getParentFile().mkdirs();
            }
            try {
                Tracker.logDebug("DataCenter",
                        "initStorage: create ->" + periodPath);
                periodFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            // The count is seeded the same way as for the cached file, so a reused period file
            // keeps its earlier lines in the count.
            periodIndex = Tracker.countLines(periodFile);
            Tracker.logDebug("DataCenter", "mPIndex = " + periodIndex);
            periodWriter = new FileWriter(periodFile, true);
            Tracker.logError("DataCenter",
                    "periodFile: " + periodFile.getAbsolutePath());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // 3.在后台线程中初始化上传触发器
        executor.execute(new StartupTask(this));
        // 上传待发送的文件
        uploadAll();
        long endReadFile = System.currentTimeMillis();
        Tracker.logVerbose("INIT_TIME", "DataCenter ms cost = " + (endReadFile - startReadFile));
    }

    /**
     * @param folder 文件夹路径
     * @param name   文件名中要包含的内容
     *
     * @return 返回文件夹中第一个包含name的文件名，没有则返回null
     */

    private static String findFile(String folder, String name) {
        // Returns null when the folder is missing or is a plain file. Otherwise it returns the
        // first listed name containing the substring, so at most one leftover of each kind is
        // handled per start.
        File f = new File(folder);
        if (!f.exists() || f.isFile()) {
            return null;
        }
        // File.list gives no guaranteed order, so which match is found first is not fixed.
        String[] list = f.list();

        for (String name1 : list) {
            if (name1.contains(name)) {
                return name1;
            }
        }
        return null;
    }


    /**
     * 上报处理 遍历、启动线程
     *
     * @param sendType 上传类型
     * @param folder   上传路径
     * @param ready    是否也上传当天的文件
     */
    private void uploadFolder(int sendType, String folder, boolean ready) {
        Tracker.logDebug("DataCenter", "type=" + sendType + "; folder=" + folder);
        // Only 0 (cached folder) and 1 (period folder) queue a task; any other type is silently
        // ignored. The call returns at once, and the scan runs later on the executor thread.
        if (sendType == 0
                || sendType == 1) {
            executor.execute(new UploadTask(this, folder, ready, sendType));
        }
    }

    /**
     * !!! 注意如果此方法直接调用，需要保证不在主线程中，防止耗时过长 <li>完成压缩、编码，并将中间的gz文件删除</li>
     *
     * @param oldFile 要压缩的文件
     * @param prefix  目标目录
     * @param day     日志的天数
     */
    private static void compressAndEncode(String oldFile, String prefix, int day) {
        long ms = System.currentTimeMillis();
        // The output name comes from the day and the current millis. For example, day 12 at 5000
        // ms into send folder S gives S + "12_5000.gz" and S + "12_5000.encoded". UploadTask later
        // reads the day from the part before the first underscore.
        prefix += day + "_" + System.currentTimeMillis();
        String gzipFile = prefix + ".gz";
        String encodedFile = prefix + ".encoded";
        Tracker.logDebug("DataCenter", "COMPRESS: " + oldFile + " -> "
                + gzipFile);
        FileUtil.compressFile(oldFile, gzipFile);
        // encode
        FileUtil.encodeFile(gzipFile, encodedFile);
        // Only the .encoded file is left in the send folder; the intermediate .gz is removed.
        FileUtil.deleteFile(gzipFile);
        long endTime = System.currentTimeMillis();
        Tracker.logDebug("DataCenter",
                "compressAndEncode cost: " + (endTime - ms) + " ms");
    }

    /**
     * 打包当前周期文件并新建一个
     */
    private synchronized void packPeriod() {
        Tracker.logDebug("DataCenter", "packPeriod");
        // If nothing was written since the last pack, no archive is made and the current file and
        // writer stay open.
        if (periodIndex == 0) {
            Tracker.logDebug("DataCenter",
                    "mPIndex == 0, do not pack");
            return;
        }
        if (periodWriter != null) {
            try {
                // The writer is closed first so all written lines are flushed before the file is
                // compressed and deleted.
                periodWriter.close();
                periodWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 完成compress和encode节点
        try {
            // The archive is stamped with today's day, not the day in the period file's name.
            compressAndEncode(periodPath, periodSendDir,
                    FileUtil.getEpochDay());
            FileUtil.deleteFile(periodPath);

            // If compressing or deleting throws, periodPath keeps the old name and that file is
            // reopened below with its lines counted again.
            periodPath = cacheDir + FileUtil.getEpochDay()
                    + "_period_"
                    + FileUtil.currentTimeSeconds();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        File periodFile = new File(periodPath);
        if (!periodFile.exists()) {
            try {
                Tracker.logDebug("DataCenter",
                        "packPeriod: create ->" + periodPath);
                periodFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            // A newly created file counts 0 lines here.
            periodIndex = Tracker.countLines(periodFile);
            Tracker.logDebug("DataCenter", "mPIndex = " + periodIndex);
            periodWriter = new FileWriter(periodFile, true);
            int free = FileUtil.getDataAvailablePercent();
            Tracker.logDebug("DataCenter",
                    "data partition free space: " + free + "%");
            // Uploading right after the pack happens only on WiFi or when under 10 percent of the
            // data partition is free. Otherwise archives wait for the timer or the WiFi callback.
            if (Tracker.isWifiConnected(app.getContext()) || free < 10) {
                uploadAll();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <li>无论wifi是否连接都上传周期文件</li>
     * <li>今天还没有上传过，或WiFi已连接，或剩余空间不足时，上传缓存文件</li>
     */
    private void uploadAll() {
        // 先上报全部周期文件
        uploadFolder(1, periodSendDir, true);

        // networkReady is true on WiFi or when free space is under 10 percent. It also becomes the
        // ready flag, which decides whether archives named with today's day are sent.
        boolean networkReady = Tracker.isWifiConnected(app.getContext());
        if (!networkReady) {
            // 2G/3G
            int free = FileUtil.getDataAvailablePercent();
            networkReady = free < 10;
        }
        // lastPatchUpload holds the day UploadTask stored after a cached-folder pass. Example:
        // last=11, today=12, no WiFi and 50 percent free: the cached folder is still queued, but
        // with ready=false, so archives starting with "12" are held back.
        int lastSending = app.getConfiguration().getLastPatchUpload();
        int today = FileUtil.getEpochDay();
        // 第一：今天没有上传过，
        // 第二：WiFi已连接或剩余空间不足
        if (today != lastSending || networkReady) {
            uploadFolder(0, cachedSendDir,
                    networkReady);
        }
    }

    /**
     * Called by the upload trigger when WiFi connects.
     */
    @Override
    public final void onWifiConnected() {
        Tracker.logDebug("DataCenter", "onWifiAvailable()");
        uploadAll();
    }

    /**
     * <li>添加cached事件日志，并判断是否符合压缩上传的条件[缓存条数]</li>
     *
     * @param msg 要写入的日志
     */
    public final synchronized void appendCached(String msg) {
        // If the writer failed to open, lines are dropped and only logged.
        if (cachedWriter != null) {
            try {
                cachedWriter.write(msg + "\n");
                // Each line is flushed before the counter rises, so the count on the next start,
                // taken by countLines, matches what was written.
                cachedWriter.flush();
                cachedIndex++;
                Tracker.logDebug("DataCenter", "mCIndex = " + cachedIndex);
                // At 200 lines the file is packed under today's day and a new file is opened; the
                // counter is then reset from the new file.
                if (cachedIndex >= 200)//缓存条数上限
                {
                    // need to pack and re-create
                    Tracker.logDebug("DataCenter",
                            "cache file reach max number, pack and re-create");
                    //若无内容则不上传
                    if (cachedIndex == 0) {
                        Tracker.logDebug("DataCenter",
                                "mCIndex == 0, do not pack");
                        return;
                    }
                    if (cachedWriter != null) {
                        try {
                            cachedWriter.close();
                            cachedWriter = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // 完成compress和encode节点
                    try {
                        compressAndEncode(cachedPath, cachedSendDir,
                                FileUtil.getEpochDay());
                        FileUtil.deleteFile(cachedPath);

                        // The name is rebuilt from the current day, so packing after the day
                        // changes starts a file with the new day.
                        cachedPath = cacheDir + FileUtil.getEpochDay()
                                + "_cached";
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    File cached = new File(cachedPath);
                    if (!cached.exists()) {
                        try {
                            cached.createNewFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    try {
                        // A newly created file counts 0 lines, restarting the 200-line count.
                        cachedIndex = Tracker.countLines(cached);
                        Tracker.logDebug("DataCenter",
                                "mCIndex = " + cachedIndex);
                        cachedWriter = new FileWriter(cached, true);
                        int free = FileUtil.getDataAvailablePercent();
                        Tracker.logDebug("DataCenter",
                                "data partition free space: " + free + "%");// 由内部磁盘的使用情况判断发送数据
                        // The same WiFi-or-low-space rule as in packPeriod decides whether to
                        // upload now.
                        if (Tracker.isWifiConnected(app.getContext()) || free < 10) {
                            uploadAll();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException e) {
                Tracker.logDebug("DataCenter", "catch");
                e.printStackTrace();
            }
        } else {
            Tracker.logDebug("DataCenter", "mCIndex == null ");
        }
    }


    /**
     * Called by the upload trigger on its schedule. The pack runs first so the current period
     * archive is already in the send folder when uploadAll queues the scan.
     */
    @Override
    public final void onUploadAction() {
        Tracker.logDebug("DataCenter", "onTimer()");
        // 例行上报前, 先完成一次打包操作
        packPeriod();
        uploadAll();
    }

    /**
     * 添加周期上报的日志
     *
     * @param msg 要写入的日志
     */
    public final synchronized void appendPeriod(String msg) {
        // Lines are dropped, without a log, when the period writer is not open.
        if (periodWriter != null) {
            try {
                periodWriter.write(msg + "\n");
                periodWriter.flush();
                periodIndex++;
                Tracker.logVerbose("DataCenter", "mPIndex = " + periodIndex);
                // At 200 lines the file is packed without waiting for the timer. packPeriod is
                // synchronized too, and Java locks are reentrant, so calling it while holding the
                // lock is allowed.
                if (periodIndex >= 200) {
                    packPeriod();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
