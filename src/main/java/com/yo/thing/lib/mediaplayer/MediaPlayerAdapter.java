/*
 * Extends Android's MediaPlayer and registers the player as its own listener for every callback,
 * copying player events into the shared StatusResolver. Buffering start and end, errors and
 * completion each write a status there. onPrepared starts playback only after StatusCommander
 * accepts the Prepared command, so an asynchronous prepare started elsewhere ends in playback
 * through this class.
 */
package com.yo.thing.lib.mediaplayer;

import android.media.MediaPlayer;

public class MediaPlayerAdapter extends MediaPlayer
		implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
	private static final String TAG = "MediaPlayerAdapter";
	private StatusResolver status = StatusResolver.getInstance();
	private StatusCommander commander = StatusCommander.getInstance();
	
	/**
	 * Registers this object for all seven callback types, so each player event reaches the
	 * overrides below.
	 */
	public MediaPlayerAdapter(PlayerBuilder pb) {
		this.setOnBufferingUpdateListener(this);
		this.setOnCompletionListener(this);
		this.setOnErrorListener(this);
		this.setOnInfoListener(this);
		this.setOnPreparedListener(this);
		this.setOnSeekCompleteListener(this);
		this.setOnVideoSizeChangedListener(this);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.d(TAG, "onPrepared:isPlaying return ", mp.isPlaying(),
				"status:" + status.getPlayStatus());
		boolean isValid = commander.checkStatus(StatusCommander.CommandType.Prepared);
		// Start is skipped if the commander rejects Prepared or the player is already running; in
		// either case the status is not moved to PLAYING here.
		if (isValid && !mp.isPlaying()) {
			mp.start();
			status.updateStatus(PlayStatus.PLAYING);
		}
	}

	// 更新时长与进度,并根据缓冲开始/结束切换状态
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The player reports milliseconds and the status stores whole seconds, so 90500 ms is
		// stored as 90.
		status.setTotalTime(this.getDuration() / 1000);
		status.setCurTime(this.getCurrentPosition() / 1000);
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			status.updateStatus(PlayStatus.BUFFERING);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			status.updateStatus(PlayStatus.PLAYING);
			break;
		}

		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		status.setBufferPercent(0);
		status.updateStatus(PlayStatus.ERROR);
		// Returning false lets MediaPlayer go on to call onCompletion, which then replaces ERROR
		// with END.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		status.setBufferPercent(0);
		status.updateStatus(PlayStatus.END);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		status.setBufferPercent(percent);
	}

}
