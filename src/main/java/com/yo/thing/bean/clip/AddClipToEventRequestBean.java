package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class AddClipToEventRequestBean extends BaseRequestBean {
}
