/*
 * Starts one message dispatch for a fresh Request on a new thread and returns that thread, so the
 * caller can join it or check on it.
 */
package com.pelvodex.service;

import android.content.Context;

import com.pelvodex.model.Request;

/**
 * Example of the message dispatcher: dispatches a message for a request on a worker thread;
 * the user sees it as a Toast.
 */
public class DispatchExample {
	/** Starts the dispatch and returns its thread. */
	public static Thread send(Context context, String message) {
		Thread worker = new Thread(new DispatchRunnable(new MessageDispatcher(context), new Request(), message));
		worker.start();
		return worker;
	}
}
