/*
 * Request changing profile fields: name, tel, head image by headKey and head, sex, birthDate,
 * region, signature.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

public class ChangeUserRqBean extends BaseRequestBean {
    public String name;
    public String tel;
    public String headKey;
    public String head;
    public int sex;
    public String birthDate;
    public String region;
    public String signature;
}
