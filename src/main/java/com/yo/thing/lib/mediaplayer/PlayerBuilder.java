/*
 * Builds the shared playback setup: the caller's Context plus one PlayContext that collects the
 * surface, display rectangle, headers, listener, looping, volume bar, seek flags and loading
 * animation. One process-wide instance comes from getInstance(), and StatusCommander, UIHandler
 * and VolumeController read the same object. setContext must be called first, because it creates
 * the PlayContext that every other setter writes into. A later setContext call replaces the
 * PlayContext, so every earlier setting is lost.
 */
package com.yo.thing.lib.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Map;

public class PlayerBuilder implements IPlaySetter, IPlayerUI {
	/**
	 * Created lazily by getInstance() with no locking, so first use should happen on one thread.
	 */
	private static PlayerBuilder _instance = null;
	private Context context;
	private PlayContext pContext;
	
	private PlayerBuilder(){
	}
		
	public static PlayerBuilder getInstance(){
		if (null==_instance){
			_instance = new PlayerBuilder();
		}		
		return _instance;
	}	
	
	public Context getContext(){
		return context;
	}
	
    public PlayContext getPlayContext(){
    	return pContext;
    }
	
	@Override
	public void setContext(Context context) {
		this.context = context;	
		// Each call starts from an empty PlayContext, which drops all values set before it.
		pContext = new PlayContext();
	}

	@Override
	public void setSurfaceView(SurfaceView sView) {
		// Buffers are pushed by the media player, and keep-screen-on stops the display sleeping
		// while the surface is shown.
		sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	sView.getHolder().setKeepScreenOn(true);
		pContext.setSurfaceView(sView);
	}

	@Override
	public void setDisplayRect(int of_x, int of_y, int width, int height) {
		// Converts offset plus size into edge coordinates, e.g. (10, 20, 320, 240) becomes left
		// 10, top 20, right 330, bottom 260, and width() gives back 320.
		Rect rt = new Rect(of_x, of_y, of_x+width, of_y+height);
		pContext.setDisplayRect(rt);
		
		final SurfaceView sv = pContext.getSurfaceView();
		if (sv!=null){
			// Layout changes are posted to the view's message queue so they run on the UI thread,
			// whichever thread called this method.
			sv.post(new Runnable(){
				@Override
				public void run() {
					ViewGroup.LayoutParams layoutParams = sv.getLayoutParams();
					// Only LinearLayout and FrameLayout parameters carry margins here, so a
					// surface in any other layout keeps its position and size and only the stored
					// rectangle changes.
					if (layoutParams instanceof LinearLayout.LayoutParams){
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sv.getLayoutParams();
						lp.leftMargin = rt.left;
						lp.topMargin = rt.top;
						lp.width = rt.width();
						lp.height = rt.height();
						sv.setLayoutParams(lp);
					}
					else if (layoutParams instanceof FrameLayout.LayoutParams){
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)sv.getLayoutParams();
						lp.leftMargin = rt.left;
						lp.topMargin = rt.top;
						lp.width = rt.width();
						lp.height = rt.height();
						sv.setLayoutParams(lp);
					}
				}			
			});
		}
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		pContext.setHeaders(headers);
	}

	@Override
	public void setEventListener(IPlayerEventListener listener) {
		pContext.setListener(listener);
	}

	@Override
	public void setLooping(boolean looping) {
		pContext.setLooping(looping);
	}

    @Override
    public void setKeepLastFrame(boolean keep) {
        pContext.setKeepLastFrame(keep);
    }

	@Override
	public void setVolumeBar(ProgressBar volumeBar) {
		pContext.setVolumeBar(volumeBar);
	}

	@Override
	public void enableSeekLeft(boolean enable_seek) {
		pContext.setEnableSeekLeft(enable_seek);
	}
	
	@Override
	public void enableSeekRight(boolean enable_seek) {
		pContext.setEnableSeekRight(enable_seek);
	}
	
	@Override
	public void enableNotifyEvent(boolean enable){
		pContext.setEnableNotifyEvent(enable);
	}

	@Override
	public void setLoadingAnim(PlayConsts.LoadAnimType type, int res_id) {
		// The resource id is later passed to UIHandler.autoLoading, which shows the animation only
		// when the id is greater than zero.
		pContext.setAnimType(type);
		pContext.setAnimResId(res_id);
	}

}
