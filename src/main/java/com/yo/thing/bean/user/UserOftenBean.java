/*
 * Short user record of id, name, head and signature, shared across many answers.
 */
package com.yo.thing.bean.user;

import java.io.Serializable;

public class UserOftenBean implements Serializable {
    public String userId;
    public String name;
    public String head;
    public String signature;
}
