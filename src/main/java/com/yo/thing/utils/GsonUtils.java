/*
 * Wraps one shared Gson: jsonToBean parses into a sample object's runtime class; beanToJson
 * serialises any object.
 */
package com.yo.thing.utils;

import com.google.gson.Gson;

public class GsonUtils {
    static Gson gson = new Gson();
    
    public static <T> T jsonToBean(String jsonString, T object) {
        return (T) gson.fromJson(jsonString, object.getClass());
    }
    
    public static String beanToJson(Object object) {
        return gson.toJson(object);
    }
}
