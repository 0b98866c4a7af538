package com.yo.thing.lib.zxing.activity;

import android.app.Activity;

/**
 * 扫描二维码
 */
public class CaptureActivity extends Activity {
}
