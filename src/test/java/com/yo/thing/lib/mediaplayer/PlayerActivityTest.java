/*
 * Tests PlayerActivity on Robolectric's ShadowMediaPlayer: each test registers what the shadow
 * should do with a URL, opens the activity with that URL as its "url" extra, and plays the
 * surface's arrival by calling the fake holder's callbacks itself. A create listener captures the
 * player the activity makes, so its shadow state can be checked after each button click or
 * lifecycle step. Play status is read from the StatusResolver singleton, which is shared by all
 * the tests. Every test destroys its activity at the end.
 */
package com.yo.thing.lib.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yo.thing.R;
import com.yo.thing.YoTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** The player library: PlayerActivity plays the "url" it is given, on Robolectric's MediaPlayer. */
public class PlayerActivityTest extends YoTestBase {

    @Test
    public void playsGivenUrl() {
        String url = server.url() + "/oss/clip.mp4";
        // MediaInfo(8000, 0) gives an 8-second clip with no preparation delay; without registered
        // info for this data source the shadow rejects setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // A one-element array lets the lambda store the player, since a captured local must be
        // effectively final.
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("url", url);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        SurfaceView sv = activity.findViewById(R.id.surfaceView1);
        // Robolectric never creates the surface itself, so each registered callback is fired by
        // hand; code that waits for the surface runs only then.
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(sv.getHolder());
        }
        // The player reaches STARTED asynchronously, so the test polls instead of asserting at
        // once.
        waitFor(() -> created[0] != null && shadowOf(created[0]).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(url), shadowOf(created[0]).getDataSource());
        assertEquals(PlayStatus.PLAYING, StatusResolver.getInstance().getPlayStatus());

        // the loading spinner, shown once while preparing, stays centred when it is shown again
        activity.findViewById(R.id.btnLoad).performClick();
        ViewGroup frame = (ViewGroup) sv.getParent();
        // The spinner is taken to be the frame's last child, the view added most recently.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) frame.getChildAt(frame.getChildCount() - 1).getLayoutParams()).gravity);

        activity.findViewById(R.id.btnPause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(created[0]).getState());
        activity.findViewById(R.id.btnUnPause).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created[0]).getState());

        controller.pause().stop().destroy();
        // END is the state after release(), so this checks that destroying the activity releases
        // its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void stopsAtTheEndOfTheClip() {
        String url = server.url() + "/oss/short.mp4";
        // A 1000 ms clip: idling the main looper for 2 seconds below moves the clock past its end,
        // so the shadow reports completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

        ActivityController<PlayerActivity> controller = open(url);
        waitFor(() -> created[0] != null && shadowOf(created[0]).getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> StatusResolver.getInstance().getPlayStatus() == PlayStatus.STOPPED);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(created[0]).getState());
        controller.pause().stop().destroy();
    }

    @Test
    public void unreachableUrlShowsAnError() {
        String url = server.url() + "/oss/missing.mp4";
        // addException makes setDataSource throw this IOException for the URL, so the player never
        // leaves IDLE.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // The shadow, not the player, is kept here, because its state is all the test reads.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            created[0] = shadow;
            // as on a device: a call in a state that does not allow it throws
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });

        ActivityController<PlayerActivity> controller = open(url);
        // No waitFor is needed: the failure happens during setup and the surface callbacks, before
        // open returns.
        assertEquals(PlayStatus.ERROR, StatusResolver.getInstance().getPlayStatus());
        assertEquals(ShadowMediaPlayer.State.IDLE, created[0].getState());
        controller.pause().stop().destroy();
    }

    @Test
    public void volumeShowsOnTheNextPlayerScreen() {
        String url = server.url() + "/oss/volume.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ActivityController<PlayerActivity> first = open(url);
        // Clicked once on the first screen; the second screen reads 2 after one more click only if
        // the first level carried over.
        first.get().findViewById(R.id.btnVolume).performClick();
        first.pause().stop().destroy();

        ActivityController<PlayerActivity> second = open(url);
        second.get().findViewById(R.id.btnVolume).performClick();
        // Runs the main-thread tasks posted by the click, so the progress bar is updated before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ProgressBar) second.get().findViewById(R.id.progressBar1)).getProgress());
        second.pause().stop().destroy();
    }

    /** Opens the player on url and brings up its surface, as the device does. */
    private static ActivityController<PlayerActivity> open(String url) {
        // Does the same setup as playsGivenUrl, minus the player capture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("url", url);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        SurfaceView sv = controller.get().findViewById(R.id.surfaceView1);
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(sv.getHolder());
        }
        return controller;
    }
}
