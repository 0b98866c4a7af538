/*
 * Contract for objects that convert to a JSONObject, with a Creator building them from one.
 */
package com.yo.thing.lib.emo;

import org.json.JSONObject;

public interface Jsonable {
	/**
	 * 对象转换成一个json对象
	 */
	JSONObject toJSONObject();
	
	/**
	 * 动态创建对象的静态接口
	 * 
	 * @param <T>
	 */
	public interface Creator<T> {
		
		/**
		 * 通过json对象来创建对象
		 */
		public T createFromJsonObject(JSONObject jsonObj);
	}
}
