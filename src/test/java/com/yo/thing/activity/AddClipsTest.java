/*
 * Robolectric tests of adding photos to an event through the album picker. Media stands in for the
 * phone's MediaStore and serves rows from its static photos list; photo() writes a solid-colour
 * JPEG and adds its row. The first test logs a user in, creates an event and walks event screen,
 * album list and photo grid to add two photos, then checks the clips stored on the test server.
 * The second checks that tapping an album in the list shows only that folder's photo.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.server.Model;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.bean.request.AddEventRequestBean;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.lib.album.AlbumListActivity;
import com.yo.thing.lib.album.LocalMediaInfo;
import com.yo.thing.lib.album.SelectPhotoActivity;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Adding photos to an event through the album picker. */
public class AddClipsTest extends ScreenTestBase {

    /** The phone's MediaStore: two photos in DCIM/Camera, no videos. */
    public static class Media extends QueryProvider {
        /**
         * Static because Robolectric creates the provider; each test clears it before adding
         * photos.
         */
        static final List<Object[]> photos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The column order must match the rows built in photo().
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT});
            // Only the external images uri gets rows; any other uri, videos included, gets an
            // empty cursor with the same columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] row : photos) {
                    c.addRow(row);
                }
            }
            // selection, args and order are ignored, so every images query returns every photo.
            return c;
        }
    }

    private static void photo(long id, int width, int height, int color) throws Exception {
        photo("DCIM/Camera", id, width, height, color);
    }

    private static void photo(String folder, long id, int width, int height, int color) throws Exception {
        // Files go under the app's external files dir; the second test expects the album to be
        // named after the last folder, Screenshots.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        File f = new File(dir, "IMG_" + id + ".jpg");
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour does not matter; the photo only needs to be a real, readable JPEG.
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Adding the id gives each photo a distinct DATE_MODIFIED that grows with the id.
        Media.photos.add(new Object[] {id, f.getPath(), 1700000000L + id, width, height});
    }

    @Test
    public void pickTwoPhotosAndSeeThemInTheEvent() throws Exception {
        newUser("13800010101", "secret1");
        Answer login = new Answer();
        // The password is hashed with MD5 in both calls, and initLogin gets the parsed login
        // answer.
        YoApp.getInstance().login("13800010101", MD5.getMD5("secret1"), login);
        YoApp.getInstance().initLogin(GsonUtils.jsonToBean(login.get(), new LoginBean()), "13800010101", MD5.getMD5("secret1"));
        AddEventRequestBean event = new AddEventRequestBean();
        event.name = "海边";
        event.tag = "旅行";
        Answer added = new Answer();
        EventDao.addEvent(event, added);
        // The new event's id is read from addEvent's answer through ClipDetailTest.Ids.
        String eventId = GsonUtils.jsonToBean(added.get(), new ClipDetailTest.Ids()).eventId;

        Media.photos.clear();
        photo(1, 640, 480, Color.RED);
        photo(2, 480, 640, Color.BLUE);
        // Registered under MediaStore.AUTHORITY, after photos are filled, so the app's media
        // queries reach Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("eventId", eventId);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        // Waits until the event has loaded from the server.
        waitFor(() -> "海边".equals(((TextView) detail.findViewById(R.id.tv_event_name)).getText().toString()));
        click(detail, R.id.addClipBtn);
        // Each screen starts the next: event screen, then album list, then photo grid.
        AlbumListActivity albums = open(nextStarted(detail));
        SelectPhotoActivity select = open(nextStarted(albums));
        GridView grid = select.findViewById(R.id.select_photo_gridview);
        // Both photos are in the grid once loading ends.
        waitFor(() -> grid.getChildCount() == 2);
        // three photos to a row: each fills its column
        assertEquals(grid.getColumnWidth(), grid.getChildAt(0).findViewById(R.id.image_grid_item_image).getWidth());
        // Selecting both photos makes the title count 2.
        grid.getChildAt(0).findViewById(R.id.image_grid_item_isselected).performClick();
        grid.getChildAt(1).findViewById(R.id.image_grid_item_isselected).performClick();
        assertEquals("完成(2)", ((TextView) select.findViewById(R.id.title_tv)).getText().toString());
        // Finishing closes both picker screens.
        click(select, R.id.tv_finish);
        assertTrue(select.isFinishing());
        assertTrue(albums.isFinishing());

        ListView list = detail.findViewById(R.id.event_detail_listview);
        // The list adapter wraps the clips adapter behind headers; this waits for both uploads to
        // show up.
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        List<String> dpis = new ArrayList<>();
        // The lock keeps the server's threads from changing its state during the read.
        synchronized (server.state()) {
            for (Model.Clip c : server.state().clips()) {
                if (c.eventId.equals(eventId)) {
                    // Each clip of this event must have types 1 and a url on this test server.
                    assertEquals(1, c.types);
                    assertTrue(c.url.startsWith(server.url()));
                    dpis.add(c.dpi);
                }
            }
        }
        // Upload order is not fixed, so the "width*height" strings are compared sorted: photo 2
        // gives "480*640".
        dpis.sort(null);
        assertEquals(List.of("480*640", "640*480"), dpis);
    }

    @Test
    public void anAlbumTappedInTheListShowsItsOwnPhotos() throws Exception {
        // This test needs no login, only the picker screens.
        Media.photos.clear();
        photo("DCIM/Camera", 3, 640, 480, Color.RED);
        photo("Pictures/Screenshots", 4, 480, 640, Color.GREEN);
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

        // as the event's screen opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class)
                .putExtra("select_mode", 222).putExtra("is_for_zone", true).putExtra("can_rechoose", true);
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        nextStarted(albums); // all photos, opened first
        ListView list = albums.findViewById(R.id.album_list_listview);
        // Two folders show up as three rows in the album list.
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Screenshots".equals(((TextView) row.findViewById(R.id.album_list_item_name)).getText().toString())) {
                // The row's position serves as both position and id.
                list.performItemClick(row, i, i);
            }
        }
        SelectPhotoActivity select = open(nextStarted(albums));
        GridView grid = select.findViewById(R.id.select_photo_gridview);
        waitFor(() -> grid.getChildCount() > 0);
        // Only the Screenshots photo is listed, not the one in DCIM/Camera.
        assertEquals(1, grid.getCount());
        assertTrue(((LocalMediaInfo) grid.getItemAtPosition(0)).dataPath.endsWith("Screenshots/IMG_4.jpg"));
    }
}
