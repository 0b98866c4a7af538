package com.yo.thing.utils;

import com.google.gson.Gson;

public class GsonUtils {
    static Gson gson = new Gson();
    
    public static Object jsonToBean(String jsonString, Object object) {
        Object t = gson.fromJson(jsonString, object.getClass());
        return t;
    }
    
    public static String beanToJson(Object object) {
        String jsonString = gson.toJson(object);
        return jsonString;
    }
}
