/*
 * Public entry point for playback: each control call is forwarded to a PlayDispatcher built from
 * the caller's PlayerBuilder. setBuilder must run before any other method except
 * getStatusResolver, getVolumeController and getVersion, because until then the dispatcher is
 * null. Status and volume access return the shared singletons directly.
 */
package com.yo.thing.lib.mediaplayer;

import android.media.MediaPlayer;

import java.util.List;

public class WMediaPlayer implements IPlayController {
	private PlayDispatcher dispatcher = null;
	
	public WMediaPlayer(){
	}
	
	public void setBuilder(PlayerBuilder builder){
		// Each call creates a new dispatcher, so a second call replaces the one used by earlier
		// calls.
		dispatcher = new PlayDispatcher(builder);
	}
	
	public MediaPlayer getPlayer(){
		return dispatcher.getPlayer();
	}
	
	public StatusResolver getStatusResolver(){
		return StatusResolver.getInstance();
	}
	
	public VolumeController getVolumeController(){
		return VolumeController.getInstance();
	}
	
	public void setPlayUrl(String url){
		dispatcher.setPlayUrl(url);
	}
	
	public void setPlayList(List<String> Urls){
		dispatcher.setPlayList(Urls);
	}
	
	public void preload(){
		dispatcher.preload();
	}
	
	public void play(){
		dispatcher.play();
	}
	
	public void replay(){
		dispatcher.replay();
	}
	
	public void pause(){
		dispatcher.pause();
	}
	
	public void unpause(){
		dispatcher.unpause();
	}
	
	public void seek(int to_second){
		dispatcher.seek(to_second);
	}
	
	public void seek(String to_time){
		dispatcher.seek(to_time);
	}
	
	public void stop(){
		dispatcher.stop();
	}
	
	public void close(){
		dispatcher.close();
	}
	
	public void destroy(){		
		dispatcher.destroy();
	}

	public String getVersion(){
		return PlayConsts.PlayerVersion;
	}
}
