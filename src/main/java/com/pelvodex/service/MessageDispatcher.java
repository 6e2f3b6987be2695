/*
 * Posts each message to the main Looper's Handler as a ToastRunnable built from this dispatcher
 * and the message, and returns at once; the request argument is never read.
 */
package com.pelvodex.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvodex.model.Request;

/**
 * Delivers messages for requests: each message is shown as a Toast, posted on the main Looper
 * because dispatch may run on any thread.
 */
public class MessageDispatcher {
	final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public MessageDispatcher(Context context) {
		this.context = context;
	}

	public void dispatch(Request request, String message) {
		// post only queues the runnable, so the caller does not wait for it to run on the main
		// thread.
		mainHandler.post(new ToastRunnable(this, message));
	}
}
