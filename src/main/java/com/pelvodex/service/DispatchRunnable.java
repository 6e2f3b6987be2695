/*
 * Wraps one dispatcher call in a Runnable. The request and message are fixed at construction, so
 * whoever runs it later triggers exactly that dispatch.
 */
package com.pelvodex.service;

import com.pelvodex.model.Request;

class DispatchRunnable implements Runnable {

    /**
     * Package-private rather than private, unlike the other fields, so same-package code can read
     * the dispatcher.
     */
    final MessageDispatcher dispatcher;

    private final Request request;

    private final String message;

    DispatchRunnable(MessageDispatcher dispatcher, Request request, String message) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.message = message;
    }

    @Override
    public void run() {
        dispatcher.dispatch(request, message);
    }

}
