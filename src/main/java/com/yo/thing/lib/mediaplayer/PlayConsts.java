/*
 * Groups shared constants: the player version string, the kinds of loading animation, error codes
 * and message what codes.
 */
package com.yo.thing.lib.mediaplayer;

public class PlayConsts {

	public static final String PlayerVersion = "1.0.1";

	public enum LoadAnimType {
		Image, Animation
	}

	public class ErrorCodes {
		public static final int PLAYER_ERROR = -10001;
		
		public static final int PLAY_URL_ERROR = -10002;
	}

	public class What {
		public static final int EXCEPTION = 1;
		public static final int BUFFERING = 2;
		public static final int PLAYING = 3;
	}
}
