/*
 * Answer to a registration code request, with seId and testVer.
 */
package com.yo.thing.bean.user;

import com.yo.thing.base.BaseResponseBean;

public class GetRegCodeRepsBean extends BaseResponseBean {
    public String seId;
    public String testVer;
}
