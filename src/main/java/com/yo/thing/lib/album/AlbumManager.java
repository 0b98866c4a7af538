package com.yo.thing.lib.album;

import android.content.Context;

/**
 * 相册管理: 本地照片和视频, 以及当前的选择
 */
public class AlbumManager {

    private static AlbumManager instance;
    private final Context context;

    private AlbumManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AlbumManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumManager(context);
        }
        return instance;
    }
}
