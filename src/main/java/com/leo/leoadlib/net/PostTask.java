/*
 * Sends a POST whose response is ignored: the body goes through PayloadCodec.encode and then
 * compress before it is sent. A null url skips the request entirely, and IOExceptions are only
 * printed, so the caller never learns the outcome.
 */
package com.leo.leoadlib.net;

import com.leo.leoadlib.util.PayloadCodec;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class PostTask implements Runnable {
	final NetworkAgent owner;
	final String url;
	final byte[] body;
	
	PostTask(NetworkAgent owner, String url, byte[] body) {
		this.owner = owner;
		this.url = url;
		this.body = body;
	}
	
	@Override
	public void run() {
		if (this.url == null)
			return;
			
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout",
				Integer.valueOf(10000));
		client.getParams().setParameter("http.socket.timeout",
				Integer.valueOf(10000));

		HttpPost post = new HttpPost(this.url);

		byte[] requestData = PayloadCodec.compress(PayloadCodec
				.encode(this.body));

		post.setEntity(new ByteArrayEntity(requestData));
		try {
			client.execute(post);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
				// Aborting releases the connection whether or not execute succeeded.
				if (post != null)
					post.abort();
		}
	}
}
