/*
 * Answer to a follow request, carrying only the inherited errorCode.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

public class AddFocusUserResponseBean extends BaseResponseBean {
}
