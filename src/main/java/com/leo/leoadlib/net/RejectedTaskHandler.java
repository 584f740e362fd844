/*
 * Logs a rejection from NetworkAgent's executor and then throws RejectedExecutionException, so the
 * task is dropped and the exception reaches the code that called execute.
 */
package com.leo.leoadlib.net;

import com.leo.leoadlib.util.Logger;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectedTaskHandler implements RejectedExecutionHandler {
	final NetworkAgent owner;
	
	RejectedTaskHandler(NetworkAgent owner) {
		this.owner = owner;
	}

	@Override
	public void rejectedExecution(Runnable r,
			ThreadPoolExecutor executor) {
		Logger.e("NetworkAgent", "task rejected by " + executor.toString());
		throw new RejectedExecutionException("Rejected by " + executor.toString());
	}
}
