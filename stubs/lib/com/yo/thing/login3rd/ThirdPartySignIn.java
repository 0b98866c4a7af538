// Stand-in for the QQ, Sina Weibo and WeChat sign-in SDKs: gives that platform's identity for this device.
package com.yo.thing.login3rd;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Unlike the platform SDKs: no prompt or network, a fixed gender, and the token is the device id.
 */
public class ThirdPartySignIn {

    public static final String QQ = "qq";
    public static final String SINA = "sina";
    public static final String WEIXIN = "weixin";

    public String uid;
    public String screenName;
    public String profileImageUrl;
    public String gender;
    public String accessToken;

    /** The signed-in identity on platform: a per-install id, a name and an avatar URL. */
    public static ThirdPartySignIn signIn(Context context, String platform) {
        SharedPreferences pref = context.getSharedPreferences("ThirdPartySignIn", Context.MODE_PRIVATE);
        String device = pref.getString("device", null);
        if (device == null) {
            device = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("device", device).commit();
        }
        ThirdPartySignIn me = new ThirdPartySignIn();
        me.uid = platform + device.substring(0, 16);
        me.screenName = platform + "用户" + device.substring(0, 4);
        me.profileImageUrl = "http://head.example/" + platform + "/" + me.uid + ".jpg";
        me.gender = "男";
        me.accessToken = device;
        return me;
    }
}
