/*
 * Holds the OSS settings received at login and sets up one static OSSService that upload tasks
 * share.
 */
package com.yo.thing.OSS;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;

/**
 * 登录后得到的OSS配置, 上传任务共用一个OSSService
 */
public class NxOssTransferTaskManager {

    /**
     * Static, so every reader sees the service from the most recent InitialiseOSS call.
     */
    public static OSSService ossService;

    public String m_strhostId;
    public String m_strhBacketName;
    public String m_strhFolder;
    public String screctKey;
    public String accessKey;

    public void InitialiseOSS(Context context) {
        ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(context);
        // Only the host id is applied here; upload tasks read the bucket and folder fields later.
        ossService.setGlobalDefaultHostId(m_strhostId);
    }
}
