/*
 * Runs a background loop over the shared play status. While buffering or playing, it refreshes
 * total and current seconds from the player and fires a listener event about once a second. On END
 * it asks the dispatcher to play the next item, and in any other state it polls every 100 ms.
 * setMediaPlayer must be called before start, because the END branch uses the dispatcher.
 */
package com.yo.thing.lib.mediaplayer;

import android.media.MediaPlayer;

public class NotifyEventThread extends Thread {

	private static final String TAG = "NotifyEvent";
	
	/**
	 * volatile so that a cancel from another thread is seen on the loop's next check.
	 */
	private volatile boolean stop = false;
	private PlayDispatcher dispatcher = null;
	private MediaPlayer player = null;
	private StatusResolver status = StatusResolver.getInstance();

	public NotifyEventThread() {

	}

	public void setMediaPlayer(final PlayDispatcher pd, final MediaPlayer mp) {
		this.dispatcher = pd;
		this.player = mp;
	}

	@Override
	public void run() {
		while (!this.stop) {
			switch (status.getPlayStatus()) {
			case BUFFERING:
			case PLAYING:
				UIHandler.getInstance().autoLoading();
				if (this.player != null) {
					// Takes the same lock that destroy holds while releasing the player, and
					// rechecks stop inside it, so a cancelled loop does not read a released
					// player.
					synchronized (this.player) {
						if (!this.stop) {
							status.setTotalTime(this.player.getDuration() / 1000);
							status.setCurTime(this.player.getCurrentPosition() / 1000);
						}
					}
				}
				notifyEvent();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case END:
				//next music
				dispatcher.playNext();
				break;
			default:
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	public void cancel() {
		this.stop = true;
	}
	
	
	public static void notifyEvent() {
		notifyEvent(1, 1);
	}
	
	/**
	 * Does nothing without a listener; the enable flag gates only the log line, not the callback.
	 */
	public static void notifyEvent(final int eventType, final int eventID) {
		final PlayerBuilder builder = PlayerBuilder.getInstance();
		if (builder.getPlayContext().getListener() != null) {
			final IPlayerEventListener.MediaPlayerEvent event = new IPlayerEventListener.MediaPlayerEvent();
			event.setEventType(eventType);
			event.setEventID(eventID);
			if (builder.getPlayContext().isEnableNotifyEvent())
				Logger.d(TAG, "notifyEvent:"+MediaUtils.gson.toJson(event));
			builder.getPlayContext().getListener()
					.onMediaPlayerEvent(event);
		}
	}
}
