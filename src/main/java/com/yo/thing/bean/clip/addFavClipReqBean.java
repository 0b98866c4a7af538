/*
 * Request to add a clip to favourites with its url, dpi and types.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class addFavClipReqBean extends BaseRequestBean {
    public String clipId;
    public String url;
    public String dpi;
    public int types;
}
