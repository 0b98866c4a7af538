/*
 * Answer wrapping a user's id and a Detail reused from GetOtherUserInfoResponseBean, so both
 * answers share one profile shape.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;

public class GetUserInfoResponseBean extends BaseResponseBean {
    public User user;

    public static class User implements Serializable {
        public String userId;
        public GetOtherUserInfoResponseBean.Detail detail;
    }
}
