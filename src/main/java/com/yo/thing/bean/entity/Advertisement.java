package com.yo.thing.bean.entity;

import java.io.Serializable;

/** A banner ad: adType 0 opens the event targetId, 2 opens the page adUrl. */
public class Advertisement implements Serializable {
    private String picPreviewUrl;
    private int adType;
    private String targetId;
    private String adUrl;
    private String adName;

    public String getPicPreviewUrl() {
        return picPreviewUrl;
    }

    public int getAdType() {
        return adType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getAdName() {
        return adName;
    }
}
