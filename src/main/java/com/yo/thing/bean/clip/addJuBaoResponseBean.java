/*
 * Answer to a report, carrying just the inherited errorCode.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseResponseBean;

public class addJuBaoResponseBean extends BaseResponseBean {
}
