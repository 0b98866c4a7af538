/*
 * Search request carrying only the name text to look for.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

public class SearchRequestBean extends BaseRequestBean {
    public String name;
}
