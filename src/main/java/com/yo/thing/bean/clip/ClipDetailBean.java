package com.yo.thing.bean.clip;

import java.io.Serializable;

/** The clip handed to ClipDetailActivity as extra "clip". */
public class ClipDetailBean implements Serializable {
    public String clipId;
    public String thumb;
    public String eventName;
    public long createdTime;
}
