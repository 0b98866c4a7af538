/*
 * Request to stop following the user whose id is focusId.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseRequestBean;

public class CancelFocusUserRequestBean extends BaseRequestBean {
    public String focusId;
}
