/*
 * Answer listing banner ads in aDModels, each an Advertisement.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.entity.Advertisement;

import java.util.List;

public class GetBannerRespBean extends BaseResponseBean {
    public List<Advertisement> aDModels;
}
