package com.yo.thing.utils;

/**
 * 获取各种处理后的图片 url
 */

public class OSSThumbUtils {
    /**
     * @Title: getHeadThumb
     * @Description: 185w185h 样式缩略图
     * @Param: [url]
     * @Return: java.lang.String
     */
    public static String getHeadThumb(String url) {
        // Appends an image style suffix to the URL. Null is passed through unchanged.
        return url != null ? url + "@!style185w185h" : url;
    }

    /**
     * @Title: getClipThumb
     * @Description: 375w 样式缩略图
     * @Param: [url]
     * @Return: java.lang.String
     */
    public static String getClipThumb(String url) {
        return url != null ? url + "@!style375w" : url;
    }

    /**
     * @Title: getVideoThumb
     * @Description: 375w211h 样式缩略图
     * @Param: [url]
     * @Return: java.lang.String
     */
    public static String getVideoThumb(String url) {
        return url != null ? url + "@!style375w211h" : url;
    }

    /**
     * @Title: getEventBg
     * @Description: 370w185h 样式背景图
     * @Param: [url]
     * @Return: java.lang.String
     */
    public static String getEventBg(String url) {
        return url != null ? url + "@!style370w185h" : url;
    }

    /**
     * @Title: getVIDEOTHumb
     * @Description: 375w211h 样式缩略图
     * @Param: [url]
     * @Return: java.lang.String
     */
    public static String getVIDEOTHumb(String url) {
        // Adds the same suffix as getVideoThumb.
        return url != null ? url + "@!style375w211h" : url;
    }

    /**
     * @Title: getThumb
     * @Description: 自定义尺寸
     * @Param: [url, thumbTypes]
     * @Return: java.lang.String
     */
    public static String getThumb(String url, String thumbTypes) {
        // thumbTypes is appended as given, so it needs the full "@!..." form the other methods
        // use.
        return url != null ? url + thumbTypes : url;
    }
}
