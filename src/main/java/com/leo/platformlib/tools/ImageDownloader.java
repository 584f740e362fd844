/*
 * Downloads a URL to a local file on AsyncTask's thread pool and reports progress, success or
 * failure to a DownloadListener on the main thread. The bytes go into destPath plus "_tmp", which
 * is then renamed to destPath. A failure stores a DownloadException in the task and cancels it,
 * and the cancelled task delivers that exception through onCancelled instead of onPostExecute.
 * Each download call starts its own task, so one downloader and its listener can serve concurrent
 * downloads.
 */
package com.leo.platformlib.tools;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

	private DownloadListener listener;
	
	private final String tag = this.getClass().getSimpleName();
	
	public ImageDownloader(DownloadListener listener) {
		this.listener = listener;
	}
	
	public void download(final String url, final String destPath){
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			// Set on the background thread before cancel(true) so that onCancelled can hand it to
			// the listener; it stays null if the task is cancelled for another reason.
			private DownloadException exception;
			// Starts as the temporary path and becomes destPath only after a successful rename, so
			// onSuccess receives the temp path if the rename fails.
			private String filePath;

			@Override
			protected void onPreExecute() {
				Log.d(tag, "starting download");
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				updateProgress(values);
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				return downloadFile(voids);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				notifyResult(result);
			}

			@Override
			protected void onCancelled() {
				listener.onError(exception);
			}

			protected void updateProgress(Integer... values) {
				listener.onProgress(values[0]);
			}
			protected Boolean downloadFile(Void... voids) {
				filePath = destPath + "_tmp";
				File file = new File(filePath);
				File parent = file.getParentFile();
				// destPath must include a directory part, because getParentFile returns null for a
				// bare file name.
				if (!parent.exists()) {
					parent.mkdirs();
				}
				// A leftover temp file from an earlier attempt is removed so the stream starts on
				// an empty file.
				if (file.exists()) {
					file.delete();
				}

				InputStream in = null;
				HttpURLConnection urlConnection = null;
				BufferedOutputStream out = null;

				try {
					URL currentUrl = new URL(url);
					urlConnection = (HttpURLConnection) currentUrl.openConnection();
					urlConnection.connect();
					final int totalLength = urlConnection.getContentLength();
					// A non-positive length (unknown size or empty body) records error code 0 and
					// requests cancellation, but the method does not return here.
					if (totalLength <= 0) {
						exception = new DownloadException(
								"Invalid content length. The URL is probably not pointing to a file").setErrorCode(0);
						cancel(true);
					}
					in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
					out = new BufferedOutputStream(new FileOutputStream(file));
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = in.read(data)) != -1) {
						total += count;
						out.write(data, 0, count);
						// The percentage comes from bytes read so far: 512 of 2048 bytes publishes
						// 25.
						publishProgress((int) (total * 100 / totalLength));
					}
					
					File loadedFile = new File(destPath);
					if (file.renameTo(loadedFile)) {
						filePath = destPath;
					}

				} catch (Throwable e) {
					// If the task was already cancelled, the exception recorded earlier is kept
					// rather than replaced.
					if (!isCancelled()) {
						exception = new DownloadException(e).setErrorCode(-1);
						cancel(true);
					}
					return false;
				} finally {
					try {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
						if (out != null) {
							out.flush();
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			protected void notifyResult(Boolean result) {
				// A cancelled task goes to onCancelled instead, so this method runs only for a
				// task that was not cancelled.
				if (result) {
					Log.e(tag, "factory returned a null result");
					listener.onSuccess(url, filePath);
				} else {
					listener.onError(new DownloadException("image download failed").setErrorCode(-1));
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 图片异步下载监听器
	 */
	public interface DownloadListener {
		public void onProgress(int progress);
		public void onError(DownloadException exception);
		public void onSuccess(String url, String localPath);
	}
	
	public static final class DownloadException extends Throwable {
		private int errorCode;
		
		public DownloadException(String message) {
			super(message);
		}
		
		public DownloadException(Throwable throwable){
			// Keeps the wrapped throwable's message, cause and stack trace, but not the throwable
			// itself as the cause.
			super(throwable.getMessage() , throwable.getCause());
            setStackTrace(throwable.getStackTrace());
		}
		
		/**
		 * Returns this, so construction and code assignment fit in one expression.
		 */
		public  DownloadException setErrorCode(int errorCode){
            this.errorCode = errorCode;
            return this;
        }
	}
}
