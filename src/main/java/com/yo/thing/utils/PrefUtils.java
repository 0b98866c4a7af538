package com.yo.thing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method uses one "config" file. It is opened from the first context passed and then reused,
 * so later contexts are ignored.
 */
public class PrefUtils {
    /**
     * Static cache shared by all callers for the life of the process.
     */
    private static SharedPreferences mPref;

    /**
     * 存储boolean类型的数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // commit() writes synchronously and blocks the calling thread. A null value throws when it
        // is unboxed.
        mPref.edit().putBoolean(key, value).commit();
    }

    /**
     * 获取boolean类型的值
     *
     * @param key             获取哪一个key处的值
     * @param defaultValue    若节点不存在或内部错误,返回默认值
     * @return 返回存储在sp文件中指定位置处的值
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // defaultValue is unboxed, so passing null throws even when the key exists.
        return mPref.getBoolean(key, defaultValue);
    }

    /**
     * 存储字符串类型的数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putString(Context context, String key, String value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        mPref.edit().putString(key, value).commit();
    }

    /**
     * 获取字符串类型的值
     *
     * @param key             获取哪一个key处的值
     * @param defaultValue    若节点不存在或内部错误,返回默认值
     * @return 返回存储在sp文件中指定位置处的值
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // Returns defaultValue when the key has never been stored.
        return mPref.getString(key, defaultValue);

    }

    /**
     * 存储int类型的数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putInt(Context context, String key, int value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        mPref.edit().putInt(key, value).commit();
    }

    /**
     * 获取int类型的值
     *
     * @param key             获取哪一个key处的值
     * @param defaultValue    若节点不存在或内部错误,返回默认值
     * @return 返回存储在sp文件中指定位置处的值
     */
    public static int getInt(Context context, String key, int defaultValue) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return mPref.getInt(key, defaultValue);

    }

    /**
     * 移除指定key的数据
     *
     * @param key 从sp中删除key节点内容
     */
    public static void remove(Context context, String key) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // Removing a key that does not exist leaves the file unchanged.
        mPref.edit().remove(key).commit();
    }
}
