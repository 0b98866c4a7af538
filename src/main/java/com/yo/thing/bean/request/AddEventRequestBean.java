/*
 * Request creating an event with name, description, background key, tag, privacy flag, types and
 * the users to include.
 */
package com.yo.thing.bean.request;

import com.yo.thing.base.BaseRequestBean;

import java.util.List;

public class AddEventRequestBean extends BaseRequestBean {
    public String name;
    public String description;
    public String bgKey;
    public String tag;
    public int isPrivate;
    public int types;
    public List<String> users;
}
