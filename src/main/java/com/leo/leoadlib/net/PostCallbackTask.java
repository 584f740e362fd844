/*
 * Posts a byte body on a pool thread and delivers the response text to the listener. It asks for a
 * gzip-capable response, unzips it if needed, joins the lines and calls onSuccess; a null response
 * or a non-200 status gives onFailure(2), and an IOException gives onFailure(0). Each run builds
 * its own client with 10-second connect and socket timeouts and the SDK user agent, so MaxSdk must
 * be initialized first.
 */
package com.leo.leoadlib.net;

import android.net.http.AndroidHttpClient;

import com.leo.leoadlib.MaxSdk;
import com.leo.leoadlib.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class PostCallbackTask implements Runnable {
	final NetworkAgent owner;
	final String url;
	final byte[] body;
	final ResponseListener listener;
	
	PostCallbackTask(NetworkAgent owner, String url, byte[] body, ResponseListener listener) {
		this.owner = owner;
		this.url = url;
		this.body = body;
		this.listener = listener;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout",
				Integer.valueOf(10000));
		client.getParams().setParameter("http.socket.timeout",
				Integer.valueOf(10000));

		client.getParams().setParameter("http.useragent",
				MaxSdk.getInstance().getUserAgent());

		HttpPost post = new HttpPost(this.url);

		// Adds an Accept-Encoding gzip header; getUngzippedContent later decompresses only when
		// the response says it is gzipped.
		AndroidHttpClient.modifyRequestToAcceptGzipResponse(post);

		byte[] requestData = this.body;

		post.setEntity(new ByteArrayEntity(requestData));

		BufferedReader reader = null;
		try {
			HttpResponse response = client.execute(post);

			if (response == null) {
				if (this.listener != null) {
					this.listener.onFailure(2);
				}

				return;
			}

			int code = response.getStatusLine().getStatusCode();

			Logger.i("NetworkAgent", "code = " + code
					+ "; message = "
					+ response.getStatusLine().getReasonPhrase());

			if (code == 200) {
				reader = new BufferedReader(new InputStreamReader(
						AndroidHttpClient.getUngzippedContent(response
								.getEntity())));

				if (reader != null) {
					StringBuilder builder = new StringBuilder();

					String line = null;
					// readLine strips line breaks, so a multi-line body is joined with no
					// separators; for example, the lines "{" and "}" become "{}".
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}

					Logger.i("NetworkAgent", "CODE: " + code);

					if (this.listener != null) {
						Logger.i("NetworkAgent", "ad: "
								+ builder.toString());

						this.listener.onSuccess(builder.toString());
					}
				}

				return;
			}

			// Any status other than 200, such as 204 or 500, is reported as a failure here.
			if (this.listener != null) {
				Logger.i("NetworkAgent", " CODE " + code);
				this.listener.onFailure(2);
			}
		} catch (IOException e) {
			Logger.e("NetworkAgent", "what error :"
					+ e.getMessage());
			if (this.listener != null)
				this.listener.onFailure(0);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// abort releases the underlying connection on every exit path, including after a
			// successful read.
			if (post != null)
				post.abort();
		}
	}
}
