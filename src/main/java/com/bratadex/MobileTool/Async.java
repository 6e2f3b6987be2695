/*
 * Runs one HTTP download on AsyncTask's background thread, copying the body to localFile in 8 KB
 * blocks and counting bytes into the public length and curSize fields. Each change of the whole
 * percent is published, and onProgressUpdate hands it to the progress listener on the UI thread.
 * onPostExecute passes localFile to the completion listener only after success. The url comes from
 * the constructor, not from the execute parameters, and the listeners should be set before execute
 * because the UI-thread callbacks read them.
 */
package com.bratadex.MobileTool;

import android.os.AsyncTask;

import com.bratadex.Control.EventPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into localFile over HTTP. Progress (integer percent) and completion are fired on
 * the UI thread; a failed or cancelled download leaves no file and fires no completion.
 */
public class Async extends AsyncTask<String, Integer, Boolean> {
	private String url;
	private String localFile;
	public long length = 0;		// total bytes (content length, -1 when the server gives none)
	public long curSize = 0;	// bytes written so far
	private EventPool.OperateEventListener progressListener;
	private EventPool.OperateEventListener completeListener;

	public Async(String url, String localFile) {
		this.url = url;
		this.localFile = localFile;
	}

	public void setOnProgressUpdateListener(EventPool.OperateEventListener listener) {
		progressListener = listener;
	}

	public void setOnDownloadCompleteListener(EventPool.OperateEventListener listener) {
		completeListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File file = new File(localFile);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				length = conn.getContentLengthLong();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int len, percent = -1;
					while (!isCancelled() && (len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
						curSize += len;
						// Percent is published only when it changes: with a length of 1,000,000,
						// 16,384 bytes gives 1, so there are at most 101 updates. An unknown
						// length (-1) or a length of 0 publishes nothing.
						if (length > 0 && (int) (curSize * 100 / length) != percent) {
							percent = (int) (curSize * 100 / length);
							publishProgress(percent);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			// An I/O failure removes the partial file before reporting false.
			file.delete();
			return false;
		}
		// Cancellation only ends the loop; the streams are closed first, then the half-written
		// file is deleted here.
		if (isCancelled()) {
			file.delete();
			return false;
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		fire(progressListener, values[0]);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			fire(completeListener, localFile);
		}
	}

	private void fire(EventPool.OperateEventListener listener, Object para) {
		EventPool.OperateManager om = new EventPool().new OperateManager();
		om.addOperateListener(listener);
		om.fireOperate(para);
	}
}
