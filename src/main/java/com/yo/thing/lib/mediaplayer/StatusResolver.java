/*
 * Holds the single shared record of playback state: status, URL, begin and pause times, current
 * and total time, buffer percent, bit rate and download rate. StatusCommander reads the status
 * from it to allow or refuse commands. PlayerHandler and other callers change the status through
 * updateStatus. The record starts in CLOSED.
 */
package com.yo.thing.lib.mediaplayer;

public class StatusResolver {
	private static final String TAG = "WMediaPlayer";
	private static StatusResolver _instance = null;
	/**
	 * setPlayStatus changes this value without logging or notification, while updateStatus also
	 * logs and triggers NotifyEventThread.
	 */
	private PlayStatus playStatus = PlayStatus.CLOSED;
	private String playUrl;
	private String beginTime;
	private String pauseTime;
	private int pausedTime;
	private int curTime;
	private int totalTime;
	private int bufferPercent;
	private int playBitRate;
	private int downRate;
	
	private StatusResolver(){
	}
	
	public static StatusResolver getInstance(){
		if (_instance==null){
			_instance = new StatusResolver();
		}
		return _instance;
	}
	
	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	
	public String getPauseTime() {
		return pauseTime;
	}
	
	public void setPauseTime(String pauseTime) {
		this.pauseTime = pauseTime;
	}
	
	public int getPausedTime() {
		return pausedTime;
	}
	
	public void setPausedTime(int pausedTime) {
		this.pausedTime = pausedTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getCurTime() {
		return curTime;
	}

	public void setCurTime(int curTime) {
		this.curTime = curTime;
		// Clamps the position to the duration once a duration is known. With totalTime 100 and
		// curTime 120, the stored value becomes 100. While totalTime is 0, any value is kept, so
		// setTotalTime should come first for the clamp to apply.
		if (curTime>totalTime&&totalTime>0){
			this.curTime = totalTime;
		}
	}

	public PlayStatus getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(PlayStatus playStatus) {
		this.playStatus = playStatus;
	}

	public int getCurDownRate() {
		return downRate;
	}
	
	public void setCurDownRate(int curDownRate) {
		this.downRate = curDownRate;
	}

	public int getCurPlayBitRate() {
		return playBitRate;
	}

	public void setCurPlayBitRate(int curPlayBitRate) {
		this.playBitRate = curPlayBitRate;
	}

	public int getBufferPercent() {
		return bufferPercent;
	}

	public void setBufferPercent(int bufferPercent) {
		this.bufferPercent = bufferPercent;
	}

	/**
	 * Use this method instead of setPlayStatus when listeners must hear of the change. The status
	 * is stored before notifyEvent runs, so anything it triggers sees the new value.
	 */
	public void updateStatus(PlayStatus ps){
		 Logger.d(TAG, "set play status:"+ps.getDesc());
		 setPlayStatus(ps);
		 NotifyEventThread.notifyEvent();
	}
}
