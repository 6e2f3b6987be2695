/*
 * Shows a short toast with a fixed message, using the dispatcher's context, whenever this Runnable
 * is executed.
 */
package com.pelvodex.service;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final MessageDispatcher dispatcher;

    private final String message;

    ToastRunnable(MessageDispatcher dispatcher, String message) {
        this.dispatcher = dispatcher;
        this.message = message;
    }

    @Override
    public void run() {

        // Toast.makeText needs a Looper on the current thread, so run must execute on such a
        // thread, for example the main thread.
        Toast toast = Toast.makeText(dispatcher.context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

}
