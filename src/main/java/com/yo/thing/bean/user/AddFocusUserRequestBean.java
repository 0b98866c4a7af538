/*
 * Request starting to follow the user whose id is focusId.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

public class AddFocusUserRequestBean extends BaseRequestBean {
    public String focusId;
}
