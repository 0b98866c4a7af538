/*
 * Carries out playback commands on one MediaPlayerAdapter, which is created lazily along with a
 * NotifyEventThread. Each command asks StatusCommander whether it is allowed, writes the new
 * status into the shared StatusResolver and then calls the matching MediaPlayer method. Starting
 * playback is a replay: reset, set the data source from the status's current URL, then
 * prepareAsync, after which MediaPlayerAdapter.onPrepared starts playback. The current URL lives
 * in StatusResolver, so replay and playNext use whatever URL was last recorded there.
 */
package com.yo.thing.lib.mediaplayer;

import android.media.MediaPlayer;
import android.net.Uri;

import java.util.List;

public class PlayDispatcher implements IPlayController{

	private static final String TAG = "WMediaPlayer";
	
	private PlayerBuilder builder = null;
	private PlayContext context = null;
	private MediaPlayer player = null;
	private NotifyEventThread eventListener = null;
	private PlayerHandler handler = PlayerHandler.getInstance();
	private StatusResolver status = StatusResolver.getInstance();
	private StatusCommander commander = StatusCommander.getInstance();
	
	public PlayDispatcher(PlayerBuilder pb){
		this.builder = pb;
		this.context = pb.getPlayContext();
		initMediaPlayer();
		handler.initHandler();
	}
	
	public MediaPlayer getPlayer(){
		return player;
	}
	
	/**
	 * Builds a player only when none exists, so a replay after destroy creates a fresh player and
	 * event thread. The context needs a SurfaceView, because its holder is read here.
	 */
	public void initMediaPlayer(){
		if(player == null){
			Logger.d(TAG, "init media player...");
			this.player = new MediaPlayerAdapter(builder); 
			player.setLooping(this.context.isLooping());
			player.setDisplay(this.context.getSurfaceHolder());
			player.setScreenOnWhilePlaying(true);
			commander.setMediaPlayer(player);
			
			eventListener = new NotifyEventThread();
			eventListener.setMediaPlayer(this,player);
			eventListener.start();
		}
	}
	
	@Override
	public void setPlayUrl(String url) {
		Logger.d(TAG, "setPlayUrl:"+url);
		// The URL joins the playlist before it becomes the data source, so a later playNext can
		// find its position.
		context.setPlayUrl(url);
		// 仅仅指定播放一个url
		setDataSource(url);
	}
	
	@Override
	public void setPlayList(List<String> list) {
		Logger.d(TAG, "setPlayList:"+MediaUtils.gson.toJson(list));
		// A null or empty list is ignored and the current playlist is kept; otherwise the first
		// URL becomes the source.
		if (list != null && list.size()>0) {
			context.setPlayList(list);
			setDataSource(list.get(0));
		}
	}
	
	@Override
	public void preload() {
		
	}

	@Override
	public void play() {
		//check status
		boolean isCommand = commander.checkStatus(StatusCommander.CommandType.Play);
		// Any play the commander allows is a full restart through replay, not a resume, unless the
		// player is already running.
		if( isCommand && !this.player.isPlaying())
			this.replay();				
	}

	@Override
	public void replay() {
		Logger.d(TAG, "start play");
		
		updateStatus(PlayStatus.PREPARING);
		initMediaPlayer();
		// Resets first because setDataSource needs an idle player. Replaying the current URL goes
		// back through setPlayUrl, and the playlist does not duplicate it.
		this.player.reset();
		String playurl = status.getPlayUrl();
		setPlayUrl(playurl);
		// setDataSource sets ERROR when it fails, so prepareAsync is skipped for a URL that could
		// not be set.
		if( status.getPlayStatus() != PlayStatus.ERROR )
			player.prepareAsync();
	}

	public void playNext() {
		Logger.d(TAG, "playNext");
		String nextPlayUrl = builder.getPlayContext().getNextPlayUrl(status.getPlayUrl());
		// An empty next URL means the end of the list. Without looping, playback stops there; with
		// looping, the current URL is played again.
		if( !nextPlayUrl.equals("") )
			status.setPlayUrl(nextPlayUrl);
		else if( !context.isLooping() ){
			updateStatus(PlayStatus.STOPPED);
			return;
		}
		this.replay();
	}
	
	@Override
	public void pause() {
		Logger.d(TAG, "pause");
		//check status
		boolean isCommand = commander.checkStatus(StatusCommander.CommandType.Pause);
		if( isCommand ){
			updateStatus(PlayStatus.PAUSED);
			this.player.pause();
		}		
	}

	@Override
	public void unpause() {
		Logger.d(TAG, "unpause");
		//check status
		boolean isCommand = commander.checkStatus(StatusCommander.CommandType.Unpause);
		if( isCommand ){
			updateStatus(PlayStatus.PLAYING);
			this.player.start();
		}					
	}

	@Override
	public void seek(int markSeconds) {
		Logger.d(TAG, "seek to:"+markSeconds);
		//check status
		boolean isCommand = commander.checkStatus(StatusCommander.CommandType.Seek);
		if( isCommand ){
			updateStatus(PlayStatus.SEEKING);
			// Seconds become milliseconds, so 30 turns into 30000.
			this.player.seekTo(markSeconds * 1000);
		}		
	}
	
	@Override
	public void seek(final String time) {
		Logger.d(TAG, "seek to:"+time);
		//check status
		boolean isCommand = commander.checkStatus(StatusCommander.CommandType.Seek);
		if( isCommand ){
			updateStatus(PlayStatus.SEEKING);
			// Reads fixed positions as HH:MM:SS; for example, 01:02:03 gives (3600 + 120 + 3) *
			// 1000 = 3723000 ms.
			int hour = Integer.parseInt(time.substring(0, 2));
			int minu = Integer.parseInt(time.substring(3, 5));
			int seco = Integer.parseInt(time.substring(6, 8));			
			int	ms = (hour * 60 * 60 + minu * 60 + seco) * 1000;
			this.player.seekTo(ms);
		}
	}
	
	@Override
	public void stop() {
		Logger.d(TAG, "stop");
		boolean isCommand = commander.checkStatus(StatusCommander.CommandType.Stop);
		if( isCommand ){
			updateStatus(PlayStatus.STOPPED);
			this.player.stop();
		}
	}
	
	@Override
	public void close() {
		Logger.d(TAG, "close");
		boolean isCommand = commander.checkStatus(StatusCommander.CommandType.Close);
		if( isCommand ){
			updateStatus(PlayStatus.CLOSED);
			this.player.reset();
		}		
	}
	
	@Override
	public void destroy() {
		Logger.d(TAG, "destroy");
		if( player != null ){
			// Holding the player lock while cancelling the thread and releasing the player keeps
			// the event thread from reading a released player. stop and close still pass through
			// the commander checks.
			synchronized(player){
				eventListener.cancel();
				UIHandler.getInstance().hideLoading();
				updateStatus(PlayStatus.DEFAULT);
				stop();
				close();
				player.release();
				player = null;
				VolumeController.release();
			}
		}
		
	}
	
	/**
	 * Records the URL as current before trying it, and turns any exception into the ERROR status
	 * instead of letting it propagate.
	 */
	private void setDataSource(String url){
		try {
			if (this.player != null) { 
				status.setPlayUrl(url);
				if( context.getHeaders() != null && context.getHeaders().isEmpty() == false ){
					Uri uri = Uri.parse(url);
					this.player.setDataSource(builder.getContext(), uri,context.getHeaders());
				}else{
					//no headers
					this.player.setDataSource(url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateStatus(PlayStatus.ERROR);
		}
	}
	
	private void updateStatus(PlayStatus ps){
		status.updateStatus(ps);
	}
}
