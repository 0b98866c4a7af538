/*
 * Shows and hides a loading animation over the video surface. autoLoading reads the status and the
 * configured animation id, then sends a BUFFERING or PLAYING message through PlayerHandler.
 * PlayerHandler's handler then calls showLoading or hideLoading on its own thread. The ImageView
 * is added to the surface's parent and reused while that parent stays the same.
 */
package com.yo.thing.lib.mediaplayer;

import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yo.thing.utils.UiTool;

public class UIHandler {
	private static final String TAG = "UIHandler";
	private static UIHandler _instance = null;
	private ImageView loadView = null;
	private AnimationDrawable loadAnimation = null;
	private PlayerBuilder builder = PlayerBuilder.getInstance(); 
	private StatusResolver status = StatusResolver.getInstance();
	private PlayerHandler handler = PlayerHandler.getInstance();
	
	private UIHandler(){
	}
	
	public static UIHandler getInstance(){
		if (_instance==null){
			_instance = new UIHandler();
		}
		return _instance;
	}
	
	public void autoLoading(){
		// An id of 0 or less means no loading animation was configured, so nothing is sent in any
		// status.
		if (builder.getPlayContext().getAnimResId()>0){
			if(status.getPlayStatus()==PlayStatus.BUFFERING){
				// show loading animation
				handler.sendMessage(PlayConsts.What.BUFFERING, builder.getPlayContext().getAnimResId());				
			}
			else if(status.getPlayStatus()==PlayStatus.PLAYING){				
				// hide loading animation
				handler.sendMessage(PlayConsts.What.PLAYING);					
			}
		}
	}
	
	public void showLoading(int res_id){
		Logger.d(TAG, "showLoading");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// Creates the view on first use or when the surface now sits in a different parent. The
		// surface's parent must be a ViewGroup, and the resource must be an animation-list
		// drawable, because the background is cast to AnimationDrawable.
		if (loadView==null || loadView.getParent()!=builder.getPlayContext().getSurfaceView().getParent()){
			loadView = new ImageView(builder.getContext());
			loadView.setBackgroundResource(res_id);
			
			ViewGroup vg = ((ViewGroup)builder.getPlayContext().getSurfaceView().getParent());
			vg.addView(loadView);
			loadAnimation = (AnimationDrawable) loadView.getBackground();			
		}		
		SurfaceView sView = builder.getPlayContext().getSurfaceView();
		// The indicator is a fixed 70dp square, centred by gravity in the FrameLayout parameters.
		lp.width = UiTool.convertDpToPixel(70.0f, sView.getContext());
		lp.height = UiTool.convertDpToPixel(70.0f, sView.getContext());
		loadView.setLayoutParams(lp);
		loadView.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}
	
	public void hideLoading(){
		Logger.d(TAG, "hideLoading");
		// Does nothing if showLoading has never run, so a PLAYING message before any buffering is
		// harmless.
		if (loadView!=null){
			loadView.setVisibility(View.INVISIBLE);
			loadAnimation.stop();
		}
	}

}
