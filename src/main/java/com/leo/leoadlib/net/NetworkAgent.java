/*
 * Shared executor for the SDK's HTTP work: getAsync, postAsync and postWithCallback each wrap
 * their arguments in a task object and queue it on one pool. The singleton is created lazily in
 * getInstance without locking, and each task receives this agent as its owner.
 */
package com.leo.leoadlib.net;

import java.io.Closeable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkAgent {
	private static NetworkAgent instance;
	private AtomicInteger counter = new AtomicInteger(0);
	private ThreadPoolExecutor executor;
	LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();
	
	private NetworkAgent() {
		// Because the queue is unbounded, the pool does not grow past its 2 core threads; further
		// tasks wait in taskQueue.
		this.executor = new ThreadPoolExecutor(2, 8,
				1L, TimeUnit.SECONDS, taskQueue);
		// Rejections are logged and rethrown to whoever called execute.
		this.executor.setRejectedExecutionHandler(new RejectedTaskHandler(this));
	}
	
	public static NetworkAgent getInstance() {
		if (instance == null) {
			instance = new NetworkAgent();
		}
		
		return instance;
	}

	/**
	 * Ignores a null argument and swallows every Throwable thrown by close.
	 */
	public static void closeQuietly(Closeable closeable){
			try {
		        if(null!=closeable){
		        	closeable.close();
		        }
		      }catch(Throwable t){
		         
		   }
	}
	
	public void getAsync(String url, final ResponseListener listener) {
		this.executor.execute(new GetTask(this, url, listener));
	}
	
	public void postAsync(String url, byte[] data) {
		this.executor.execute(new PostTask(this, url, data));
	}
	
	public void postWithCallback(String url, byte[] data, boolean isCleard,
		      boolean isDefaultResponse, final ResponseListener listener) {
		// With a null listener nothing is queued.
		if (listener != null) {
		  this.executor.execute(new PostCallbackTask(this, url, data, listener));
		}
	}
	
}
