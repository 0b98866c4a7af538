/*
 * Describes one photo or video row from the device's MediaStore, matched by file path and sorted
 * by modification time with the newest first.
 */
package com.yo.thing.lib.album;

import java.io.Serializable;

/**
 * 手机的本地媒体对象，对应一个MediaStore中DB的行（照片/视频）
 */
public class LocalMediaInfo implements Serializable,Comparable<LocalMediaInfo> {

    public final static int MIME_TYPE_IMAGE = 0;

    public final static int MIME_TYPE_VIDEO = 1;

    /**
     * MediaStore DB内的Id
     */
    public String imageId;

    /**
     * 旋转的角度
     */
    public int degree;

    /**
     * 媒体文件所在的路径
     */
    public String dataPath;

    /**
     * 缩略图所在的路径
     */
    public String thumbnailPath;

    /**
     * 宽度
     */
    public int width;

    /**
     * 高度
     */
    public int height;

    /**
     * 是否已经被选择
     */
    public boolean isSelected = false;

    /**
     * 媒体类型
     */
    public int mimeType;

    /**
     * 最近一次被修改的时间，用于排序
     */
    public String dateModified;
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof LocalMediaInfo) {
            // Two items are equal when their file paths match, even if their other fields differ.
            // This call throws if this object's dataPath is null.
            return dataPath.equals(((LocalMediaInfo) o).dataPath);
        } else {
            return super.equals(o);
        }
    }

    
    @Override
    public int compareTo(LocalMediaInfo another) {
        // dateModified must be null or a numeric string, or Long.valueOf throws. Null counts as 0,
        // so items without a time sort last.
        long _self = dateModified == null ? 0 : Long.valueOf(dateModified);
        long _another = another.dateModified == null ? 0 : Long.valueOf(another.dateModified);

        // Descending order: if self is 100 and another is 200, the result is 1 and another sorts
        // first.
        return _another > _self ? 1 : (_another == _self) ? 0 : -1;
    }
}
