package com.yo.thing.activity;

import com.yo.thing.lib.mediaplayer.PlayerActivity;

/**
 * 全屏播放
 */
public class FullScreenVideoActivity extends PlayerActivity {
}
