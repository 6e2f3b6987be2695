/*
 * Creates a new MediaPlayer for every start request and plays the given file to its end.
 */
package com.bratadex.MobileTool;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the sound file named by the start intent's "FilePath" extra once, then releases it.
 */
public class AudioService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		MediaPlayer mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
				// stopSelf(startId) ends the service only if no later start has come in, so
				// overlapping sounds keep it alive until the newest one finishes.
				stopSelf(startId);
			}
		});
		try {
			mp.setDataSource(intent.getStringExtra("FilePath"));
			mp.prepare();
			mp.start();
		} catch (IOException e) {
			// Missing or unreadable file: nothing to play.
			mp.release();
			stopSelf(startId);
		}
		// If the process is killed, the service is not restarted to replay a sound.
		return START_NOT_STICKY;
	}
}
