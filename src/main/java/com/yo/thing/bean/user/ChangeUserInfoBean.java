/*
 * Answer to a profile change, carrying only the inherited errorCode.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

public class ChangeUserInfoBean extends BaseResponseBean {
}
