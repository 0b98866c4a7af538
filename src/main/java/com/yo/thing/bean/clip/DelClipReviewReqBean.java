/*
 * Request to delete a clip review; it adds no fields of its own.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class DelClipReviewReqBean extends BaseRequestBean {
}
