package com.yo.thing.bean.event;

import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.user.UserOftenBean;

import java.util.List;

public class GetHotEventExpertBean extends BaseResponseBean {
    public List<BigGun> bigGunModels;

    /** An expert user with the follow relation and his events. */
    public static class BigGun extends UserOftenBean {
        public int relative;
        public List<EventSummaryListBean.EventSummaryBean> eventSummaryModels;
    }
}
