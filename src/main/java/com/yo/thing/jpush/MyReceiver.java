/*
 * Turns each received custom push into a stored message: the payload is parsed and copied field by
 * field into a NxJpushMessageObj stamped with a time and the current user id, saved, and only then
 * offered to a live MainActivity.
 */
package com.yo.thing.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yo.thing.MainActivity;
import com.yo.thing.YoApp;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息: 转成NxJpushMessageObj, 存入NxJpushMessageManager, 交给正在运行的MainActivity
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action returns at once.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        NxJpushBaseMessage base = GsonUtils.jsonToBean(bundle.getString(JPushInterface.EXTRA_MESSAGE), new NxJpushBaseMessage());
        // Unparseable text, or a payload without a json part, leaves nothing to show, so it is
        // dropped.
        if (base == null || base.json == null) {
            return;
        }

        NxJpushMessageObj message = new NxJpushMessageObj();
        message.SetMessageInfo(bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE), null, base.json.title);
        message.json = base.json;
        message.strUUID = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        message.nType = base.json.types;
        message.strUserId = base.json.fromUid;
        message.strUserName = base.json.fromUserName;
        message.strHeaderIcon = base.json.fromUserHead;
        message.strId = base.json.id;
        message.parentId = base.json.parentId;
        message.strThumbs = base.json.url;
        message.strDesc = base.json.desc;
        // A missing createdTime falls back to the receive time; unboxing the null value would
        // otherwise throw.
        message.lCreatTime = base.json.createdTime == null ? System.currentTimeMillis() : base.json.createdTime;
        // Rendered in the device's default time zone on a 24-hour clock.
        message.strCreatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(message.lCreatTime));
        message.strUnRead = "0";
        // Tags the message with UserDao.UserId as it stands at receive time.
        message.curUserId = UserDao.UserId;

        new NxJpushMessageManager(context).AddMessageNeedToUI(message);

        MainActivity mainActivity = YoApp.getInstance().mainActivity;
        // A finishing activity is skipped, and the copy saved just before stays stored either way.
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.onJPushMessage(message);
        }
    }
}
