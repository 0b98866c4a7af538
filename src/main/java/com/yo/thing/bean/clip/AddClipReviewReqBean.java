/*
 * Request to add a review with content to clipId, addressed to toUId.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class AddClipReviewReqBean extends BaseRequestBean {
    public String clipId;
    public String content;
    public String toUId;
}
