/*
 * Runs one HTTP GET on a pool thread at background priority and reports only the outcome: status
 * 200 gives onSuccess with an empty string, any other status gives onFailure(2), and an
 * IOException gives onFailure(0). The response body is never read.
 */
package com.leo.leoadlib.net;

import com.leo.leoadlib.MaxSdk;
import com.leo.leoadlib.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class GetTask implements Runnable {
	final NetworkAgent owner;
	final String url;
	final ResponseListener listener;
	
	GetTask(NetworkAgent owner, String url, ResponseListener listener) {
		this.owner = owner;
		this.url = url;
		this.listener = listener;
	}
	@Override
	public void run() {
		android.os.Process.setThreadPriority(10);

		HttpURLConnection connection = null;

		try {
			Logger.d("NetworkAgent", "url=" + this.url);

			connection = (HttpURLConnection) new URL(this.url).openConnection();

			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);

			// Needs MaxSdk.init to have run, since getInstance throws otherwise.
			connection.setRequestProperty("User-Agent", MaxSdk
					.getInstance().getUserAgent());

			if (connection.getResponseCode() != 200) {
				if (this.listener != null)
					this.listener.onFailure(2);
				return;
			}

			if (this.listener != null)
				this.listener.onSuccess("");
		} catch (IOException e) {
			e.printStackTrace();

			if (this.listener != null)
				this.listener.onFailure(0);
		} finally {
			NetworkAgent.closeQuietly(null);
			// Disconnecting here releases the connection on every path, including the early return
			// for a non-200 status.
			if (connection != null)
				connection.disconnect();
		}
	}
}
