package com.yo.thing.utils;

import com.google.gson.Gson;

public class GsonUtils {
    static Gson gson = new Gson();
    
    public static <T> T jsonToBean(String jsonString, T object) {
        T t = (T) gson.fromJson(jsonString, object.getClass());
        return t;
    }
    
    public static String beanToJson(Object object) {
        String jsonString = gson.toJson(object);
        return jsonString;
    }
}
