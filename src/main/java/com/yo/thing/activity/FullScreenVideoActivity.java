/*
 * Full-screen player that resumes the "url" video at the "pos" extra, in milliseconds. When closed
 * with back or the close button, it returns the position reached in the result's "pos". A surface
 * callback replaces the player's prepared listener, so the seek runs once the media is prepared
 * and then passes on to the adapter's own onPrepared. The prepared flag stops the position from
 * being read before that.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yo.thing.R;
import com.yo.thing.lib.mediaplayer.MediaPlayerAdapter;
import com.yo.thing.lib.mediaplayer.PlayerActivity;

/**
 * 全屏播放: PlayerActivity 播 "url", 从 "pos"(毫秒)处开始; 返回时把播到的位置放在结果的 "pos" 里
 */
public class FullScreenVideoActivity extends PlayerActivity {

    private int pos;
    private boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pos = getIntent().getIntExtra("pos", 0);

        // PlayerActivity 在 surfaceCreated 里开始播放, 这个回调排在它后面
        ((SurfaceView) findViewById(R.id.surfaceView1)).getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                final MediaPlayerAdapter mp = (MediaPlayerAdapter) player.getPlayer();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer m) {
                        prepared = true;
                        // A start position of 0 skips the seek.
                        if (pos > 0) {
                            m.seekTo(pos);
                        }
                        // Forwards to the adapter's own handler so its normal prepare work still
                        // runs after the seek.
                        mp.onPrepared(m);
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * 把当前播放位置交回给打开者
     */
    private void setPosResult() {
        // Before preparation the incoming pos is returned unchanged; for example, closing at once
        // hands back the caller's value.
        if (prepared && player.getPlayer() != null) {
            pos = player.getPlayer().getCurrentPosition();
        }
        setResult(RESULT_OK, new Intent().putExtra("pos", pos));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is in place when the activity finishes.
        setPosResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            setPosResult();
        }
        super.onClick(v);
    }
}
