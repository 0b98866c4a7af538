package com.yo.thing.lib.mediaplayer;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.ProgressBar;

import java.util.Map;

/**
 * Player options; they are read when the player and its surface are set up.
 */
public interface IPlaySetter {

	/**
	 * 设置是否循环播放
	 * 
	 * @param keppLooping
	 */
	public void setLooping(boolean keppLooping);

	/**
	 * 设置展示播放界面Surface
	 * 
	 * @param surface
	 */
	public void setSurfaceView(SurfaceView surface);

	/**
	 * 设置音量条
	 * 
	 * @param volumeBar
	 */
	public void setVolumeBar(ProgressBar volumeBar);

	/**
	 * 设置否启用左滑动快退
	 * 
	 * @param yes
	 */
	public void enableSeekLeft(boolean yes);

	/**
	 * 设置否启用右滑动快进
	 * 
	 * @param yes
	 */
	public void enableSeekRight(boolean yes);

	/**
	 * 设置是否事件通知
	 * 
	 * @param yes
	 */
	public void enableNotifyEvent(boolean yes);

	/**
	 * 保持最后一帧画面
	 * @param keep
	 */
	public void setKeepLastFrame(boolean keep);
	
	/**
	 * Context used to open a URL with request headers.
	 */
	public void setContext(Context ctx);
	
	/**
	 * 指定展示范围
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setDisplayRect(int left, int top, int right, int bottom);
	
	/**
	 * 设置事件监听
	 * @param lis
	 */
	public void setEventListener(IPlayerEventListener lis);
	
	/**
	 * 设置播放地址请求头部
	 * @param headers
	 */
	public void setHeaders(Map<String,String> headers);
}
