/*
 * Runs work either on the main thread, through a lazily created Handler on the main Looper, or in
 * the background on a shared pool of five threads.
 */
package com.leo.platformlib.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程辅助类
 */
public class ThreadHelper {
	
	private static ExecutorService backgroundPool = Executors.newFixedThreadPool(5);
	
	private static Handler mainHandler;
	
	/**
	 * 交给UI线程执行
	 */
	public static void postToMainThread(Runnable r) {
		getMainHandler().post(r);
	}
	
	public static Handler getMainHandler() {
		if(mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
	
	public static synchronized void executeInBackground(Runnable task) {
		// Null tasks are ignored; when more than five tasks are pending at once, the extra ones
		// wait in the pool's queue.
		if (task != null)
			backgroundPool.execute(task);
	}
}
