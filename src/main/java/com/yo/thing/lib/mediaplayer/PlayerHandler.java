/*
 * Turns player events into UI actions on one Android Handler. Callers post a message id with
 * optional object and int arguments. The handler logs exceptions, marks the play status as ERROR
 * for illegal-state failures, and shows or hides the loading animation through UIHandler.
 */
package com.yo.thing.lib.mediaplayer;

import android.os.Handler;
import android.os.Message;

public class PlayerHandler {
	private static final String TAG = "PlayerHandler";
	private static PlayerHandler _instance = null;
	private Handler handler = null;
	private PlayerBuilder builder = PlayerBuilder.getInstance(); 
		
	private PlayerHandler(){		
	}
	
	public static PlayerHandler getInstance(){
		if (_instance==null){
			_instance = new PlayerHandler();
		}
		return _instance;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the calling thread, so the first thread to
	 * reach getHandler decides where every message is handled. Loading-view changes need that to
	 * be the UI thread.
	 */
	public void initHandler(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Logger.d(TAG, "handle player message:" + msg.what);
				// EXCEPTION: error, BUFFERING: show loading animation, PLAYING: hide loading animation
                switch (msg.what) {
                case PlayConsts.What.EXCEPTION:
                	Throwable e = (Throwable)msg.obj;
                	if (e!=null){
                		e.printStackTrace();
                	}
                	// Only IllegalStateException moves the status to ERROR. Other throwables, and
                	// a null obj, are just printed or ignored.
                	if (e instanceof IllegalStateException){
                		StatusResolver.getInstance().updateStatus(PlayStatus.ERROR);
                	}
                	break;
                case PlayConsts.What.BUFFERING:                	
                	// For BUFFERING, arg1 carries the animation resource id that
                	// UIHandler.autoLoading sent.
                	UIHandler.getInstance().showLoading(msg.arg1);
                    break;
                case PlayConsts.What.PLAYING:
                	UIHandler.getInstance().hideLoading();
                    break;
                }
			}
		};
	}
	
	public Handler getHandler(){
		if (handler==null){
			initHandler();
		}
		return handler;
	}
	
	public void sendMessage(int msg_id){
		sendMessage(msg_id,null,0,0);
	}
	
	public void sendMessage(int msg_id,int arg1){
		sendMessage(msg_id,null,arg1,0);
	}
	
	public void sendMessage(int msg_id,Object obj){
		sendMessage(msg_id,obj,0,0);
	}
	
	/**
	 * The shorter overloads fill the unused fields with null or 0 before passing here.
	 */
	public void sendMessage(int msg_id, Object obj, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = msg_id;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		getHandler().sendMessage(msg);
	}
}
