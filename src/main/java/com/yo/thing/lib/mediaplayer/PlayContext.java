/*
 * Holds the player's configuration, reached through the builder: the view, display rectangle,
 * volume bar, seek and event flags, looping, loading animation, playlist, listener and request
 * headers. The playlist sets track order, and getNextPlayUrl picks the URL that follows the
 * current one.
 */
package com.yo.thing.lib.mediaplayer;

import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayContext {

	private SurfaceView surfaceView;// 播放界面
	private Rect displayRect; // 播放范围
	private ProgressBar volumeBar; // 音量条

	/**
	 * Seeking in both directions and event notification start enabled; looping and keeping the
	 * last frame start false.
	 */
	private boolean enableSeekLeft = true;
	private boolean enableSeekRight = true;
	private boolean enableNotifyEvent = true;
	
	private boolean looping;
	private PlayConsts.LoadAnimType animType; // 加载动画类型	
	private int animResId;// 自定义动画Id,图片或者动画
	private boolean keepLastFrame;	
	private List<String> playList; // 播放列表
	private IPlayerEventListener listener;
	private Map<String,String> headers; //请求头部信息
	
	public PlayContext(){
		playList = new ArrayList<String>();
	}
	
	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public Rect getDisplayRect() {
		return displayRect;
	}

	public void setDisplayRect(Rect displayRect) {
		this.displayRect = displayRect;
	}

	/**
	 * Throws NullPointerException if no SurfaceView has been set; PlayDispatcher calls this when
	 * it creates the player.
	 */
	public SurfaceHolder getSurfaceHolder(){
		return this.surfaceView.getHolder();
	}
	
	public ProgressBar getVolumeBar() {
		return volumeBar;
	}

	public void setVolumeBar(ProgressBar volumeBar) {
		this.volumeBar = volumeBar;
	}

	public boolean isEnableSeekLeft() {
		return enableSeekLeft;
	}

	public void setEnableSeekLeft(boolean enableSeekLeft) {
		this.enableSeekLeft = enableSeekLeft;
	}

	public boolean isEnableSeekRight() {
		return enableSeekRight;
	}

	public void setEnableSeekRight(boolean enableSeekRight) {
		this.enableSeekRight = enableSeekRight;
	}

	public boolean isEnableNotifyEvent() {
		return enableNotifyEvent;
	}

	public void setEnableNotifyEvent(boolean enableNotifyEvent) {
		this.enableNotifyEvent = enableNotifyEvent;
	}
	
	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public PlayConsts.LoadAnimType getAnimType() {
		return animType;
	}

	public void setAnimType(PlayConsts.LoadAnimType animType) {
		this.animType = animType;
	}

	public int getAnimResId() {
		return animResId;
	}

	public void setAnimResId(int animResId) {
		this.animResId = animResId;
	}

	public boolean isKeepLastFrame() {
		return keepLastFrame;
	}

	public void setKeepLastFrame(boolean keepLastFrame) {
		this.keepLastFrame = keepLastFrame;
	}

	public List<String> getPlayList() {
		return playList;
	}

	/**
	 * Returns an empty string, not null, when the URL is absent or last. For example, with the
	 * list [a, b, c], b gives c, c gives an empty string and x gives an empty string.
	 */
	public String getNextPlayUrl(final String curPlayUrl){
		String nextUrl = "";
		int index = playList.indexOf(curPlayUrl);
		if( index == -1 || index >= playList.size() || (index+1) >= playList.size())
			return nextUrl;
		nextUrl = playList.get(index+1);
		return nextUrl;
	}
	
	/**
	 * Appends only URLs not already listed, so repeated calls keep one entry per URL in first-seen
	 * order.
	 */
	public void setPlayUrl(String url) {
		if( !playList.contains(url))
			playList.add(url);
	}

	/**
	 * Stores the caller's list object itself, so later setPlayUrl calls append to that same list.
	 */
	public void setPlayList(List<String> playList) {
		this.playList = playList;
	}
	

	public IPlayerEventListener getListener() {
		return listener;
	}

	public void setListener(IPlayerEventListener listener) {
		this.listener = listener;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * A null map is replaced by a new HashMap, and the player header is added to any given map in
	 * place. After this call the map is never empty, so setDataSource always takes the header
	 * branch.
	 */
	public void setHeaders(Map<String, String> headers) {
		if( headers == null )
			headers = new HashMap<String,String>();
		headers.put("player", "WMediaPlayer");
		this.headers = headers;
	}
	
	
}
