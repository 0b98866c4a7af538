/*
 * Answer listing an event's clips in the same shape as GetClipByIdRespBean.Clip.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseResponseBean;

import java.util.List;

public class GetEventClipListRespBean extends BaseResponseBean {
    public List<GetClipByIdRespBean.Clip> clips;
}
