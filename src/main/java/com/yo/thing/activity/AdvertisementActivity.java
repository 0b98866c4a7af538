package com.yo.thing.activity;

/**
 * 广告页
 */
public class AdvertisementActivity extends WebViewActivity {
}
