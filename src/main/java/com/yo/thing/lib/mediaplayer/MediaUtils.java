/*
 * Holds one shared Gson instance, used for JSON log output, and a helper that fills MessageFormat
 * placeholders such as {0}.
 */
package com.yo.thing.lib.mediaplayer;

import com.google.gson.Gson;

import java.text.MessageFormat;

public class MediaUtils {

	public static Gson gson = new Gson();
	
	/**
	 * 消息格式化,支持MessageFormat占位符
	 * 
	 * @param format
	 * @param arguments
	 * @return
	 */
	public static String format(String format, Object... arguments) {
		MessageFormat msg = new MessageFormat(format);
		return msg.format(arguments);
	}

}
