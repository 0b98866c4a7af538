/*
 * Declares the playback commands a controller takes: start, replay, preload, pause, resume, seek
 * by seconds or by time text, stop, close, destroy, and setting a URL or a playlist.
 */
package com.yo.thing.lib.mediaplayer;

import java.util.List;

public interface IPlayController {

	public void replay();

	public void play();
	

	public void preload();

	public void pause();

	public void unpause();

	public void seek(final int markSeconds);
	
	public void seek(final String time);

	public void stop();
	
	public void close();
	
	public void destroy();

	public void setPlayUrl(String url);
	
	public void setPlayList(List<String> playUrls);
}
