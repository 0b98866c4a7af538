/*
 * Request for one clip, with maxPraiseCount, maxReviewCount and maxTagCount sent alongside clipId.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class GetClipByIdReqBean extends BaseRequestBean {
    public String clipId;
    public int maxPraiseCount;
    public int maxReviewCount;
    public int maxTagCount;
}
