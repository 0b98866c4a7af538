/*
 * Holds the JSON object for one emotion-package record and returns it from toJSONObject. The KEY_
 * constants name the record's JSON fields, and CREATOR lets generic Jsonable code build an item
 * from a JSONObject.
 */
package com.yo.thing.lib.emo;

import org.json.JSONObject;

public class EmotionListItem  implements Jsonable{
	public static final String TAG = EmotionListItem.class.getSimpleName();

	public static final String KEY_ID = "id";//表情包ID
	public static final String KEY_NAME = "name";//表情包名称
	public static final String KEY_AUTHOR = "author";//创建者
	public static final String KEY_DESC = "desc";//描述
	public static final String KEY_ICON_PATH = "icon_path";
	public static final String KEY_LABEL_ICON_PATH = "label_icon_path";
	public static final String KEY_FILE_NAME = "file_name";
	public static final String KEY_DOWNLOAD_TIME = "timestamp";
	public static final String KEY_DOWNLOADS = "downloads";//下载数量
	public static final String KEY_SIZE = "size";//表情包大小
	public static final String KEY_DOWNLOADED = "downloaded";//是否已经下载过
	

	
	private JSONObject mJsonObject = null;
	
	public String id = null;
	public String name = null;
	public String author = null;
	public String desc = null;
	public String iconPath = null;
	public String labelIconPath = null;
	public String file_name = null;
	public String downloadTime = null;
	public String downloads = null;
	public int size = 0;
	public boolean isDownloaded = false;
	
	
	public static final Jsonable.Creator<EmotionListItem> CREATOR = new Jsonable.Creator<EmotionListItem>() {

		@Override
		public EmotionListItem createFromJsonObject(JSONObject jsonObj) {
			return new EmotionListItem(jsonObj);
		}

	};
	
	/**
	 * Keeps the reference only; none of the public fields is assigned here, so they keep their
	 * initial values.
	 */
	public EmotionListItem(JSONObject json) {
		mJsonObject = json;
	}
	
	@Override
	public JSONObject toJSONObject() {
		// Returns the very instance passed in, so edits through either reference show in both, and
		// a null input comes back as null.
		return mJsonObject;
	}

}
