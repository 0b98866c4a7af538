/*
 * Request sending the user's feedback text in uReviewText.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

public class UserFeedbackReqBean extends BaseRequestBean {
    public String uReviewText;
}
