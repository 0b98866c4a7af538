/*
 * Keeps a package configuration JSONObject and returns that same instance from toJSONObject, with
 * CREATOR building instances for generic Jsonable code.
 */
package com.yo.thing.lib.emo;

import org.json.JSONObject;

/**
 * 本地表情包配置实体
 */
public class EmotionPackage implements Jsonable{

	private static final String TAG = EmotionPackage.class.getSimpleName();

	private static final String KEY_FILE_NAME = "path";
	private static final String KEY_THUMB_FILE_NAME = "thumb";
	private static final String KEY_TITLE = "title";

	private JSONObject mJsonObject = null;
	
	public String fileName = null;
	public String thumbFileName = null;
	public String title = null;
	
	public  static final Jsonable.Creator<EmotionPackage> CREATOR = new Jsonable.Creator<EmotionPackage>() {
		
		@Override
		public EmotionPackage createFromJsonObject(JSONObject jsonObj) {
			return new EmotionPackage(jsonObj);
		}
	};
	
	/**
	 * Only the reference is kept; the public fields stay null here.
	 */
	public EmotionPackage(JSONObject json) {
		mJsonObject = json;
	}
	
	@Override
	public JSONObject toJSONObject() {
		return mJsonObject;
	}

}
