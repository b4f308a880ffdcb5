/*
 * Tests for AlbumsActivity against a MediaStore replaced by an in-memory SQLite table. A content
 * provider registered under the MediaStore authority serves that table, and before each test it is
 * filled with four PNGs split between two buckets. The tests wait for the album grid, which is
 * read off the UI thread, then tap an album and its photos. For each for_what value they check
 * which activity starts next and with which extras.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import net.obvolio.photogo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsActivityTest {

    /** The device's MediaStore images: one table the test fills. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate and kept for the provider's lifetime. Every insert and query the
         * tests make goes to this one database.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null opens a database that lives only in memory, so each run starts empty.
            db = SQLiteDatabase.create(null);
            // Only the columns the tests write exist. _id is filled in by SQLite as the INTEGER
            // PRIMARY KEY.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT, _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The Uri is ignored and every query reads the images table. There is no grouping, so
            // the activity's own selection, projection and sort decide what comes back.
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given Uri with the new row id appended, as a content provider's insert
            // is expected to.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        /**
         * All rows report one fixed type. Delete and update change nothing and report zero rows.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    Application application;
    /**
     * File Uri strings of the Camera bucket's photos, in the order they were added: red, blue,
     * green.
     */
    ArrayList<String> camera = new ArrayList<>();

    void addImage(String bucket, String uri, long date) {
        ContentValues values = new ContentValues();
        // The bucket id is the hash of the name. String.valueOf turns a null bucket into "null",
        // so an unnamed photo still gets an id while its display name stays null.
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(bucket).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // The DATA column holds the file path, not the Uri string.
        values.put(MediaStore.Images.Media.DATA, Uri.parse(uri).getPath());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, date);
        application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Before
    public void fillMediaStore() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front so the activity can read images without
        // asking.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering under MediaStore.AUTHORITY routes the resolver's MediaStore Uris to
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        camera.add(ScrapbookActivityTest.photo(application, "red.png", 40, 30, Color.RED));
        camera.add(ScrapbookActivityTest.photo(application, "blue.png", 30, 40, Color.BLUE));
        camera.add(ScrapbookActivityTest.photo(application, "green.png", 30, 30, Color.GREEN));
        // The dates make the Camera photos red (300), blue (200) and green (100). Tests that open
        // Camera as album 0 expect its photos newest first, so grid positions 0, 1 and 2 are red,
        // blue and green.
        addImage("Camera", camera.get(0), 300);
        addImage("Camera", camera.get(1), 200);
        // A second bucket, "Download", with one grey photo, gives two albums in all.
        addImage("Download", ScrapbookActivityTest.photo(application, "grey.png", 30, 30, Color.GRAY), 150);
        addImage("Camera", camera.get(2), 100);
    }

    // Opens the album at this position once the albums are read (off the UI thread).
    GridView open(AlbumsActivity activity, int albumCount, int album) throws Exception {
        GridView albums = (GridView) activity.findViewById(R.id.grid);
        // Polls up to 500 times, sleeping 10 ms and idling the main looper each round (about 5
        // seconds at most). This lets a result posted from the background thread reach the grid.
        // The loop stops as soon as the adapter is set.
        for (int i = 0; i < 500 && albums.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(albumCount, albums.getAdapter().getCount());
        // No view is passed. Position and id are the same number.
        albums.performItemClick(null, album, album);
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) activity.findViewById(R.id.images_grid);
    }

    // Opens the first album (Camera, the newest) and taps its photos at these positions.
    AlbumsActivity pick(Intent intent, int... positions) throws Exception {
        AlbumsActivity activity = Robolectric.buildActivity(AlbumsActivity.class, intent).setup().get();
        GridView images = open(activity, 2, 0);
        // The Camera bucket holds three photos.
        assertEquals(3, images.getAdapter().getCount());
        for (int position : positions)
            images.performItemClick(images.getChildAt(position), position, position);
        return activity;
    }

    @Test
    public void scrapbookGetsThePickedPhotos() throws Exception {
        // for_what 62 with room for five photos. Positions 2 then 0 are tapped, so the expected
        // list is green then red, in the order of the taps rather than the grid.
        AlbumsActivity activity = pick(new Intent(application, AlbumsActivity.class).putExtra("for_what", 62)
                .putExtra("image_count", 5).putExtra("title", "Scrapbook"), 2, 0);
        activity.findViewById(R.id.done_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrapbookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(camera.get(2), camera.get(0)), next.getStringArrayListExtra("uris_list"));
        assertEquals(62, next.getIntExtra("for_what", 0));
        assertEquals("Scrapbook", next.getStringExtra("title"));
    }

    @Test
    public void framesGetTheirCountOfPhotosAndTheKeyId() throws Exception {
        // for_what 65 allows two photos. Positions 0 and 1 give red and blue, and key_id must be
        // passed on unchanged.
        AlbumsActivity activity = pick(new Intent(application, AlbumsActivity.class).putExtra("for_what", 65)
                .putExtra("image_count", 2).putExtra("key_id", "duo"), 0, 1);
        activity.findViewById(R.id.done_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FramesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(camera.subList(0, 2), next.getStringArrayListExtra("uris_list"));
        assertEquals("duo", next.getStringExtra("key_id"));
    }

    @Test
    public void editGetsTheOnePhotoTapped() throws Exception {
        // for_what 64 starts DashActivity on a single tap without pressing done. The photo is
        // passed as a parcelable Uri rather than a string.
        AlbumsActivity activity = pick(new Intent(application, AlbumsActivity.class).putExtra("for_what", 64)
                .putExtra("store_type", "stickers"), 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse(camera.get(1)), next.getParcelableExtra("image_uri"));
        assertEquals("stickers", next.getStringExtra("store_type"));
    }

    @Test
    public void albumsNamedAllOrWithoutANameShowTheirPhotos() throws Exception {
        // "All" (date 400) is the newest photo, and the unnamed bucket (date 50) the oldest.
        addImage("All", ScrapbookActivityTest.photo(application, "all.png", 30, 30, Color.RED), 400);
        addImage(null, ScrapbookActivityTest.photo(application, "root.png", 30, 30, Color.RED), 50);
        AlbumsActivity activity = Robolectric.buildActivity(AlbumsActivity.class,
                new Intent(application, AlbumsActivity.class).putExtra("for_what", 62)).setup().get();

        // Four albums are now listed. Per the test's name, the albums at positions 0 and 3 are
        // "All" and the unnamed bucket, and each must open with only its own single photo.
        assertEquals(1, open(activity, 4, 0).getAdapter().getCount());
        assertEquals(1, open(activity, 4, 3).getAdapter().getCount());
    }

    @Test
    public void aPhotoTakenForAGifOpensOneCrop() throws Exception {
        AlbumsActivity activity = Robolectric.buildActivity(AlbumsActivity.class,
                new Intent(application, AlbumsActivity.class).putExtra("for_what", 68)).setup().get();
        // photoPath stands for the file a camera capture would have written. The result is then
        // delivered with request code 68 and no data.
        activity.photoPath = Uri.parse(camera.get(0)).getPath();
        activity.onActivityResult(68, Activity.RESULT_OK, null);

        assertEquals(CropActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The second call returning null shows exactly one activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
