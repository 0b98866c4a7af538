/*
 * Request for a clip's reviews; it adds no fields of its own.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class GetClipReviewReqBean extends BaseRequestBean {
}
