/*
 * Controls the music stream volume and the on-screen volume bar that the PlayContext supplies. The
 * single instance reads the builder's Context and volume bar when it is constructed. The context,
 * and for showVolume the volume bar, must be set before the first getInstance call. The show and
 * hide steps run as runnables on PlayerHandler's handler. Each show schedules a hide after
 * hideBarInterval, and each new call cancels the pending hide, so the bar stays visible until 3000
 * ms after the last call.
 */
package com.yo.thing.lib.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public class VolumeController{
	private static VolumeController _instance = null;
	private AudioManager audioManager = null;
	private SeekBar seekBar = null;
	private ProgressBar progressBar = null;
	private Handler handler = null;
	private PlayerBuilder builder = PlayerBuilder.getInstance(); 
	/**
	 * Delay in milliseconds before the bar is hidden again.
	 */
	private int hideBarInterval = 3000;

	private VolumeController(){
		audioManager = (AudioManager)builder.getContext().getSystemService(Context.AUDIO_SERVICE);
		init();
	}
	
	public static VolumeController getInstance(){
		if (_instance==null){
			_instance = new VolumeController();
		}
		return _instance;
	}
	
	/**
	 * Drops the instance so the next getInstance reads the current context and volume bar again.
	 * Call it after the builder's setup changes.
	 */
	public static void release(){
		_instance = null;
	}
	
	private void init(){
		handler = PlayerHandler.getInstance().getHandler();
		// The bar's maximum is set to the stream's maximum volume index, so progress maps one to
		// one onto volume steps. Only a SeekBar gets a listener that changes the volume when
		// dragged. A plain ProgressBar only displays the volume.
		if (builder.getPlayContext().getVolumeBar() instanceof SeekBar){
			this.seekBar = (SeekBar) builder.getPlayContext().getVolumeBar();
			seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			seekBar.setOnSeekBarChangeListener(new AudioVolumeChangeEvent());
		}
		else{
			this.progressBar = builder.getPlayContext().getVolumeBar();
			progressBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		}
	}
	
	public void showVolume(){
		// Cancelling first means a new call restarts the timer instead of leaving an older,
		// earlier hide queued.
		handler.removeCallbacks(hideVolumeRunnable);
		handler.post(showVolumeRunnable);		
	    handler.postDelayed(hideVolumeRunnable, hideBarInterval);
	}
	
    public void setVolume(final int volume) {
    	handler.removeCallbacks(hideVolumeRunnable);
        handler.post(new Runnable() {
                public void run() {
                	if (seekBar!=null){
                		seekBar.setVisibility(View.VISIBLE);
                    	seekBar.setProgress(volume);
                	}
                	else if(progressBar!=null){
                		progressBar.setVisibility(View.VISIBLE);
                    	progressBar.setProgress(volume);
                	}
                }
        });
	    handler.postDelayed(hideVolumeRunnable, hideBarInterval);
	    // Flag 0 changes the volume without showing the system volume panel. The value is an index
	    // from 0 to the maximum set on the bar.
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    
    private Runnable showVolumeRunnable = new Runnable() {
        public void run() {
        	// The else branch assumes a progress bar exists. Unlike hideVolumeRunnable, it does
        	// not check for null.
        	if (seekBar!=null)
        		seekBar.setVisibility(View.VISIBLE);
        	else
        		progressBar.setVisibility(View.VISIBLE);
        }
    };        
    
    private Runnable hideVolumeRunnable = new Runnable() {
        public void run() {
        	if (seekBar!=null)
        		seekBar.setVisibility(View.INVISIBLE);
        	else if (progressBar!=null)
        		progressBar.setVisibility(View.INVISIBLE);
        }
    };
	
	class AudioVolumeChangeEvent implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Fires on every progress change, including the setProgress calls made by setVolume,
			// which reapply the same value.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	}
}
