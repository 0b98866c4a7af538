/*
 * Stores objects in a private SharedPreferences file named by storeName. Each value is saved as
 * its class name, a newline, then its Gson JSON. Reading splits at the first newline, loads the
 * class by that name and parses the rest. All writes use commit, which writes synchronously and
 * returns whether it worked.
 */
package com.yo.thing.utils.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 以JSON保存对象, 每个storeName一个文件
 */
public class StoreUtils<T> {

    private static final Gson gson = new Gson();
    private final SharedPreferences pref;

    public StoreUtils(String storeName, Context context) {
        pref = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public boolean set(String key, T value) {
        if (value == null) {
            // A null value removes the key instead of storing anything.
            return pref.edit().remove(key).commit();
        }
        // The runtime class name is stored, so a subclass comes back as that subclass.
        return pref.edit().putString(key, value.getClass().getName() + "\n" + gson.toJson(value)).commit();
    }

    public T get(String key) {
        return read(pref.getString(key, null));
    }

    public List<T> getAll() {
        List<T> list = new ArrayList<T>();
        for (Object stored : pref.getAll().values()) {
            // The cast assumes every entry in the file is a String written by set.
            T value = read((String) stored);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    public void clear() {
        pref.edit().clear().commit();
    }

    @SuppressWarnings("unchecked")
    private T read(String stored) {
        if (stored == null) {
            return null;
        }
        // Splits at the first newline; a class name has no newline, but the JSON after it may.
        int split = stored.indexOf('\n');
        try {
            return (T) gson.fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
        } catch (ClassNotFoundException e) {
            // An unknown class name gives null, which get returns and getAll skips.
            return null;
        }
    }
}
