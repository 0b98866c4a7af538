package com.yo.thing.lib.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册类
 */
public class AlbumInfo {

    /**
     * Id
     */
    public String id;

    /**
     * 相册名
     */
    public String albumName;

    /**
     * 文件个数
     */
    public int count = 0;

    /**
     * 相册中照片的列表
     */
    public List<LocalMediaInfo> imageList =new ArrayList<LocalMediaInfo>();
    
}
