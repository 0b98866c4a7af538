/*
 * Request adding an uploaded clip, by key and thumbKey, to eventId with types, dpi and
 * description.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class AddClipToEventRequestBean extends BaseRequestBean {
    public String eventId;
    public String key;
    public String thumbKey;
    public int types;
    public String dpi;
    public String description;
}
