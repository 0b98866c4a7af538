/*
 * Decides whether a playback command is allowed in the current status. checkStatus reads the
 * latest PlayStatus from StatusResolver on every call and passes it to one rule per CommandType.
 * It refuses everything until setMediaPlayer has supplied a player. For example, while PAUSED,
 * Play and Unpause pass and Pause fails. Seek passes only if the PlayContext allows seeking left
 * or right.
 */
package com.yo.thing.lib.mediaplayer;

import android.media.MediaPlayer;

public class StatusCommander {
	public static enum CommandType{
		Play,Pause,Unpause,Stop,Close,Seek,Prepared
	}	
	private static final String TAG = "WMediaPlayer";
	private static StatusCommander _instance = null;
	/**
	 * Cached copy of the status, refreshed at the start of each checkStatus call. The can* rules
	 * read this copy.
	 */
	private PlayStatus ps = PlayStatus.CLOSED;		
	private MediaPlayer player = null;
	private PlayerBuilder builder = PlayerBuilder.getInstance(); 
	private StatusResolver status = StatusResolver.getInstance();
	
	private StatusCommander(){
		
	}	
	
	public static StatusCommander getInstance(){
		if (_instance==null){
			_instance = new StatusCommander();
		}
		return _instance;
	}
		
	public void setMediaPlayer(MediaPlayer player){
		this.player = player;
	}
	
	public boolean checkStatus(CommandType cType){
		// Without a player no command may proceed, whatever the status.
		if(player==null) return false;
		boolean continue_action = true;		
		ps = status.getPlayStatus();
		switch (cType) {
		case Play:
			continue_action = canPlay();
			break;
		case Unpause:
			continue_action = canUnpause();
			break;
		case Pause:
			continue_action =  canPause();
			break;
		case Stop:
			continue_action = canStop();
			break;
		case Seek:
			continue_action = canSeek();
			break;
		case Close:
			continue_action = canClose();
			break;
		case Prepared:
			continue_action = canPrepared();
			break;
        default:
			break;
		}
		Logger.d(TAG, "check "+cType.toString()+" action return " + continue_action + ", status " + ps);
		return continue_action;
	}	
	
	private boolean canPlay(){		
		return ps!=PlayStatus.PLAYING;
	}
	
	private boolean canPause(){	
		return ps==PlayStatus.PLAYING;
	}
	
	private boolean canUnpause(){
		return ps==PlayStatus.PAUSED;
	}
	
	private boolean canStop(){
		return ps!=PlayStatus.STOPPED&&ps!=PlayStatus.CLOSED;
	}
	
	private boolean canClose(){
		return ps!=PlayStatus.CLOSED;
	}
	
	private boolean canSeek(){
		// Needs the builder's PlayContext to exist, meaning setContext has been called, before a
		// Seek check.
		return (builder.getPlayContext().isEnableSeekLeft()||builder.getPlayContext().isEnableSeekRight())
				&&(ps==PlayStatus.PLAYING||ps==PlayStatus.PAUSED);
	}
	
	private boolean canPrepared(){
		// Prepared is rejected while connecting, buffering or already playing, so a duplicate
		// prepared event cannot restart a stream in progress.
		return ps!=PlayStatus.CONNECTING&&ps!=PlayStatus.BUFFERING&&ps!=PlayStatus.PLAYING;
	}	
}
