package com.yo.thing.lib.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.yo.thing.R;
import com.yo.thing.YoTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player library (issue 10): PlayerActivity plays the "url" it is given, on Robolectric's MediaPlayer. */
public class PlayerActivityTest extends YoTestBase {

    @Test
    public void playsGivenUrl() {
        String url = server.url() + "/oss/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("url", url);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        SurfaceView sv = activity.findViewById(R.id.surfaceView1);
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(sv.getHolder());
        }
        waitFor(() -> created[0] != null && shadowOf(created[0]).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(url), shadowOf(created[0]).getDataSource());
        assertEquals(PlayStatus.PLAYING, StatusResolver.getInstance().getPlayStatus());

        activity.findViewById(R.id.btnPause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(created[0]).getState());
        activity.findViewById(R.id.btnUnPause).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created[0]).getState());

        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
        assertTrue(activity.isDestroyed());
    }
}
